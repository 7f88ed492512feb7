package in.dorberia.instantinventory.util;

import android.content.Context;
import android.widget.ArrayAdapter;
import android.widget.Filter;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/**
 * ArrayAdapter whose filter also matches at the start of any word after a space, ignoring case.
 */
public class FilterWithSpaceAdapter<T> extends ArrayAdapter<T> {

    private final T[] mAllItems;
    private List<T> mItems;

    private final Filter mFilter = new Filter() {
        @Override
        protected FilterResults performFiltering(CharSequence constraint) {
            List<T> matches = new ArrayList<T>();
            String prefix = constraint == null ? "" : constraint.toString().toLowerCase();
            for (T item : mAllItems) {
                String text = String.valueOf(item).toLowerCase();
                if (text.startsWith(prefix) || text.contains(" " + prefix)) {
                    matches.add(item);
                }
            }
            FilterResults results = new FilterResults();
            results.values = matches;
            results.count = matches.size();
            return results;
        }

        @Override
        @SuppressWarnings("unchecked")
        protected void publishResults(CharSequence constraint, FilterResults results) {
            mItems = (List<T>) results.values;
            if (results.count > 0) {
                notifyDataSetChanged();
            } else {
                notifyDataSetInvalidated();
            }
        }
    };

    public FilterWithSpaceAdapter(Context context, int resource, T[] objects) {
        super(context, resource, objects);
        mAllItems = objects;
        mItems = Arrays.asList(objects);
    }

    @Override
    public int getCount() {
        return mItems.size();
    }

    @Override
    public T getItem(int position) {
        return mItems.get(position);
    }

    @Override
    public Filter getFilter() {
        return mFilter;
    }
}
