/*
 * Binds the remote listing built in MapDownloader to rows with a name, an update icon and a radio
 * button, recycling rows through a ViewHolder stored in the view's tag. It reads the shared
 * MapItem objects directly, so MapDownloader changes their selected flags and calls
 * notifyDataSetChanged to redraw.
 */
package app.map.download;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.RadioButton;
import android.widget.TextView;

import com.sollafen.rncmobile.R;

import java.util.List;

import model.MapItem;

public class RemoteMapAdapter extends BaseAdapter {
    private final LayoutInflater inflater;
    /**
     * The same list the selection dialog edits; it is not copied here.
     */
    private final List<MapItem> maps;

    public RemoteMapAdapter(Context context, List<MapItem> maps) {
        inflater = LayoutInflater.from(context);
        this.maps = maps;
    }

    @Override
    public int getCount() {
        return maps.size();
    }

    @Override
    public Object getItem(int i) {
        return i;
    }

    @Override
    public long getItemId(int i) {
        return i;
    }

    @Override
    public View getView(final int position, View view, ViewGroup viewGroup) {
        ViewHolder holder;
        if (view == null) {
            view = inflater.inflate(R.layout.remote_map_list_item, null);
            holder = new ViewHolder();

            holder.nameView = view.findViewById(R.id.map_name);
            holder.updateView = view.findViewById(R.id.map_update);
            holder.selectionView = view.findViewById(R.id.map_sel);
            view.setTag(holder);
        } else {
            holder = (ViewHolder) view.getTag();
        }
        holder.nameView.setText(maps.get(position).getName());
        // The icon shows only for entries that kept an update date, meaning a newer copy of a
        // local map; INVISIBLE keeps the row's layout unchanged for the rest.
        holder.updateView.setVisibility(maps.get(position).getUpdateDate() != null ? View.VISIBLE : View.INVISIBLE);
        holder.selectionView.setChecked(maps.get(position).isSelected());

        return view;
    }

    private static class ViewHolder {
        TextView nameView;
        ImageView updateView;
        RadioButton selectionView;
    }
}
