/*
 * Builds one sales order on screen and saves it. The user picks a customer, date, tax slab and
 * terms, and adds items one at a time through AddItemListActivity. onActivityResult passes each
 * returned item to setItem, which prepends a row, adds to running totals kept in shared
 * preferences under "total_amount" and "total_tax", and stores the item's fields in hashMap.
 * saveOrder writes the order header, the customer if needed, and one transaction per hashMap
 * entry, then advances the stored order series and clears the totals. A tax slab affects only
 * items added after it is chosen, and the first item blocks further taps on the tax selector.
 */
package in.dorberia.instantinventory;

import android.app.AlertDialog;
import android.app.DatePickerDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.WindowManager;
import android.widget.ArrayAdapter;
import android.widget.AutoCompleteTextView;
import android.widget.DatePicker;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.appcompat.app.ActionBar;
import androidx.appcompat.app.AppCompatActivity;

import com.google.android.gms.analytics.GoogleAnalytics;

import in.dorberia.instantinventory.services.InstantInventoryLiteApplication;
import in.dorberia.instantinventory.util.Utils;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Locale;
import java.util.Map;

/**
 * AddSalesOrderActivity  Activity which shows a view to add a sales order.
 */
public class AddSalesOrderActivity extends AppCompatActivity implements View.OnClickListener {

    /**
     * Request code for the item picker; onActivityResult only handles results that carry this
     * code.
     */
    public static final int PICK_ITEM = 222;
    private TextView mSelectTax;
    private TextView mDate;
    AutoCompleteTextView customer;
    private TextView mVatTxt, mTermTxt, mTotalAmt, mVatAmtTax, mSalesOrderNoTxt;
    EditText mNotes;
    private LinearLayout mLayout;
    /**
     * Names read in onCreate for location "OUT". They back the customer autocomplete suggestions.
     */
    private static String[] mCustomerNames;
    private ArrayAdapter<String> mCustomerNameAdapter;
    /**
     * One entry per added item, keyed by the counter value as a string. The list always holds item
     * id, quantity, price and tax amount in that order, and saveOrder reads the fields back by
     * that position.
     */
    HashMap<String, ArrayList<String>> hashMap = new HashMap<>();
    /**
     * hashMapKeys is the next key to use and stays at 1 until the first item is added, which
     * saveOrder treats as an empty order. taxPosition is the index picked in selectTax, and
     * setItem uses it as an index into the "tax_percent" list.
     */
    private int hashMapKeys = 1, taxPosition;
    boolean isTaxSelected = false;


    /**
     * Formats dates as four-digit year, two-digit month and two-digit day joined by dashes, and
     * both the initial text and the picker use it.
     */
    SimpleDateFormat fmtDate = new SimpleDateFormat("yyyy-MM-dd");
    Calendar myCalendar = Calendar.getInstance();

