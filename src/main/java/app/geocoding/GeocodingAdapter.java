/*
 * Backs a list of clients whose map positions are being corrected, and keeps one StopFix row per
 * client that the user edits in place. The constructor builds each row unrecorded, from the
 * client's position index, its info and the starting location. getView takes name and street from
 * the client list and everything editable from the rows. Each edit notifies the adapter so the row
 * redraws. setLocation feeds in new positions, which change the distance shown for unrecorded rows
 * and are stamped onto a row when it is marked recorded.
 */
package app.geocoding;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.graphics.Color;
import android.location.Location;
import android.location.LocationManager;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.PopupMenu;
import android.widget.Spinner;
import android.widget.TextView;

import com.sollafen.rncmobile.R;

import ui.navigation.PositionSpinnerAdapter;
import model.Client;
import model.StopFix;

import java.util.ArrayList;
import java.util.List;

public class GeocodingAdapter extends BaseAdapter {
    /**
     * Held by reference, not copied. rows is indexed in step with it, so its size must not change
     * after construction.
     */
    private final List<Client> items;
    private final List<StopFix> rows;
    private final LayoutInflater inflater;
    private final Context context;
    /**
     * Latest known position, possibly null. It sets the distance of unrecorded rows and is copied
     * into a row when that row is marked recorded.
     */
    private Location location;

    public GeocodingAdapter(Context context, List<Client> clients, Location here) {
        this.context = context;
        inflater = LayoutInflater.from(context);
        items = clients;
        rows = new ArrayList<>();
        location = here;

        for (Client c : clients) {
            rows.add(new StopFix(false, c.getBalPosition(), location, c.getInfo()));
        }
    }

    /**
     * Icons offered by each row's position spinner. The selected index is what gets stored as the
     * row's position, so the order here fixes the meaning of each stored value.
     */
    private final Integer[] balIcons = {R.drawable.bal_right_pos,
                                            R.drawable.bal_left_pos,
                                            R.drawable.bal_front_pos,
                                            R.drawable.bal_back_pos };

    private static class ViewHolder {
        TextView  streetText;
        TextView  nameText;
        Button    infoButton;
        Button    statusButton;
        TextView  distanceText;
        Spinner   positionSpinner;
    }

