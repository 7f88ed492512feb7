/*
 * Shows the inventory as a list placed inside the navigation drawer layout. The list holds product
 * row IDs as strings, loaded from MainActivity.dc, and each row's name, unit and quantity are
 * looked up again through dc when the row is drawn. Tapping a row opens UpdateActivity for that
 * row ID. The menu starts text or barcode search, adding a product, or one of five sorts. All
 * sorts share one direction toggle. A barcode result is passed on to SearchActivity, and onResume
 * reloads the default report with a new adapter, replacing any sort order.
 */
package in.dorberia.instantinventory;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.Menu;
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

public class InvListActivity extends NavigationDrawerWithBaseActivity
{
    /**
     * Static, so every instance of this activity shares it. The click listener and getView read
     * this field rather than the adapter's own items. They stay in step because each reassignment
     * below is followed at once by a new adapter over the same list.
     */
    private static List<String> mProducts = new ArrayList<>();
    private DrawerLayout mDrawerLayout;
    private ListView mListView;
    private InventoryListAdapter mListAdapter;
    /**
     * Sort direction toggle shared by all five sort methods: 1 means the next sort is ascending,
     * and any other value means descending. For example, sortAlpha gives ascending and sets this
     * to 2, so a following sortQuant gives descending quantity and resets it to 1.
     */
    private int count = 1;

    // set up
    @Override
    public void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
        // for navigation drawer
        mDrawerLayout = (DrawerLayout) findViewById(R.id.drawer_layout);
        // The content layout is inflated without a parent and then attached to the drawer layout
        // by hand.
        LayoutInflater inflater = (LayoutInflater) getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        View contentView = inflater.inflate(R.layout.list_activity, null, false);
        // Index 0 makes the content the drawer layout's first child, so the drawer panel is laid
        // out above it.
        mDrawerLayout.addView(contentView, 0);
        // Looked up only after the content view has been added to the drawer layout.
        mListView = (ListView) findViewById(R.id.productList);
        ACTIVITY_POSITION = 2;
        // Get tracker.
        ((InstantInventoryLiteApplication) getApplication()).getTracker(
                InstantInventoryLiteApplication.TrackerName.APP_TRACKER);

        // retrieve product strings from the database
        mProducts = MainActivity.dc.getInventoryListReport();
        // An empty list still gets the adapter and the click listener, so products added later
        // open when tapped.
        if (mProducts.size() == 0) {
            // The adapter and click listener below are still set on an empty list.
            Utils.toast(InstantInventoryLiteApplication.from(this), getString(R.string.noProducts));
        }
        mListAdapter = new InventoryListAdapter(this, R.layout.activity_inv_list, mProducts);
        mListView.setAdapter(mListAdapter);
        mListView.setOnItemClickListener(new AdapterView.OnItemClickListener()
        {
            @Override
            public void onItemClick(AdapterView<?> parent, View v, int position, long id)
            {
                try {
                    Intent i = new Intent(InstantInventoryLiteApplication.from(InvListActivity.this),
                            UpdateActivity.class);
                    // Each list entry must parse as a long row ID. Long.valueOf throws on anything
                    // else, and the catch below then only logs, so no screen opens for that row.
                    i.putExtra("row_id", Long.valueOf(mProducts.get(position)));
                    i.putExtra("flag", false);
                    startActivity(i);
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        });
    }

    //bar code result
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent intent)
    {
        // Request code 0 is the one onBarcodeSearch passes to startActivityForResult.
        if (requestCode == 0) {
            if (resultCode == RESULT_OK) {
                String contents = intent.getStringExtra("SCAN_RESULT");
                // Only non-empty scan text is forwarded as a search.
                if (!contents.equalsIgnoreCase("") && !contents.isEmpty()) {
                    // search info
                    Intent searchIntent = new Intent(this, SearchActivity.class);
                    // If a SearchActivity is already in the task, the activities above it are
                    // cleared instead of another one being stacked on top.
                    searchIntent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                    searchIntent.putExtra("query", contents);
                    startActivity(searchIntent);
                }
            }
        }
    }

