/*
 * Feeds a grid of tiles from two parallel lists, names and icon resource IDs, binding entry i of
 * each to one recycled tile view.
 */
package in.dorberia.instantinventory;

import android.app.Activity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import java.util.ArrayList;

/**
 * Dashboard tiles: label i is shown under icon i.
 */
public class GridviewAdapter extends BaseAdapter {
    private final Activity activity;
    private final ArrayList<String> listIconNames;
    private final ArrayList<Integer> listIcons;

    public GridviewAdapter(Activity activity, ArrayList<String> listIconNames, ArrayList<Integer> listIcons) {
        this.activity = activity;
        this.listIconNames = listIconNames;
        this.listIcons = listIcons;
    }

    @Override
    public int getCount() {
        // The count follows the names, so the icon list must be at least as long or getView fails
        // on the extra positions.
        return listIconNames.size();
    }

    @Override
    public String getItem(int position) {
        return listIconNames.get(position);
    }

    @Override
    public long getItemId(int position) {
        // Positions double as IDs, since the lists carry no other key.
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        if (convertView == null) {
            // Inflated against the parent without attaching, so the grid sizes and adds it; a
            // reused view skips this and is only rebound.
            convertView = LayoutInflater.from(activity).inflate(R.layout.gridview_item, parent, false);
        }
        ((ImageView) convertView.findViewById(R.id.gridItemIcon)).setImageResource(listIcons.get(position));
        ((TextView) convertView.findViewById(R.id.gridItemText)).setText(listIconNames.get(position));
        return convertView;
    }
}
