/*
 * Builds an income and expense report: the user picks an optional date range, income or expense,
 * and either one payer/payee or all of them, then the Show button runs initializeView, which
 * checks the inputs, turns them into a SQL query over income_expense and lists the matching row
 * ids. Each list row looks up its columns by id through MainActivity.dc as it is drawn. A tap
 * passes the row id to the host's Callback, and a long press offers edit or delete, where delete
 * re-runs the report when done. The last query and its result are kept so the options menu can
 * export them.
 */
package in.dorberia.instantinventory;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.DatePickerDialog;
import android.app.Fragment;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.AsyncTask;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.Log;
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
import java.util.Iterator;
import java.util.List;
import java.util.Map;

public class IncomeExpenseReportFragment extends Fragment implements View.OnClickListener {
    private static final String TAG = IncomeExpenseReportFragment.class.getSimpleName();
    /**
     * Set in onAttach from the host activity; row taps are forwarded here.
     */
    Callback mListener;
    private SimpleDateFormat fmtDate = new SimpleDateFormat("yyyy-MM-dd");
    private TextView mFrom, mTo;
    /**
     * Shared by both date listeners, so each picker opens on whichever date was picked last, From
     * or To.
     */
    private Calendar myCalendar = Calendar.getInstance();
    private Button mShowResult;
    private RadioButton mIn, mOut;
    private AutoCompleteTextView mPayerPayee;
    private CheckBox mAllIncomeExpenses;
    private static String[] mPayerPayees;
    private ArrayAdapter<String> mPayerPayeeAdapter;
    private IncomeExpenseAdapter mListAdapter;
    private ListView mListView;
    /**
     * Both are read from the date views only when a report runs, and getConditionalQry reads these
     * fields rather than its map value.
     */
    private String From;/*Selected "Dated From" for custom date range*/
    private String To;   /*Selected "Dated To" for custom date range*/
    /**
     * The last run of this instance. It is null until a report is run, and an empty list when the
     * last run found nothing.
     */
    private List<String> mRecords;
    /**
     * The full query of the last run that reached the database, including its ORDER BY; the export
     * menu passes this same text on, so an export matches what was listed.
     */
    private String mReportQry;
    /**
     * Holds a name only when it was picked from the suggestion list; any later edit to the text
     * resets it to null.
     */
    String mPayerPayeeNameValue;


    /**
     * The host activity must implement this, or onAttach throws.
     */
    public interface Callback {
        /**
         * Callback for when an item has been selected.
         */
        public void onItemSelected(String row_id);
    }
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View rootView = inflater.inflate(R.layout.income_expense_list, container, false);
        mListView = (ListView) rootView.findViewById(R.id.transaction_list_view);
        mFrom = (TextView) rootView.findViewById(R.id.DateTextViewFrom);
        mTo = (TextView) rootView.findViewById(R.id.DateTextViewTO);
        mShowResult = (Button) rootView.findViewById(R.id.showTransactions);
        mIn = (RadioButton) rootView.findViewById(R.id.incomeRdBtn);
        mOut = (RadioButton) rootView.findViewById(R.id.expenseRdBtn);
        mPayerPayee = (AutoCompleteTextView) rootView.findViewById(R.id.payerPayeeEdtx);
        mAllIncomeExpenses = (CheckBox) rootView.findViewById(R.id.allIncomeExpenses);

        mFrom.setOnClickListener(this);
        mTo.setOnClickListener(this);
        mShowResult.setOnClickListener(this);

        // The header is added as a non-selectable list item, so it takes position 0 and every
        // record's list position is one more than its index in mRecords.
        ViewGroup header = (ViewGroup)inflater.inflate(R.layout.income_expense_header, mListView, false);
        mListView.addHeaderView(header, null, false);

        // Suggestions are loaded once, when the view is created, so names added later show up only
        // after the view is rebuilt.
        mPayerPayees = MainActivity.dc.getAllPayerPayeeNames().toArray(new String[MainActivity.dc.getAllPayerPayeeNames().size()]);

        mPayerPayeeAdapter = new ArrayAdapter<String>(getActivity(), android.R.layout.simple_dropdown_item_1line,
                mPayerPayees);

