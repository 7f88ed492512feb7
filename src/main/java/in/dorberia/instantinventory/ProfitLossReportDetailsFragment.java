/*
 * Lists the rows behind one category of the profit and loss summary, for an optional From and To
 * range. newInstance stores the category under "rowID" and the two dates as arguments.
 * onCreateView reads them and picks a header layout, then initializeView builds a SELECT _id query
 * through getReportQry and getConditionalQry and loads the ids through MainActivity.dc. The ids go
 * to ProfitLossListAdapter, which fetches each row's columns by id while drawing, so the fragment
 * and adapter share mReportType and mRecords. The host Activity must implement Callback, or
 * onAttach throws.
 */
package in.dorberia.instantinventory;

import android.app.Activity;
import android.app.Fragment;
import android.content.Context;
import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.ListView;
import android.widget.TextView;

import in.dorberia.instantinventory.util.Utils;

import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

/**
 * Lists the rows behind one line of the profit and loss summary: inventory transactions for "IN"
 * and "OUT", income_expense rows for "Income" and "Expense". The report type decides both the
 * header layout and the query.
 */
public class ProfitLossReportDetailsFragment extends Fragment {

    /**
     * Assigned in onAttach from the host Activity.
     */
    Callback mListener;
    /**
     * Stays null until a query returns at least one id, which is why the empty-result branch
     * checks for null before clearing it.
     */
    private ProfitLossListAdapter mListAdapter;
    private ListView mListView;
    private static final String TAG = ProfitLossReportDetailsFragment.class.getSimpleName();
    /**
     * This instance's list. The adapter reads ids from here by position, not from its own copy.
     */
    private List<String> mRecords;
    /**
     * "OUT" is used when there are no arguments. getView also reads this field to choose whether
     * to look up columns as inventory or as income/expense rows.
     */
    private String mReportType = "OUT";
    /**
     * Becomes "" when the argument is absent. An empty From and To makes getConditionalQry add no
     * date clause.
     */
    private String mFromDate;
    private String mToDate;

    //Create new instance of Profit and Loss detail fragment
    public static ProfitLossReportDetailsFragment newInstance(String reportType, String fromDate, String toDate) {
        ProfitLossReportDetailsFragment fragment = new ProfitLossReportDetailsFragment();
        Bundle b = new Bundle();
        // The key is "rowID" even though the value is a report type; onCreateView and
        // initializeView read it back under the same key.
        b.putString("rowID", reportType);
        b.putString("fromDate", fromDate);
        b.putString("toDate", toDate);
        fragment.setArguments(b);
        return fragment;
    }

