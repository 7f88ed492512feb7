/*
 * Lists the products recorded this month and lets the user open one for editing or re-sort the
 * list. onCreate inserts the list layout into the base activity's drawer and loads row ids from
 * MainActivity.dc. The adapter turns each row id into a product id, then reads that product's
 * name, unit and quantity. The sort menu items reload the ids in a new order and attach a new
 * adapter. The static mProducts list is shared by the adapter, the click listener and the sort
 * methods, so all of them index the same rows.
 */
package in.dorberia.instantinventory;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.ListView;
import android.widget.TextView;

import androidx.drawerlayout.widget.DrawerLayout;

import com.google.android.gms.analytics.GoogleAnalytics;

import in.dorberia.instantinventory.services.InstantInventoryLiteApplication;
import in.dorberia.instantinventory.util.Utils;

import java.util.ArrayList;
import java.util.List;

public class MonthwiseProductActivity extends NavigationDrawerWithBaseActivity {

    /**
     * Holds row ids as strings, not names. Because the field is static, every instance of this
     * activity sees whichever list was loaded last.
     */
    private static List<String> mProducts = new ArrayList<String>();
    private TodayProductListAdapter mListAdapter;
    public static final String ROW_ID = "row_id";
    private ListView mListView;

    private DrawerLayout mDrawerLayout;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        mDrawerLayout = (DrawerLayout) findViewById(R.id.drawer_layout);
        LayoutInflater inflater = (LayoutInflater) getSystemService(LAYOUT_INFLATER_SERVICE);
        View contentView = inflater.inflate(R.layout.list_activity, null, false);
        // DrawerLayout expects the main content as its first child, so adding at index 0 keeps the
        // drawer panel drawn above the list.
        mDrawerLayout.addView(contentView, 0); // Adding the layout below action bar.

        NavigationDrawerWithBaseActivity.ACTIVITY_POSITION = 21;

        // Get tracker.
        InstantInventoryLiteApplication.TrackerName trackerName;
        trackerName = InstantInventoryLiteApplication.TrackerName.APP_TRACKER;
        ((InstantInventoryLiteApplication) getApplication()).getTracker(trackerName);

        mListView = (ListView) findViewById(R.id.productList);

        mProducts = MainActivity.dc.getThisMonth();

        // When the month is empty, the method returns before an adapter or click listener is set,
        // and the user sees only the toast.
        if(mProducts.size() == 0){
            Utils.toast(InstantInventoryLiteApplication.from(this), getString(R.string.noProducts));
            return;
        }

        mListAdapter = new TodayProductListAdapter(this, R.layout.activity_inv_list, mProducts);
        mListView.setAdapter(mListAdapter);

        mListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                try {
                    Intent intent = new Intent(InstantInventoryLiteApplication.from(MonthwiseProductActivity.this), UpdateActivity.class);
                    // The position indexes mProducts, so the list must still match the one the
                    // adapter is showing. A row id that is not numeric throws, and the exception
                    // is caught below.
                    intent.putExtra(ROW_ID, Long.valueOf(mProducts.get(position)));
                    intent.putExtra("flag", false);
                    startActivity(intent);
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        });
    }

    @Override
    protected void onStart() {
        super.onStart();
        GoogleAnalytics.getInstance(this).reportActivityStart(this);
    }

    @Override
    protected void onStop() {
        super.onStop();
        GoogleAnalytics.getInstance(this).reportActivityStop(this);
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        MenuInflater inflater = getMenuInflater();
        inflater.inflate(R.menu.activity_low_stock, menu);
        return super.onCreateOptionsMenu(menu);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // The menu comes from the low-stock screen, and each handled item returns true so the base
        // class does not handle it as well.
        switch (item.getItemId()) {

            case R.id.itemAdd:
                Intent intent = new Intent(MonthwiseProductActivity.this, AddActivity.class);
                startActivity(intent);
                return true;

            case R.id.itemSearch:
                onSearchRequested();
                return true;

            case R.id.sortAlpha:
                sortAlpha();
                return true;

            case R.id.sortQuant:
                sortQuant();
                return true;

            default:
                return super.onOptionsItemSelected(item);
        }
    }

    public class TodayProductListAdapter extends ArrayAdapter<String> {
        public TodayProductListAdapter(Context context, int textViewResourceId, List<String> items){
            super(context, textViewResourceId, items);
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            // A recycled row view keeps its ViewHolder in the tag, so findViewById runs only when
            // a new row is inflated.
            LayoutInflater inflater = getLayoutInflater();
            ViewHolder holder;

            if (convertView == null) {
                convertView = inflater.inflate(R.layout.activity_inv_list, parent, false);
                holder = new ViewHolder();
                holder.productName = (TextView) convertView.findViewById(R.id.inventoryTextView);
                holder.quantity = (TextView) convertView.findViewById(R.id.quantityTextView);
                convertView.setTag(holder);
            } else {
                holder = (ViewHolder) convertView.getTag();
            }

            try {
                String rowIDString = mProducts.get(position);
                // Each row costs several database reads: one for the product id, then one for each
                // column shown, each time the row is drawn.
                String productID = MainActivity.dc.getProductIDFromRowID(Long.valueOf(rowIDString));

                holder.productName.setText(MainActivity.dc.getColumnInfo("name", productID));

                // For a unit of "kg" the suffix becomes "(kg)". An empty unit adds nothing, so the
                // quantity is shown bare.
                String itemunit = MainActivity.dc.getColumnInfoWithoutNull("itemunit", productID);
                if (itemunit.isEmpty()) {
                    itemunit = "";
                } else {
                    itemunit = "(" + itemunit + ")";
                }

                // An empty stored quantity is shown as zero, for example "0(kg)". Otherwise the
                // value is parsed as a float, and a value that does not parse is only printed by
                // the catch below.
                if (MainActivity.dc.getColumnInfo("quantity_new", productID).isEmpty()) {
                    holder.quantity.setText("0" + itemunit);
                }
                else {
                    // The "quantity_decimal_points" preference, false when unset, picks whether
                    // the quantity is formatted with or without decimals.
                    if (Utils.getBooleanFalseFromSharedPreferences(MonthwiseProductActivity.this, "quantity_decimal_points")) {
                        holder.quantity.setText( Utils.doubleToStringWithDecimal( Float.parseFloat( MainActivity.dc.getColumnInfo( "quantity_new", productID) ) ) + itemunit );
                    } else {
                        holder.quantity.setText( Utils.doubleToStringNoDecimal( Float.parseFloat( MainActivity.dc.getColumnInfo( "quantity_new", productID) ) ) + itemunit );
                    }
                }

            } catch (Exception e) {
                e.printStackTrace();
            }

            return convertView;
        }
    }

    /**
     * Caches the two text views of a row so recycled views skip the lookups.
     */
    static class ViewHolder{
        TextView productName;
        TextView quantity;
    }

    /**
     * Replaces the shared list with this month's ids in alphabetical order and attaches a new
     * adapter, which also works when onCreate returned early and set none.
     */
    public void sortAlpha(){

        try {

            mProducts = MainActivity.dc.getThisMonthbyAlpha();
            mListAdapter = new TodayProductListAdapter(this, R.layout.activity_inv_list, mProducts);
            mListView.setAdapter(mListAdapter);

            if(mListAdapter != null){
                mListAdapter.notifyDataSetChanged();
            }

        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Same steps as sortAlpha, but the ids come ordered by quantity.
     */
    public void sortQuant(){

        try {

            mProducts = MainActivity.dc.getThisMonthbyQuant();
            mListAdapter = new TodayProductListAdapter(this, R.layout.activity_inv_list, mProducts);
            mListView.setAdapter(mListAdapter);

            if(mListAdapter != null) {
                mListAdapter.notifyDataSetChanged();
            }

        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        // The position is a static shared with other screens, so it is set again here when the
        // activity returns to the foreground, before the title is refreshed.
        NavigationDrawerWithBaseActivity.ACTIVITY_POSITION = 21;
        refreshTitle();
    }

}
