package com.sollafen.rncmobile.activity;

import android.app.ListActivity;
import android.content.Intent;
import android.os.Bundle;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.ListView;

import com.sollafen.rncmobile.R;

import app.map.download.MapFileReader;

import tracking.RoundManager;
import tracking.SdCardChecker;
import ui.navigation.RoundFileListAdapter;

import model.Round;

import java.util.ArrayList;
import java.util.List;

/**
 * Lists the rounds on the device. Picking one checks storage and the installed map, then opens
 * product management for that round.
 */
public class RoundSelectorActivity extends ListActivity implements MapFileReader.MapFileListener, SdCardChecker.SdCardListener {

	private RoundFileListAdapter roundAdapter;
	private List<Round> rounds;

	@Override
	public void onInvalid() {
		// No map or a bad one: the user installs one first.
		startActivity(new Intent(this, MapSelectorActivity.class));
	}

	@Override
	public void onNoSdCard() {
		// The pick is dropped; the map lives on external storage.
		roundAdapter.setSelectedPosition(-1);
		roundAdapter.notifyDataSetChanged();
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		setTitle(R.string.title_activity_round_selector);
		setContentView(R.layout.round_selector_activity);
		// Filled in place later and never replaced, since the adapter was given this instance.
		rounds = new ArrayList<>();
		setListAdapter(roundAdapter = new RoundFileListAdapter(this, rounds));
	}

	@Override
	protected void onResume() {
		super.onResume();
		// Reloaded on each return, as files and their dates may have changed meanwhile.
		rounds.clear();
		rounds.addAll(new RoundManager(this).getRounds());
		// Clears the earlier pick, so no row looks selected on return.
		roundAdapter.setSelectedPosition(-1);
		roundAdapter.notifyDataSetChanged();
	}

	@Override
	protected void onListItemClick(ListView l, View v, int position, long id) {
		// Highlighted before the checks, so onNoSdCard can clear it again.
		roundAdapter.setSelectedPosition(position);
		roundAdapter.notifyDataSetChanged();

		// Storage first, as the map is read from external storage.
		if (new SdCardChecker(this, this).checkSdCard()) {
			MapFileReader mapReader = new MapFileReader(this, this);
			if (mapReader.isValid()) {
				Intent intent = new Intent(this, ProductManagementActivity.class);
				// position indexes rounds because the adapter shows this same list. As an extra,
				// Round must be Serializable or Parcelable.
				intent.putExtra("ROUND_KEY", rounds.get(position));
				startActivity(intent);
			}
			else {
				// The round is not opened; the reader reports the map's problem instead.
				mapReader.checkAndReport();
			}
		}
	}

	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		getMenuInflater().inflate(R.menu.round_selector, menu);
		return true;
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		switch (item.getItemId()) {
			case R.id.menu_settings:
				startActivity(new Intent(this, RnPreferencesActivity.class));
				return true;

			case R.id.menu_maps:
				startActivity(new Intent(this, MapSelectorActivity.class));
				return true;

			case R.id.menu_request_license:
				startActivity(new Intent(this, RequestLicenseActivity.class));
				return true;

			case R.id.menu_new_connection:
				// Back to the login screen below, which checks the network and connects again.
				Intent loginIntent = new Intent(getApplicationContext(), LoginActivity.class);
				// CLEAR_TOP finishes the activities above LoginActivity, this one included, when
				// LoginActivity is already in the task.
				loginIntent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
				startActivity(loginIntent);
				return true;
		}

		return super.onOptionsItemSelected(item);
	}
}
