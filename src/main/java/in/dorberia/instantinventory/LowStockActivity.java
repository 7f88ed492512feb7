/*
 * Lists the products the data layer reports as low on stock and clears the low-stock notification
 * when opened. The user can re-sort the list, search, add a product, open a row in UpdateActivity
 * or export the list. mProducts holds row ids as strings. Each sort replaces mProducts together
 * with a new adapter, and the click listener and adapter both read whatever list is current by
 * position. One shared count field switches both sorts between ascending and descending. Exports
 * require a subscription flag from the base activity and a non-empty list.
 */
package in.dorberia.instantinventory;

import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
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
import java.util.Arrays;
import java.util.List;

public class LowStockActivity extends NavigationDrawerWithBaseActivity {
    /**
     * Static, so the current list is shared by all instances; onCreate and every sort replace it.
     */
    private static List<String> mProducts = new ArrayList<String>();
    private ListView mListView;
    private LowStockListAdapter mListAdapter;
    /**
     * 1 means the next sort is ascending. Both sort actions share it: sorting by name (ascending,
     * count becomes 2) and then by quantity gives descending quantity and resets it to 1.
     */
    public int count = 1;
    /**
     * Intent extra key under which the tapped row id is sent to UpdateActivity.
     */
    public static final String ROW_ID = "row_id";
    private DrawerLayout mDrawerLayout;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        mDrawerLayout = (DrawerLayout) findViewById(R.id.drawer_layout);
        LayoutInflater inflater = (LayoutInflater) getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        View contentView = inflater.inflate(R.layout.list_activity, null, false);
        // The content view goes in at index 0 because DrawerLayout treats its first child as the
        // main content, with drawers after it.
        mDrawerLayout.addView(contentView, 0);
        // A static field on the base activity; onResume sets it again whenever this screen returns
        // to the front.
        NavigationDrawerWithBaseActivity.ACTIVITY_POSITION = 21;
        InstantInventoryLiteApplication theApp = (InstantInventoryLiteApplication) getApplication();
        theApp.getTracker(InstantInventoryLiteApplication.TrackerName.APP_TRACKER);
        mListView = (ListView) findViewById(R.id.productList);
        NotificationManager mNotificationManager = (NotificationManager)
                getSystemService(Context.NOTIFICATION_SERVICE);
        // Opening the list dismisses the low-stock notification posted under
        // Utils.LOW_STOCK_NOTIFICATION_ID.
        mNotificationManager.cancel(Utils.LOW_STOCK_NOTIFICATION_ID);
        mProducts = MainActivity.dc.getLowStock();
        // With no rows the adapter and click listener are still set, so rows that a later sort
        // shows open when tapped.
        if (mProducts.size() == 0) {
            Utils.toast(InstantInventoryLiteApplication.from(this), getString(R.string.noProducts));
        }
        mListAdapter = new LowStockListAdapter(this, R.layout.activity_inv_list, mProducts);
        mListView.setAdapter(mListAdapter);
        mListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                try {
                    Intent intent = new Intent(InstantInventoryLiteApplication.from(LowStockActivity.this), UpdateActivity.class);
                    // The row id string is parsed to a long; a parse failure is caught below and
                    // nothing opens.
                    intent.putExtra(ROW_ID, Long.valueOf(mProducts.get(position)));
                    // The extra flag is sent as false for rows opened from this list.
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

    /**
     * Inflates the sort, search and add items from the menu resource, then adds the two export
     * items, ids 1 and 2.
     */
    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        getMenuInflater().inflate(R.menu.activity_low_stock, menu);
        menu.add(0, 1, 0, getString(R.string.exportReportToExcel));
        menu.add(0, 2, 0, getString(R.string.exportReportToExcelAndEmail));
        return super.onCreateOptionsMenu(menu);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        switch (item.getItemId()) {
            case R.id.sortAlpha:
                sortAlpha();
                return true;
            case R.id.sortQuant:
                sortQuant();
                return true;
            case R.id.itemSearch:
                onSearchRequested();
                return true;
            case R.id.itemAdd:
                startActivity(new Intent(this, AddActivity.class));
                return true;
            case 1:
                // Export reads the subscription flags inherited from the base activity and passes
                // an empty query string to the dialog.
                if (mMonthlySubscription || mYearlySubscription) {
                    if (mProducts.size() == 0) {
                        Utils.toast(InstantInventoryLiteApplication.from(this),
                                getString(R.string.noRecordsToExport));
                    } else if (mProducts.size() > 0) {
                        Utils.showReportNameDialog(this, 18, "", false);
                    } else {
                        Utils.toast(InstantInventoryLiteApplication.from(this),
                                getString(R.string.noRecordsToExport));
                    }
                } else {
                    Utils.toast(this, getString(R.string.noSubscribtion));
                }
                return true;
            case 2:
                if (mMonthlySubscription || mYearlySubscription) {
                    if (mProducts.size() == 0) {
                        Utils.toast(InstantInventoryLiteApplication.from(this),
                                getString(R.string.noRecordsToExport));
                    } else if (mProducts.size() > 0) {
                        // The saved address becomes a one-element array, so an empty first element
                        // means no recipient is set and a toast is shown.
                        List<String> to = Arrays.asList(Utils
                                .getStringFromSharedPreferences(
                                        this,
                                        "to_email_address"));

                        String[] toEmails = to.toArray(new String[to.size()]);
                        if ((toEmails == null) || (toEmails.length <= 0)
                                || (toEmails[0].equals(""))) {
                            Utils.toast(
                                    InstantInventoryLiteApplication.from(this),
                                    getString(R.string.noEmailAvailable));
                        } else {
                            // Emailing also needs a network connection; the dialog's final
                            // argument is true here and false for item 1.
                            if (Utils.isOnline(InstantInventoryLiteApplication.from(LowStockActivity.this))) {
                                Utils.showReportNameDialog(this, 18, "", true);
                            } else {
                                Utils.toast(
                                        InstantInventoryLiteApplication.from(this),
                                        getString(R.string.noInternet));
                            }
                        }
                    } else {
                        Utils.toast(InstantInventoryLiteApplication.from(this),
                                getString(R.string.noRecordsToExport));
                    }
                } else {
                    Utils.toast(this,
                            getString(R.string.noSubscribtion));
                }
                return true;
            default:
                return super.onOptionsItemSelected(item);
        }
    }

