/*
 * Builds a profit and loss report over a date range from four sources: sales and purchase rows of
 * inventory_txn (in_out OUT and IN), plus other income rows of income_expense outside category SO
 * and other expense rows outside category PO. Tapping the From and To labels opens date pickers
 * that write yyyy-MM-dd text, and the show button runs initializeView. That run reads the text
 * into From and To, fills the header totals through setHeaderTotals, and fetches four row lists
 * through getReportQry. Each list backs one ListView through an inner ArrayAdapter, whose getView
 * passes the row entry and a column name to MainActivity.dc. The four queries are kept in
 * mReportsQry so the options menu can export them, or export and email them, when the host
 * activity reports a subscription.
 */
package in.dorberia.instantinventory;

import android.app.Activity;
import android.app.DatePickerDialog;
import android.app.Fragment;
import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.DatePicker;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import in.dorberia.instantinventory.services.InstantInventoryLiteApplication;
import in.dorberia.instantinventory.util.Utils;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Calendar;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * Each successful run rebuilds all four adapters and re-reads the totals; the only state kept
 * between runs is in the fields below.
 */
public class DetailedProfitLossReportFragment extends Fragment implements View.OnClickListener {
    /**
     * Set in onAttach from the host activity. The cast there makes attaching fail for a host that
     * does not implement Callback.
     */
    Callback mListener;

    /**
     * From and To hold the date text read from mFrom and mTo at the start of each run.
     * getConditionalQry reads these fields rather than the value it is given, so they must be set
     * before any query is built.
     */
    private String From;
    private String To;
    private ListView mTotalSalesListView;
    private ListView mOtherIncomeListView;
    private ListView mTotalPurchasesListView;
    private ListView mOtherExpenseListView;
    private TextView totalSalesAmt;
    private TextView otherIncomeAmt;
    private TextView totalIncomeAmt;
    private TextView totalPurchaseAmt;
    private TextView otherExpenseAmt;
    private TextView totalExpenseAmt;
    private TextView profitLossAmt;
    private LinearLayout mDetailedReportLayout;

    private TextView mFrom;
    private TextView mTo;
    private Button mShowResult;
    /**
     * Shared by both date listeners. Its pattern gives the yyyy-MM-dd text that becomes the
     * BETWEEN bounds in the queries.
     */
    private SimpleDateFormat fmtDate = new SimpleDateFormat("yyyy-MM-dd");

    /**
     * Each adapter wraps the matching record list, and a new one is made on every run.
     */
    private DetailedProfitLossSalesAdapter mSalesAdapter;
    /**
     * These record lists keep this instance's last run, like the queries beside them. The menu
     * handlers treat null as "report not run yet".
     */
    private List<String> mSalesRecords;
    private String mSalesReportQry;

    private DetailedProfitLossIncomeAdapter mOtherIncomeAdapter;
    private List<String> mOtherIncomeRecords;
    private String mOtherIncomeReportQry;

    private DetailedProfitLossPurchaseAdapter mPurchaseAdapter;
    private List<String> mPurchaseRecords;
    private String mPurchaseReportQry;

    private DetailedProfitLossExpenseAdapter mOtherExpenseAdapter;
    private List<String> mOtherExpenseRecords;
    private String mOtherExpenseReportQry;

    /**
     * Holds the four queries in the order sales, other income, purchases, other expense. It is
     * built after all four getReportQry calls so each slot has the current query, and it is passed
     * whole to the export dialog.
     */
    private String[] mReportsQry;

    private static final String TAG = DetailedProfitLossReportFragment.class.getSimpleName();
    /**
     * Caches one row's five TextViews on the row view's tag, so recycled rows skip findViewById.
     * All four adapters share it. The field names fit income and expense rows, while sales and
     * purchase rows put product id, name, quantity and direction in the same slots.
     */
    static class ViewHolder {
        TextView type;
        TextView amount;
        TextView payerPayee;
        TextView paymentMethod;
        TextView date;
    }
    /**
     * One calendar serves both pickers, so each picker opens on the last date chosen in either of
     * them, or on today before any choice.
     */
    private Calendar myCalendar = Calendar.getInstance();

    /**
     * Any host activity must implement this, and onAttach enforces it.
     */
    public interface Callback{
        void onItemSelected(String item);
    }