    //google analytics
    @Override
    protected void onStart()
    {
        super.onStart();
        // Google Analytics
        GoogleAnalytics.getInstance(this).reportActivityStart(this);
    }

    @Override
    protected void onStop()
    {
        super.onStop();
        // Google Analytics
        GoogleAnalytics.getInstance(this).reportActivityStop(this);
    }

    // Menu setup
    @Override
    public boolean onCreateOptionsMenu(Menu menu)
    {
        // Inflate the menu; this adds items to the action bar if it is present.
        getMenuInflater().inflate(R.menu.activity_inv_list, menu);
        return super.onCreateOptionsMenu(menu);
    }

    // menu selection
    @Override
    public boolean onOptionsItemSelected(MenuItem item)
    {
        // Each handled item returns true. Exceptions from the scan and sort helpers are only
        // logged, so a failed sort leaves the current list on screen.
        int id = item.getItemId();
        switch (id) {
            case R.id.itemSearch:
                onSearchRequested();
                return true;
            case R.id.barcodeSearch:
                try {
                    onBarcodeSearch();
                } catch (Exception e) {
                    e.printStackTrace();
                }
                return true;
            case R.id.itemAdd:
                startActivity(new Intent(this, AddActivity.class));
                return true;
            case R.id.sortQuant:
                try {
                    sortQuant();
                } catch (Exception e) {
                    e.printStackTrace();
                }
                return true;
            case R.id.sortAlpha:
                try {
                    sortAlpha();
                } catch (Exception e) {
                    e.printStackTrace();
                }
                return true;
            case R.id.sortCategory:
                try {
                    sortCategory();
                } catch (Exception e) {
                    e.printStackTrace();
                }
                return true;
            case R.id.sortLocation:
                try {
                    sortLocation();
                } catch (Exception e) {
                    e.printStackTrace();
                }
                return true;
            case R.id.sortDateAdded:
                try {
                    sortDateAdded();
                } catch (Exception e) {
                    e.printStackTrace();
                }
                return true;
            default:
                return super.onOptionsItemSelected(item);
        }
    }

    /**
     * Sends the ZXing SCAN action restricted to one scanner package and asks for QR code mode. If
     * no activity can handle it, startActivityForResult throws, and the catch offers to install
     * that scanner instead.
     */
    private void onBarcodeSearch()
    {
        try {
            Intent intent = new Intent("com.google.zxing.client.android.SCAN");
            intent.setPackage("com.srowen.bs.android");
            intent.putExtra("com.google.zxing.client.android.SCAN.SCAN_MODE", "QR_CODE_MODE");
            // The result comes back to onActivityResult with request code 0.
            startActivityForResult(intent, 0);
        } catch (Exception e) {
            AlertDialog.Builder downloadDialog = new AlertDialog.Builder(this);
            downloadDialog.setIcon(R.drawable.ic_launcher);
            downloadDialog.setTitle(getString(R.string.scanErrorTitle));
            downloadDialog.setMessage(getString(R.string.scanErrorMsg));
            downloadDialog.setPositiveButton(getString(R.string.button_install), new DialogInterface.OnClickListener()
            {
                @Override
                public void onClick(DialogInterface dialogInterface, int i)
                {
                    // This needs an app that handles market: URIs to open the store listing;
                    // without one the no-store toast shows.
                    Uri uri = Uri.parse("market://details?id=com.srowen.bs.android");
                    Intent intent = new Intent(Intent.ACTION_VIEW, uri);
                    try {
                        startActivity(intent);
                    } catch (Exception e) {
                        // Reached when no app can open the market: URI.
                        Utils.toast(InstantInventoryLiteApplication.from(InvListActivity.this), getString(R.string.noGooglePlay));
                    }
                }
            });
            // A null listener makes cancel just dismiss the dialog.
            downloadDialog.setNegativeButton(getString(R.string.cancel_btn), null);
            downloadDialog.show();
        }
    }