    /**
     * Writes the picked day into the shared calendar, so the next picker opens on the last chosen
     * date rather than today.
     */
    DatePickerDialog.OnDateSetListener todaysDate = new DatePickerDialog.OnDateSetListener() {

        @Override
        public void onDateSet(DatePicker view, int year, int monthOfYear,
                              int dayOfMonth) {
            myCalendar.set(Calendar.YEAR, year);
            myCalendar.set(Calendar.MONTH, monthOfYear);
            myCalendar.set(Calendar.DAY_OF_MONTH, dayOfMonth);
            mDate.setText(fmtDate.format(myCalendar.getTime()));
        }

    };

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_sales_order);
        this.getWindow().setSoftInputMode(
                WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_HIDDEN);
        ActionBar actionBar = getSupportActionBar();
        actionBar.setDisplayHomeAsUpEnabled(true);
        getSupportActionBar().setHomeButtonEnabled(true);


        InstantInventoryLiteApplication application = (InstantInventoryLiteApplication) getApplication();
        application.getTracker(InstantInventoryLiteApplication.TrackerName.APP_TRACKER);

        customer = (AutoCompleteTextView) findViewById(R.id.sellerEdt);
        mDate = (TextView) findViewById(R.id.dateTextView);
        mTotalAmt = (TextView) findViewById(R.id.totalAmtTxt);
        mSelectTax = (TextView) findViewById(R.id.selectTax);
        mVatTxt = (TextView) findViewById(R.id.vatTxt);
        mTermTxt = (TextView) findViewById(R.id.termTxt);
        mVatAmtTax = (TextView) findViewById(R.id.vatAmtTxt);
        mSalesOrderNoTxt = (TextView) findViewById(R.id.purchaseOrderNoTxt);
        mNotes = (EditText) findViewById(R.id.orderNotes);
        mLayout = (LinearLayout) findViewById(R.id.purchaseOrderMainLayout);

        // The order number is the stored prefix followed by the stored series, for example prefix
        // "SO" and series "0009" give "SO0009".
        mSalesOrderNoTxt.setText(Utils.getSalesOrderPrefixFromSharedPreferences(InstantInventoryLiteApplication.from(this), "sales_order_prefix") + Utils.getSeriesFromSharedPreferences(InstantInventoryLiteApplication.from(this), "sales_order_series"));
        // If an order with this number already exists, a dialog that cannot be dismissed is shown,
        // and its button closes the screen.
        if (Integer.parseInt(MainActivity.dc.getSalesOrderCount(mSalesOrderNoTxt.getText().toString())) > 0) {
            showDuplicateMsg(mSalesOrderNoTxt.getText().toString());
        }

        mDate.setOnClickListener(this);
        mDate.setText(fmtDate.format(myCalendar.getTime()));

        String[] location = {"OUT"};
        // The name list is queried twice, once to size the array and once to fill it.
        mCustomerNames = MainActivity.dc.getBuyerSellerNamesForAdd(location).toArray(new String[MainActivity.dc.getBuyerSellerNamesForAdd(location).size()]);
        mCustomerNameAdapter = new ArrayAdapter<String>(this, android.R.layout.simple_dropdown_item_1line, mCustomerNames);
        customer.setAdapter(mCustomerNameAdapter);

        // A created or recreated screen holds no items, so the running totals start from zero too.
        Utils.removeDataFromSharedPreference(InstantInventoryLiteApplication.from(this), "total_amount");
        Utils.removeDataFromSharedPreference(InstantInventoryLiteApplication.from(this), "total_tax");
        // The label shows the stored currency string and a literal 0, matching the totals just
        // cleared.
        mTotalAmt.setText(Utils.getCurrencyStringFromSharedPreferences(InstantInventoryLiteApplication.from(this), "currency") + " " + "0");

        mVatAmtTax.setText(Utils.getCurrencyStringFromSharedPreferences(InstantInventoryLiteApplication.from(this), "currency") + " " + "0");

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
     * The dialog is not cancelable, so its single button, which finishes the activity, is the only
     * way to leave it.
     */
    private void showDuplicateMsg(String salesOrderNo) {
        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        builder.setMessage(getString(R.string.duplicateSalesOrderNoError, salesOrderNo));
        builder.setCancelable(false);
        builder.setPositiveButton(getString(R.string.errorButton), new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                finish();
            }
        });
        builder.show();
    }

    /**
     * Set Item.
     *
     * @param itemId   id of the product
     * @param itemName name of the product
     * @param price    price per unit
     * @param quantity number of units
     */
    private void setItem(String itemId, String itemName, String price, String quantity) {
        // After any item is added, taps on the tax selector are blocked, so taxPosition stays as
        // it was when this item was added.
        mSelectTax.setClickable(false);
        View addLayout;  // the item view
        TextView productNameTextView;
        TextView priceTextView;
        TextView descTextView;
        LayoutInflater inflater = (LayoutInflater) AddSalesOrderActivity.this.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        addLayout = inflater.inflate(R.layout.po_so_item, null, false);

        // add it to the main layout
        mLayout.addView(addLayout, 0);

        // get the views and set text
        productNameTextView = (TextView) addLayout.findViewById(R.id.productNameTextView);
        priceTextView = (TextView) addLayout.findViewById(R.id.priceTextView);
        descTextView = (TextView) addLayout.findViewById(R.id.productDescTextView);

        productNameTextView.setText(itemName);

        // Line amount before tax, for example quantity "2" and price "50" give 100.0; a
        // non-numeric value throws here and is caught in onActivityResult.
        float amount = Float.parseFloat(quantity) * Float.parseFloat(price);

        descTextView.setText(quantity + " unit" + " at " + Utils.getCurrencyStringFromSharedPreferences(InstantInventoryLiteApplication.from(this), "currency") + " " + price + " each");

        float taxAmount = 0f;
        if (isTaxSelected) {
            String[] taxPercent = MainActivity.dc.getTaxes("tax_percent").toArray(new String[MainActivity.dc.getTaxes("tax_percent").size()]);
            // Tax is the selected slab's percentage of the line amount, for example 18 percent of
            // 100 gives 18.0. Without a selected slab it stays 0.
            taxAmount = Float.parseFloat(taxPercent[taxPosition]) * amount / 100f;
        }

        // Each total is read back from preferences and increased. The tax part is first rounded to
        // two decimals by formatting and reparsing, so 100 at 18 percent adds 18.00 to "total_tax"
        // and 118.00 to "total_amount".
        Utils.setOnSharedPreference(InstantInventoryLiteApplication.from(this), "total_tax", Float.parseFloat(String.valueOf(Utils.getFloatFromSharedPreferences(InstantInventoryLiteApplication.from(this), "total_tax"))) + Float.parseFloat(String.format(Locale.ENGLISH, "%.2f", taxAmount)));
        Utils.setOnSharedPreference(InstantInventoryLiteApplication.from(this), "total_amount", Float.parseFloat(String.valueOf(Utils.getFloatFromSharedPreferences(InstantInventoryLiteApplication.from(this), "total_amount"))) + amount + Float.parseFloat(String.format(Locale.ENGLISH, "%.2f", taxAmount)));

        // The "price_decimal_points" preference chooses between decimal and whole-number display
        // for the row amount and both totals.
        if (Utils.getBooleanFalseFromSharedPreferences(InstantInventoryLiteApplication.from(this), "price_decimal_points")) {
            try {
                priceTextView.setText(Utils.getCurrencyStringFromSharedPreferences(InstantInventoryLiteApplication.from(this), "currency") + " " + Utils.doubleToStringWithDecimal(Float.parseFloat(amount + "")));
                mTotalAmt.setText(Utils.getCurrencyStringFromSharedPreferences(InstantInventoryLiteApplication.from(this), "currency") + " " + Utils.doubleToStringWithDecimal(Float.parseFloat(Utils.getFloatFromSharedPreferences(InstantInventoryLiteApplication.from(this), "total_amount") + "")));
                mVatAmtTax.setText(Utils.getCurrencyStringFromSharedPreferences(InstantInventoryLiteApplication.from(this), "currency") + " " + Utils.doubleToStringWithDecimal(Float.parseFloat(Utils.getFloatFromSharedPreferences(InstantInventoryLiteApplication.from(this), "total_tax") + "")));
            } catch (Exception e) {
                e.printStackTrace();
            }
        } else {
            try {
                priceTextView.setText(Utils.getCurrencyStringFromSharedPreferences(InstantInventoryLiteApplication.from(this), "currency") + " " + Utils.doubleToStringNoDecimal(Float.parseFloat(amount + "")));
                mTotalAmt.setText(Utils.getCurrencyStringFromSharedPreferences(InstantInventoryLiteApplication.from(this), "currency") + " " + Utils.doubleToStringNoDecimal(Float.parseFloat(Utils.getFloatFromSharedPreferences(InstantInventoryLiteApplication.from(this), "total_amount") + "")));
                mVatAmtTax.setText(Utils.getCurrencyStringFromSharedPreferences(InstantInventoryLiteApplication.from(this), "currency") + " " + Utils.doubleToStringNoDecimal(Float.parseFloat(Utils.getFloatFromSharedPreferences(InstantInventoryLiteApplication.from(this), "total_tax") + "")));
            } catch (Exception e) {
                e.printStackTrace();
            }
        }

        // The stored tax amount is the unrounded float, unlike the rounded value added to the
        // totals.
        ArrayList<String> data = new ArrayList<>();
        data.add(itemId);
        data.add(quantity);
        data.add(price);
        data.add(String.valueOf(taxAmount));

        // Keys run "1", "2", "3" and so on, one per call.
        hashMap.put("" + hashMapKeys, data);
        hashMapKeys++;

    }

    /**
     * Re-reads the "OUT" names each time the list opens, so names added since onCreate also
     * appear. The choice only fills the customer field.
     */
    public void customerChooser(View view) {

        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        builder.setTitle(getString(R.string.customerListActivity));

        String[] location = {"OUT"};
        final String[] customerName = MainActivity.dc.getBuyerSellerNamesForAdd(location).toArray(new String[MainActivity.dc.getBuyerSellerNamesForAdd(location).size()]);

        builder.setItems(customerName, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                customer.setText(customerName[which]);
                dialog.dismiss();
            }
        });
        builder.show();
    }

    /**
     * Opens TaxActivity with CLEAR_TOP. Any exception from the launch is printed and the user
     * stays on this screen.
     */
    public void redirectToTax(View view) {
        try {
            Intent intent = new Intent(this, TaxActivity.class);
            intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
            startActivity(intent);
        } catch (Exception ex) {
            ex.printStackTrace();
        }
    }

    /**
     * Lists the "tax_desc" entries. A pick stores its index, shows the name in both tax labels and
     * sets isTaxSelected, so setItem applies tax from then on.
     */
    public void selectTax(View view) {
        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        builder.setTitle(getString(R.string.taxSlabs));

        final String[] taxNames = MainActivity.dc.getTaxes("tax_desc").toArray(new String[MainActivity.dc.getTaxes("tax_desc").size()]);

        builder.setItems(taxNames, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {

                taxPosition = which;

                mSelectTax.setText(taxNames[which]);
                mVatTxt.setText(taxNames[which]);
                isTaxSelected = true;
                dialog.dismiss();
            }
        });
        builder.show();
    }

    /**
     * The chosen term description is shown in mTermTxt, which saveOrder reads as the order's
     * terms.
     */
    public void selectTerm(View view) {
        AlertDialog.Builder builderSingle = new AlertDialog.Builder(this);
        builderSingle.setTitle(getString(R.string.terms));

        final String[] types = MainActivity.dc.getTerms("term_desc").toArray(new String[MainActivity.dc.getTerms("term_desc").size()]);

        builderSingle.setItems(types, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int item) {
                mTermTxt.setText(types[item]);
                dialog.dismiss();
            }
        });

        builderSingle.show();
    }

    public void addItem(View view) {
        // The picked item comes back through onActivityResult under PICK_ITEM.
        startActivityForResult(new Intent(this, AddItemListActivity.class), PICK_ITEM);
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        // A cancelled picker or any other request code adds nothing.
        if (requestCode == PICK_ITEM && resultCode == RESULT_OK) {
            try {
                String price = data.getStringExtra("orderPrice");
                // An empty price or quantity becomes "0", so the row still parses and adds zero. A
                // missing extra gives null, and the exception it causes is caught here, so no item
                // is added.
                if (price.equalsIgnoreCase("") || price.isEmpty()) {
                    price = "0";
                }

                String quantity = data.getStringExtra("orderQty");
                if (quantity.equalsIgnoreCase("") || quantity.isEmpty()) {
                    quantity = "0";
                }

                // setting item
                setItem(data.getStringExtra("productID"), data.getStringExtra("productName"), price, quantity);

            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * Checks run in order: a customer name is required, then at least one item. Only then is
     * anything written.
     */
    private void saveOrder() {

        if (customer.getText().toString().equalsIgnoreCase("") || customer.getText().toString().isEmpty()) {
            Utils.toast(InstantInventoryLiteApplication.from(this), getString(R.string.emptycustomerNameError));
        } else if (hashMapKeys == 1) {
            Utils.toast(InstantInventoryLiteApplication.from(this), getString(R.string.noItemsSales));
        } else {
            try {
                String salesOrderNo = mSalesOrderNoTxt.getText().toString();
                String salesOrderer = customer.getText().toString();
                String date = mDate.getText().toString();
                String selectedVat = mVatTxt.getText().toString();
                String selectedTerms = mTermTxt.getText().toString();

                // If the terms label still holds the prompt text, the order is saved with "No
                // terms".
                if (selectedTerms.contains(getString(R.string.selectTerm))) {
                    selectedTerms = "No terms";
                }

                // Totals are saved as the string form of the stored floats, as built up by
                // setItem.
                String totalVatAmount = String.valueOf(Utils.getFloatFromSharedPreferences(InstantInventoryLiteApplication.from(this), "total_tax"));
                String totalAmount = String.valueOf(Utils.getFloatFromSharedPreferences(InstantInventoryLiteApplication.from(this), "total_amount"));
                String notes = mNotes.getText().toString();

                // The header is inserted before the customer and item rows, all under the same
                // order number.
                MainActivity.dc.insertSalesOrder(salesOrderNo, salesOrderer, date, selectedVat, selectedTerms, totalVatAmount, totalAmount, notes, "0");

                // When checkUniqueCustomer returns false, the typed name is added as a customer
                // with every other field empty.
                if (!MainActivity.dc.checkUniqueCustomer(salesOrderer)) {
                    MainActivity.dc.insertCustomer(salesOrderer, "", "", "", "", "", "", "", "", "", "", "", "", "", "", "", "", "", "");
                }

                Iterator<Map.Entry<String, ArrayList<String>>> entries = hashMap.entrySet().iterator();
                while (entries.hasNext()) {
                    Map.Entry<String, ArrayList<String>> entry = entries.next();
                    // The list's string form looks like "[id, qty, price, tax]". Splitting on
                    // commas and stripping brackets and spaces recovers the four fields in the
                    // order setItem stored them.
                    String[] temp = entry.getValue().toString().split(",");


                    String itemID = temp[0].replaceAll("\\[", "").replaceAll("\\]", "").trim();
                    String quantity = temp[1].replaceAll("\\[", "").replaceAll("\\]", "").trim();
                    String price = temp[2].replaceAll("\\[", "").replaceAll("\\]", "").trim();
                    String vatAmount = temp[3].replaceAll("\\[", "").replaceAll("\\]", "").trim();

                    MainActivity.dc.insertSalesOrderTxn(salesOrderNo, itemID, quantity, price, vatAmount, "");
                    // Each entry is removed once written, so the map is empty after a full pass.
                    entries.remove();
                }

                // The next series keeps the old width with zero padding, for example "0009"
                // becomes "0010" through the format "%04d". A value such as "999" grows to "1000".
                // If the stored series does not parse, nextSeries stays empty.
                String nextSeries = "";
                try {
                    String lastOrderNo = Utils.getSeriesFromSharedPreferences(InstantInventoryLiteApplication.from(this), "sales_order_series");
                    int lastLength = lastOrderNo.length();
                    int parsedInt = Integer.parseInt(lastOrderNo);
                    parsedInt++;
                    String formatString = String.format("%%0%dd", lastLength);
                    nextSeries = String.format(formatString, parsedInt);
                } catch (Exception e) {
                    e.printStackTrace();
                }

                // The new series is stored even when it is empty, and the next order number is
                // built from it.
                Utils.setOnSharedPreference(InstantInventoryLiteApplication.from(this), "sales_order_series", nextSeries);
                // Totals live in shared preferences across setItem calls and are cleared once the
                // order is saved.
                Utils.removeDataFromSharedPreference(InstantInventoryLiteApplication.from(this), "total_amount");
                Utils.removeDataFromSharedPreference(InstantInventoryLiteApplication.from(this), "total_tax");

                Utils.toast(InstantInventoryLiteApplication.from(this), getString(R.string.salesOrderAdded));
                finish();
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // Inflate the menu; this adds items to the action bar if it is present.
        getMenuInflater().inflate(R.menu.activity_add_supplier, menu);
        return super.onCreateOptionsMenu(menu);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // Handle action bar item clicks here.
        int id = item.getItemId();
        // The home arrow goes through onBackPressed so the totals are cleared there too. The save
        // item runs saveOrder, which closes the screen only on success.
        switch (id) {
            case android.R.id.home:
                this.onBackPressed();
                return true;

            case R.id.itemSave:
                saveOrder();
                return true;
        }
        return super.onOptionsItemSelected(item);
    }

    @Override
    public void onClick(View v) {
        if (v.getId() == R.id.dateTextView) {
            // The picker opens on the calendar's current date and reports back through todaysDate.
            new DatePickerDialog(this, todaysDate, myCalendar.get(Calendar.YEAR),
                    myCalendar.get(Calendar.MONTH),
                    myCalendar.get(Calendar.DAY_OF_MONTH)).show();
        }

    }

    @Override
    public void onBackPressed() {
        // Totals are dropped before leaving, so a later order starts from zero.
        Utils.removeDataFromSharedPreference(InstantInventoryLiteApplication.from(this), "total_amount");
        Utils.removeDataFromSharedPreference(InstantInventoryLiteApplication.from(this), "total_tax");
        super.onBackPressed();
    }
}