    public ProfitLossReportDetailsFragment() {
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        View v = inflater.inflate(R.layout.list_activity, container, false);
        ViewGroup header;
        mListView = (ListView) v.findViewById(R.id.productList);
        // Read before the header is chosen, because the header layout depends on the report type.
        if (getArguments() != null) {
            mReportType = getArguments().getString("rowID", "OUT");
            mFromDate = getArguments().getString("fromDate", "");
            mToDate = getArguments().getString("toDate", "");
        }
        // Only "IN" and "OUT", in any letter case, get the inventory header. Every other value,
        // including one getReportQry does not recognise, gets the income/expense header.
        if (mReportType.equalsIgnoreCase("IN") || mReportType.equalsIgnoreCase("OUT")) {
            header = (ViewGroup) inflater.inflate(R.layout.inv_transaction_header, mListView, false);
            // The last argument false makes the header row not selectable. The null is the
            // header's data object.
            mListView.addHeaderView(header, null, false);
        } else {
            header = (ViewGroup) inflater.inflate(R.layout.income_expense_header, mListView, false);
            mListView.addHeaderView(header, null, false);
        }
        // The query runs and the adapter is set before the view is returned, so the list is filled
        // on first display.
        initializeView();
        return v;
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
            // A host that does not implement Callback fails here at attach time, with a message
            // naming the interface it must implement.
            mListener = (Callback) activity;
        } catch (ClassCastException e) {
            throw new ClassCastException(activity.toString()
                    + " must implement ProfitLossReportDetailsFragment.Callback");
        }
    }

    // Container Activity must implement this interface
    public interface Callback {
        public void onDetailsItemSelected();
    }

    /**
     * This repeats the argument reads from onCreateView, so the query always uses the current
     * arguments. A missing argument bundle leaves the list without an adapter. Any exception is
     * logged, and the list keeps whatever it showed before.
     */
    private void initializeView() {

        try {
            if (getArguments() != null) {
                mReportType = getArguments().getString("rowID", "OUT");
                mFromDate = getArguments().getString("fromDate", "");
                mToDate = getArguments().getString("toDate", "");
                String qry = getReportQry(mReportType, mFromDate, mToDate);
                // The query selects only _id, so each element is later passed as a row id to the
                // column lookups in getView, for both inventory and income_expense reports.
                mRecords = MainActivity.dc.getInventoryTransactionReport(qry);
                // With no ids, a toast is shown and any earlier adapter is emptied; no new adapter
                // is created.
                if (mRecords.size() == 0) {
                    Utils.toast(getActivity(), getString(R.string.noTransactions));
                    if (mListAdapter != null) {
                        mListAdapter.clear();
                        mListAdapter.notifyDataSetChanged();
                    }
                } else {
                    // A fresh adapter is built over mRecords itself, so the adapter's position N
                    // and mRecords.get(N) refer to the same id.
                    mListAdapter = new ProfitLossListAdapter(getActivity(),
                            R.layout.inventory_transaction_list_item, mRecords);
                    mListView.setAdapter(mListAdapter);
                    mListView
                            .setOnItemClickListener(new AdapterView.OnItemClickListener() {

                                @Override
                                public void onItemClick(AdapterView<?> parent,
                                                        View view, int position, long id) {

                                }
                            });
                }
            }

        } catch (Exception e) {
            Log.e(TAG, "Error initializing Profit and Loss details report fragment");
            e.printStackTrace();
        }
    }

    /**
     * Builds a query that selects only _id. An unrecognised report type returns "". The date bounds
     * come from the mFromDate and mToDate fields, not from the parameters, so those fields must be
     * set first. The From+To value put in the map only decides whether a date filter is added. For
     * example, "" + "" gives "", so every row is listed.
     */
    private String getReportQry(String reportType, String fromDate, String toDate) {
        String qry = "";
        try {
            String timestamp = "";
            String txn_date = "";
            HashMap<String, String> params = new HashMap<String, String>();
            // equalsIgnoreCase means "in" or "Out" also match. The four branches differ only in
            // the table, the date column used as the map key, and the fixed WHERE clause.
            if (reportType.equalsIgnoreCase("IN")) {
                timestamp = mFromDate + mToDate;
                params.put("timestamp", timestamp);
                // product_id != '' leaves out transactions whose product id is empty.
                qry = "SELECT _id FROM inventory_txn invTxn WHERE product_id != '' AND in_out = 'IN'";
                qry = getConditionalQry(qry, params);
                // ORDER BY is appended after getConditionalQry so that any BETWEEN clause stays
                // inside the WHERE part. Rows come newest id first.
                qry = qry + " ORDER BY invTxn._id desc";
            } else if (reportType.equalsIgnoreCase("OUT")) {
                timestamp = mFromDate + mToDate;
                params.put("timestamp", timestamp);
                qry = "SELECT _id FROM inventory_txn invTxn WHERE product_id != '' AND in_out = 'OUT'";
                qry = getConditionalQry(qry, params);
                qry = qry + " ORDER BY invTxn._id desc";
            } else if (reportType.equalsIgnoreCase("Income")) {
                txn_date = mFromDate + mToDate;
                params.put("txn_date", txn_date);
                // The category filter excludes category 'SO' here, and the Expense branch excludes
                // 'PO'. These are the same filters the summary's other income and other expenses
                // totals use.
                qry = "SELECT _id FROM income_expense WHERE type = 'Income' AND category != 'SO'";
                qry = getConditionalQry(qry, params);
                qry = qry + " ORDER BY income_expense._id desc";
            } else if (reportType.equalsIgnoreCase("Expense")) {
                txn_date = mFromDate + mToDate;
                params.put("txn_date", txn_date);
                qry = "SELECT _id FROM income_expense WHERE type = 'Expense' AND category != 'PO'";
                qry = getConditionalQry(qry, params);
                qry = qry + " ORDER BY income_expense._id desc";
            }
        } catch (Exception e) {
            // On an exception the query built so far is returned, which may be "".
            e.printStackTrace();
        }
        return qry;
    }

    /**
     * Each map entry with a non-empty value adds one " AND ..." clause. For "txn_date" and
     * "timestamp", the bounds come from mFromDate and mToDate rather than from the entry value.
     * Any other key becomes key = 'value'. With an empty value the query is returned unchanged.
     */
    private String getConditionalQry(String qry, HashMap<String, String> params) {
        if (!params.isEmpty()) {
            Iterator itr = params.entrySet().iterator();
            while (itr.hasNext()) {
                Map.Entry pairs = (Map.Entry) itr.next();
                if (!pairs.getValue().toString().isEmpty()) {
                    qry += " AND ";
                    // The == test matches because both the keys put into the map and these keys
                    // are identical string literals, and Java gives identical literals the same
                    // object.
                    if (pairs.getKey() == "txn_date" || pairs.getKey() == "timestamp") {
                        // With From F and To T this gives " AND timestamp BETWEEN 'F' AND
                        // 'T 24:00:00'". Stored values of the form "date hh:mm:ss" on day T
                        // compare below "T 24:00:00", so all of the To day is included.
                        qry += pairs.getKey() + " BETWEEN '" + mFromDate + "' AND '" + mToDate + " 24:00:00" + "'";
                    } else {
                        qry += pairs.getKey() + " = '" + pairs.getValue() + "'";
                    }
                }
            }
        }
        return qry;
    }

    // ViewHolder to provide a quick return to the views used for visualizing
    // data
    static class ViewHolder {
        /**
         * In income/expense mode these five views show type, amount, payer_payee, payment_method
         * and the date part of txn_date instead.
         */
        TextView productID;
        TextView productName;
        TextView quantity;
        TextView inOut;
        TextView date;
    }

    /**
     * getCount comes from the list given to the constructor, while getView reads ids through the
     * fragment's mRecords. Here the two are the same list.
     */
    private class ProfitLossListAdapter extends ArrayAdapter<String> {

        public ProfitLossListAdapter(Context context, int resource,
                                     List<String> objects) {
            super(context, resource, objects);
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            // Stays "" when the product has no unit, so the quantity is shown with no suffix.
            String stringWithUnit = "";
            String unit = "";
            LayoutInflater inflater = getActivity().getLayoutInflater();
            // Define a viewHolder object that initializes views upon first
            // creation
            ViewHolder holder;
            // A new row view is inflated only when there is nothing to recycle. Recycled rows
            // reuse the holder stored in the tag, so any text left unset below keeps the previous
            // row's value.
            if (convertView == null) {
                convertView = inflater.inflate(
                        R.layout.inventory_transaction_list_item, parent, false);
                holder = new ViewHolder();
                holder.productID = (TextView) convertView
                        .findViewById(R.id.product_id);
                holder.productName = (TextView) convertView
                        .findViewById(R.id.product_name);
                holder.quantity = (TextView) convertView
                        .findViewById(R.id.quantity);
                holder.inOut = (TextView) convertView.findViewById(R.id.in_out);
                holder.date = (TextView) convertView.findViewById(R.id.date);
                convertView.setTag(holder);
            } else
                holder = (ViewHolder) convertView.getTag();

            try {
                // This unit lookup runs for every report type. If it throws, the suffix falls back
                // to unit, which is still "" unless it had already been fetched.
                String prodId = MainActivity.dc.getTxnColumnInfo(
                        "product_id",
                        mRecords.get(position));
                unit = MainActivity.dc.getColumnInfoWithoutNull(
                        "itemunit", prodId);
                if (!unit.isEmpty()) {
                    // For example, unit "kg" gives the suffix "(kg)", so a quantity of 5 is shown
                    // as "5(kg)".
                    stringWithUnit = "(" + unit + ")";
                }
            } catch (Exception e) {
                e.printStackTrace();
                stringWithUnit = unit;
            }

            try {
                if (mReportType.equalsIgnoreCase("IN") || mReportType.equalsIgnoreCase("OUT")) {
                    try {
                        String prodId = MainActivity.dc.getTxnColumnInfo(
                                "product_id",
                                mRecords.get(position));
                        holder.productID.setText(prodId);
                        holder.productName
                                .setText(MainActivity.dc.getColumnInfo(
                                        "name",
                                        prodId));
                        if (MainActivity.dc.getTxnColumnInfo(
                                "quantity",
                                mRecords.get(position)).isEmpty()) {
                            // An empty quantity column is shown as "0" plus the unit suffix.
                            holder.quantity.setText("0" + stringWithUnit);
                        } else {
                            // A shared preference, read with false as its default, chooses between
                            // decimal and whole-number display. The text is parsed as a float
                            // first, so a non-numeric quantity throws. In that case in_out and
                            // date keep their recycled text.
                            if (Utils.getBooleanFalseFromSharedPreferences(getActivity(), "quantity_decimal_points")) {
                                holder.quantity
                                        .setText(Utils.doubleToStringWithDecimal(Float
                                                .parseFloat(MainActivity.dc
                                                        .getTxnColumnInfo(
                                                                "quantity",
                                                                mRecords.get(position)))) + stringWithUnit);
                            } else {
                                holder.quantity
                                        .setText(Utils.doubleToStringNoDecimal(Float
                                                .parseFloat(MainActivity.dc
                                                        .getTxnColumnInfo(
                                                                "quantity",
                                                                mRecords.get(position)))) + stringWithUnit);
                            }
                        }
                        holder.inOut.setText(MainActivity.dc.getTxnColumnInfo(
                                "in_out",
                                mRecords.get(position)));
                        String[] dateStr = MainActivity.dc.getTxnColumnInfo(
                                "timestamp",
                                mRecords.get(position)).split(" ");
                        // Only the part before the first space is shown, so "D hh:mm:ss" displays
                        // as D. A value with no space is shown whole.
                        holder.date.setText(dateStr[0]);
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                } else {
                    try {
                        // Income and expense rows are read through getIncomeExpenseColumnInfo with
                        // the same id from mRecords.
                        String type = MainActivity.dc.getIncomeExpenseColumnInfo(
                                        "type",
                                        mRecords.get(position));
                        String amount = MainActivity.dc.getIncomeExpenseColumnInfo(
                                        "amount",
                                        mRecords.get(position));
                        // The type and amount go into the views named for product id and product
                        // name, since both layouts share one ViewHolder.
                        holder.productID.setText(type);
                        holder.productName.setText(amount);
                        holder.quantity
                                .setText(MainActivity.dc
                                                .getIncomeExpenseColumnInfo(
                                                        "payer_payee",
                                                        mRecords.get(position)));
                        holder.inOut.setText(MainActivity.dc
                                        .getIncomeExpenseColumnInfo(
                                                "payment_method",
                                                mRecords.get(position)));
                        String[] dateStr = MainActivity.dc.getIncomeExpenseColumnInfo(
                                        "txn_date",
                                        mRecords.get(position)).split(" ");
                        holder.date.setText(dateStr[0]);
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
            // The view is returned even if a lookup threw, so a failing row still appears, partly
            // filled.
            return convertView;
        }
    }
}
