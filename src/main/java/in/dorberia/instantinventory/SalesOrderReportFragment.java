/*
 * Filters sales orders by date range, delivery state and customer, runs the resulting SQL, and
 * lists the matching row ids, fetching each shown column per row. The user fills the form, picks
 * dates through two pickers that share one Calendar, and presses the show button, which calls
 * initializeView. initializeView checks the form, collects the conditions in a HashMap and turns
 * them into a WHERE clause with getConditionalQry. The resulting id list backs both the list
 * adapter and the export menu, which reuses the stored query. Tapping a row hands its id and order
 * number to the host activity through Callback.
 */
package in.dorberia.instantinventory;

import android.app.Activity;
import android.app.DatePickerDialog;
import android.app.Fragment;
import android.content.Context;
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
import android.widget.DatePicker;
import android.widget.ListView;
import android.widget.RadioButton;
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

public class SalesOrderReportFragment extends Fragment implements View.OnClickListener {
    private ListView mListView;
    private AutoCompleteTextView mCustomerName;
    /**
     * Set only when a name is picked from the dropdown and reset on any edit of the text, so a
     * name typed by hand never counts as chosen; initializeView refuses to run with a null value
     * unless all customers is checked.
     */
    String mCustomerNameValue;
    private ArrayAdapter<String> mCustomerNameAdapter;
    private CheckBox mAllCustomers;
    private TextView mFrom;
    private TextView mTo;
    private RadioButton mOpen;
    private RadioButton mDelivered;
    private Button mShowResult;
    private SalesOrderReportAdapter mListAdapter;
    /**
     * The last result of this instance; it stays null until a report is run, which the export
     * menu relies on.
     */
    private List<String> mSalesOrders;
    /**
     * Static, so the array is shared by every instance of the fragment and replaced each time a
     * view is created.
     */
    private static String[] mCustomerNames;
    /**
     * From and To hold the raw date texts of the last run; getConditionalQry reads these fields
     * directly rather than the values in its map.
     */
    private String From;
    private String To;
    /**
     * The full SQL of the last successful run, kept so the export menu can pass the same query to
     * the report-name dialog.
     */
    private String mReportQry;

