package tracking;

import android.content.Context;

import app.util.RoundPrefs;

import java.util.List;
import java.util.Map;

import model.Client;
import model.Round;

/**
 * Saves in a round the products it carries.
 */
public class ProductSaver {
	private final Context context;
	
	public ProductSaver(final Context context) {
		this.context = context;
	}
	
	/**
	 * Saves the products of the clients with their counts in the round, less the products the
	 * driver marked missing for it.
	 */
	public void save(final Round round, final List<Client> clients) {
		final Map<String, Integer> products = round.getProductSummary(clients);
		// Removing through keySet removes the entries from the map itself. Missing products that
		// are not in the summary are ignored.
		products.keySet().removeAll(RoundPrefs.getMissingProducts(context, round));
		// Replaces any products set before.
		round.setProducts(products);
	}
}