    /**
     * Edits a row's free-text info in a dialog. OK writes the text into the StopFix and redraws so
     * the info button shows it; Cancel leaves the row unchanged.
     */
    private void showFixDialog(final StopFix stop) {
        final AlertDialog.Builder builder = new AlertDialog.Builder(context);

        final AlertDialog dlg = builder.create();
        LayoutInflater dialogInflater = dlg.getLayoutInflater();

        View inner = dialogInflater.inflate(R.layout.add_info_fixing_geocoding_dialog, null);
        final EditText infoEditText = inner.findViewById(R.id.info_editText);
        infoEditText.setText(stop.getInfo());

        builder.setPositiveButton(android.R.string.ok, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                stop.setInfo(infoEditText.getText().toString());
                notifyDataSetChanged();
            }
        });
        builder.setNegativeButton(android.R.string.cancel, null);
        builder.setView(inner);
        builder.setTitle(R.string.add_info);

        builder.show();
    }

    /**
     * Redraws so unrecorded rows show distances to the new position. Rows already recorded keep
     * their stored location.
     */
    public void setLocation(Location location) {
        this.location = location;
        notifyDataSetChanged();
    }

    @Override
    public View getView(final int position, View contentView, ViewGroup group) {
        ViewHolder holder;

        // Inflates and looks up child views only for a new view; a recycled view brings its
        // ViewHolder in its tag. The spinner adapter is set once here because it is the same for
        // every row.
        if (contentView == null) {
            contentView = inflater.inflate(R.layout.fixing_geocoding_list_item, null);

            holder = new ViewHolder();
            holder.streetText  = contentView.findViewById(R.id.client_street);
            holder.nameText = contentView.findViewById(R.id.client_name);

            holder.infoButton = contentView.findViewById(R.id.infoBtn);
            holder.statusButton = contentView.findViewById(R.id.fixedGeocodingStatus);
            holder.distanceText = contentView.findViewById(R.id.distance);

            holder.positionSpinner = contentView.findViewById(R.id.position_bal_client);
            holder.positionSpinner.setAdapter(new PositionSpinnerAdapter(
                                                inflater, context,
                                                R.layout.position_bal_spinner,
                                                balIcons));

            contentView.setTag(holder);
        } else {
            holder = (ViewHolder) contentView.getTag();
        }

        holder.nameText.setText(items.get(position).getName());
        holder.streetText.setText(items.get(position).getStreet());

        holder.positionSpinner.setSelection(rows.get(position).getBalPosition());
        // The listener is replaced on every bind because it captures position. Otherwise a
        // recycled view would write selections into the row it showed before.
        holder.positionSpinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> parent, View view, int pos, long id) {
                rows.get(position).setBalPosition(pos);
            }

            @Override
            public void onNothingSelected(AdapterView<?> parent) {
            }
        });

        Location gpsLocation = new Location(LocationManager.GPS_PROVIDER);
        // Unrecorded rows show the distance to the current position, recorded ones (in green) the
        // distance to where they were recorded; with no position yet the text stays empty.
        Location from = rows.get(position).isRecorded() ? rows.get(position).getLocation() : location;
        // A new Location has latitude and longitude 0, so this leaves the text empty for a client
        // located exactly at 0,0. Otherwise the metres are rounded, e.g. 12.6 shows as "13 m".
        if (from != null &&
                gpsLocation.distanceTo(items.get(position).getLocation()) != 0) {
            holder.distanceText.setText(Math.round(
                            items.get(position).getLocation().distanceTo(from)) + " m");
        } else {
            holder.distanceText.setText("");
        }

        holder.distanceText.setTextColor(rows.get(position).isRecorded() ? Color.GREEN : Color.RED);

        // The button shows the info text itself when there is any, else the generic add-info
        // label.
        if (rows.get(position).getInfo().length() > 0)
            holder.infoButton.setText(rows.get(position).getInfo());
        else
            holder.infoButton.setText(R.string.add_info);

        holder.infoButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                showFixDialog(rows.get(position));
            }
        });

        if (rows.get(position).isRecorded()) {
            holder.statusButton.setText(context.getString(R.string.fixing_geocoding_status_recorded));
            holder.statusButton.setTextColor(Color.GREEN);
        } else {
            holder.statusButton.setText(context.getString(R.string.fixing_geocoding_status_not_recorded));
            holder.statusButton.setTextColor(Color.RED);
        }

        holder.statusButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                PopupMenu popup = new PopupMenu(context, v);
                Menu menu = popup.getMenu();
                MenuInflater menuInflater = popup.getMenuInflater();
                menuInflater.inflate(R.menu.popup_fixing_geocoding_status_menu, menu);

                // Only the item for the opposite state stays in the menu, so any click toggles;
                // the clicked item's id is not checked.
                if (rows.get(position).isRecorded()) {
                    menu.removeItem(R.id.popup_fixing_geocoding_status_recorded);
                } else {
                    menu.removeItem(R.id.popup_fixing_geocoding_status_not_recorded);
                }

                popup.setOnMenuItemClickListener(new PopupMenu.OnMenuItemClickListener() {
                    @Override
                    public boolean onMenuItemClick(MenuItem item) {
                        rows.get(position).setRecorded(!rows.get(position).isRecorded());
                        // Marking a row recorded stamps the adapter's current location, which may
                        // be null. Unmarking leaves the old location in the row, but it is no
                        // longer shown because the distance then uses the current position.
                        if (rows.get(position).isRecorded())
                            rows.get(position).setLocation(location);
                        notifyDataSetChanged();
                        return true;
                    }
                });

                popup.show();
            }
        });

        return contentView;
    }

    /**
     * Returns the live list, not a copy. Index i belongs to the client at index i of the list
     * given to the constructor.
     */
    public List<StopFix> getRows() {
        return rows;
    }

    /**
     * The count comes from the client list, so rows must hold at least as many entries.
     */
    @Override
    public int getCount() {
        return items.size();
    }

    @Override
    public Object getItem(int i) {
        return items.get(i);
    }

    @Override
    public long getItemId(int i) {
        // The position doubles as the id, so ids shift if the list changes.
        return i;
    }
}
