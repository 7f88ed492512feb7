/*
 * Builds a per-location inventory report. The user picks a location from a dropdown filled with
 * the inventory's locations, or ticks the all-locations box, and then presses the show button.
 * initializeView builds a SQL query, runs it through MainActivity.dc and shows the returned rows
 * through LocationReportAdapter, which looks up each row's unit, pid, name, quantity and location
 * one by one. Tapping a row sends that record's _ID to the host activity through Callback. The two
 * export menu items reuse the last query in mReportQry, but only when the host
 * LocationReportActivity has a subscription flag set and a report with rows has been run.
 */
package in.dorberia.instantinventory;

import android.app.Activity;
import android.app.Fragment;
import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.provider.BaseColumns;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.AutoCompleteTextView;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.ListView;
import android.widget.TextView;

import in.dorberia.instantinventory.services.InstantInventoryLiteApplication;
import in.dorberia.instantinventory.util.Utils;

import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class LocationReportFragment extends Fragment
        implements View.OnClickListener {
    /**
     * Location names for the dropdown; each onCreateView call rebuilds this array from the data
     * layer.
     */
    private static String[] mLocations;
    /**
     * Host activity, set in onAttach; row taps are forwarded to it.
     */
    Callback mListener;
    /**
     * Location picked from the dropdown suggestions; null means nothing has been picked since the
     * field was last edited.
     */
    String mLocationValue;
    private ListView mListView;
    private LocationReportAdapter mListAdapter;
    private ArrayAdapter<String> mLocationsAdapter;
    private AutoCompleteTextView mLocation;
    private CheckBox mAllLocations;
    private Button mShowResult;
    /**
     * The last report's rows. A null value means no report has been run in this instance yet, and
     * the export menu checks for that.
     */
    private List<String> mProducts;


    /**
     * SQL text from the last run of initializeView; the export dialogs receive it unchanged.
     */
    private String mReportQry;

    /**
     * A callback interface that all activities containing this fragment must
     * implement. This mechanism allows activities to be notified of item
     * selections.
     */
    public interface Callback {
        /**
         * Callback for when an item has been selected.
         *
         * @param rowID The String which refers to the DB record ID in DB
         */
        public void onItemSelected(String rowID);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    /**
     * Inflates the layout, fills the location dropdown and wires the show button and the text
     * listeners; no report is run until the button is pressed.
     */
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        View rootView = inflater.inflate(R.layout.location_report_list,
                container, false);

        mListView = (ListView) rootView.findViewById(R.id.transaction_list_view);
        mLocation = (AutoCompleteTextView) rootView.findViewById(R.id.locationEdtx);
        mAllLocations = (CheckBox) rootView.findViewById(R.id.allProducts);
        mShowResult = (Button) rootView.findViewById(R.id.showTransactions);
        mShowResult.setOnClickListener(this);

        // Add the header if needed.
        ViewGroup header = (ViewGroup) inflater.inflate(
                R.layout.location_report_header,
                mListView, false);
        // The header is added as not selectable at list position 0, so every data row's list
        // position is one higher than its index in mProducts.
        mListView.addHeaderView(header, null, false);
        // getInventoryLocations is called twice, once to size the array and once for its contents.
        mLocations = MainActivity.dc.getInventoryLocations().toArray(new String[MainActivity.dc.getInventoryLocations().size()]);
        mLocationsAdapter = new ArrayAdapter<String>(getActivity(), android.R.layout.simple_dropdown_item_1line, mLocations);
        mLocation.setAdapter(mLocationsAdapter);
        mLocation.setOnItemClickListener(new AdapterView.OnItemClickListener() {

            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // Only a pick from the dropdown sets a usable location, so the report filters on
                // an exact stored name.
                mLocationValue = mLocationsAdapter.getItem(position).toString();
                Utils.hideSoftInput(getActivity(), view);
            }
        });
        mLocation.addTextChangedListener(new TextWatcher() {

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                // Any edit drops the picked location, so text typed but not picked cannot be used
                // as a filter.
                mLocationValue = null;
            }

            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void afterTextChanged(Editable s) {
                // Editing the location text unticks the all-locations box, so the two inputs don't
                // both apply at once.
                if (mAllLocations.isChecked()) {
                    mAllLocations.setChecked(false);
                }
            }
        });
        // Without this call, onCreateOptionsMenu is not invoked and the export items never appear.
        setHasOptionsMenu(true);

        return rootView;
    }

    @Override
    public void onStart() {
        super.onStart();
    }

    @Override
    public void onStop() {
        super.onStop();
    }

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
        // Make sure that the containing activity implements Callback
        try {
            // A host that does not implement Callback fails here at once with a clearer message,
            // not later on the first row tap.
            mListener = (Callback) activity;
        } catch (ClassCastException e) {
            throw new ClassCastException(activity.toString()
                    + " must implement LocationReportFragment.Callback");
        }
    }

    /**
     * Runs the report for the current inputs. It returns early if the view has not been created or
     * if neither a location nor "all" is chosen.
     */
    private void initializeView() {
        if (mListView == null) {
            return;
        }

        if ((!mAllLocations.isChecked()) && (mLocationValue == null)) {
            Utils.toast(getActivity(), getString(R.string.selectLocationError));
            return;
        }

        HashMap<String, String> conditionsMap = new HashMap<>();

        if (!mAllLocations.isChecked()) {
            if (mLocationValue != null) {
                conditionsMap.put("location", mLocationValue);
            }
        }

        // The always-true pid != '' condition gives the query a WHERE clause, so getConditionalQry
        // can append each filter with AND.
        mReportQry = "SELECT pid FROM inventory WHERE pid != ''";

        // Example: for a picked location Back 'B' the query becomes SELECT pid FROM inventory
        // WHERE pid != '' AND location = 'Back ''B''' ORDER BY location.
        mReportQry = getConditionalQry(mReportQry, conditionsMap).concat(" ORDER BY location");

        mProducts = MainActivity.dc.getInventoryTransactionReport(mReportQry);

        // mProducts is now an empty list rather than null, so the export menu shows
        // noRecordsToExport rather than runReportToExport.
        if (mProducts.size() == 0) {
            Utils.toast(getActivity(), getString(R.string.noProducts));

            // Clearing the previous adapter stops results from an earlier run from staying on
            // screen.
            if (mListAdapter != null) {
                mListAdapter.clear();
                mListAdapter.notifyDataSetChanged();
            }
            return;
        }

        // Each run with results builds a new adapter over the new mProducts list.
        mListAdapter = new LocationReportAdapter(getActivity(), R.layout.inventory_transaction_list_item, mProducts);
        mListView.setAdapter(mListAdapter);
        mListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            public void onItemClick(AdapterView<?> parent, View view,
                                    int position, long id) {
                // Subtracting 1 skips the header row. For example, a tap at list position 1 looks
                // up mProducts.get(0), and the _ID found for that value is sent to the host.
                mListener.onItemSelected(MainActivity.dc
                        .getColumnInfo(BaseColumns._ID, mProducts
                                .get(position - 1)));
            }
        });
        // A transparent selector hides the pressed highlight on rows.
        mListView.setSelector(new ColorDrawable(Color.TRANSPARENT));
    }

    /**
     * A class which holds view items for a transaction. This
     * provides a way to avoid repeated lookup of the views.
     */
    static class ViewHolder {
        TextView productName;
        TextView quantity;
        TextView productID;
        TextView location;
    }

    /**
     * A class which is an adapter for transactions list. This provides a
     * way to let the list know of its contents and appearance. Inner classes
     * can hold outer classes' field even they are private
     */
    public class LocationReportAdapter
            extends ArrayAdapter<String> {
        public LocationReportAdapter(Context context, int resource,
                                     List<String> objects) {
            super(context, resource, objects);
        }

        /**
         * Recycles convertView and caches its TextViews in a ViewHolder stored as the view's tag.
         * Each call then makes several dc lookups keyed by this row's mProducts entry.
         */
        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            ViewHolder holder;
            LayoutInflater layoutInflater = getActivity().getLayoutInflater();
            if (convertView == null) {
                convertView = layoutInflater.inflate(
                        R.layout.location_report_list_item, parent, false);

                holder = new ViewHolder();

                holder.productID = (TextView) convertView
                        .findViewById(R.id.product_id);
                holder.productName = (TextView) convertView
                        .findViewById(R.id.product_name);
                holder.quantity = (TextView) convertView
                        .findViewById(R.id.quantity);
                holder.location = (TextView) convertView.findViewById(R.id.location);

                convertView.setTag(holder);
            } else {
                holder = (ViewHolder) convertView.getTag();
            }

            // Any exception, such as parseFloat failing on a non-numeric quantity, is printed, and
            // the view is still returned with whatever fields were set before the failure.
            try {
                String unitSuffix = "";
                String itemUnit = MainActivity.dc
                        .getColumnInfoWithoutNull(
                                "itemunit",
                                mProducts.get(position));
                // Example: itemunit kg gives the suffix (kg), so a quantity of 5 is shown as 5(kg)
                // with no decimals; an empty unit adds no suffix.
                if (!itemUnit.isEmpty()) {
                    unitSuffix = "(" + itemUnit + ")";
                }

                // The product's name is looked up by its pid, not by the row value itself.
                String productPID = MainActivity.dc.getColumnInfo(
                        "pid", mProducts.get(position));
                holder.productID.setText(productPID);
                String name = MainActivity.dc
                        .getColumnInfo("name", productPID);

                holder.productName.setText(name);
                // An empty quantity_new is shown as 0 plus the unit suffix, which keeps it away
                // from parseFloat.
                if (MainActivity.dc.getColumnInfo(
                        "quantity_new", mProducts
                                .get(position)).isEmpty()) {
                    holder.quantity.setText(String.valueOf(0) + unitSuffix);

                } else {
                    // When the quantity_decimal_points preference reads true, the value is
                    // formatted with decimals; otherwise it is formatted without them.
                    if (Utils
                            .getBooleanFalseFromSharedPreferences(
                                    getActivity(),
                                    "quantity_decimal_points")) {
                        holder.quantity
                                .setText(Utils
                                        .doubleToStringWithDecimal(Float
                                                .parseFloat(MainActivity.dc
                                                        .getColumnInfo(
                                                                "quantity_new",
                                                                mProducts
                                                                        .get(position)))) + unitSuffix);
                    } else {
                        holder.quantity
                                .setText(Utils
                                        .doubleToStringNoDecimal(Float
                                                .parseFloat(MainActivity.dc
                                                        .getColumnInfo(
                                                                "quantity_new",
                                                                mProducts
                                                                        .get(position)))) + unitSuffix);
                    }
                }
                holder.location.setText(MainActivity.dc.getColumnInfo("location", mProducts.get(position)));
            } catch (Exception e) {
                e.printStackTrace();
            }

            return convertView;
        }
    }

    /**
     * Only the show button is handled here; it runs the report.
     */
    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.showTransactions:
                initializeView();
                break;
        }
    }

    /**
     * Appends " AND key = 'value'" for each entry with a non-empty value. An empty map, or entries
     * with empty values, return qry unchanged. HashMap iteration order only matters with more than
     * one key, and initializeView puts in at most one.
     */
    private String getConditionalQry(String qry,
                                     HashMap<String, String> conditionsMap) {
        String rawQuery = qry;

        if (!conditionsMap.isEmpty()) {
            for (Map.Entry<String, String> conditionsEntry : conditionsMap
                    .entrySet()) {
                if (!conditionsEntry.getValue().isEmpty()) {
                    rawQuery = rawQuery + " AND ";
                    // Single quotes are doubled so the value stays a SQL string literal
                    rawQuery = rawQuery + conditionsEntry.getKey() + " = '"
                            + conditionsEntry.getValue().replace("'", "''") + "'";
                }
            }
        }

        return rawQuery;
    }

    @Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
        super.onCreateOptionsMenu(menu, inflater);
        // Item ids 1 and 2 are what onOptionsItemSelected switches on.
        menu.add(Menu.NONE, 1, Menu.NONE, getString(R.string.exportReportToExcel));
        menu.add(Menu.NONE, 2, Menu.NONE, getString(R.string.exportReportToExcelAndEmail));
    }

    @Override
    public void onPrepareOptionsMenu(Menu menu) {
        super.onPrepareOptionsMenu(menu);
    }

    /**
     * Both export items cast the host to LocationReportActivity to read its subscription flags.
     * Each then checks three cases in order: no run yet (mProducts null), a run with rows, and a
     * run with no rows.
     */
    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        switch (item.getItemId()) {
            case 2:
                if (((LocationReportActivity) getActivity()).mMonthlySubscription
                        || ((LocationReportActivity) getActivity()).mYearlySubscription) {
                    if (mProducts == null) {
                        Utils.toast(InstantInventoryLiteApplication.from(getActivity()),
                                getString(R.string.runReportToExport));
                    } else if (mProducts.size() > 0) {
                        // The email preference becomes a one-element array, so an empty first
                        // element means no address is set.
                        List<String> to = Arrays.asList(Utils
                                .getStringFromSharedPreferences(
                                        getActivity(),
                                        "to_email_address"));

                        String[] toEmails = to.toArray(new String[to.size()]);
                        if ((toEmails == null) || (toEmails.length <= 0)
                                || (toEmails[0].equals(""))) {
                            Utils.toast(
                                    InstantInventoryLiteApplication.from(getActivity()),
                                    getString(R.string.noEmailAvailable));
                        } else {
                            if (Utils.isOnline(InstantInventoryLiteApplication.from(getActivity()))) {
                                // The only difference from item 1's dialog call is the final
                                // argument, true here and false there.
                                Utils.showReportNameDialog(getActivity(), 7, mReportQry, true);
                            } else {
                                Utils.toast(
                                        InstantInventoryLiteApplication.from(getActivity()),
                                        getString(R.string.noInternet));
                            }
                        }
                    } else {
                        Utils.toast(InstantInventoryLiteApplication.from(getActivity()),
                                getString(R.string.noRecordsToExport));
                    }
                } else {
                    Utils.toast(getActivity(),
                            getString(R.string.noSubscribtion));
                }
                return true;
            case 1:
                if (((LocationReportActivity) getActivity()).mMonthlySubscription
                        || ((LocationReportActivity) getActivity()).mYearlySubscription) {
                    if (mProducts == null) {
                        Utils.toast(InstantInventoryLiteApplication.from(getActivity()), getString(R.string.runReportToExport));
                    } else if (mProducts.size() > 0) {
                        Utils.showReportNameDialog(getActivity(), 7, mReportQry, false);
                    } else {
                        Utils.toast(InstantInventoryLiteApplication.from(getActivity()), getString(R.string.noRecordsToExport));
                    }
                } else {
                    Utils.toast(getActivity(),
                            getString(R.string.noSubscribtion));
                }
                return true;
        }
        // Items other than 1 and 2 fall through to the default handling.
        return super.onOptionsItemSelected(item);
    }
}
