/*
 * Shows every column of one income/expense record, chosen by row id. `newInstance` stores the id
 * in the fragment arguments under `rowID`. `onCreateView` binds all the `TextView`s and then calls
 * `initializeView`, which sets the labels and reads each value from `MainActivity.dc`. The amount
 * is formatted with or without decimals according to a shared preference, and the `timestamp`
 * column is split into date and time. The host activity must implement `Callback`.
 */
package in.dorberia.instantinventory;

import android.app.Activity;
import android.app.Fragment;
import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import in.dorberia.instantinventory.util.Utils;

public class IncomeExpenseReportDetailsFragment extends Fragment{

    private static final String TAG = IncomeExpenseReportDetailsFragment.class.getSimpleName();
    Callback mListener;
    private String mRowID;

    private TextView mTransactionID;
    private TextView mType;
    private TextView mUserDate;
    private TextView mAmount;
    private TextView mPayerPayee;
    private TextView mPaymentMethod;
    private TextView mCategory;
    private TextView mNotes;
    private TextView mTransactionDate;
    private TextView mTransactionTime;
    private TextView mTypeInfo;
    private TextView mUserDateInfo;
    private TextView mAmountInfo;
    private TextView mPayerPayeeInfo;
    private TextView mPaymentMethodInfo;
    private TextView mCategoryInfo;
    private TextView mNotesInfo;
    private TextView mTransactionDateInfo;
    private TextView mTransactionTimeInfo;

    /**
     * Arguments set here are kept by the framework when the fragment is recreated, so the row id
     * outlives configuration changes.
     */
    public static IncomeExpenseReportDetailsFragment newInstance(String rowID){
        IncomeExpenseReportDetailsFragment fragment = new IncomeExpenseReportDetailsFragment();
        Bundle args = new Bundle();
        args.putString("rowID", rowID);
        fragment.setArguments(args);
        return fragment;
    }

    public IncomeExpenseReportDetailsFragment() {
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View transactionDetails = inflater.inflate(R.layout.inventory_transaction_details,
                container, false);

        // The layout's ids are named for inventory fields, so each field is mapped by position and
        // not by name; for example, `mType` uses `productIDTxt`.
        mTransactionID = (TextView)transactionDetails.findViewById(R.id.transactionIDTxt);
        mType = (TextView)transactionDetails.findViewById(R.id.productIDTxt);
        mUserDate = (TextView)transactionDetails.findViewById(R.id.productNameTxt);
        mAmount = (TextView)transactionDetails.findViewById(R.id.transactionDateTxt);
        mPayerPayee = (TextView)transactionDetails.findViewById(R.id.transactionTimeTxt);
        mPaymentMethod = (TextView)transactionDetails.findViewById(R.id.transactionTypeTxt);
        mCategory = (TextView)transactionDetails.findViewById(R.id.transactionQtyTxt);
        mNotes = (TextView)transactionDetails.findViewById(R.id.transactionPriceTxt);
        mTransactionDate = (TextView)transactionDetails.findViewById(R.id.transactionDealerTxt);
        mTransactionTime = (TextView)transactionDetails.findViewById(R.id.transactionCommentsTxt);
        mTypeInfo = (TextView)transactionDetails.findViewById(R.id.productIDInfoTxt);
        mUserDateInfo = (TextView)transactionDetails.findViewById(R.id.productNameInfoTxt);
        mAmountInfo = (TextView)transactionDetails.findViewById(R.id.transactionDateInfoTxt);
        mPayerPayeeInfo = (TextView)transactionDetails.findViewById(R.id.transactionTimeInfoTxt);
        mPaymentMethodInfo = (TextView)transactionDetails.findViewById(R.id.transactionTypeInfoTxt);
        mCategoryInfo = (TextView)transactionDetails.findViewById(R.id.transactionQtyInfoTxt);
        mNotesInfo = (TextView)transactionDetails.findViewById(R.id.transactionPriceInfoTxt);
        mTransactionDateInfo = (TextView)transactionDetails.findViewById(R.id.transactionDealerInfoTxt);
        mTransactionTimeInfo = (TextView)transactionDetails.findViewById(R.id.transactionCommentsInfoTxt);

        // Called only after every view is bound, because `initializeView` writes to all of them.
        initializeView();
        return transactionDetails;
    }

