/*
 * Shows a round's name and a list built from its message lines and product totals in a one-off
 * dialog. The client total adds the clients of every group to the round's own clients. The index
 * of the product header is passed to the list adapter along with the lines.
 */
package ui.navigation;

import android.app.AlertDialog;
import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import com.sollafen.rncmobile.R;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import app.distribution.ColoredArrayAdapter;
import model.Round;
import model.RoundGroup;

public class RoundDetailsDialog {

	private Context context;

	public RoundDetailsDialog(Context c) {
		context=c;
	}

	public void showRoundDetails(Round round) {
		int clients=0;
		for (RoundGroup grp : round.getGroups())
			clients+=grp.getClients().size();
		// Groups of 2 and 3 clients plus 1 round client give 6.
		int totalClients=clients+round.getClients().size();

		AlertDialog.Builder b = new AlertDialog.Builder(context);
		AlertDialog infoDialog = b.create();
		LayoutInflater inflater = infoDialog.getLayoutInflater();
		View popupView = inflater.inflate(R.layout.round_details_view, null);

		((TextView)popupView.findViewById(R.id.round_info)).setText(round.getName());
		ListView listView = popupView.findViewById(R.id.roundInfoListView);
		List<String> list = new ArrayList<String>();

		// A null or empty message adds neither the header nor any lines.
		if (round.getMessage()!=null && round.getMessage().length()>0) {
			list.add(context.getString(R.string.information).toUpperCase());
			for (String s : round.getMessage().split("\\n"))
				list.add(s);
		}
		// Taken before the products are added, so it is the index of the product header: 0 when
		// there is no message. When there are no products it equals the list size and points past
		// the last row.
		int productsHeaderIndex=list.size();
		if (round.getProducts()!=null && round.getProducts().size()>0) {
			// For example, "2 PRODUCTS (6)" in the localised word, followed by one "name (qty)"
			// row per entry, in the map's iteration order.
			list.add(round.getProducts().size()+" "+context.getString(R.string.products).toUpperCase()+" ("+totalClients+")");
			for (Map.Entry<String, Integer> entry : round.getProducts().entrySet())
			    list.add(entry.getKey()+" ("+entry.getValue()+")");
		}

		listView.setAdapter(new ColoredArrayAdapter(context,R.layout.simple_list_item,list,productsHeaderIndex));

		// Positive Button
		b.setPositiveButton(android.R.string.ok, null);
		b.setView(popupView);
		b.show();
	}

}
