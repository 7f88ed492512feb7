/*
 * Shows an inventory transaction report filtered by direction (IN or OUT), by product and by a
 * date condition taken from the hosting activity. Pressing the show button runs initializeView. It
 * joins a base SELECT with equality conditions, loads the matching transaction ids and binds them
 * to the inner adapter, which looks up each row's columns one by one. Tapping a row passes its id
 * to the host through Callback, so the host must implement Callback and also be an
 * InventoryTransactionThisMonthActivity. The options menu exports the last query that ran, reusing
 * the mTransactions and mReportQry values stored by that run.
 */
package in.dorberia.instantinventory;

import android.app.Activity;
import android.app.Fragment;
import android.content.Context;
import android.database.DatabaseUtils;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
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
import android.widget.RadioButton;
import android.widget.TextView;

import in.dorberia.instantinventory.services.InstantInventoryLiteApplication;
import in.dorberia.instantinventory.util.Utils;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class InventoryTransactionThisMonthFragment extends Fragment implements View.OnClickListener {
    private ListView mListView;
    /**
     * Transaction ids from the last run; null until a report has run, which the export menu uses
     * to tell "not run" from "no rows".
     */
    private List<String> mTransactions;
    private InventoryTransactionThisMonthAdapter mListAdapter;
    private AutoCompleteTextView mProductName;
    private CheckBox mAllProducts;

    private RadioButton mIn;
    private RadioButton mOut;
    private Button mShowResult;

    /**
     * SQL of the last successful build, handed to the export dialog so the export matches what is
     * on screen.
     */
    private String mReportQry;

    /**
     * Assigned in onAttach from the host activity; used when a row is clicked.
     */
    Callback mListener;

    /**
     * Static, so it is shared by all instances; it is rebuilt from the product list each time
     * onCreateView runs.
     */
    private static String[] mProductNames;
    private ArrayAdapter<String> mProductNameAdapter;

    /**
     * Set only when a dropdown suggestion is picked and cleared by any edit, so a typed but
     * unpicked name counts as no product.
     */
    String mProductNameValue;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.inventory_transaction_today_list, container, false);

        mListView = (ListView) view.findViewById(R.id.transaction_list_view);
        mProductName = (AutoCompleteTextView) view.findViewById(R.id.productNameEdtx);
        mAllProducts = (CheckBox) view.findViewById(R.id.allProducts);
        mShowResult = (Button) view.findViewById(R.id.showTransactions);
        mIn = (RadioButton) view.findViewById(R.id.in);
        mOut = (RadioButton) view.findViewById(R.id.out);

        mShowResult.setOnClickListener(this);

        // initialize the header separate for the inventory transaction report.
        ViewGroup header = (ViewGroup) inflater.inflate(R.layout.inv_transaction_header, mListView, false);
        // Passing false makes the header unselectable, but it still takes list position 0, so row
        // positions are shifted by one.
        mListView.addHeaderView(header, null, false);
        mProductNames = MainActivity.dc.getProductNames().toArray(new String[MainActivity.dc.getProductNames().size()]);
        mProductNameAdapter = new ArrayAdapter<String>(getActivity(), android.R.layout.simple_dropdown_item_1line, mProductNames);
        mProductName.setAdapter(mProductNameAdapter);
        mProductName.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // Stores the exact adapter entry, so the id lookup later gets a name that exists.
                mProductNameValue = mProductNameAdapter.getItem(position).toString();
                Utils.hideSoftInput(getActivity(), view);
            }
        });
        mProductName.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                // Any edit drops the earlier pick, so the product filter must be chosen again from
                // the dropdown.
                mProductNameValue = null;
            }

            @Override
            public void afterTextChanged(Editable s) {
                // Typing a product name unchecks "all products", so the typed filter is not
                // ignored.
                if (mAllProducts.isChecked()) {
                    mAllProducts.setChecked(false);
                }
            }
        });
        setHasOptionsMenu(true);
        return view;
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
        try {
            // Fails early at attach time if the host cannot receive row selections.
            mListener = (Callback) activity;
        } catch (ClassCastException e) {
            throw new ClassCastException(activity.toString()
                    + " must implement InventoryTransactionThisMonthFragment.Callback");
        }
    }

    private void initializeView() {
        if(mListView == null) {
            return;
        }
        // A run needs either "all products" or a picked product; otherwise it stops before any
        // query.
        if (!mAllProducts.isChecked() && mProductNameValue == null) {
            Utils.toast(getActivity(), getString(R.string.selectProductNameError));
            return;
        }

        String appendQry = null;
        // Maps each column to the value it must equal; a missing key adds no condition, so with
        // neither radio checked every direction is included.
        HashMap<String, String> map = new HashMap<String, String>();
        if(mIn.isChecked()) {
            map.put("in_out", "IN");
        } else if(mOut.isChecked()) {
            map.put("in_out", "OUT");
        }

        if(!mAllProducts.isChecked() && mProductNameValue != null) {
            map.put("product_id", MainActivity.dc.getProductIDFromName(mProductNameValue));
        }
        // The host's date condition is the first WHERE term, so every later condition can be added
        // with a leading AND.
        appendQry = "SELECT _id FROM inventory_txn invTxn WHERE " + ((InventoryTransactionThisMonthActivity) getActivity()).txnDateCondition();
        // For example, with IN and product id 7 the query becomes "... WHERE <date> AND in_out =
        // 'IN' AND product_id = '7' ORDER BY invTxn._id desc". The order of the AND terms follows
        // HashMap iteration, which does not change the rows returned.
        mReportQry = getConditionalQry(appendQry, map) + " ORDER BY invTxn._id desc";
        mTransactions = MainActivity.dc.getInventoryTransactionReport(mReportQry);
        // With no rows, the old adapter is emptied so earlier results do not stay on screen.
        // mTransactions is left empty, so export reports no records.
        if (mTransactions.size() == 0) {
            Utils.toast(getActivity(), getString(R.string.noTransactions));
            if(mListAdapter != null) {
                mListAdapter.clear();
                mListAdapter.notifyDataSetChanged();
            }
            return;
        }
        // A new adapter is built on each run over the fresh mTransactions list.
        mListAdapter = new InventoryTransactionThisMonthAdapter(getActivity(), R.layout.inventory_transaction_list_item, mTransactions);
        mListView.setAdapter(mListAdapter);
        mListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                mListener.onItemSelected(mTransactions.get(position - 1)); // -1 to remove the listview header position.
            }
        });
        mListView.setSelector(new ColorDrawable(Color.TRANSPARENT)); // transparent list selector.
    }

    @Override
    public void onClick(View v) {
        // Only the show button is handled; other ids fall through with no effect.
        int id = v.getId();
        switch (id) {
            case R.id.showTransactions:
                initializeView();
                break;
        }
    }

    /**
     * Inner class, so it can reach getActivity() and mTransactions.
     */
    public class InventoryTransactionThisMonthAdapter extends ArrayAdapter<String> {

        public InventoryTransactionThisMonthAdapter(Context context, int resource, List<String> objects) {
            super(context, resource, objects);
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {

            // Each row's fields come from separate database lookups keyed by the transaction id at
            // this position.
            LayoutInflater mInflater = getActivity().getLayoutInflater();
            ViewHolder mViewHolder;
            // A new view gets its TextViews cached in a ViewHolder tag; a recycled view reuses
            // that tag instead of searching again.
            if (convertView == null) {
                convertView = mInflater.inflate(R.layout.inventory_transaction_list_item, parent, false);
                mViewHolder = new ViewHolder();
                mViewHolder.productID = (TextView) convertView.findViewById(R.id.product_id);
                mViewHolder.productName = (TextView) convertView.findViewById(R.id.product_name);
                mViewHolder.quantity = (TextView) convertView.findViewById(R.id.quantity);
                mViewHolder.inOut = (TextView) convertView.findViewById(R.id.in_out);
                mViewHolder.date = (TextView) convertView.findViewById(R.id.date);
                convertView.setTag(mViewHolder);
            } else {
                mViewHolder = (ViewHolder) convertView.getTag();
            }

            try {
                // The product id is read from the transaction first, because the name and unit are
                // looked up by product.
                String productID = MainActivity.dc.getTxnColumnInfo("product_id", mTransactions.get(position));
                String itemUnit = MainActivity.dc.getColumnInfoWithoutNull("itemunit", productID);
                // A unit is shown in brackets after the quantity: quantity 5 with unit kg shows
                // "5(kg)", and an empty unit shows just "5".
                itemUnit = itemUnit.isEmpty() ? "" : "(" + itemUnit + ")";

                mViewHolder.productID.setText(productID);
                mViewHolder.productName.setText(MainActivity.dc.getColumnInfo("name", productID));
                mViewHolder.quantity.setText(MainActivity.dc.getTxnColumnInfo("quantity", mTransactions.get(position)) + itemUnit);
                mViewHolder.inOut.setText(MainActivity.dc.getTxnColumnInfo("in_out", mTransactions.get(position)));
                String timestamp = MainActivity.dc.getTxnColumnInfo("timestamp", mTransactions.get(position));
                String[] bill_date_time = timestamp.split(" "); // Getting the date and time split with space. Date:0 Time:1
                try {
                    // Shows only the date part of the timestamp; the time after the space is
                    // dropped.
                    mViewHolder.date.setText(bill_date_time[0]);
                } catch(Exception e) {
                    e.printStackTrace();
                }
            } catch (Exception e) {
                // Any lookup failure is logged and the view is returned with whatever text it
                // already held.
                e.printStackTrace();
            }
            return convertView;
        }
    }

    /**
     * Holds the row's TextViews so getView can reach them through the view tag.
     */
    static class ViewHolder {
        TextView productID;
        TextView productName;
        TextView quantity;
        TextView inOut;
        TextView date;
    }

    /**
     * Implemented by the host activity to receive the id of the tapped transaction.
     */
    public interface Callback {
        void onItemSelected(String transactionId);
    }

    /**
     * Adds " AND key = value" for each entry with a non-empty value, escaping and quoting the
     * value with sqlEscapeString. Keys are added unescaped, so they must be fixed column names. An
     * empty map returns mainQry unchanged.
     */
    private String getConditionalQry(String mainQry, HashMap<String, String> conditions) {
        String subQry = "";
        if(!conditions.isEmpty()) {
            for (Map.Entry<String, String> entry : conditions.entrySet()) {
                if(!entry.getValue().isEmpty()) {
                    subQry += " AND ";
                    subQry += entry.getKey() + " = " + DatabaseUtils.sqlEscapeString(entry.getValue());
                }
            }
        }
        return mainQry + subQry;
    }
    @Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
        super.onCreateOptionsMenu(menu, inflater);
        // Item ids 1 and 2 are the ones matched in onOptionsItemSelected.
        menu.add(Menu.NONE, 1, Menu.NONE, getString(R.string.exportReportToExcel));
        menu.add(Menu.NONE, 2, Menu.NONE, getString(R.string.exportReportToExcelAndEmail));
    }

    @Override
    public void onPrepareOptionsMenu(Menu menu) {
        super.onPrepareOptionsMenu(menu);

    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        switch (item.getItemId()) {
            case 1:
                // Export needs a monthly or yearly subscription flag set on the host activity.
                if (!((InventoryTransactionThisMonthActivity) getActivity()).mMonthlySubscription &&
                        !((InventoryTransactionThisMonthActivity) getActivity()).mYearlySubscription) {
                    Utils.toast(getActivity(), getString(R.string.noSubscribtion));
                } else {
                    // mTransactions is null until a report has run. An empty list means it ran and
                    // found nothing.
                    if (mTransactions == null) {
                        Utils.toast(InstantInventoryLiteApplication.from(getActivity()), getString(R.string.runReportToExport));
                        return true;
                    }
                    if (mTransactions.size() > 0) {
                        // Opens the naming dialog with the stored query; false means the export is
                        // not emailed.
                        Utils.showReportNameDialog(getActivity(), 4, mReportQry, false);
                    } else {
                        Utils.toast(InstantInventoryLiteApplication.from(getActivity()), getString(R.string.noRecordsToExport));
                    }
                }
                return true;
            case 2:
                if (!((InventoryTransactionThisMonthActivity) getActivity()).mMonthlySubscription &&
                        !((InventoryTransactionThisMonthActivity) getActivity()).mYearlySubscription) {
                    Utils.toast(getActivity(), getString(R.string.noSubscribtion));
                } else {
                    if (mTransactions == null) {
                        Utils.toast(InstantInventoryLiteApplication.from(getActivity()), getString(R.string.runReportToExport));
                        return true;
                    }
                    if (mTransactions.size() > 0) {
                        // The saved recipient is wrapped as a one-element array, and only its
                        // first entry is checked.
                        String email = Utils.getStringFromSharedPreferences(getActivity(), "to_email_address");
                        List<String> emails = new ArrayList<>(Arrays.asList(email));
                        String[] toEmails = emails.toArray(new String[emails.size()]);
                        // Email export needs a non-empty saved address and then a network
                        // connection, checked in that order.
                        if (toEmails != null && toEmails.length > 0 && !toEmails[0].equals("")) {
                            if (Utils.isOnline(InstantInventoryLiteApplication.from(getActivity()))) {
                                Utils.showReportNameDialog(getActivity(), 4, mReportQry, true);
                            } else {
                                Utils.toast(InstantInventoryLiteApplication.from(getActivity()), getString(R.string.noInternet));
                            }
                        } else {
                            Utils.toast(InstantInventoryLiteApplication.from(getActivity()), getString(R.string.noEmailAvailable));
                        }
                    } else {
                        Utils.toast(InstantInventoryLiteApplication.from(getActivity()), getString(R.string.noRecordsToExport));
                    }
                }
                return true;
            default:
                // Ids other than 1 and 2 go to the default handling.
                return super.onOptionsItemSelected(item);
        }
    }
}
