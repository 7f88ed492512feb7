/*
 * Builds the profit and loss summary for an optional date range and passes taps on its sections to
 * the host Activity. The From and To fields are filled from date pickers that share one Calendar.
 * Pressing Show calls initializeView, which copies both fields into From and To, sums sales and
 * purchases from inventory_txn and other income and expenses from income_expense, and displays the
 * totals. Tapping a section calls Callback.onItemSelected with a report type and the From and To
 * captured at the last Show. The host must implement Callback, or onAttach throws.
 */
package in.dorberia.instantinventory;

import android.app.Activity;
import android.app.DatePickerDialog;
import android.app.Fragment;
import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.DatePicker;
import android.widget.LinearLayout;
import android.widget.TextView;

import in.dorberia.instantinventory.util.Utils;

import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;

public class ProfitLossReportFragment extends Fragment implements View.OnClickListener {

    /**
     * Assigned in onAttach and called from onClick when a summary section is tapped.
     */
    Callback mListener;
    private static final String TAG = ProfitLossReportFragment.class.getSimpleName();
    /**
     * This yyyy-MM-dd text is what goes into the query bounds, with " 24:00:00" appended to the
     * To date.
     */
    private SimpleDateFormat fmtDate = new SimpleDateFormat("yyyy-MM-dd");
    /**
     * Both pickers share this Calendar, so each dialog opens on the date last picked in either
     * one, or on today before any pick.
     */
    private Calendar myCalendar = Calendar.getInstance();
    private TextView mFrom, mTo;
    private Button mShowResult;
    private LinearLayout profitLossReportLayout;
    private TextView totalSalesAmt, otherIncomeAmt, totalIncomeAmt, totalPurchaseAmt, otherExpenseAmt, totalExpenseAmt, profitLossAmt;
    private LinearLayout mTotalSalesLayout;
    private LinearLayout mOtherIncomeLayout;
    private LinearLayout mTotalPurchasesLayout;
    private LinearLayout mOtherExpensesLayout;
    /**
     * Null until Show is first pressed. They are assigned before the both-dates check, so they
     * hold the field text even when that check rejects the range.
     */
    private String From;
    private String To;

    DatePickerDialog.OnDateSetListener dFrom = new DatePickerDialog.OnDateSetListener() {

        @Override
        public void onDateSet(DatePicker view, int year, int monthOfYear,
                              int dayOfMonth) {
            // Writing into the shared Calendar makes the picked date the starting point for the
            // next dialog, whichever field it is for.
            myCalendar.set(Calendar.YEAR, year);
            myCalendar.set(Calendar.MONTH, monthOfYear);
            myCalendar.set(Calendar.DAY_OF_MONTH, dayOfMonth);
            mFrom.setText(fmtDate.format(myCalendar.getTime()));
        }

    };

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

