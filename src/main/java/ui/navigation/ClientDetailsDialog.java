/*
 * Opens a one-off dialog with a client's name, street, postcode and city, info, note and time
 * window, built from an inflated layout. The AlertDialog created first is used only to reach a
 * LayoutInflater; the builder's own show() call creates and displays the dialog that the user
 * sees.
 */
package ui.navigation;

import android.app.AlertDialog;
import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.TextView;

import com.sollafen.rncmobile.R;

import model.Client;

public class ClientDetailsDialog {

	private Context context;

	public ClientDetailsDialog(Context c) {
		context=c;
	}
	
	public void showDetails(Client client) {
		AlertDialog.Builder b= new AlertDialog.Builder(context);
		AlertDialog infoDialog = b.create();
	    LayoutInflater inflater = infoDialog.getLayoutInflater();
	    
	    View popupView = inflater.inflate(R.layout.details_client_delivery_dialog, null);
	   
	    ((TextView)popupView.findViewById(R.id.client_details_name)).setText(client.getName());
	    ((TextView)popupView.findViewById(R.id.client_details_street)).setText(client.getStreet());
	    ((TextView)popupView.findViewById(R.id.client_details_citycode)).setText((client.getZipCode().length()>0 ? (client.getZipCode() + " " ) : "") + client.getCity());
	    ((TextView)popupView.findViewById(R.id.client_details_info)).setText(client.getInfo());
	    TextView blocnote = popupView.findViewById(R.id.blocnote);
	    blocnote.setTextColor(context.getResources().getColor(R.color.orange));
	    blocnote.setText(client.getNote());
	    TextView timewindow=popupView.findViewById(R.id.timewindow);
	    timewindow.setTextColor(context.getResources().getColor(R.color.orange));
	    // The pattern is a regex, so the pipe is escaped; "8-10|14-16" becomes two lines.
	    timewindow.setText(client.getTimeWindow().replaceAll("\\|", "\n") );
	   
	    // Positive Button
	    b.setPositiveButton(android.R.string.ok, null);	
	    b.setView(popupView);
	    b.setTitle(R.string.detail_client_title);
	    b.show();
	}
	
}