    @Override
    public void onCreate(Bundle savedInstance) {
        super.onCreate(savedInstance);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View v = inflater.inflate(R.layout.sales_order_report_list, container, false);
        mListView = (ListView) v.findViewById(R.id.transaction_list_view);
        mCustomerName = (AutoCompleteTextView) v.findViewById(R.id.productNameEdtx);
        mAllCustomers = (CheckBox) v.findViewById(R.id.allProducts);
        mFrom = (TextView) v.findViewById(R.id.DateTextViewFrom);
        mTo = (TextView) v.findViewById(R.id.DateTextViewTO);
        mOpen = (RadioButton) v.findViewById(R.id.open);
        mDelivered = (RadioButton) v.findViewById(R.id.delivered);
        mShowResult = (Button) v.findViewById(R.id.showTransactions);
        mFrom.setOnClickListener(this);
        mTo.setOnClickListener(this);
        mShowResult.setOnClickListener(this);
        // The header is added as not selectable and takes list position 0, so data rows start at
        // position 1; the row click handler subtracts one for this.
        ViewGroup headerView = (ViewGroup) inflater.inflate(R.layout.sales_order_report_header, mListView, false);
        mListView.addHeaderView(headerView, null, false);
        String[] flags = {"OUT"};
        // Customer suggestions are the names returned for the single flag "OUT", copied into an
        // array for the dropdown adapter.
        mCustomerNames = MainActivity.dc.getBuyerSellerNamesForAdd(flags).toArray(new String[MainActivity.dc.getBuyerSellerNamesForAdd(flags).size()]);
        mCustomerNameAdapter = new ArrayAdapter<String>(getActivity(), android.R.layout.simple_dropdown_item_1line, mCustomerNames);
        mCustomerName.setAdapter(mCustomerNameAdapter);
        mCustomerName.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> adapterView, View view, int position, long id) {
                mCustomerNameValue = mCustomerNameAdapter.getItem(position).toString();
                Utils.hideSoftInput(getActivity(), view);

            }
        });
        // Any edit both clears the picked name and unchecks all customers, so after typing the
        // user must pick a name from the dropdown again before running the report.
        mCustomerName.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int i, int i1, int i2) {

            }

            @Override
            public void onTextChanged(CharSequence s, int i, int i1, int i2) {
                mCustomerNameValue = null;
            }

            @Override
            public void afterTextChanged(Editable s) {
                if (mAllCustomers.isChecked())
                    mAllCustomers.setChecked(false);
            }
        });
        // Without this call onCreateOptionsMenu is not invoked and the two export items never
        // appear.
        setHasOptionsMenu(true);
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
            // The host must implement Callback; any other activity fails here at attach time with
            // a message naming the interface.
            mListener = (Callback) activity;
        } catch (ClassCastException e) {
            throw new ClassCastException(activity.toString()
                    + " must implement SalesOrderReportFragment.Callback");
        }
    }

    public interface Callback {

        /**
         * Receives the sales_order _id of the tapped row and the order_no looked up for it.
         */
        void onItemSelected(String rowId, String orderNo);
    }

    Callback mListener;

    /**
     * Runs the report from the form's current state. It does nothing before the view exists, and
     * on an invalid form it shows a toast and returns, leaving the previous list, mSalesOrders and
     * mReportQry as they were.
     */
    public void initializeView() {
        if (mListView == null) {
            return;
        }
        HashMap<String, String> values = new HashMap<String, String>();
        From = mFrom.getText().toString();
        To = mTo.getText().toString();
        // Exactly one filled date is an error; both empty means no date filter, and both filled
        // means a range.
        if ((From.isEmpty() && !To.isEmpty()) || (!From.isEmpty() && To.isEmpty())) {
            Utils.toast(getActivity(), getString(R.string.selectBothDatesError));
            return;
        }
        // A customer is required unless all customers is checked; a name typed but not picked from
        // the dropdown counts as missing.
        if (!mAllCustomers.isChecked() && (mCustomerNameValue == null)) {
            Utils.toast(getActivity(), getString(R.string.selectBuyerNameError));
            return;
        }
        // The joined text only marks whether dates were given: with both dates empty the value is
        // empty and getConditionalQry skips it, otherwise the clause is built from the From and To
        // fields.
        values.put("timestamp", From + To);
        // Open maps to 0 and delivered to 1, matching how getView labels field_1; with neither
        // radio checked no status condition is added.
        if (mOpen.isChecked())
            values.put("field_1", "0");
        else if (mDelivered.isChecked())
            values.put("field_1", "1");
        if (!mAllCustomers.isChecked()) {
            if (mCustomerNameValue != null)
                values.put("customer_name", mCustomerNameValue);
        }
        // Every condition is appended after this clause with AND, and the ORDER BY puts the newest
        // timestamp first.
        String baseQry = "SELECT _id FROM sales_order WHERE order_no != ''";
        mReportQry = getConditionalQry(baseQry, values) + " ORDER BY timestamp desc";
        mSalesOrders = MainActivity.dc.getInventoryTransactionReport(mReportQry);
        // With no rows the old adapter is emptied in place; mSalesOrders now holds the new empty
        // list, so the export menu reports no records rather than exporting an earlier result.
        if (mSalesOrders.size() == 0) {
            Utils.toast(getActivity(), getString(R.string.noSalesOrders));
            if (mListAdapter != null) {
                mListAdapter.clear();
                mListAdapter.notifyDataSetChanged();
            }
        } else {
            // A new adapter is built for each non-empty result; its getView reads rows from the
            // mSalesOrders field, so that field must be the list the adapter was built with.
            mListAdapter = new SalesOrderReportAdapter(getActivity(), R.layout.purchase_order_report_list_item, mSalesOrders);
            mListView.setAdapter(mListAdapter);
            mListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
                @Override
                public void onItemClick(AdapterView<?> adapter, View view, int position, long id) {
                    // position counts the header row, so position - 1 indexes mSalesOrders.
                    mListener.onItemSelected(mSalesOrders.get(position - 1), MainActivity.dc.getSalesOrderColumnInfo("order_no", mSalesOrders.get(position - 1)));
                }
            });
            // A transparent selector removes the pressed highlight from rows.
            mListView.setSelector(new ColorDrawable(Color.TRANSPARENT));
        }

    }

    /**
     * Both pickers open at the date last chosen in either of them, since they share myCalendar;
     * the chosen day is written to the matching field as yyyy-MM-dd, so month index 0 from the
     * picker is written as 01.
     */
    SimpleDateFormat fmtDate = new SimpleDateFormat("yyyy-MM-dd");
    Calendar myCalendar = Calendar.getInstance();

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.DateTextViewFrom: {
                new DatePickerDialog(getActivity(), dFrom, myCalendar
                        .get(Calendar.YEAR), myCalendar.get(Calendar.MONTH), myCalendar
                        .get(Calendar.DAY_OF_MONTH)).show();
            }
            break;
            case R.id.DateTextViewTO: {
                new DatePickerDialog(getActivity(), dTo, myCalendar
                        .get(Calendar.YEAR), myCalendar.get(Calendar.MONTH), myCalendar
                        .get(Calendar.DAY_OF_MONTH)).show();
            }
            break;
            case R.id.showTransactions: {
                initializeView();
            }
            break;
        }
    }

    /**
     * Stores the picked day in the shared Calendar and writes it into the From field; the time of
     * day is not used.
     */
    DatePickerDialog.OnDateSetListener dFrom = new DatePickerDialog.OnDateSetListener() {
        @Override
        public void onDateSet(DatePicker view, int year, int monthOfYear,
                              int dayOfMonth) {
            myCalendar.set(Calendar.YEAR, year);
            myCalendar.set(Calendar.MONTH, monthOfYear);
            myCalendar.set(Calendar.DAY_OF_MONTH, dayOfMonth);
            mFrom.setText(fmtDate.format(myCalendar.getTime()));
        }
    };
    /**
     * Same as dFrom but writes the To field; it also moves the shared Calendar, so the next From
     * picker opens at this date.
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
     * Appends one AND condition for every entry with a non-empty value, in HashMap iteration
     * order, so the order of conditions is not fixed. Example: no dates, open status and customer
     * A'B give the base query plus " AND field_1 = '0' AND customer_name = 'A''B'" in either
     * order; the empty timestamp entry adds nothing.
     */
    private String getConditionalQry(String selectQry, HashMap<String, String> values) {
        String result = "";
        if (!values.isEmpty()) {
            for (Map.Entry entry : values.entrySet()) {
                if (!entry.getValue().toString().isEmpty()) {
                    result += " AND ";
                    // The timestamp entry ignores its own value and builds a BETWEEN from the From
                    // day's start time to the To day's end time, using the fields.
                    if (entry.getKey() == "timestamp") {
                        result += entry.getKey() + " BETWEEN '" + From + " 00:00:00' AND '" + To +
                                " 24:00:00'";

                    } else {
                        // quotes inside the value are doubled so it stays one SQL literal
                        result += entry.getKey() + " = '" + entry.getValue().toString().replace("'", "''") + "'";
                    }
                }
            }
        }
        return selectQry + result;
    }


    /**
     * Caches a row's TextViews in the row view's tag so recycled rows skip the findViewById
     * lookups.
     */
    static class ViewHolder {
        TextView salesOrderNo;
        TextView customerName;
        TextView status;
        TextView totalAmt;
        TextView date;
    }


    /**
     * Each item is a sales_order _id; every shown column is fetched separately for that id with
     * getSalesOrderColumnInfo.
     */
    public class SalesOrderReportAdapter extends ArrayAdapter<String> {

        public SalesOrderReportAdapter(Context context, int resourceId,
                                       List<String> salesOrders) {
            super(context, resourceId, salesOrders);
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            View rowView = convertView;
            LayoutInflater inflater = getActivity().getLayoutInflater();
            ViewHolder holder;
            if (rowView == null) {
                // The purchase-order row layout and its view ids are used for sales orders too;
                // the customer name goes into the supplierName view.
                rowView = inflater.inflate(R.layout.purchase_order_report_list_item, parent, false);
                holder = new ViewHolder();
                holder.salesOrderNo = (TextView) rowView
                        .findViewById(R.id.purchaseOrderNo);
                holder.customerName = (TextView) rowView.findViewById(R.id.supplierName);
                holder.status = (TextView) rowView.findViewById(R.id.status);
                holder.totalAmt = (TextView) rowView.findViewById(R.id.totalAmt);
                holder.date = (TextView) rowView.findViewById(R.id.date);
                rowView.setTag(holder);
            } else {
                holder = (ViewHolder) rowView.getTag();
            }
            // Any failure while filling the row is only logged, so the row is still returned with
            // whatever text its views already held.
            try {
                holder.salesOrderNo.setText(MainActivity.dc.getSalesOrderColumnInfo("order_no", mSalesOrders.get(position)));
                holder.customerName.setText(MainActivity.dc.getSalesOrderColumnInfo("customer_name", mSalesOrders.get(position)));
                String status = MainActivity.dc.getSalesOrderColumnInfo("field_1", mSalesOrders.get(position));
                // Only the value 1 is shown as delivered; any other value, including an empty one,
                // is shown as created.
                status = status.equalsIgnoreCase("1") ? getString(R.string.deliveredStatus) : getString(R.string.createdStatus);
                holder.status.setText(status);
                // The price_decimal_points preference chooses the formatter with or without
                // decimals; the stored amount is parsed as a float first, and a parse failure only
                // logs and leaves totalAmt unchanged.
                if (Utils.getBooleanFalseFromSharedPreferences(InstantInventoryLiteApplication.from(getActivity()),
                        "price_decimal_points")) {
                    try {
                        holder.totalAmt.setText(Utils.getCurrencyStringFromSharedPreferences(InstantInventoryLiteApplication.from(getActivity()),
                                "currency")
                                + " " + Utils.doubleToStringWithDecimal(Float.parseFloat(MainActivity.dc.getSalesOrderColumnInfo("total_amount", mSalesOrders.get(position)))));
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                } else {
                    try {
                        holder.totalAmt.setText(Utils.getCurrencyStringFromSharedPreferences(InstantInventoryLiteApplication.from(getActivity()),
                                "currency")
                                + " " + Utils.doubleToStringNoDecimal(Float.parseFloat(MainActivity.dc.getSalesOrderColumnInfo("total_amount", mSalesOrders.get(position)))));
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
                // Shows only the text before the first space of the stored timestamp, which is the
                // date part when the value is stored as date then time.
                String date[] = MainActivity.dc.getSalesOrderColumnInfo("timestamp", mSalesOrders.get(position)).split(" ");
                try {
                    holder.date.setText(date[0]);
                } catch (Exception e) {
                    e.printStackTrace();
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
            return rowView;
        }
    }

    @Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
        super.onCreateOptionsMenu(menu, inflater);
        // Item ids 1 and 2 are the cases handled in onOptionsItemSelected.
        menu.add(Menu.NONE, 1, Menu.NONE, getString(R.string.exportReportToExcel));
        menu.add(Menu.NONE, 2, Menu.NONE, getString(R.string.exportReportToExcelAndEmail));
    }

    @Override
    public void onPrepareOptionsMenu(Menu menu) {
        super.onPrepareOptionsMenu(menu);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {

        // Both items apply the same checks in order: a monthly or yearly subscription on the host,
        // which is cast to SalesOrderReportActivity, then a report having been run, then that
        // report having rows. Only after all three does the report-name dialog open with
        // mReportQry and the fixed code 13.
        switch (item.getItemId()) {
            case 1:
                if (!((SalesOrderReportActivity) getActivity()).mMonthlySubscription && !((SalesOrderReportActivity) getActivity()).mYearlySubscription) {
                    Utils.toast(getActivity(), getString(R.string.noSubscribtion));
                } else {
                    if (mSalesOrders == null) {
                        Utils.toast(InstantInventoryLiteApplication.from(getActivity()), getString(R.string.runReportToExport));
                    } else {
                        if (mSalesOrders.size() > 0) {
                            Utils.showReportNameDialog(getActivity(), 13, mReportQry, false);
                        } else {
                            Utils.toast(InstantInventoryLiteApplication.from(getActivity()), getString(R.string.noRecordsToExport));
                        }
                    }
                }
                return true;
            case 2:
                if (!((SalesOrderReportActivity) getActivity()).mMonthlySubscription && !((SalesOrderReportActivity) getActivity()).mYearlySubscription) {
                    Utils.toast(getActivity(), getString(R.string.noSubscribtion));
                } else {
                    if (mSalesOrders == null) {
                        Utils.toast(InstantInventoryLiteApplication.from(getActivity()), getString(R.string.runReportToExport));
                    } else {
                        if (mSalesOrders.size() > 0) {
                            // The stored address becomes a one-element array; emailing needs that
                            // entry to be non-empty and the device to be online, and passes true
                            // to the dialog where plain export passes false.
                            List<String> list = new ArrayList<String>(Arrays.asList(Utils.getStringFromSharedPreferences(getActivity(),
                                    "to_email_address")));
                            String[] emailList = list.toArray(new String[list.size()]);
                            if (emailList != null && emailList.length > 0 && !emailList[0].equals("")) {
                                if (Utils.isOnline(InstantInventoryLiteApplication.from(getActivity()))) {
                                    Utils.showReportNameDialog(getActivity(), 13, mReportQry, true);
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
                }
                return true;
            default:
                return super.onOptionsItemSelected(item);
        }
    }

}