    public ProfitLossReportFragment() {
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        // Every view lookup below must succeed before the listeners are attached; a missing id
        // would fail on setOnClickListener.
        View v = inflater.inflate(R.layout.activity_profit_loss, container, false);
        mFrom = (TextView) v.findViewById(R.id.DateTextViewFrom);
        mTo = (TextView) v.findViewById(R.id.DateTextViewTO);
        mShowResult = v.findViewById(R.id.showProfitLossReport);
        //Fill values in these TextViews
        totalSalesAmt = v.findViewById(R.id.totalSalesAmt);
        otherIncomeAmt = v.findViewById(R.id.otherIncomeAmt);
        totalIncomeAmt = v.findViewById(R.id.totalIncomeAmt);
        totalPurchaseAmt = v.findViewById(R.id.totalPurchaseAmt);
        otherExpenseAmt = v.findViewById(R.id.otherExpenseAmt);
        totalExpenseAmt = v.findViewById(R.id.totalExpenseAmt);
        profitLossAmt = v.findViewById(R.id.profitLossAmt);
        profitLossReportLayout = v.findViewById(R.id.profitLossReportLayout);
        //Points to Layouts which are clickable to display detailed summary
        mTotalSalesLayout = v.findViewById(R.id.totalSalesLayout);
        mOtherIncomeLayout = v.findViewById(R.id.otherIncomeLayout);
        mTotalPurchasesLayout = v.findViewById(R.id.totalPurchasesLayout);
        mOtherExpensesLayout = v.findViewById(R.id.otherExpensesLayout);
        //Attach onClickListener to the date fields, the show button and the summary layouts
        mFrom.setOnClickListener(this);
        mTo.setOnClickListener(this);
        mShowResult.setOnClickListener(this);
        mTotalSalesLayout.setOnClickListener(this);
        mOtherIncomeLayout.setOnClickListener(this);
        mTotalPurchasesLayout.setOnClickListener(this);
        mOtherExpensesLayout.setOnClickListener(this);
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
            mListener = (Callback) activity;
        } catch (ClassCastException e) {
            throw new ClassCastException(activity.toString()
                    + " must implement ProfitLossReportFragment.Callback");
        }
    }

    // Container Activity must implement this interface
    public interface Callback {
        public void onItemSelected(String reportType, String from, String to);
    }

    /**
     * Both dates or neither are required. Only one date shows a toast and returns before any query
     * runs. With neither, From + To is "", getConditionalQry adds no clause, and the totals cover
     * every row.
     */
    private void initializeView() {
        try {
            From = mFrom.getText().toString();
            To = mTo.getText().toString();
            if ((From.isEmpty() && !To.isEmpty()) || (!From.isEmpty() && To.isEmpty())) {
                Utils.toast(getActivity(), getString(R.string.selectBothDatesError));
                return;
            }
            String totalSales = "0";
            String totalPurchases = "0";
            String otherIncome = "0";
            String otherExpenses = "0";
            String totalIncome = "0";
            String totalExpenses = "0";
            String profitLoss = "0";
            // IFNULL makes a sum with no matching rows come back as '0' instead of NULL, so the
            // Double.valueOf calls below get a number.
            String qryTotalSales = "SELECT IFNULL(SUM(price * quantity), '0') as totalSales FROM inventory_txn invTxn WHERE product_id != '' AND in_out = 'OUT'";
            String qryTotalPurchase = "SELECT IFNULL(SUM(price * quantity), '0') as totalPurchase FROM inventory_txn invTxn WHERE product_id != '' AND in_out = 'IN'";
            String qryOtherIncome = "SELECT IFNULL(SUM(amount), '0') as otherIncome FROM income_expense WHERE type = 'Income' AND category != 'SO'";
            String qryOtherExpenses = "SELECT IFNULL(SUM(amount), '0') as otherExpense FROM income_expense WHERE type = 'Expense' AND category != 'PO'";
            HashMap<String, String> timestampParams = new HashMap<String, String>();
            HashMap<String, String> txnDateParams = new HashMap<String, String>();
            // Only whether this value is empty matters. The BETWEEN bounds come from the From and
            // To fields set above.
            txnDateParams.put("txn_date", From + To);
            timestampParams.put("timestamp", From + To);
            qryTotalSales = getConditionalQry(qryTotalSales, timestampParams);
            totalSales = MainActivity.dc.getQryResult(qryTotalSales);
            qryTotalPurchase = getConditionalQry(qryTotalPurchase, timestampParams);
            totalPurchases = MainActivity.dc.getQryResult(qryTotalPurchase);
            qryOtherIncome = getConditionalQry(qryOtherIncome, txnDateParams);
            otherIncome = MainActivity.dc.getQryResult(qryOtherIncome);
            qryOtherExpenses = getConditionalQry(qryOtherExpenses, txnDateParams);
            otherExpenses = MainActivity.dc.getQryResult(qryOtherExpenses);
            // Each part is truncated to a whole number before adding. For example, sales 1500.75
            // and other income 200.5 become 1500 + 200 = 1700.
            totalIncome = String.valueOf(Double.valueOf(totalSales).longValue() + Double.valueOf(otherIncome).longValue());
            totalExpenses = String.valueOf(Double.valueOf(totalPurchases).longValue() + Double.valueOf(otherExpenses).longValue());
            // A negative result means expenses exceed income. For example, income 500 and expenses
            // 800 give -300.
            profitLoss = String.valueOf(Double.valueOf(totalIncome).longValue() - Double.valueOf(totalExpenses).longValue());
            // Every figure shown is truncated toward zero with longValue, so fractions never
            // appear and the totals match the sum of the shown parts.
            totalSalesAmt.setText(String.valueOf(Double.valueOf(totalSales).longValue()));
            otherIncomeAmt.setText(String.valueOf(Double.valueOf(otherIncome).longValue()));
            totalIncomeAmt.setText(String.valueOf(Double.valueOf(totalIncome).longValue()));
            totalPurchaseAmt.setText(String.valueOf(Double.valueOf(totalPurchases).longValue()));
            otherExpenseAmt.setText(String.valueOf(Double.valueOf(otherExpenses).longValue()));
            totalExpenseAmt.setText(String.valueOf(Double.valueOf(totalExpenses).longValue()));
            profitLossAmt.setText(String.valueOf(Double.valueOf(profitLoss).longValue()));
            // The summary block becomes visible only when every query and parse succeeds; an
            // exception leaves it as it was.
            profitLossReportLayout.setVisibility(View.VISIBLE);
        } catch (Exception e) {
            Log.e(TAG, "Error initializing Profit/Loss Report");
            e.printStackTrace();
        }
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.DateTextViewFrom:
                // The dialog opens on the shared Calendar's date, and dFrom writes the choice into
                // mFrom.
                new DatePickerDialog(getActivity(), dFrom, myCalendar.get(Calendar.YEAR),
                        myCalendar.get(Calendar.MONTH),
                        myCalendar.get(Calendar.DAY_OF_MONTH)).show();
                break;
            case R.id.DateTextViewTO:
                new DatePickerDialog(getActivity(), dTo, myCalendar.get(Calendar.YEAR),
                        myCalendar.get(Calendar.MONTH),
                        myCalendar.get(Calendar.DAY_OF_MONTH)).show();
                break;
            case R.id.showProfitLossReport:
                // Show is the only action that runs the queries and updates From and To.
                initializeView();
                break;
            // Each section passes the report type that ProfitLossReportDetailsFragment maps to its
            // query, together with the dates captured at the last Show.
            case R.id.totalSalesLayout:
                try {
                    // Passes "OUT", the sales side, so the detail fragment lists outgoing
                    // inventory transactions.
                    mListener.onItemSelected("OUT", From, To);
                } catch (Exception e) {
                    e.printStackTrace();
                }
                break;
            case R.id.otherIncomeLayout:
                try {
                    mListener.onItemSelected("Income", From, To);
                } catch (Exception e) {
                    e.printStackTrace();
                }
                break;
            case R.id.totalPurchasesLayout:
                try {
                    mListener.onItemSelected("IN", From, To);
                } catch (Exception e) {
                    e.printStackTrace();
                }
                break;
            case R.id.otherExpensesLayout:
                try {
                    mListener.onItemSelected("Expense", From, To);
                } catch (Exception e) {
                    e.printStackTrace();
                }
                break;
            default:
                break;
        }
    }

    /**
     * This builds the same date clause as the detail fragment, but takes its bounds from the From
     * and To fields. initializeView must therefore set those fields first. With From F and To T, a
     * non-empty entry appends " AND timestamp BETWEEN 'F' AND 'T 24:00:00'", or the txn_date form
     * of it.
     */
    private String getConditionalQry(String qry, HashMap<String, String> params) {
        if (!params.isEmpty()) {
            Iterator itr = params.entrySet().iterator();
            while (itr.hasNext()) {
                Map.Entry pairs = (Map.Entry) itr.next();
                if (!pairs.getValue().toString().isEmpty()) {
                    qry += " AND ";
                    if (pairs.getKey() == "txn_date" || pairs.getKey() == "timestamp") {
                        qry += pairs.getKey() + " BETWEEN '" + From + "' AND '" + To + " 24:00:00" + "'";
                    } else {
                        qry += pairs.getKey() + " = '" + pairs.getValue() + "'";
                    }
                }
            }
        }
        return qry;
    }
}