    public class LowStockListAdapter extends ArrayAdapter<String> {
        public LowStockListAdapter(Context context, int resource, List<String> objects) {
            super(context, resource, objects);
        }

        /**
         * Each row maps its stored row id to a product id, then looks up the name, unit and
         * quantity by that product id. Views are recycled through the ViewHolder kept in the tag.
         */
        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            final ViewHolder holder;
            LayoutInflater li = getLayoutInflater();
            if (convertView == null) {
                convertView = li.inflate(R.layout.activity_inv_list, parent, false);
                holder = new ViewHolder();
                holder.productName = (TextView) convertView.findViewById(R.id.inventoryTextView);
                holder.quantity = (TextView) convertView.findViewById(R.id.quantityTextView);
                convertView.setTag(holder);
            } else {
                holder = (ViewHolder) convertView.getTag();
            }
            // A failed lookup or parse is printed and the row is returned partly filled.
            try {
                String productID = MainActivity.dc.getProductIDFromRowID(Long.valueOf(mProducts.get(position)));
                holder.productName.setText(MainActivity.dc.getColumnInfo("name",
                        productID));

                String unitSuffix = "";
                String itemUnit = MainActivity.dc
                        .getColumnInfoWithoutNull(
                                "itemunit", productID);
                // Example: unit box gives the suffix (box), so a quantity of 3 shows as 3(box)
                // when decimals are off.
                if (!itemUnit.isEmpty()) {
                    unitSuffix = "(" + itemUnit + ")";
                }

                // An empty quantity shows as 0 plus the suffix, so parseFloat is never handed an
                // empty string.
                if (MainActivity.dc.getColumnInfo("quantity_new", productID).isEmpty()) {
                    holder.quantity.setText(String.valueOf(0) + unitSuffix);
                } else {
                    // The quantity_decimal_points preference decides whether the quantity is
                    // formatted with decimals.
                    boolean isDecimal = Utils.getBooleanFalseFromSharedPreferences(LowStockActivity.this,
                            "quantity_decimal_points");
                    if (isDecimal) {
                        holder.quantity.setText(Utils
                                .doubleToStringWithDecimal(Float.parseFloat(MainActivity.dc.getColumnInfo(
                                        "quantity_new", productID))) + unitSuffix);
                    } else {
                        holder.quantity.setText(Utils
                                .doubleToStringNoDecimal(Float.parseFloat(MainActivity.dc.getColumnInfo(
                                        "quantity_new", productID))) + unitSuffix);
                    }
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
            return convertView;
        }
    }

    /**
     * Switches between ascending and descending name order on each call, guided by count. A new
     * adapter is set so that rows and taps follow the new list.
     */
    public void sortAlpha() {
        if (count == 1) {
            mProducts = MainActivity.dc.getLowStockbyNameAsc();
            mListAdapter = new LowStockListAdapter(this, R.layout.activity_inv_list,
                    mProducts);
            mListView.setAdapter(mListAdapter);
            if (mListAdapter != null) {
                mListAdapter.notifyDataSetChanged();
            }
            count++;
        } else {
            mProducts = MainActivity.dc.getLowStockbyNameDesc();
            mListAdapter = new LowStockListAdapter(this, R.layout.activity_inv_list,
                    mProducts);
            mListView.setAdapter(mListAdapter);
            if (mListAdapter != null) {
                mListAdapter.notifyDataSetChanged();
            }
            count = 1;
        }
    }

    /**
     * Same switching as sortAlpha but by quantity; a failed query is caught and printed, leaving
     * the old list shown and count unchanged.
     */
    public void sortQuant() {
        try {
            if (count == 1) {
                mProducts = MainActivity.dc.getLowStockbyQuantAsc();
                mListAdapter = new LowStockListAdapter(this, R.layout.activity_inv_list,
                        mProducts);
                mListView.setAdapter(mListAdapter);
                if (mListAdapter != null) {
                    mListAdapter.notifyDataSetChanged();
                }
                count++;
            } else {
                mProducts = MainActivity.dc.getLowStockbyQuantDesc();
                mListAdapter = new LowStockListAdapter(this, R.layout.activity_inv_list,
                        mProducts);
                mListView.setAdapter(mListAdapter);
                if (mListAdapter != null) {
                    mListAdapter.notifyDataSetChanged();
                }
                count = 1;
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Caches one row's TextViews so getView avoids repeated findViewById calls.
     */
    static class ViewHolder {
        TextView productName;
        TextView quantity;
    }

    @Override
    protected void onResume() {
        super.onResume();
        NavigationDrawerWithBaseActivity.ACTIVITY_POSITION = 21;
        // Sets the screen position again because it is static and shared, then refreshes the
        // title.
        refreshTitle();
    }
}