    // sorting feature
    public void sortAlpha()
    {
        if (count == 1) { //Sort alphabetically
            mProducts = MainActivity.dc.getSortedInfoAsc();
            mListAdapter = new InventoryListAdapter(this, R.layout.activity_inv_list, mProducts);
            mListView.setAdapter(mListAdapter);
            if (mListAdapter != null) mListAdapter.notifyDataSetChanged();
            count++;
        } else { //Sort reverse alphabetically
            mProducts = MainActivity.dc.getSortedInfoDesc();
            mListAdapter = new InventoryListAdapter(this, R.layout.activity_inv_list, mProducts);
            mListView.setAdapter(mListAdapter);
            if (mListAdapter != null) mListAdapter.notifyDataSetChanged();
            count = 1;
        }
    }

    /**
     * Same toggle as sortAlpha, but it catches its own exceptions, so a failure leaves count
     * unchanged and the next call tries the same direction again.
     */
    public void sortQuant()
    {
        try {
            if (count == 1) {
                mProducts = MainActivity.dc.sortbyQuantAsc();
                mListAdapter = new InventoryListAdapter(this, R.layout.activity_inv_list, mProducts);
                mListView.setAdapter(mListAdapter);
                if (mListAdapter != null) mListAdapter.notifyDataSetChanged();
                count++;
            } else {
                mProducts = MainActivity.dc.sortbyQuantDesc();
                mListAdapter = new InventoryListAdapter(this, R.layout.activity_inv_list, mProducts);
                mListView.setAdapter(mListAdapter);
                if (mListAdapter != null) mListAdapter.notifyDataSetChanged();
                count = 1;
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Same toggle pattern as sortAlpha, ordered by category.
     */
    public void sortCategory()
    {
        if (count == 1) {
            mProducts = MainActivity.dc.sortbyCategoryAsc();
            mListAdapter = new InventoryListAdapter(this, R.layout.activity_inv_list, mProducts);
            mListView.setAdapter(mListAdapter);
            if (mListAdapter != null) mListAdapter.notifyDataSetChanged();
            count++;
        } else {
            mProducts = MainActivity.dc.sortbyCategoryDesc();
            mListAdapter = new InventoryListAdapter(this, R.layout.activity_inv_list, mProducts);
            mListView.setAdapter(mListAdapter);
            if (mListAdapter != null) mListAdapter.notifyDataSetChanged();
            count = 1;
        }
    }

    /**
     * Same toggle pattern as sortAlpha, ordered by location.
     */
    public void sortLocation()
    {
        if (count == 1) {
            mProducts = MainActivity.dc.sortbyLocationAsc();
            mListAdapter = new InventoryListAdapter(this, R.layout.activity_inv_list, mProducts);
            mListView.setAdapter(mListAdapter);
            if (mListAdapter != null) mListAdapter.notifyDataSetChanged();
            count++;
        } else {
            mProducts = MainActivity.dc.sortbyLocationDesc();
            mListAdapter = new InventoryListAdapter(this, R.layout.activity_inv_list, mProducts);
            mListView.setAdapter(mListAdapter);
            if (mListAdapter != null) mListAdapter.notifyDataSetChanged();
            count = 1;
        }
    }

    /**
     * Same toggle pattern as sortAlpha, ordered by date added.
     */
    public void sortDateAdded()
    {
        if (count == 1) {
            mProducts = MainActivity.dc.sortbyDateAsc();
            mListAdapter = new InventoryListAdapter(this, R.layout.activity_inv_list, mProducts);
            mListView.setAdapter(mListAdapter);
            if (mListAdapter != null) mListAdapter.notifyDataSetChanged();
            count++;
        } else {
            mProducts = MainActivity.dc.sortbyDateDesc();
            mListAdapter = new InventoryListAdapter(this, R.layout.activity_inv_list, mProducts);
            mListView.setAdapter(mListAdapter);
            if (mListAdapter != null) mListAdapter.notifyDataSetChanged();
            count = 1;
        }
    }

    // resume
    @Override
    protected void onResume()
    {
        // onResume follows onCreate, so on first launch the report is loaded twice. After a return
        // from UpdateActivity or AddActivity, it picks up changes made there.
        super.onResume();
        // for navigation drawer
        ACTIVITY_POSITION = 2;
        refreshTitle();
        try {
            // This replaces any sort order with the default report. count is not reset, so the
            // next sort's direction still follows the earlier toggles.
            mProducts = MainActivity.dc.getInventoryListReport();
            // recreate adapter
            mListAdapter = new InventoryListAdapter(this, R.layout.activity_inv_list, mProducts);
            mListView.setAdapter(mListAdapter);
            if (mListAdapter != null) mListAdapter.notifyDataSetChanged();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Items are row ID strings. getView turns each one into a product ID and queries name, unit
     * and quantity separately, so drawing one row makes several dc calls.
     */
    public class InventoryListAdapter extends ArrayAdapter<String>
    {
        public InventoryListAdapter(Context context, int textViewResourceId, List<String> objects)
        {
            super(context, textViewResourceId, objects);
        }

        // To override the layout
        @Override
        public View getView(int position, View v, ViewGroup parent)
        {
            View row = v;
            ViewHolder viewHolder;
            LayoutInflater inflater = getLayoutInflater();
            // A new row is inflated only when none is offered for reuse. Its two TextViews are
            // cached in a ViewHolder tag, so recycled rows skip findViewById.
            if (row == null) {
                row = inflater.inflate(R.layout.activity_inv_list, parent, false);
                viewHolder = new ViewHolder();
                viewHolder.productName = (TextView) row.findViewById(R.id.inventoryTextView);
                viewHolder.quantity = (TextView) row.findViewById(R.id.quantityTextView);
                row.setTag(viewHolder);
            } else viewHolder = (ViewHolder) row.getTag();
            // set text
            try {
                // Reads the outer mProducts field rather than getItem(position). The two match
                // because each adapter is built over the list just assigned to that field.
                String productId =
                        MainActivity.dc.getProductIDFromRowID(Long.valueOf(mProducts.get(position)));
                viewHolder.productName.setText(MainActivity.dc.getColumnInfo("name", productId));
                String unit = MainActivity.dc.getColumnInfoWithoutNull("itemunit", productId);

                // A unit "kg" becomes "(kg)" and is appended straight after the number. An empty
                // quantity with that unit shows "0(kg)", and an empty unit appends nothing.
                if (!unit.isEmpty()) unit = "(" + unit + ")";
                else unit = "";

                // The quantity text is parsed as a float. The quantity_decimal_points preference,
                // read with a false default, picks formatting with or without decimals.
                if (MainActivity.dc.getColumnInfo("quantity_new", productId).isEmpty())
                    viewHolder.quantity.setText("0" + unit);
                else {
                    // show quantity based on preference
                    if (Utils.getBooleanFalseFromSharedPreferences(InvListActivity.this,
                            "quantity_decimal_points"))
                        viewHolder.quantity.setText(Utils.doubleToStringWithDecimal(Float.parseFloat(
                                MainActivity.dc.getColumnInfo("quantity_new", productId))) + unit);
                    else viewHolder.quantity.setText(Utils.doubleToStringNoDecimal(Float.parseFloat(
                                MainActivity.dc.getColumnInfo("quantity_new", productId))) + unit);
                }
            } catch (Exception e) {
                // Any lookup or parse failure is only logged, and the row is returned with
                // whatever text it already held.
                e.printStackTrace();
            }
            return row;
        }
    }

    // Used in the view
    static class ViewHolder
    {
        /**
         * Filled once per inflated row and stored with setTag, then read back with getTag when the
         * row is recycled.
         */
        TextView productName;
        TextView quantity;
    }
}