    @Override
    public void onStart(){
        super.onStart();
    }

    @Override
    public void onStop(){
        super.onStop();
    }

    @Override
    public void onAttach(Activity activity) {

        super.onAttach(activity);
        try {
            // A host that does not implement `Callback` fails here with a message naming the
            // interface.
            mListener = (Callback) activity;
        } catch (ClassCastException e) {
            throw new ClassCastException(activity.toString()
                    + " must implement IncomeExpenseReportDetailsFragment.Callback");
        }

    }

    private void initializeView(){
        try{
            // A fragment built with the plain constructor has no arguments, so its views keep the
            // layout's default text.
            if(getArguments() == null)
                return;

            // A missing `rowID` key gives an empty string, and that empty string is then used for
            // every lookup.
            mRowID = getArguments().getString("rowID", "");

            mTypeInfo.setText(getString(R.string.headerTypeLbl) + " :");
            mUserDateInfo.setText(getString(R.string.date));
            mAmountInfo.setText(getString(R.string.productAmtLbl) + " :");
            mPayerPayeeInfo.setText(getString(R.string.headerPayerPayeeLbl) + " :");
            mPaymentMethodInfo.setText(getString(R.string.headerPaymentMethodLbl) + " :");
            mCategoryInfo.setText(getString(R.string.category));
            mNotesInfo.setText(getString(R.string.supplierNotes) + " :");
            mTransactionDateInfo.setText(getString(R.string.transactionDate));
            mTransactionTimeInfo.setText(getString(R.string.transactionTime));

            // The raw row id is shown as the transaction id.
            mTransactionID.setText(mRowID);
            mType.setText(MainActivity.dc.getIncomeExpenseColumnInfo("type", mRowID));
            mUserDate.setText(MainActivity.dc.getIncomeExpenseColumnInfo("txn_date", mRowID));
            // When this preference is true, the amount keeps decimal places; otherwise the
            // no-decimal formatter is used.
            if(Utils.getBooleanFalseFromSharedPreferences(getActivity(), "price_decimal_points")){
                try{
                    // The stored amount text is parsed as a double. A parse failure leaves the
                    // amount unset, and the remaining fields are still filled.
                    mAmount.setText(Utils.doubleToStringWithDecimal(Double.parseDouble(MainActivity.dc.getIncomeExpenseColumnInfo("amount", mRowID))));

                }catch(Exception e){
                    e.printStackTrace();
                }
            }else{
                try{
                    // As in the branch above, a stored amount that does not parse as a double
                    // leaves the amount unset, and the other fields are still filled.
                    mAmount.setText(Utils.doubleToStringNoDecimal(Double.parseDouble(MainActivity.dc.getIncomeExpenseColumnInfo("amount", mRowID))));

                }catch(Exception e){
                    e.printStackTrace();
                }
            }

            mPayerPayee.setText(MainActivity.dc.getIncomeExpenseColumnInfo("payer_payee", mRowID));
            mPaymentMethod.setText(MainActivity.dc.getIncomeExpenseColumnInfo("payment_method", mRowID));
            mCategory.setText(MainActivity.dc.getIncomeExpenseColumnInfo("category", mRowID));
            mNotes.setText(MainActivity.dc.getIncomeExpenseColumnInfo("notes", mRowID));
            String transactionTime = MainActivity.dc.getIncomeExpenseColumnInfo("timestamp", mRowID);
            // A value "A B" puts "A" in the date field and "B" in the time field. A value with no
            // space throws at index 1 after the date is set, and the outer catch ends the method.
            String[] separateDateAndTime = transactionTime.split(" ");
            mTransactionDate.setText(separateDateAndTime[0]);
            mTransactionTime.setText(separateDateAndTime[1]);


        }catch(Exception e){
            // Any failure stops filling at that point, and the fields set before it keep their
            // values.
            Log.e(TAG, "Error initializing Income expense details report fragment");
            e.printStackTrace();
        }
    }

    /**
     * The host activity must implement this interface, since `onAttach` casts the activity to it.
     */
    public interface Callback{
        void onDetailsItemSelected();
    }
}
