/*
 * Shows the products of a round before it starts. It loads the round's tour clients, saves their
 * products, merges them with the round's own clients, and lists each product as "name (count)",
 * all selected at first. The adapter reports the selected count through onCountChanged, which
 * enables the start button only above zero. If every product is selected, RoundActivity opens
 * directly; otherwise a dialog stores the unselected names under a key built from the round id
 * before starting.
 */
package com.sollafen.rncmobile.activity;

import loader.ClientLoader;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.view.View;
import android.widget.Button;
import android.widget.ListView;
import android.widget.ScrollView;
import android.widget.TextView;

import tracking.ProductSaver;

import com.sollafen.rncmobile.R;

import ui.navigation.ProductListAdapter;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import model.Client;
import model.Round;

public class ProductManagementActivity extends Activity implements ProductListAdapter.ProductCountListener {

	/**
	 * Name holds the display label with its count, and the count is cut off again when missing
	 * products are saved.
	 */
	public static class ProductItem {
		String name;
		boolean selected;

		public ProductItem(String name, boolean selected) {
			super();
			this.name = name;
			this.selected = selected;
		}

		public String getName() {
			return name;
		}

		public boolean isSelected() {
			return selected;
		}

		public void setSelected(boolean selected) {
			this.selected = selected;
		}
	}

	private ProductListAdapter productAdapter;
	private Round round;
	private Button startButton;
	/**
	 * Starts at the number of products, since all are selected, then follows the adapter's count.
	 */
	private int selectedCount;

	private void showMissingProductsDialog() {
		AlertDialog.Builder b = new AlertDialog.Builder(this);
		b.setPositiveButton(android.R.string.ok, new DialogInterface.OnClickListener() {
			@Override
			public void onClick(DialogInterface dialog, int which) {
				String missingProducts = "";

				for (ProductItem pItem : productAdapter.getProducts()) {
					if (!pItem.isSelected()) {
						// Example: "Bread (12)" becomes "Bread", so two unselected items save
						// "Bread;Milk;". The cut is at the first " (" in the label.
						missingProducts += pItem.getName().substring(0, pItem.getName().indexOf(" ("));
						missingProducts += ";";
					}
				}

				// When every product is selected, nothing is written for this round.
				if (missingProducts.length() > 0) {
					PreferenceManager.getDefaultSharedPreferences(ProductManagementActivity.this).edit()
							.putString(getString(R.string.missing_products_key) + round.getId(), missingProducts).commit();
				}

				startRound();
			}
		});

		b.setNegativeButton(android.R.string.cancel, null);
		b.setTitle("Produits manquants");
		b.setMessage("Certains produits ont été désactivés, confirmez vous le lancement de la tournée sans ces produits ?");
		b.show();
	}

	private void startRound() {
		// Finishing first keeps this screen off the back stack, and the round goes to
		// RoundActivity as the ROUND_KEY parcelable.
		finish();
		Intent intent = new Intent(this, RoundActivity.class);
		intent.putExtra("ROUND_KEY", round);
		startActivity(intent);
	}

	@Override
	public void onCountChanged(int selectedCount) {
		this.selectedCount = selectedCount;
		// The adapter exists before startButton is looked up, so a call made before then only
		// stores the count.
		if (startButton != null) startButton.setEnabled(selectedCount > 0);
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		getActionBar().hide();
		setContentView(R.layout.product_management_activity);

		// The launching intent must carry the round as a parcelable under ROUND_KEY.
		round = getIntent().getExtras().getParcelable("ROUND_KEY");

		// Load the round's clients
		ClientLoader cloader = new ClientLoader(this);
		List<Client> tourClients = cloader.loadClients(round, false);

		// Save products for the round
		ProductSaver productSaver = new ProductSaver(this);
		// Only the tour clients go to the product saver, not the round's own clients.
		productSaver.save(round, tourClients);

		// All clients, from tour and from goods
		List<Client> clients = new ArrayList<Client>();
		clients.addAll(tourClients);
		clients.addAll(round.getClients());

		// The summary covers both client lists, and clientCount is their combined size.
		Map<String, Integer> productSummary = round.getProductSummary(clients);
		int clientCount = 0;

		clientCount += clients.size();
		List<ProductItem> products = new ArrayList<ProductItem>();
		if (productSummary != null && productSummary.size() > 0) {
			for (Map.Entry<String, Integer> product : productSummary.entrySet()) {
				products.add(new ProductItem(product.getKey() + " (" + product.getValue() + ")", true));
			}
		}
		selectedCount = products.size();

		productAdapter = new ProductListAdapter(this, products, this);

		((TextView)findViewById(R.id.round_name)).setText(round.getName());

		TextView roundMsgTv = findViewById(R.id.roundMsg);
		ScrollView scrollView = findViewById(R.id.roundMsgSv);
		if (round.getMessage() != null && round.getMessage().length() > 0) {
			String text = "";
			// Lines are rejoined with a blank line between them: "a\nb" is shown as "a", an empty
			// line, then "b".
			String[] lines = round.getMessage().split("\\n");
			for (String line : lines) {
				if (text.length() > 0) {
					text += "\n\n";
				}

				text += line;
			}

			roundMsgTv.setText(text);
		}
		else {
			// With no message, the text, its header and its scroll view are all hidden.
			roundMsgTv.setVisibility(View.GONE);
			findViewById(R.id.roundMsgHeader).setVisibility(View.GONE);
			scrollView.setVisibility(View.GONE);
		}
		((TextView)findViewById(R.id.productSummary))
			.setText(productSummary.size() + " " + this.getString(R.string.products).toUpperCase() + " (" + clientCount + ")");
		((ListView)findViewById(R.id.product_list)).setAdapter(productAdapter);

		findViewById(R.id.cancelBtn).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				finish();
			}
		});
		startButton = findViewById(R.id.startBtn);
		startButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// All selected starts at once; any fewer asks for confirmation first.
				if (selectedCount == productAdapter.getProducts().size()) {
					startRound();
				}
				else {
					showMissingProductsDialog();
				}
			}
		});
	}

	@Override
	protected void onResume() {
		super.onResume();
		// Redraws the list on each resume so it matches the current selection state.
		productAdapter.notifyDataSetChanged();
	}

	@Override
	protected void onPause() {
		super.onPause();
	}
}
