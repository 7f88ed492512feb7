/*
 * Provides one Android screen for adding or editing a single income or expense record. If the
 * launching intent has no extras, saving calls insertIncomeExpense; if it has extras, the screen
 * reads "row_id", fills the fields from that row, and saving calls updateIncomeExpense. The type
 * spinner sets incomeExpValue and reloads the payer/payee suggestions for that type from
 * MainActivity.dc. The date field and the DatePickerDialog share myCalendar. The Save menu item
 * requires an amount and a payer/payee before it saves and closes the screen.
 */
package in.dorberia.instantinventory;

import android.app.AlertDialog;
import android.app.DatePickerDialog;
import android.database.Cursor;
import android.database.sqlite.SQLiteException;
import android.os.Bundle;
import android.text.InputFilter;
import android.text.InputType;
import android.util.Log;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.AutoCompleteTextView;
import android.widget.DatePicker;
import android.widget.EditText;
import android.widget.Spinner;
import android.widget.TextView;

import androidx.appcompat.app.ActionBar;
import androidx.appcompat.app.AppCompatActivity;

import com.google.android.gms.analytics.GoogleAnalytics;

import in.dorberia.instantinventory.services.InstantInventoryLiteApplication;
import in.dorberia.instantinventory.util.DecimalDigitsInputFilter;
import in.dorberia.instantinventory.util.Utils;

import java.text.SimpleDateFormat;
import java.util.Calendar;

/**
 * The class implements View.OnClickListener so the date TextView can register the activity itself
 * as its click listener, which routes taps to onClick.
 */
public class ExpenseManagementActivity extends AppCompatActivity implements View.OnClickListener {
    private static final String TAG = "ExpenseManagementActivity";