        mPayerPayee.setAdapter(mPayerPayeeAdapter);
        // Picking a suggestion is the only place that sets the chosen payer/payee name.
        mPayerPayee.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                mPayerPayeeNameValue = mPayerPayeeAdapter.getItem(position)
                        .toString();

                Utils.hideSoftInput(getActivity(), view);
            }
        });
        // Typing clears the chosen name and unticks the all-records box, so a typed name alone
        // makes initializeView refuse to run until a suggestion is picked or the box is ticked
        // again.
        mPayerPayee.addTextChangedListener(new TextWatcher() {
            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                mPayerPayeeNameValue = null;
            }

            @Override
            public void beforeTextChanged(CharSequence s, int start, int count,
                                          int after) {

            }

            @Override
            public void afterTextChanged(Editable s) {
                if (mAllIncomeExpenses.isChecked()) {
                    mAllIncomeExpenses.setChecked(false);
                }
            }
        });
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
        try {
            mListener = (Callback) activity;
        } catch (ClassCastException e) {
            throw new ClassCastException(activity.toString()
                    + " must implement IncomeExpenseReportFragment.Callback");
        }
    }
    /**
     * Runs the report: checks the inputs, builds the query, stores it and its result in mReportQry
     * and mRecords, then binds a new adapter and click handlers. Returns early, with a toast, on
     * bad input or on no results; any other exception is only logged.
     */
    private void initializeView() {
        try {
            if (mListView == null) return;
            From = mFrom.getText().toString();
            To = mTo.getText().toString();
            // Exactly one filled date is rejected; with both empty the range is skipped, since
            // From + To is then "" and getConditionalQry drops empty values.
            if ((From.isEmpty() && !To.isEmpty()) || (!From.isEmpty() && To.isEmpty())) {
                Utils.toast(getActivity(), getString(R.string.selectBothDatesError));
                return;
            }
            // Either the all-records box is ticked or a payer/payee was picked from the
            // suggestions; otherwise nothing is run.
            if (!mAllIncomeExpenses.isChecked() && mPayerPayeeNameValue == null) {
                Utils.toast(getActivity(), getString(R.string.selectPayerPayeeError));
                return;
            }

            HashMap<String, String> conditionMap = new HashMap<String, String>();
            // Only whether this value is empty matters; the BETWEEN clause itself is built from
            // the From and To fields.
            conditionMap.put("txn_date", From + To);

            // With neither radio button checked no type filter is added, so both income and
            // expense rows are listed.
            if (mIn.isChecked()) {
                conditionMap.put("type", "Income");
            } else if (mOut.isChecked()) {
                conditionMap.put("type", "Expense");
            }
            if (!mAllIncomeExpenses.isChecked() && mPayerPayeeNameValue != null) {
                conditionMap.put("payer_payee", mPayerPayeeNameValue);
            }

            // The always-true-for-typed-rows base condition lets every filter be appended with a
            // leading " AND ".
            String qry = "SELECT _id FROM income_expense WHERE type != ''";
            qry = getConditionalQry(qry, conditionMap);
            // Newest rows first, as ordered by descending _id.
            mReportQry= qry + " ORDER BY income_expense._id desc";
            mRecords = MainActivity.dc.getInventoryTransactionReport(mReportQry);

            // An empty result still replaces mRecords, so the export menu then reports that there
            // is nothing to export instead of asking to run a report.
            if (mRecords.size() == 0) {
                Utils.toast(getActivity(), getString(R.string.noTransactions));
                if (mListAdapter != null) {
                    mListAdapter.clear();
                    mListAdapter.notifyDataSetChanged();
                }
                return;
            }

            // A fresh adapter is made on each run over the new mRecords list; the row views read
            // mRecords directly.
            mListAdapter = new IncomeExpenseAdapter(getActivity(), R.layout.inventory_transaction_list_item, mRecords);
            mListView.setAdapter(mListAdapter);
            // pos counts the header, so pos 1 is mRecords index 0.
            mListView.setOnItemLongClickListener(new AdapterView.OnItemLongClickListener() {
                @Override
                public boolean onItemLongClick(AdapterView<?> parent, View view,
                                               int pos, long id) {

                    // Position 0 is the list header
                    final String txnRowID = mRecords.get(pos - 1);
                    showOptionsChooser(txnRowID);
                    return true;
                }
            });

            mListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {

                @Override
                public void onItemClick(AdapterView<?> parent, View view, int pos,
                                        long id) {
                    // Same header offset as the long press: the tapped row id is mRecords.get(pos
                    // - 1).
                    mListener.onItemSelected(mRecords.get(pos - 1));
                }
            });
            mListView.setSelector(new ColorDrawable(Color.TRANSPARENT));
        } catch (Exception e) {
            Log.e(TAG, "Error initializing Income expense report fragment");
            e.printStackTrace();
        }
    }

    @Override
    public void onClick(View view) {

        // Both date views open a picker seeded from myCalendar; the Show button runs the report.
        switch (view.getId()) {
            case R.id.DateTextViewFrom:
                new DatePickerDialog(getActivity(), dFrom, myCalendar
                        .get(Calendar.YEAR), myCalendar.get(Calendar.MONTH),
                        myCalendar.get(Calendar.DAY_OF_MONTH)).show();
                break;
            case R.id.DateTextViewTO:
                new DatePickerDialog(getActivity(), dTo, myCalendar
                        .get(Calendar.YEAR), myCalendar.get(Calendar.MONTH),
                        myCalendar.get(Calendar.DAY_OF_MONTH)).show();
                break;
            case R.id.showTransactions:
                initializeView();
                break;
        }
    }
    /**
     * Writes the picked date into myCalendar and shows it as yyyy-MM-dd in the From view.
     */
    DatePickerDialog.OnDateSetListener dFrom = new DatePickerDialog.OnDateSetListener() {
        @Override
        public void onDateSet(DatePicker view, int year, int month, int day) {
            myCalendar.set(Calendar.YEAR, year);
            myCalendar.set(Calendar.MONTH, month);
            myCalendar.set(Calendar.DAY_OF_MONTH, day);
            mFrom.setText(fmtDate.format(myCalendar.getTime()));
        }
    };

    /**
     * Same as dFrom but fills the To view.
     */
    DatePickerDialog.OnDateSetListener dTo = new DatePickerDialog.OnDateSetListener() {
        @Override
        public void onDateSet(DatePicker view, int year, int month, int day) {
            myCalendar.set(Calendar.YEAR, year);
            myCalendar.set(Calendar.MONTH, month);
            myCalendar.set(Calendar.DAY_OF_MONTH, day);
            mTo.setText(fmtDate.format(myCalendar.getTime()));
        }
    };

    /**
     * Appends one " AND ..." clause per non-empty map entry, in the HashMap's iteration order. For
     * example type=Income and payer_payee=a'b give "... WHERE type != '' AND type = 'Income' AND
     * payer_payee = 'a''b'", with those two clauses in either order.
     */
    private String getConditionalQry(String qry, HashMap<String, String> conditionMap) {
        String conditionStr = "";
        if (!conditionMap.isEmpty()) {
            Iterator<?> it = conditionMap.entrySet().iterator();
            while (it.hasNext()) {
                @SuppressWarnings("rawtypes")
                Map.Entry pairs = (Map.Entry) it.next();
                // Empty values are skipped, which is how an unset date range drops out.
                if (!pairs.getValue().equals("")) {
                    conditionStr += " AND ";
                    // The txn_date key becomes a range over the From and To fields instead of an
                    // equality test.
                    if (pairs.getKey() == "txn_date") {
                        conditionStr += pairs.getKey() + " BETWEEN '"+From +"' AND '"+To+ " 24:00:00'";
                        continue;
                    }
                    // Quotes in values are doubled so they stay inside the SQL literal
                    conditionStr += pairs.getKey() + " = '"
                            + pairs.getValue().toString().replace("'", "''") + "'";
                }
            }
        }

        // With an empty map or only empty values the base query is returned unchanged.
        return qry + conditionStr;
    }

    /**
     * Index 0 of the dialog items is edit and index 1 is delete, matching the switch below.
     */
    private void showOptionsChooser(final String txnRowID) {
        AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
        CharSequence options[] = new CharSequence[]{
                getActivity().getString(R.string.editItemLbl),
                getActivity().getString(R.string.deleteItemLbl)};
        builder.setItems(options, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialogInterface, int i) {
                dialogInterface.dismiss();
                switch (i) {
                    case 0:
                        editRow(txnRowID);
                        break;
                    case 1:
                        deleteRow(txnRowID);
                        break;
                }
            }
        });
        builder.show();
    }

    /*This method shows the popup to confirm deleting the transaction and user can
	select to cancel the operation or delete it using an AsyncTask*/
    private void deleteRow(final String txnRowID) {
        try {
            AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
            builder.setIcon(R.drawable.ic_launcher);
            builder.setTitle(R.string.confirmTitle);
            builder.setMessage(R.string.confirmMessage);
            builder.setPositiveButton(R.string.delete_btn, new DialogInterface.OnClickListener() {

                @Override
                public void onClick(DialogInterface dialog, int which) {

                    // The delete runs off the main thread; onPostExecute then runs on the main
                    // thread, so it can refresh the list.
                    new AsyncTask<Long, Object, Object>() {
                        @Override
                        protected Boolean doInBackground(Long... params) {
                            MainActivity.dc.deleteIncomeExpense(params[0]);
                            return true;
                        }
                        @Override
                        protected void onPostExecute(Object result) {
                            // Re-runs the report with whatever filters are on screen now, so the
                            // deleted row disappears.
                            refreshView();
                        }
                    }.execute(Long.valueOf(txnRowID));
                }
            });
            builder.setNegativeButton(R.string.cancel_btn, null).show();

        } catch (Exception e) {
            e.printStackTrace();
        }

    }
    private void refreshView () {
        try {
            // Clicking the Show button goes through onClick to initializeView, so the refresh
            // repeats the same checks and toasts as a manual run.
            mShowResult.performClick();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    private void editRow(final String txnRowID) {
        try {
            Intent editTxn = new Intent(getActivity(), ExpenseManagementActivity.class);
            // The id is passed as a long under "row_id"; a non-numeric id would throw here and
            // only be printed.
            editTxn.putExtra("row_id", Long.valueOf(txnRowID));
            startActivity(editTxn);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }
    @Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater inflater)
    {
        super.onCreateOptionsMenu(menu, inflater);
        // The ids 1 and 2 given here are the cases handled in onOptionsItemSelected.
        menu.add(Menu.NONE, 1, Menu.NONE, getString(R.string.exportReportToExcel));
        menu.add(Menu.NONE, 2, Menu.NONE, getString(R.string.exportReportToExcelAndEmail));
    }
    @Override
    public void onPrepareOptionsMenu(Menu menu)
    {
        super.onPrepareOptionsMenu(menu);
    }
    @Override
    public boolean onOptionsItemSelected(MenuItem item)
    {
        switch (item.getItemId()) {
            case 1:/*Export report to Excel document.*/
                // Assumes the host is IncomeExpenseReportActivity and reads its two subscription
                // flags; export needs at least one to be true.
                if (!((IncomeExpenseReportActivity) getActivity()).mMonthlySubscription &&
                        !((IncomeExpenseReportActivity) getActivity()).mYearlySubscription){
                    /*User does not have any kind of subscription. So, do not allow him to export.*/
                    Utils.toast(getActivity(), getString(R.string.noSubscribtion));
                }
                else {

                    // null means no report has run yet; an empty list means the last run found
                    // nothing.
                    if (mRecords == null) {
                        Utils.toast(InstantInventoryLiteApplication.from(getActivity()),
                                getString(R.string.runReportToExport));
                    } else if (mRecords.size() > 0) {
                        Utils.showReportNameDialog(getActivity(),
                                16, mReportQry, false);
                    } else {
                        Utils.toast(InstantInventoryLiteApplication.from(getActivity()),
                                getString(R.string.noRecordsToExport));
                    }
                }
                return true;

            case 2: /*Export report to Excel document and send by email*/
                if (!((IncomeExpenseReportActivity) getActivity()).mMonthlySubscription &&
                        !((IncomeExpenseReportActivity) getActivity()).mYearlySubscription){
                    /*User does not have any kind of subscription. So, do not allow him to export
                    to email.*/
                    Utils.toast(getActivity(), getString(R.string.noSubscribtion));
                }
                else {
                    if (mRecords == null) {
                        Utils.toast(InstantInventoryLiteApplication.from(getActivity()),
                                getString(R.string.runReportToExport));
                    } else if (mRecords.size() > 0) {
                        // The stored address is read as one string and wrapped in a single-element
                        // array, so only an empty first entry counts as no address.
                        List<String> emailIDs = new ArrayList<String>
                                (Arrays.asList(Utils.getStringFromSharedPreferences(getActivity(), "to_email_address")));
                        String[] emails = emailIDs.toArray(new String[emailIDs.size()]);
                        if (emails == null || emails.length <= 0 || emails[0].equals("")) {
                            Utils.toast(InstantInventoryLiteApplication.from(getActivity()), getString(R.string.noEmailAvailable));
                        }
                        else {
                            /*IF internet is available*/
                            if (Utils.isOnline(InstantInventoryLiteApplication
                                    .from(getActivity()))) {
                                // The same dialog as plain export, with the last flag set to true
                                // for the email variant, and only once a network check passes.
                                Utils.showReportNameDialog(getActivity(),
                                        16, mReportQry, true);
                            } else {
                                Utils.toast(InstantInventoryLiteApplication.from(getActivity()),
                                        getString(R.string.noInternet));
                            }

                        }
                    }
                }
                return true;

            default:
                return super.onOptionsItemSelected(item);
        }
    }
    /**
     * Caches the row's text views so recycled rows skip findViewById.
     */
    static class ViewHolder {
        TextView type;
        TextView amount;
        TextView payerPayee;
        TextView paymentMethod;
        TextView date;
    }
    /**
     * Lists row ids from mRecords and fills each row's text by asking MainActivity.dc for one
     * column of that id at a time, five lookups per row drawn.
     */
    public class IncomeExpenseAdapter extends ArrayAdapter<String> {
        public IncomeExpenseAdapter(Context context, int resource, List<String> records) {
            super(context, resource, records);
        }
        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            ViewHolder holder;
            LayoutInflater inflater = getActivity().getLayoutInflater();
            if (convertView == null) {
                convertView = inflater.inflate(R.layout.inventory_transaction_list_item, parent, false);
                holder = new ViewHolder();
                holder.type = (TextView) convertView.findViewById(R.id.product_id);
                holder.amount = (TextView) convertView.findViewById(R.id.product_name);
                holder.payerPayee = (TextView) convertView.findViewById(R.id.quantity);
                holder.paymentMethod = (TextView) convertView.findViewById(R.id.in_out);
                holder.date = (TextView) convertView.findViewById(R.id.date);
                convertView.setTag(holder);
            }
            else {
                holder = (ViewHolder) convertView.getTag();
            }
            try {
                // position here is adapter-relative, without the header, so it indexes mRecords
                // directly.
                holder.type.setText(MainActivity.dc.getIncomeExpenseColumnInfo("type", mRecords.get(position)));
                holder.amount.setText(MainActivity.dc.getIncomeExpenseColumnInfo("amount", mRecords.get(position)));
                holder.payerPayee.setText(MainActivity.dc.getIncomeExpenseColumnInfo("payer_payee", mRecords.get(position)));
                holder.paymentMethod.setText(MainActivity.dc.getIncomeExpenseColumnInfo("payment_method", mRecords.get(position)));
                // Only the part of txn_date before the first space is shown, which drops the time
                // of day.
                String[] dateTime = MainActivity.dc.getIncomeExpenseColumnInfo("txn_date", mRecords.get(position)).split(" ");
                holder.date.setText(dateTime[0]);
            }
            catch (Exception ex){
                ex.printStackTrace();
            }
            return convertView;
        }
    }
}
