/*
 * Binds a list of local maps to rows showing name, update date and a radio button, reusing
 * inflated rows through a ViewHolder held in the view's tag. Two selection marks coexist: each
 * item's own selected flag drives the radio button, while selectedPosition, set from outside,
 * drives the row's activated state.
 */
package app.map.download;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.RadioButton;
import android.widget.TextView;

import com.sollafen.rncmobile.R;

import java.util.List;

import model.MapItem;

public class MapListAdapter extends BaseAdapter {
    private final LayoutInflater inflater;
    private List<MapItem> maps;
    /**
     * -1 means no row is activated; setSelectedPosition takes effect on the next getView, so the
     * list must be redrawn for a change to show.
     */
    private int selectedPosition;

    public MapListAdapter(Context context, List<MapItem> maps) {
        inflater = LayoutInflater.from(context);
        this.maps = maps;
        selectedPosition = -1;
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
        // A fresh row is inflated only when no recycled view is given; a recycled one brings its
        // holder in the tag.
        if (view == null) {
            view = inflater.inflate(R.layout.map_file_list_browser_item, null);
            holder = new ViewHolder();

            holder.nameView = view.findViewById(R.id.map_name);
            holder.dateView = view.findViewById(R.id.map_date);
            holder.selectionView = view.findViewById(R.id.map_sel);
            view.setTag(holder);
        } else {
            holder = (ViewHolder) view.getTag();
        }
        holder.nameView.setText(maps.get(position).getName());
        holder.dateView.setText(maps.get(position).getUpdateDate());
        holder.selectionView.setChecked(maps.get(position).isSelected());
        view.setActivated(selectedPosition == position);

        return view;
    }

    public void setSelectedPosition(int selectedPosition) {
        this.selectedPosition = selectedPosition;
    }

    private static class ViewHolder {
        TextView nameView;
        TextView dateView;
        RadioButton selectionView;
    }
}
