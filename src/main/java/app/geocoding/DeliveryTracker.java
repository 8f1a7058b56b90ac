package app.geocoding;

import android.content.Context;
import android.location.Location;
import android.location.LocationManager;
import android.view.View;
import android.widget.ArrayAdapter;
import android.widget.CheckBox;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.sollafen.rncmobile.R;

import model.Client;
import model.DeliveryState;
import model.StopFix;

import java.util.ArrayList;
import java.util.List;

/**
 * Stop panel of a delivery: lists the stop's clients, ticked, and the clients not yet located.
 * Confirming marks the ticked ones served, each with an unrecorded fix at its own position, and
 * reports to the callback whether the mailbox positions must be fixed; cancelling leaves the stop
 * pending.
 */
public class DeliveryTracker {
    private final Context context;
    private final Callback callback;

    public DeliveryTracker(Context context, Callback callback) {
        this.context = context;
        this.callback = callback;
    }

    public interface Callback {
        void onTrackerRefresh();
        void onDataChanged(boolean reset);
    }

    /**
     * The forced-fix option shows only with a distance bound (hasBounds), and starts ticked when the
     * stop lies beyond it (farFromLastStop); ticked, or with a served client not yet located,
     * confirming opens the mailbox-position list.
     */
    public void show(final List<Client> stops, boolean hasBounds, boolean farFromLastStop, RelativeLayout panel) {
        TextView titleView = panel.findViewById(R.id.delivery_title);
        titleView.setText(context.getString(R.string.next_delivery_title));
        titleView.setTextColor(context.getResources().getColor(R.color.green));

        ((ImageView) panel.findViewById(R.id.delivery_icon)).setImageResource(R.drawable.ic_trace_green);

        final CheckBox optCheck = panel.findViewById(R.id.force_fixing_geocoding);
        optCheck.setVisibility(hasBounds ? View.VISIBLE : View.GONE);
        // Never ticked without a bound, so a hidden box cannot force the reset on confirm.
        optCheck.setChecked(hasBounds && farFromLastStop);

        List<String> rows = new ArrayList<>();
        for (Client c : stops) {
            rows.add(c.getName() + "\n" + c.getStreet());
        }
        final ListView listView = panel.findViewById(R.id.delivery_listview);
        // Multiple choice lets isItemChecked report each row on its own when confirming.
        listView.setChoiceMode(ListView.CHOICE_MODE_MULTIPLE);
        listView.setAdapter(new ArrayAdapter<String>(context, android.R.layout.simple_list_item_multiple_choice, rows));
        // Clients not yet located (the round's clients outside any stop) start unticked.
        for (int i = 0; i < stops.size(); i++) {
            listView.setItemChecked(i, stops.get(i).getLocation() != null);
        }

        ImageButton btnConfirm = panel.findViewById(R.id.delivery_confirm_btn);
        btnConfirm.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Rows align with stops by index; unticked clients stay without state or fix.
                boolean reset = optCheck.isChecked();
                for (int i = 0; i < stops.size(); i++) {
                    if (listView.isItemChecked(i)) {
                        Client c = stops.get(i);
                        // Done before the fix is built, so the fix below takes the new empty
                        // Location rather than null.
                        if (c.getLocation() == null) {
                            // As the distribution list marks a client located, an empty Location
                            // stands until its position is recorded in the mailbox-position list.
                            c.setLocation(new Location(LocationManager.GPS_PROVIDER));
                            reset = true;
                        }
                        // Every ticked client is marked served, whether it was located before or
                        // not.
                        c.setDeliveryStatus(new DeliveryState(true));
                        c.setGeocodingFix(new StopFix(false, c.getBalPosition(), c.getLocation(), c.getInfo()));
                    }
                }
                // Called once after the loop, even with nothing ticked; reset is then only the
                // option's state.
                callback.onDataChanged(reset);
            }
        });

        ImageButton btnCancel = panel.findViewById(R.id.delivery_cancel_btn);
        // The mailbox-position list hides cancel; here it is shown again.
        btnCancel.setVisibility(View.VISIBLE);
        btnCancel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Cancelling changes no client; the stop stays pending and the tracker is only
                // refreshed.
                callback.onTrackerRefresh();
            }
        });
    }
}
