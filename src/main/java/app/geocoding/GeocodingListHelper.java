/*
 * Drives the position-correction list inside a shared panel. show retitles the panel, hides the
 * controls this mode does not use, builds a GeocodingAdapter over the given clients and wires the
 * confirm button. While the list is active, location updates go to the adapter. Confirming copies
 * every recorded row onto its client, deactivates the list and reports back through Confirmable.
 */
package app.geocoding;

import android.content.Context;
import android.content.res.Configuration;
import android.location.Location;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.sollafen.rncmobile.R;

import model.Client;
import model.StopFix;

import java.util.List;

public class GeocodingListHelper {
    private final Context context;
    private GeocodingAdapter adapter;
    private TextView titleView;
    private final Confirmable confirmable;
    /**
     * True from show until confirm. It gates location forwarding, so a closed list stops
     * redrawing.
     */
    private boolean active;

    public GeocodingListHelper(Context context, Confirmable confirmable) {
        this.context = context;
        this.confirmable = confirmable;
    }

    public interface Confirmable {
        void onConfirm();
    }

    public void onLocationChanged(Location location) {
        if (active &&
                adapter != null) {
            adapter.setLocation(location);
        }
    }

    /**
     * Sets the list height from measured item views. One or two items show in full; three or more
     * show two full items and half of the third. Example: five items of 100 px with 2 px dividers
     * give 100 + 100 + 50 + 2 × 2 = 254.
     */
    public void fitListHeight(ListView list) {
        ListAdapter listAdapter = list.getAdapter();
        if (listAdapter == null) return;

        int totalHeight = 0;
        int visibleCount;
        if (listAdapter.getCount() == 1) {
            visibleCount = 1;
        } else if (listAdapter.getCount() == 2) {
            visibleCount = 2;
        } else if (listAdapter.getCount() > 2) {
            visibleCount = 3;
        } else {
            visibleCount = 0;
        }

        for (int index = 0; index < visibleCount; index++) {
            // Each item is built fresh with no recycled view and measured without size bounds, so
            // it takes its natural height.
            View listItem = listAdapter.getView(index, null, list);
            listItem.measure(View.MeasureSpec.UNSPECIFIED, View.MeasureSpec.UNSPECIFIED);

            // Only half of the last visible item is shown when there are more items
            int itemHeight = (listAdapter.getCount() > 2 && index == visibleCount - 1) ?
                        listItem.getMeasuredHeight() / 2 : listItem.getMeasuredHeight();
            totalHeight += itemHeight;
        }

        ViewGroup.LayoutParams params = list.getLayoutParams();
        // Dividers sit only between visible items, hence visibleCount - 1 of them.
        params.height = totalHeight + (list.getDividerHeight() * (visibleCount - 1));
        list.setLayoutParams(params);
        list.requestLayout();
    }

    public void show(final List<Client> stops, Location location, RelativeLayout panel) {
        active = true;

        titleView = panel.findViewById(R.id.delivery_title);
        titleView.setText(context.getString(R.string.fixing_geocoding));
        titleView.setTextColor(context.getResources().getColor(R.color.orange));

        ((ImageView) panel.findViewById(R.id.delivery_icon)).setImageResource(R.drawable.fixing_geoloc);

        final CheckBox optCheck = panel.findViewById(R.id.force_fixing_geocoding);
        optCheck.setVisibility(View.GONE);

        ImageButton btnConfirm = panel.findViewById(R.id.delivery_confirm_btn);
        btnConfirm.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                int ii = 0;
                // Rows were built from this same list in order, so ii pairs each row with its
                // client. Unrecorded rows leave the client's existing fix untouched.
                for (StopFix s : adapter.getRows()) {
                    if (s.isRecorded())
                        stops.get(ii).setGeocodingFix(s);
                    ++ii;
                }
                active = false;
                confirmable.onConfirm();
            }
        });

        ImageButton btnCancel = panel.findViewById(R.id.delivery_cancel_btn);
        btnCancel.setVisibility(View.GONE);

        // A new adapter is built on each show, so every row starts unrecorded each time the list
        // opens.
        adapter = new GeocodingAdapter(context, stops, location);

        ListView listView = panel.findViewById(R.id.delivery_listview);
        listView.setAdapter(adapter);
        listView.setFastScrollEnabled(true);
        listView.setVerticalScrollbarPosition(View.SCROLLBAR_POSITION_LEFT);

        // The height is fitted only in portrait; in other orientations the list keeps its layout
        // height.
        if (context.getResources().getConfiguration().orientation == Configuration.ORIENTATION_PORTRAIT)
            fitListHeight(listView);
    }
}