    private Spinner incomeExpenseSpinner;
    private TextView mTxnDate;
    private EditText mAmtEdtx;
    private AutoCompleteTextView mPayerPayeeEdtx;
    private AutoCompleteTextView mPaymentMethodEdtx;
    private AutoCompleteTextView mCategoryEdtx;
    private EditText mNotesEdtx;
    /**
     * This holds "Income" until the spinner callback overwrites it with the selected item. Both
     * insert and update store it as the record type, and the success toast includes it.
     */
    private String incomeExpValue = "Income";
    /**
     * The field is static, so every instance of this activity shares it. Each spinner selection
     * replaces it with a fresh array.
     */
    private static String[] mPayerPayee;
    private ArrayAdapter<String> mPayerPayeeAdapter;
    /**
     * This is set only when the intent has extras and is read only by the update branch of
     * saveIncomeExpense. In add mode it stays 0.
     */
    private long rowID;
    /**
     * The pattern gives a four-digit year, a two-digit month and a two-digit day joined by
     * hyphens. Dates in this form are shown in the date view and saved as text.
     */
    private SimpleDateFormat fmtDate = new SimpleDateFormat("yyyy-MM-dd");
    /**
     * This starts at the current moment, seeds the picker dialog and is updated only by onDateSet.
     */
    private Calendar myCalendar = Calendar.getInstance();

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_expense_management);
        ActionBar actionBar = getSupportActionBar();
        actionBar.setDisplayHomeAsUpEnabled(true);
        actionBar.setHomeButtonEnabled(true);
        // The keyboard stays hidden when the screen opens, so no field grabs input until the user
        // taps it.
        getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_HIDDEN);
        // Get tracker.
        ((InstantInventoryLiteApplication) this.getApplication()).getTracker(
                InstantInventoryLiteApplication.TrackerName.APP_TRACKER);

        incomeExpenseSpinner = (Spinner) findViewById(R.id.income_expense_spinner);
        mTxnDate = (TextView) findViewById(R.id.txnDatePicker);
        TextView tvAmt = (TextView) findViewById(R.id.amountText);
        mAmtEdtx = (EditText) findViewById(R.id.amountEdtx);
        mPayerPayeeEdtx = (AutoCompleteTextView) findViewById(R.id.payerPayeeEdtx);
        mPaymentMethodEdtx = (AutoCompleteTextView) findViewById(R.id.paymentMothodEdtx);
        mCategoryEdtx = (AutoCompleteTextView) findViewById(R.id.categoryEdtx);
        TextView tvNotes = (TextView) findViewById(R.id.notesTxt);
        mNotesEdtx = (EditText) findViewById(R.id.notesEdtx);

        mTxnDate.setOnClickListener(this);
        // A new record defaults to today. In edit mode the loaded row's date later overwrites this
        // text.
        mTxnDate.setText(fmtDate.format(myCalendar.getTime()));

        // Create an ArrayAdapter using the string array and a default spinner layout
        ArrayAdapter<CharSequence> adapter = ArrayAdapter.createFromResource(this,
                R.array.income_expense_array, R.layout.inc_exp_spinner_item);
        // Specify the layout to use when the list of choices appears
        adapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
        // Apply the adapter to the spinner
        incomeExpenseSpinner.setAdapter(adapter);
        // Android calls this listener for the initial selection as well. After setSelection in
        // edit mode it therefore fires with the loaded type, so incomeExpValue and the suggestions
        // match the row.
        incomeExpenseSpinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> parent, View view, int pos, long id) {
                // An item was selected. You can retrieve the selected item using
                // parent.getItemAtPosition(pos)
                incomeExpValue = (String) incomeExpenseSpinner.getItemAtPosition(pos);
                // The names for the selected type are fetched a second time only to size the
                // target array, and toArray fills that array.
                mPayerPayee = MainActivity.dc.getPayerPayeeNames(new String[]{incomeExpValue})
                        .toArray(new String[MainActivity.dc.getPayerPayeeNames(new String[]{incomeExpValue}).size()]);
                mPayerPayeeAdapter = new ArrayAdapter<String>(ExpenseManagementActivity.this,
                        android.R.layout.simple_dropdown_item_1line, mPayerPayee);
                mPayerPayeeEdtx.setAdapter(mPayerPayeeAdapter);
            }

            @Override
            public void onNothingSelected(AdapterView<?> parent) {
                // Another interface callback
            }
        });

        // Set decimal points.
        if (Utils.getBooleanFalseFromSharedPreferences(this, "price_decimal_points")) {
            mAmtEdtx.setInputType(InputType.TYPE_CLASS_NUMBER | InputType.TYPE_NUMBER_FLAG_DECIMAL);
            mAmtEdtx.setFilters(new InputFilter[] {
                    new DecimalDigitsInputFilter(99, Integer.parseInt(Utils.getZeroStringFromSharedPreferences(this, "price_decimal_points_value")))
            });
        }

        // Payment methods and categories load once per screen and do not depend on the selected
        // type, unlike the payer/payee list.
        String[] arrPaymentMethod = MainActivity.dc.getPaymentMethods()
                .toArray(new String[MainActivity.dc.getPaymentMethods().size()]);
        ArrayAdapter<String> adapterPayMethod = new ArrayAdapter<String>(this,
                android.R.layout.simple_dropdown_item_1line, arrPaymentMethod);
        mPaymentMethodEdtx.setAdapter(adapterPayMethod);
        String[] catArray = MainActivity.dc.getIncomeExpenseCategories()
                .toArray(new String[MainActivity.dc.getIncomeExpenseCategories().size()]);
        ArrayAdapter<String> catAdapter = new ArrayAdapter<String>(this,
                android.R.layout.simple_dropdown_item_1line, catArray);
        mCategoryEdtx.setAdapter(catAdapter);

        tvAmt.setText(getString(R.string.incomeExpenseAmtLbl) + " :");
        tvNotes.setText(getString(R.string.supplierNotes) + " :");

        // Populating update screen.
        try {
            // The presence of any extras puts the screen in edit mode, and saveIncomeExpense and
            // onOptionsItemSelected repeat the same check. If "row_id" is missing, getLong returns
            // 0.
            Bundle bundle = getIntent().getExtras();

            if (getIntent().getExtras() != null) {
                rowID = bundle.getLong("row_id");

                // Only the first row of the cursor is read. If the cursor is empty, the fields
                // keep their defaults.
                Cursor c = MainActivity.dc.getIncomeExpenseRow(rowID);
                if (c.moveToFirst()) {
                    int typeIndex = c.getColumnIndex("type");
                    int txnDateIndex = c.getColumnIndex("txn_date");
                    int amtIndex = c.getColumnIndex("amount");
                    int payerPayeeIndex = c.getColumnIndex("payer_payee");
                    int payMethodIndex = c.getColumnIndex("payment_method");
                    int categoryIndex = c.getColumnIndex("category");
                    int notesIndex = c.getColumnIndex("notes");
                    // The spinner position is found by matching the stored type text against the
                    // adapter's items.
                    ArrayAdapter<String> spinnerAdapter = (ArrayAdapter<String>)incomeExpenseSpinner.getAdapter();
                    int spinnerPosition = spinnerAdapter.getPosition(c.getString(typeIndex));
                    //set the default according to value
                    incomeExpenseSpinner.setSelection(spinnerPosition);
                    mTxnDate.setText(c.getString(txnDateIndex));
                    mAmtEdtx.setText(c.getString(amtIndex));
                    mPayerPayeeEdtx.setText(c.getString(payerPayeeIndex));
                    // isNull treats null and "" alike, so these optional fields show "" rather
                    // than the text "null".
                    mPaymentMethodEdtx.setText(isNull(c.getString(payMethodIndex))? "" : c.getString(payMethodIndex));
                    mCategoryEdtx.setText(isNull(c.getString(categoryIndex))? "" :c.getString(categoryIndex));
                    mNotesEdtx.setText(isNull(c.getString(notesIndex))? "" :c.getString(notesIndex));
                }
                // The cursor is closed only on the normal path. An exception above skips this line
                // and goes to the catch.
                c.close();
            }
        } catch (Exception ex) {
            // Any failure while loading is printed and ignored, which can leave the form partly
            // filled while the activity stays open.
            ex.printStackTrace();
        }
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
     * Returns true for null or a zero-length string. A string of only spaces counts as not null.
     */
    private boolean isNull(final String val) {
        if (val == null) {
            return true;
        }
        return val.isEmpty();
    }

    /**
     * Every field is sent as raw text, including the amount. The method returns true only if the
     * call finishes without throwing. Both kinds of exception are logged and return false, so the
     * caller keeps the screen open.
     */
    private boolean saveIncomeExpense() {
        try {
            if (getIntent().getExtras() != null) {
                String txnDate = mTxnDate.getText().toString();
                String amount = mAmtEdtx.getText().toString();
                String payerPayee = mPayerPayeeEdtx.getText().toString();
                String payMethod = mPaymentMethodEdtx.getText().toString();
                String category = mCategoryEdtx.getText().toString();
                String notes = mNotesEdtx.getText().toString();
                MainActivity.dc.updateIncomeExpense(rowID, incomeExpValue, txnDate, amount,
                        payerPayee, payMethod, category, notes);
            } else {
                String txnDate = mTxnDate.getText().toString();
                String amount = mAmtEdtx.getText().toString();
                String payerPayee = mPayerPayeeEdtx.getText().toString();
                String payMethod = mPaymentMethodEdtx.getText().toString();
                String category = mCategoryEdtx.getText().toString();
                String notes = mNotesEdtx.getText().toString();
                MainActivity.dc.insertIncomeExpense(incomeExpValue, txnDate, amount,
                        payerPayee, payMethod, category, notes);
            }
            return true;
        } catch (SQLiteException e) {
            Log.e(TAG, "SQLiteException in insertting record.");
        } catch (Exception e) {
            Log.e(TAG, "Exception in insertting record.");
        }
        return false;
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        MenuInflater inflater = getMenuInflater();
        // This reuses the menu resource activity_add_supplier, which provides the itemSave entry
        // handled below.
        inflater.inflate(R.menu.activity_add_supplier, menu);
        return super.onCreateOptionsMenu(menu);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // Handle item selection
        switch (item.getItemId()) {
            case android.R.id.home:
                // The action bar's up arrow behaves like the back button.
                onBackPressed();
                return true;
            case R.id.itemSave:
                // Only the amount and the payer/payee are required. Payment method, category and
                // notes may be saved empty.
                if (mAmtEdtx.getText().length() == 0
                        || mPayerPayeeEdtx.getText().length() == 0) {
                    AlertDialog.Builder dlgAlert  = new AlertDialog.Builder(this);
                    dlgAlert.setIcon(R.drawable.ic_launcher);
                    dlgAlert.setTitle(R.string.errorTitle);
                    dlgAlert.setMessage(R.string.incomeExpenseAddErrorMsg);
                    dlgAlert.setPositiveButton(R.string.errorButton, null);
                    dlgAlert.show();
                } else {
                    if (saveIncomeExpense()) {
                        // finish() runs before the toast. The toast uses the application object
                        // rather than the closing activity, so it can still appear after the
                        // screen is gone.
                        finish();
                        // Both branches show the same message, formatted with the current type.
                        if (getIntent().getExtras() != null) {
                            Utils.toast(InstantInventoryLiteApplication.from(
                                    ExpenseManagementActivity.this),
                                    getString(R.string.incomeExpenseAddSuccessMsg, incomeExpValue));
                        } else {
                            Utils.toast(InstantInventoryLiteApplication.from(
                                    ExpenseManagementActivity.this),
                                    getString(R.string.incomeExpenseAddSuccessMsg, incomeExpValue));
                        }
                    }
                }
                return true;
            default:
                return super.onOptionsItemSelected(item);
        }
    }

    @Override
    public void onClick(View view) {
        int viewId = view.getId();
        // Only the date view is registered with this listener, so other ids are ignored.
        if (viewId == R.id.txnDatePicker) {
            // The dialog opens on myCalendar's date. In edit mode the loaded date text is never
            // parsed back into myCalendar, so the dialog starts on today.
            new DatePickerDialog(ExpenseManagementActivity.this, txnDatePicker,
                    myCalendar.get(Calendar.YEAR),
                    myCalendar.get(Calendar.MONTH),
                    myCalendar.get(Calendar.DAY_OF_MONTH)).show();
        }
    }

    /**
     * This listener is kept in a field so onClick can pass the same instance to each new dialog.
     */
    DatePickerDialog.OnDateSetListener txnDatePicker = new DatePickerDialog.OnDateSetListener() {

        @Override
        public void onDateSet(DatePicker view, int year, int monthOfYear,
                              int dayOfMonth) {
            myCalendar.set(Calendar.YEAR, year);
            // DatePicker months are zero-based like Calendar.MONTH, so the value is passed without
            // adjustment.
            myCalendar.set(Calendar.MONTH, monthOfYear);
            myCalendar.set(Calendar.DAY_OF_MONTH, dayOfMonth);
            // saveIncomeExpense reads this text back from the view, so the view rather than
            // myCalendar is what gets stored.
            mTxnDate.setText(fmtDate.format(myCalendar.getTime()));
        }

    };
}