    //1.Fragment get attach to the activity
    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
        // A host without Callback gets a ClassCastException that names the activity and the
        // interface it lacks.
        try{
            mListener = (DetailedProfitLossReportFragment.Callback) activity;
        }catch (ClassCastException ex){
            throw new ClassCastException(activity.toString()
                    +" must implement DetailedProfitLossReportFragment.Callback");
        }

    }
    @Override
    public  void onCreate(Bundle savedInstanceState ){
        super.onCreate(savedInstanceState);

    }

    /**
     * Inflates the report layout and caches every view that the run and the adapters need. These
     * fields stay null until this method runs, which initializeView checks.
     */
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View rootView = inflater.inflate(R.layout.detailed_profit_loss_list, container, false);
        mTotalSalesListView = (ListView)rootView.findViewById(R.id.total_sales_list);
        mOtherIncomeListView = (ListView)rootView.findViewById(R.id.other_income_list);
        mTotalPurchasesListView = (ListView)rootView.findViewById(R.id.total_purchase_list);
        mOtherExpenseListView = (ListView)rootView.findViewById(R.id.other_expense_list);
        totalSalesAmt = (TextView)rootView.findViewById(R.id.totalSalesAmt);
        otherIncomeAmt = (TextView)rootView.findViewById(R.id.otherIncomeAmt);
        totalIncomeAmt = (TextView)rootView.findViewById(R.id.totalIncomeAmt);
        totalPurchaseAmt = (TextView)rootView.findViewById(R.id.totalPurchaseAmt);
        otherExpenseAmt = (TextView)rootView.findViewById(R.id.otherExpenseAmt);
        totalExpenseAmt = (TextView)rootView.findViewById(R.id.totalExpenseAmt);
        profitLossAmt = (TextView)rootView.findViewById(R.id.profitLossAmt);
        mDetailedReportLayout = (LinearLayout) rootView.findViewById(R.id.detailedProfitLossLayout);
        mFrom = (TextView) rootView.findViewById(R.id.DateTextViewFrom);
        mTo = (TextView) rootView.findViewById(R.id.DateTextViewTO);
        mShowResult = (Button)rootView.findViewById(R.id.showTransactions);
        // The fragment itself handles taps on both date labels and on the show button; onClick
        // tells them apart by view id.
        mFrom.setOnClickListener(this);
        mTo.setOnClickListener(this);
        mShowResult.setOnClickListener(this);
        // Enables onCreateOptionsMenu so the two export items appear.
        setHasOptionsMenu(true);
        return  rootView;

    }

    @Override
    public void onStart() {
        super.onStart();
    }

    @Override
    public void onStop() {
        super.onStop();
    }

    /**
     * Runs one report from the current From and To text. If neither date is set, no date filter is
     * applied, because From + To is then empty and getConditionalQry adds no condition. If only
     * one date is set, the run stops with a toast. Any exception is logged and leaves the views as
     * far as the run had got.
     */
    private void initializeView() {
        try {
            // The list views exist only after onCreateView; before that the run is skipped.
            if (mTotalSalesListView == null || mTotalPurchasesListView == null ||
                    mOtherIncomeListView == null || mOtherExpenseListView == null) {
                return;
            }
            From = mFrom.getText().toString();
            To = mTo.getText().toString();
            // True when exactly one of the two texts is empty, for example when From is set and To
            // is blank.
            if ((From.isEmpty() && !To.isEmpty()) || (!From.isEmpty() && To.isEmpty())) {
                Utils.toast(getActivity(), getString(R.string.selectBothDatesError));
                return;
            }
            // The results area is shown before any query runs.
            mDetailedReportLayout.setVisibility(View.VISIBLE);
            // Totals go first. They and the four queries below all read the From and To values set
            // just above.
            setHeaderTotals();
            // Each getReportQry call also stores the query it builds in its own field. The array
            // on the next line depends on all four calls having run.
            mSalesRecords = MainActivity.dc.getInventoryTransactionReport(getReportQry("OUT", From, To));
            mOtherIncomeRecords = MainActivity.dc.getInventoryTransactionReport(getReportQry("Income", From, To));
            mPurchaseRecords = MainActivity.dc.getInventoryTransactionReport(getReportQry("IN", From, To));
            mOtherExpenseRecords = MainActivity.dc.getInventoryTransactionReport(getReportQry("Expense", From, To));
            mReportsQry = new String[]{mSalesReportQry, mOtherIncomeReportQry, mPurchaseReportQry, mOtherExpenseReportQry };
            // For an empty result, the previous adapter, if any, is cleared and told to refresh
            // before a new one replaces it below.
            if (mSalesRecords.size() == 0 ) {
                if (mSalesAdapter != null) {
                    mSalesAdapter.clear();
                    mSalesAdapter.notifyDataSetChanged();
                }
            }
            if (mOtherIncomeRecords.size() == 0) {
                if (mOtherIncomeAdapter != null) {
                    mOtherIncomeAdapter.clear();
                    mOtherIncomeAdapter.notifyDataSetChanged();
                }
            }
            if (mPurchaseRecords.size() == 0) {
                if (mPurchaseAdapter != null) {
                    mPurchaseAdapter.clear();
                    mPurchaseAdapter.notifyDataSetChanged();
                }
            }
            if (mOtherExpenseRecords.size() == 0) {
                if (mOtherExpenseAdapter != null) {
                    mOtherExpenseAdapter.clear();
                    mOtherExpenseAdapter.notifyDataSetChanged();
                }
            }
            // Each adapter's getView reads rows from the record field by position, not from its own
            // items. Adapter and field must therefore stay the same list.
            mSalesAdapter = new DetailedProfitLossSalesAdapter(getActivity(), R.layout.inventory_transaction_list_item, mSalesRecords);
            mTotalSalesListView.setAdapter(mSalesAdapter);
            // A transparent selector, so tapped rows show no highlight.
            mTotalSalesListView.setSelector(new ColorDrawable(Color.TRANSPARENT));
            // The income, purchase and expense lists follow the same pattern as sales.
            mOtherIncomeAdapter = new DetailedProfitLossIncomeAdapter(getActivity(), R.layout.inventory_transaction_list_item, mOtherIncomeRecords);
            mOtherIncomeListView.setAdapter(mOtherIncomeAdapter);
            mOtherIncomeListView.setSelector(new ColorDrawable(Color.TRANSPARENT));
            mPurchaseAdapter = new DetailedProfitLossPurchaseAdapter(getActivity(), R.layout.inventory_transaction_list_item, mPurchaseRecords);
            mTotalPurchasesListView.setAdapter(mPurchaseAdapter);
            mTotalPurchasesListView.setSelector(new ColorDrawable(Color.TRANSPARENT));
            mOtherExpenseAdapter = new DetailedProfitLossExpenseAdapter(getActivity(), R.layout.inventory_transaction_list_item, mOtherExpenseRecords);
            mOtherExpenseListView.setAdapter(mOtherExpenseAdapter);
            mOtherExpenseListView.setSelector(new ColorDrawable(Color.TRANSPARENT));
        } catch (Exception ex) {
            Log.e(TAG, "Error initializing Detailed Profit Loss report fragment");
            ex.printStackTrace();
        }
    }

    @Override
    public void onClick(View v) {
        // Each tap creates a new dialog. The listener passed in decides which label receives the
        // picked date.
        switch (v.getId()) {
            case R.id.DateTextViewFrom:
                DatePickerDialog dpd = new DatePickerDialog(getActivity(), dFrom, myCalendar.get(Calendar.YEAR), myCalendar.get(Calendar.MONTH), myCalendar.get(Calendar.DAY_OF_MONTH));
                dpd.show();
                break;
            case R.id.DateTextViewTO:
                dpd = new DatePickerDialog(getActivity(), dTo, myCalendar.get(Calendar.YEAR), myCalendar.get(Calendar.MONTH), myCalendar.get(Calendar.DAY_OF_MONTH));
                dpd.show();
                break;
            // Only this button runs the report; picking dates changes nothing but the labels.
            case R.id.showTransactions:
                initializeView();
                break;
        }
    }

    /**
     * Moves myCalendar to the picked date and writes it into mFrom.
     */
    DatePickerDialog.OnDateSetListener dFrom = new DatePickerDialog.OnDateSetListener() {

        @Override
        public void onDateSet(DatePicker view, int year, int monthOfYear,
                              int dayOfMonth) {
            // monthOfYear arrives zero-based, as Calendar.MONTH expects, so it is stored
            // unchanged.
            myCalendar.set(Calendar.YEAR, year);
            myCalendar.set(Calendar.MONTH, monthOfYear);
            myCalendar.set(Calendar.DAY_OF_MONTH, dayOfMonth);

            // The yyyy-MM-dd text here is the lower bound of getConditionalQry, which extends the
            // To date with " 24:00:00".
            mFrom.setText(fmtDate.format(myCalendar.getTime()));
        }

    };

    /**
     * Same as dFrom, but writes mTo, which becomes the upper bound of the date range.
     */
    DatePickerDialog.OnDateSetListener dTo = new DatePickerDialog.OnDateSetListener() {

        @Override
        public void onDateSet(DatePicker view, int year, int monthOfYear,
                              int dayOfMonth) {
            myCalendar.set(Calendar.YEAR, year);
            myCalendar.set(Calendar.MONTH, monthOfYear);
            myCalendar.set(Calendar.DAY_OF_MONTH, dayOfMonth);

            mTo.setText(fmtDate.format(myCalendar.getTime()));
        }

    };

    /**
     * Sales rows. The position indexes mSalesRecords, whose entries come from the OUT query that
     * selects only _id. Each column is then fetched with its own MainActivity.dc call.
     */
    public class DetailedProfitLossSalesAdapter extends ArrayAdapter<String> {
        public DetailedProfitLossSalesAdapter(Context context, int resource,
                                              List<String> objects) {
            super(context, resource, objects);
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            // The inflater comes from the host activity, so this needs the fragment to be
            // attached.
            LayoutInflater inflater = getActivity().getLayoutInflater();
            ViewHolder viewHolder;
            View rowView = convertView;

            // A fresh row gets a new ViewHolder; a recycled row reuses the one stored in its tag.
            if (rowView == null) {
                rowView = inflater.inflate(R.layout.inventory_transaction_list_item, parent, false);

                viewHolder = new ViewHolder();
                viewHolder.type = (TextView) rowView.findViewById(R.id.product_id);
                viewHolder.amount = (TextView) rowView.findViewById(R.id.product_name);
                viewHolder.payerPayee = (TextView) rowView.findViewById(R.id.quantity);
                viewHolder.paymentMethod = (TextView) rowView.findViewById(R.id.in_out);
                viewHolder.date = (TextView) rowView.findViewById(R.id.date);
                rowView.setTag(viewHolder);
            } else {
                viewHolder = (ViewHolder) convertView.getTag();
            }

            try {
                // The product id is the key for the unit and name lookups below.
                String product_id = MainActivity.dc.getTxnColumnInfo("product_id", mSalesRecords.get(position));
                viewHolder.type.setText(product_id);

                // A non-empty unit such as kg is appended to the quantity as (kg); an empty unit
                // adds nothing.
                String unit = MainActivity.dc.getColumnInfoWithoutNull("itemunit", product_id);
                String itemunit = "";
                if(!unit.isEmpty()){
                    itemunit = "("+unit+")";
                }

                viewHolder.amount.setText(MainActivity.dc.getColumnInfo("name", product_id));
                String txnQuantity = MainActivity.dc.getTxnColumnInfo("quantity", mSalesRecords.get(position));
                // An empty quantity shows as 0 with the unit, for example 0(kg). Otherwise the
                // text is parsed as a float, so a non-numeric value throws and the outer catch
                // leaves this row's remaining fields unchanged.
                if (txnQuantity.isEmpty()) {
                    viewHolder.payerPayee.setText("0"+itemunit);
                } else {
                    // The quantity_decimal_points preference chooses between the two Utils
                    // formatters.
                    if (Utils.getBooleanFalseFromSharedPreferences(getActivity(), "quantity_decimal_points")) {
                        txnQuantity = Utils.doubleToStringWithDecimal(Float.parseFloat(txnQuantity));

                    } else {
                        txnQuantity = Utils.doubleToStringNoDecimal(Float.parseFloat(txnQuantity));
                    }
                    viewHolder.payerPayee.setText(txnQuantity+itemunit);
                }

                viewHolder.paymentMethod.setText(MainActivity.dc.getTxnColumnInfo("in_out", mSalesRecords.get(position)));
                // Only the text before the first space is shown, which drops a time part. Text
                // with no space is shown whole.
                String completeDate = MainActivity.dc.getTxnColumnInfo("timestamp", mSalesRecords.get(position));
                String[] dateTime = completeDate.split(" ");
                try {
                    viewHolder.date.setText(dateTime[0]);
                } catch (Exception e) {
                    e.printStackTrace();
                }
            } catch (Exception e) {
                // A failed lookup is only printed, and the row is still returned showing whatever
                // it already had.
                e.printStackTrace();
            }
            return rowView;
        }
    }
    /**
     * Other income rows, from the income_expense Income query. Type, amount, payer or payee,
     * payment method and date fill the holder's slots by their names.
     */
    public class DetailedProfitLossIncomeAdapter extends ArrayAdapter<String> {
        public DetailedProfitLossIncomeAdapter(Context context, int resource,
                                               List<String> objects) {
            super(context, resource, objects);
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            LayoutInflater inflater = getActivity().getLayoutInflater();
            ViewHolder viewHolder;
            View rowView = convertView;

            if (rowView == null) {
                rowView = inflater.inflate(R.layout.inventory_transaction_list_item, parent, false);

                viewHolder = new ViewHolder();
                viewHolder.type = (TextView) rowView.findViewById(R.id.product_id);
                viewHolder.amount = (TextView) rowView.findViewById(R.id.product_name);
                viewHolder.payerPayee = (TextView) rowView.findViewById(R.id.quantity);
                viewHolder.paymentMethod = (TextView) rowView.findViewById(R.id.in_out);
                viewHolder.date = (TextView) rowView.findViewById(R.id.date);
                rowView.setTag(viewHolder);
            } else {
                viewHolder = (ViewHolder) convertView.getTag();
            }

            try {
                viewHolder.type.setText(MainActivity.dc.getIncomeExpenseColumnInfo("type", mOtherIncomeRecords.get(position)));
                viewHolder.amount.setText(MainActivity.dc.getIncomeExpenseColumnInfo("amount", mOtherIncomeRecords.get(position)));
                viewHolder.payerPayee.setText(MainActivity.dc.getIncomeExpenseColumnInfo("payer_payee", mOtherIncomeRecords.get(position)));
                viewHolder.paymentMethod.setText(MainActivity.dc.getIncomeExpenseColumnInfo("payment_method", mOtherIncomeRecords.get(position)));
                String completeDate = MainActivity.dc.getIncomeExpenseColumnInfo("txn_date", mOtherIncomeRecords.get(position));
                String[] dateTime = completeDate.split(" ");
                // A txn_date with no space is shown whole.
                viewHolder.date.setText(dateTime[0]);
            } catch (Exception e) {
                e.printStackTrace();
            }
            return rowView;
        }
    }
    /**
     * Purchase rows. The display is the same as for sales, but reads mPurchaseRecords from the IN
     * query.
     */
    public class DetailedProfitLossPurchaseAdapter extends ArrayAdapter<String> {
        public DetailedProfitLossPurchaseAdapter(Context context, int resource,
                                                 List<String> objects) {
            super(context, resource, objects);
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            LayoutInflater inflater = getActivity().getLayoutInflater();
            ViewHolder viewHolder;
            View rowView = convertView;

            if (rowView == null) {
                rowView = inflater.inflate(R.layout.inventory_transaction_list_item, parent, false);

                viewHolder = new ViewHolder();
                viewHolder.type = (TextView) rowView.findViewById(R.id.product_id);
                viewHolder.amount = (TextView) rowView.findViewById(R.id.product_name);
                viewHolder.payerPayee = (TextView) rowView.findViewById(R.id.quantity);
                viewHolder.paymentMethod = (TextView) rowView.findViewById(R.id.in_out);
                viewHolder.date = (TextView) rowView.findViewById(R.id.date);
                rowView.setTag(viewHolder);
            } else {
                viewHolder = (ViewHolder) convertView.getTag();
            }

            try {
                String product_id = MainActivity.dc.getTxnColumnInfo("product_id", mPurchaseRecords.get(position));
                String unit = MainActivity.dc.getColumnInfoWithoutNull("itemunit", product_id);
                String itemunit = "";
                if(!unit.isEmpty()){
                    itemunit = "("+unit+")";
                }
                viewHolder.type.setText(product_id);
                viewHolder.amount.setText(MainActivity.dc.getColumnInfo("name", product_id));
                String txnQuantity = MainActivity.dc.getTxnColumnInfo("quantity", mPurchaseRecords.get(position));
                if (txnQuantity.isEmpty()) {
                    viewHolder.payerPayee.setText("0"+itemunit);
                } else {
                    if (Utils.getBooleanFalseFromSharedPreferences(getActivity(), "quantity_decimal_points")) {
                        txnQuantity = Utils.doubleToStringWithDecimal(Float.parseFloat(txnQuantity));
                    } else {
                        txnQuantity = Utils.doubleToStringNoDecimal(Float.parseFloat(txnQuantity));
                    }
                    viewHolder.payerPayee.setText(txnQuantity+itemunit);
                }
                viewHolder.paymentMethod.setText(MainActivity.dc.getTxnColumnInfo("in_out", mPurchaseRecords.get(position)));
                String completeDate = MainActivity.dc.getTxnColumnInfo("timestamp", mPurchaseRecords.get(position));
                String[] dateTime = completeDate.split(" ");
                try {
                    viewHolder.date.setText(dateTime[0]);
                } catch (Exception e) {
                    e.printStackTrace();
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
            return rowView;
        }
    }
    /**
     * Other expense rows, built like the income rows but reading mOtherExpenseRecords.
     */
    public class DetailedProfitLossExpenseAdapter extends ArrayAdapter<String> {
        public DetailedProfitLossExpenseAdapter(Context context, int resource,
                                                List<String> objects) {
            super(context, resource, objects);
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            LayoutInflater inflater = getActivity().getLayoutInflater();
            ViewHolder viewHolder;
            View rowView = convertView;

            if (rowView == null) {
                rowView = inflater.inflate(R.layout.inventory_transaction_list_item, parent, false);

                viewHolder = new ViewHolder();
                viewHolder.type = (TextView) rowView.findViewById(R.id.product_id);
                viewHolder.amount = (TextView) rowView.findViewById(R.id.product_name);
                viewHolder.payerPayee = (TextView) rowView.findViewById(R.id.quantity);
                viewHolder.paymentMethod = (TextView) rowView.findViewById(R.id.in_out);
                viewHolder.date = (TextView) rowView.findViewById(R.id.date);
                rowView.setTag(viewHolder);
            } else {
                viewHolder = (ViewHolder) convertView.getTag();
            }

            try {
                viewHolder.type.setText(MainActivity.dc.getIncomeExpenseColumnInfo("type", mOtherExpenseRecords.get(position)));
                viewHolder.amount.setText(MainActivity.dc.getIncomeExpenseColumnInfo("amount", mOtherExpenseRecords.get(position)));
                viewHolder.payerPayee.setText(MainActivity.dc.getIncomeExpenseColumnInfo("payer_payee", mOtherExpenseRecords.get(position)));
                viewHolder.paymentMethod.setText(MainActivity.dc.getIncomeExpenseColumnInfo("payment_method", mOtherExpenseRecords.get(position)));
                String completeDate = MainActivity.dc.getIncomeExpenseColumnInfo("txn_date", mOtherExpenseRecords.get(position));
                String[] dateTime = completeDate.split(" ");
                viewHolder.date.setText(dateTime[0]);
            } catch (Exception e) {
                e.printStackTrace();
            }
            return rowView;
        }
    }
    /**
     * Builds the id query for one section and also saves it in that section's field. IN and OUT
     * filter inventory_txn by its timestamp column; Income and Expense filter income_expense by
     * txn_date. Type matching ignores case, and any other type returns an empty string and saves
     * nothing.
     */
    private String getReportQry(String reportType, String from, String to) {
        String qry = "";
        try {
            HashMap<String, String> attr = new HashMap<String, String>();
            if (reportType.equalsIgnoreCase("IN")) {
                // From + To only tells getConditionalQry whether to add a date filter. With both
                // dates blank it is empty and no clause is added; with both set it is non-empty
                // and a BETWEEN clause follows.
                attr.put("timestamp", from + to);
                qry = "SELECT _id FROM inventory_txn invTxn WHERE product_id != '' AND in_out = 'IN'";
                qry = getConditionalQry(qry, attr);
                // Newest rows come first by descending _id. The ORDER BY has to follow the
                // appended conditions, so it is added after getConditionalQry.
                qry += " ORDER BY invTxn._id desc";
                mPurchaseReportQry = qry;
            } else if (reportType.equalsIgnoreCase("OUT")) {
                attr.put("timestamp", from + to);
                qry = "SELECT _id FROM inventory_txn invTxn WHERE product_id != '' AND in_out = 'OUT'";
                qry = getConditionalQry(qry, attr);
                qry += " ORDER BY invTxn._id desc";
                mSalesReportQry = qry;
            } else if (reportType.equalsIgnoreCase("Income")) {
                attr.put("txn_date", from + to);
                qry = "SELECT _id FROM income_expense WHERE type = 'Income' AND category != 'SO'";
                qry = getConditionalQry(qry, attr);
                qry += " ORDER BY income_expense._id desc";
                mOtherIncomeReportQry = qry;
            } else if (reportType.equalsIgnoreCase("Expense")) {
                attr.put("txn_date", from + to);
                qry = "SELECT _id FROM income_expense WHERE type = 'Expense' AND category != 'PO'";
                qry = getConditionalQry(qry, attr);
                qry += " ORDER BY income_expense._id desc";
                mOtherExpenseReportQry = qry;
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return qry;
    }

    /**
     * Appends one AND clause for each entry whose value is not empty. For the keys txn_date and
     * timestamp, the bounds come from the From and To fields, not from the entry's value; any
     * other key is compared for equality with its value. An empty map, or one whose values are all
     * empty, returns qry unchanged.
     */
    private String getConditionalQry(String qry, HashMap<String, String> attr) {
        String conditionalQry = "";
        if (!attr.isEmpty()) {
            for (Map.Entry<String, String> entry : attr.entrySet()) {
                if (!entry.getValue().isEmpty()) {
                    conditionalQry += " AND ";
                    // date keys become a range over the selected From/To days
                    if (entry.getKey() == "txn_date" || entry.getKey() == "timestamp") {
                        // For example, with From F and To T, the timestamp key adds AND timestamp
                        // BETWEEN 'F' AND 'T 24:00:00'.
                        conditionalQry += entry.getKey() + " BETWEEN '" + From
                                + "' AND '" + To + " 24:00:00" + "'";
                    } else {
                        conditionalQry += entry.getKey() + " = '" + entry.getValue() + "'";
                    }
                }
            }
        }
        qry += conditionalQry;
        return qry;
    }

    /**
     * Computes the seven header figures for the current From and To. Each part is cut to a whole
     * number with longValue before adding. For example, sales 1250.75 and other income 99.9 give
     * total income 1349; purchases 800.5 and other expense 0 give 800; profit or loss is then 549.
     * Labels are set only after every figure is computed, so a result that fails to parse leaves
     * all labels as they were.
     */
    private void setHeaderTotals() {
        try {
            HashMap<String, String> txnAttr = new HashMap<String, String>();
            txnAttr.put("txn_date", From + To);
            HashMap<String, String> timestampAttr = new HashMap<String, String>();
            timestampAttr.put("timestamp", From + To);
            // Sales and purchases are valued as price times quantity per row. IFNULL turns an
            // empty match into '0', so the parsing below still succeeds.
            String totalSalesConditionalQry = getConditionalQry("SELECT IFNULL(SUM(price * quantity), '0') as totalSales FROM inventory_txn invTxn WHERE product_id != '' AND in_out = 'OUT'", timestampAttr);
            String monthlyTotalSales = MainActivity.dc.getQryResult(totalSalesConditionalQry);
            String totalPurchaseConditionalQry = getConditionalQry("SELECT IFNULL(SUM(price * quantity), '0') as totalPurchase FROM inventory_txn invTxn WHERE product_id != '' AND in_out = 'IN'", timestampAttr);
            String monthlyTotalPurchase = MainActivity.dc.getQryResult(totalPurchaseConditionalQry);
            // The income_expense queries sum amount and use the same category exclusions as the
            // list queries.
            String totalOtherIncomeConditionalQry = getConditionalQry("SELECT IFNULL(SUM(amount), '0') as otherIncome FROM income_expense WHERE type = 'Income' AND category != 'SO'", txnAttr);
            String monthlyTotalOtherIncome = MainActivity.dc.getQryResult(totalOtherIncomeConditionalQry);
            String totalOtherExpenseConditionalQry = getConditionalQry("SELECT IFNULL(SUM(amount), '0') as otherExpense FROM income_expense WHERE type = 'Expense'AND category != 'PO'", txnAttr);
            String monthlyTotalOtherExpenses = MainActivity.dc.getQryResult(totalOtherExpenseConditionalQry);

            // The sums are taken in long, so these strings hold whole numbers and the later
            // Double.valueOf calls on them return the same values.
            String totalIncome = String.valueOf(Double.valueOf(monthlyTotalSales).longValue() + Double.valueOf(monthlyTotalOtherIncome).longValue());
            String totalExpense = String.valueOf(Double.valueOf(monthlyTotalPurchase).longValue() + Double.valueOf(monthlyTotalOtherExpenses).longValue());
            // Negative for a loss; for example, income 300 and expense 500 give -200.
            String profitLoss =  String.valueOf(Double.valueOf(totalIncome).longValue() - Double.valueOf(totalExpense).longValue());
            totalSalesAmt.setText(String.valueOf(Double.valueOf(monthlyTotalSales).longValue()));
            otherIncomeAmt.setText(String.valueOf(Double.valueOf(monthlyTotalOtherIncome).longValue()));
            totalIncomeAmt.setText(String.valueOf(Double.valueOf(totalIncome).longValue()));
            totalPurchaseAmt.setText(String.valueOf(Double.valueOf(monthlyTotalPurchase).longValue()));
            otherExpenseAmt.setText(String.valueOf(Double.valueOf(monthlyTotalOtherExpenses).longValue()));
            totalExpenseAmt.setText(String.valueOf(Double.valueOf(totalExpense).longValue()));
            profitLossAmt.setText(String.valueOf(Double.valueOf(profitLoss).longValue()));
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Adds the two export items with ids Menu.FIRST and Menu.FIRST + 1, which
     * onOptionsItemSelected switches on.
     */
    @Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
        super.onCreateOptionsMenu(menu, inflater);
        menu.add(Menu.NONE, Menu.FIRST, Menu.NONE, getString(R.string.exportReportToExcel));
        menu.add(Menu.NONE, Menu.FIRST + 1, Menu.NONE, getString(R.string.exportReportToExcelAndEmail));
    }
    @Override
    public void onPrepareOptionsMenu(Menu menu) {
        super.onPrepareOptionsMenu(menu);
    }
    /**
     * Both items check in order: a monthly or yearly subscription on the host, then a completed
     * run shown by non-null record lists, then at least one record in any section. The casts
     * require the host to be a DetailedProfitLossReportActivity. Both items return true, so the
     * event is consumed.
     */
    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        switch (item.getItemId()) {
            case Menu.FIRST:
                if (((DetailedProfitLossReportActivity) getActivity()).mMonthlySubscription || ((DetailedProfitLossReportActivity) getActivity()).mYearlySubscription) {
                    if (mSalesRecords != null && mOtherIncomeRecords != null && mPurchaseRecords != null && mOtherExpenseRecords != null) {
                        if (mSalesRecords.size() > 0 || mOtherIncomeRecords.size() > 0 || mPurchaseRecords.size() > 0 || mOtherExpenseRecords.size() > 0) {
                            // Passes the four saved queries. The final false or true argument is
                            // the only difference between the two items' dialog calls.
                            Utils.showDetailedPLReportNameDialog(getActivity(), 17, mReportsQry, false);
                        } else {
                            Utils.toast(InstantInventoryLiteApplication.from(getActivity()), getString(R.string.noRecordsToExport));
                        }
                    } else {
                        Utils.toast(InstantInventoryLiteApplication.from(getActivity()), getString(R.string.runReportToExport));
                    }
                } else {
                    Utils.toast(getActivity(), getString(R.string.noSubscribtion));
                }
                return true;
            case Menu.FIRST + 1:
                if (((DetailedProfitLossReportActivity) getActivity()).mMonthlySubscription || ((DetailedProfitLossReportActivity) getActivity()).mYearlySubscription) {
                    if (mSalesRecords != null && mOtherIncomeRecords != null && mPurchaseRecords != null && mOtherExpenseRecords != null) {
                        if (mSalesRecords.size()> 0 || mOtherIncomeRecords.size() > 0 || mPurchaseRecords.size() > 0 || mOtherExpenseRecords.size() > 0) {
                            // The stored address text becomes a one-element array, so the check
                            // below only tests that this text is not empty.
                            String toEmailAddresses = Utils.getStringFromSharedPreferences(getActivity(), "to_email_address");
                            List<String> toEmailAddressList = new ArrayList<>(Arrays.asList(toEmailAddresses));
                            String[] toEmailAddressArray = toEmailAddressList.toArray(new String[toEmailAddressList.size()]);

                            // a recipient address must be configured before mailing the report
                            if (toEmailAddressArray != null && toEmailAddressArray.length > 0 && !toEmailAddressArray[0].equals("")) {
                                // Mailing also needs a network connection, as reported by
                                // Utils.isOnline.
                                if (Utils.isOnline(InstantInventoryLiteApplication.from(getActivity()))) {
                                    Utils.showDetailedPLReportNameDialog(getActivity(), 17, mReportsQry, true);
                                } else {
                                    Utils.toast(InstantInventoryLiteApplication.from(getActivity()), getString(R.string.noInternet));
                                }
                            } else {
                                Utils.toast(InstantInventoryLiteApplication.from(getActivity()), getString(R.string.noEmailAvailable));
                            }
                        }
                    } else {
                        Utils.toast(InstantInventoryLiteApplication.from(getActivity()), getString(R.string.runReportToExport));
                    }
                } else {
                    Utils.toast(getActivity(), getString(R.string.noSubscribtion));
                }
                return true;
            // Any other item goes to the default handling.
            default:
                return super.onOptionsItemSelected(item);
        }
    }
}
