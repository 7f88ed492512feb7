/*
 * Builds and saves a purchase order from a supplier, a date, one tax slab and any number of picked
 * items. Each item comes back from a picker screen through onActivityResult into setItem, which
 * adds a row to the layout, records the item in hashMap and adds its line total and tax to running
 * totals kept in shared preferences under "total_amount" and "total_tax". saveOrder reads those
 * totals back for the order header, writes one transaction per hashMap entry, adds the supplier if
 * it is new and advances the stored order series. The totals are cleared on create, on save and on
 * back, so they describe only this screen's items.
 */
package in.dorberia.instantinventory;

import android.annotation.SuppressLint;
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
 * Screen for one new purchase order; it also handles the date label's clicks itself.
 */
@SuppressLint("ResourceType")
public class AddPurchaseOrderActivity extends AppCompatActivity implements View.OnClickListener{

    private TextView mDate, mPurchaseOrderNoTxt;
    private TextView mVatTxt;
    private TextView mVatAmtTax;
    private TextView mSelectTax;
    private TextView mTotalAmt;
    AutoCompleteTextView seller;
    /**
     * Items added so far, keyed "1", "2", ... in add order; each value holds product id, quantity,
     * price and tax, in that order, which saveOrder relies on when it parses them back.
     */
    HashMap<String, ArrayList<String>> hashMap = new HashMap<>();
    /**
     * Key for the next item, starting at 1; saveOrder treats a value still at 1 as an order with
     * no items.
     */
    private int hashMapKeys = 1;
    boolean isTaxSelected = false;
    /**
     * Index of the chosen slab in the list shown by selectTax, also used to index the
     * "tax_percent" list in setItem, so both lists must come back in the same order.
     */
    private int taxPosition;
    private LinearLayout mLayout;
    EditText mNotes;
    public static final int PICK_PURCHASE_ITEM = 111;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_purchase_order);
        getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_HIDDEN);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        getSupportActionBar().setHomeButtonEnabled(true);

        // Obtain the shared Tracker instance.
        InstantInventoryLiteApplication application = (InstantInventoryLiteApplication) getApplication();
        application.getTracker(InstantInventoryLiteApplication.TrackerName.APP_TRACKER);

        seller = findViewById(R.id.sellerEdt);
        mDate = findViewById(R.id.dateTextView);
        mTotalAmt = findViewById(R.id.totalAmtTxt);
        mSelectTax = findViewById(R.id.selectTax);
        mVatTxt = findViewById(R.id.vatTxt);
        mVatAmtTax = findViewById(R.id.vatAmtTxt);
        mPurchaseOrderNoTxt = findViewById(R.id.purchaseOrderNoTxt);
        mNotes = findViewById(R.id.orderNotes);
        mLayout = findViewById(R.id.purchaseOrderMainLayout);
        // Order number is the stored prefix followed by the stored series, e.g. prefix "PO" and
        // series "0007" give "PO0007".
        mPurchaseOrderNoTxt.setText(Utils.getPurchaseOrderPrefixFromSharedPreferences(InstantInventoryLiteApplication.from(this),"purchase_order_prefix")+Utils.getSeriesFromSharedPreferences(InstantInventoryLiteApplication.from(this),"purchase_order_series"));
        // The count comes back as a string; any existing order with this number makes the screen
        // unusable, as the dialog's only button closes it.
        int count = Integer.parseInt(MainActivity.dc.getOrderCount(mPurchaseOrderNoTxt.getText().toString()));
        if (count > 0) {
            showDuplicateMsg(mPurchaseOrderNoTxt.getText().toString());
        }

        mDate.setOnClickListener(this);
        // myCalendar and fmtDate are declared further down but, as instance field initialisers,
        // are set before onCreate runs, so the label starts at the current date.
        mDate.setText(fmtDate.format(myCalendar.getTime()));
        String[] supplierNames = new String[MainActivity.dc.getBuyerSellerNamesForAdd(new String[]{"IN"}).size()];
        supplierNames = MainActivity.dc.getBuyerSellerNamesForAdd(new String[]{"IN"}).toArray(supplierNames);

        ArrayAdapter<String> adapter = new ArrayAdapter<String>(this,android.R.layout.simple_dropdown_item_1line,supplierNames);
        seller.setAdapter(adapter);

        // A created or recreated screen holds no items, so the running totals start from zero too.
        Utils.removeDataFromSharedPreference(InstantInventoryLiteApplication.from(this), "total_amount");
        Utils.removeDataFromSharedPreference(InstantInventoryLiteApplication.from(this), "total_tax");
        mTotalAmt.setText(Utils.getCurrencyStringFromSharedPreferences(InstantInventoryLiteApplication.from(this),"currency")+" 0");
        mVatAmtTax.setText(Utils.getCurrencyStringFromSharedPreferences(InstantInventoryLiteApplication.from(this),"currency")+" 0");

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
     * The dialog cannot be dismissed by back or outside touch, so the user can only leave the
     * screen.
     */
    private void showDuplicateMsg(String orderNo) {

        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        builder.setMessage(getString(R.string.duplicateOrderNoError,orderNo));
        builder.setCancelable(false);
        builder.setPositiveButton(
                getString(R.string.errorButton),
                new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int id) {

                        finish();
                    }
                });
        builder.show();
    }

    /**
     * Appends one item row and folds its amounts into the running totals; price and qty must be
     * numeric strings or parseFloat throws, which the caller catches so the item is dropped.
     */
    private void setItem(String pid, String productName, String price, String qty){

        // After the first item the tax label stops responding to clicks, so the slab applied to
        // the existing rows can no longer be changed from it.
        mSelectTax.setClickable(false);

        LayoutInflater minflater = (LayoutInflater) getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        @SuppressLint("InflateParams") final View customView = minflater.inflate(R.layout.po_so_item, null, false);
        // add the custom layout of this list item to your LinearLayout
        mLayout.addView(customView, 0);


        TextView pName = customView.findViewById(R.id.productNameTextView);
        TextView priceTxt = customView.findViewById(R.id.priceTextView);
        TextView qtyPrice = customView.findViewById(R.id.productDescTextView);
        pName.setText(productName);

        float total_price, total_amount;

        // Line total before tax, e.g. qty "3" at price "12.5" gives 37.5.
        total_price = (Float.parseFloat(qty) * Float.parseFloat(price));

        float singleVatPrice;
        final float taxPrice;
        qtyPrice.setText(qty+ " unit at "+Utils.getCurrencyStringFromSharedPreferences(InstantInventoryLiteApplication.from(this),"currency")+" "+price+" each");
        // Without a chosen slab the item carries no tax.
        if (isTaxSelected) {
            String[] taxesValue = new String[MainActivity.dc.getTaxes("tax_percent").size()];
            taxesValue = MainActivity.dc.getTaxes("tax_percent").toArray(taxesValue);
            // The percentage is read fresh from the database each time, at the position picked in
            // selectTax.
            float taxPercentage = Float.parseFloat(taxesValue[taxPosition]);
            float vatValue = total_price * taxPercentage;
            // Tax is a percentage of the line total, e.g. 37.5 at 18 gives 675 / 100 = 6.75.
            singleVatPrice = vatValue / 100;
            taxPrice = singleVatPrice;
        } else {
            taxPrice = 0;
        }

        // The tax is rounded to two decimals before it is added; Locale.ENGLISH keeps the decimal
        // separator a dot so parseFloat can read the formatted text in any device locale.
        total_amount = Utils.getFloatFromSharedPreferences(InstantInventoryLiteApplication.from(this),"total_tax") + Float.parseFloat(String.format(Locale.ENGLISH,"%.2f",taxPrice));

        Utils.setOnSharedPreference(InstantInventoryLiteApplication.from(this),"total_tax", total_amount);

        // Grand total grows by the unrounded line total plus the rounded tax, e.g. 37.5 + 6.75
        // adds 44.25.
        total_amount = Utils.getFloatFromSharedPreferences(InstantInventoryLiteApplication.from(this),"total_amount") + total_price + Float.parseFloat(String.format(Locale.ENGLISH,"%.2f",taxPrice));

        Utils.setOnSharedPreference(InstantInventoryLiteApplication.from(this),"total_amount",total_amount);

        // A preference picks between showing amounts with decimals or without; both branches show
        // the row's pre-tax price and the new totals read back from preferences.
        if (Utils.getBooleanFalseFromSharedPreferences(InstantInventoryLiteApplication.from(this),"price_decimal_points")) {
            try {
                priceTxt.setText(Utils.getCurrencyStringFromSharedPreferences(InstantInventoryLiteApplication.from(this),"currency")+" " + Utils.doubleToStringWithDecimal(Float.parseFloat(String.valueOf(total_price))));
                mTotalAmt.setText(Utils.getCurrencyStringFromSharedPreferences(InstantInventoryLiteApplication.from(this),"currency")+" " + Utils.doubleToStringWithDecimal(Float.parseFloat(String.valueOf(Utils.getFloatFromSharedPreferences(InstantInventoryLiteApplication.from(this),"total_amount")))));
                mVatAmtTax.setText(Utils.getCurrencyStringFromSharedPreferences(InstantInventoryLiteApplication.from(this),"currency")+" " + Utils.doubleToStringWithDecimal(Float.parseFloat(String.valueOf(Utils.getFloatFromSharedPreferences(InstantInventoryLiteApplication.from(this),"total_tax")))));
            } catch (Exception e) {
                e.printStackTrace();
            }
        } else {
            try {
                priceTxt.setText(Utils.getCurrencyStringFromSharedPreferences(InstantInventoryLiteApplication.from(this),"currency")+" " + Utils.doubleToStringNoDecimal(Float.parseFloat(String.valueOf(total_price))));
                mTotalAmt.setText(Utils.getCurrencyStringFromSharedPreferences(InstantInventoryLiteApplication.from(this),"currency")+" " + Utils.doubleToStringNoDecimal(Float.parseFloat(String.valueOf(Utils.getFloatFromSharedPreferences(InstantInventoryLiteApplication.from(this),"total_amount")))));
                mVatAmtTax.setText(Utils.getCurrencyStringFromSharedPreferences(InstantInventoryLiteApplication.from(this),"currency")+" " + Utils.doubleToStringNoDecimal(Float.parseFloat(String.valueOf(Utils.getFloatFromSharedPreferences(InstantInventoryLiteApplication.from(this),"total_tax")))));
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        // The tax kept for the transaction is the unrounded value, while the totals above used the
        // two-decimal one.
        ArrayList<String> temp = new ArrayList<>();
        temp.add(pid);
        temp.add(qty);
        temp.add(price);
        temp.add(String.valueOf(taxPrice));
        hashMap.put("" + hashMapKeys, temp);
        hashMapKeys++;
    }

    /**
     * When supplier is selected from the list, we set it into the name field.
     * @param v is the view this method is attached to
     */
    public void supplierChooser(View v) {
        // Offers the same supplier names as the autocomplete list; picking one fills the supplier
        // field, which can also be typed freely.
        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        builder.setTitle(getString(R.string.supplierListActivity));
        String[] types = new String[MainActivity.dc.getBuyerSellerNamesForAdd(new String[]{"IN"}).size()];
        types = MainActivity.dc.getBuyerSellerNamesForAdd(new String[]{"IN"}).toArray(types);
        final String[] finalTypes = types;
        builder.setItems(types, new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int which) {
                seller.setText(finalTypes[which]);
                dialog.dismiss();
            }
        });

        AlertDialog alert = builder.create();
        alert.show();

    }

    /**
     * Opens the tax screen.
     * @param v is the view this method is attached to
     */
    public void redirectToTax(View v) {
        try {
            // CLEAR_TOP brings an already running tax screen to the front instead of stacking a
            // new copy.
            Intent intent = new Intent(AddPurchaseOrderActivity.this, TaxActivity.class);
            intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
            startActivity(intent);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Choosing a slab here only affects items added afterwards, because each earlier item's tax is
     * already folded into the totals.
     */
    public void selectTax(View v) {
        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        builder.setTitle(getString(R.string.taxSlabs));
        String[] types = new String[MainActivity.dc.getTaxes("tax_desc").size()];
        types = MainActivity.dc.getTaxes("tax_desc").toArray(types);
        final String[] finalTypes = types;
        builder.setItems(types, (dialog, which) -> {
            taxPosition = which;
            mSelectTax.setText(finalTypes[which]);
            mVatTxt.setText(finalTypes[which]);
            isTaxSelected = true;
            dialog.dismiss();
        });

        AlertDialog alert = builder.create();
        alert.show();

    }

    /**
     * The picked item returns through onActivityResult under PICK_PURCHASE_ITEM.
     */
    public void addItem(View v) {
        Intent pickItem = new Intent(this,AddItemListActivity.class);
        startActivityForResult(pickItem,PICK_PURCHASE_ITEM);
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        // Check which request we're responding to
        if (requestCode == PICK_PURCHASE_ITEM) {
            // Make sure the request was successful
            if (resultCode == RESULT_OK) {
                try {

                    String price;
                    // getStringExtra gives null when the extra is absent; the resulting exception
                    // is caught below and no item is added.
                    String tempPrice = data.getStringExtra("orderPrice");

                    // An empty price or quantity is treated as "0", so the item is still listed
                    // with a zero amount.
                    if (tempPrice.equalsIgnoreCase("") || tempPrice.isEmpty()) {
                        price = "0";
                    } else {
                        price = tempPrice;
                    }

                    String quantity;
                    String tempQty = data.getStringExtra("orderQty");

                    if (tempQty.equalsIgnoreCase("") || tempQty.isEmpty()) {
                        quantity = "0";
                    } else {
                        quantity = tempQty;
                    }

                    setItem(data.getStringExtra("productID"), data.getStringExtra("productName"), price, quantity);

                } catch (Exception e) {
                    e.printStackTrace();
                }

            }
        }

    }

    /**
     * Saves only when a supplier name is entered and at least one item has been added; otherwise a
     * toast explains what is missing and the screen stays open.
     */
    private void saveOrder() {

        if (seller.getText().toString().equalsIgnoreCase("") || seller.getText().toString().isEmpty()) {
            Utils.toast(InstantInventoryLiteApplication.from(this),getString(R.string.emptySupplierNameError));
        } else {
            if (hashMapKeys != 1) {
                try {
                    String orderNo = mPurchaseOrderNoTxt.getText().toString();
                    String sellerName = seller.getText().toString();
                    String date = mDate.getText().toString();
                    String taxTitle = mVatTxt.getText().toString();
                    // Totals are taken from preferences, not from the labels, so they keep full
                    // float precision rather than the displayed format.
                    String totalTax = String.valueOf(Utils.getFloatFromSharedPreferences(InstantInventoryLiteApplication.from(this), "total_tax"));
                    String amount = String.valueOf(Utils.getFloatFromSharedPreferences(InstantInventoryLiteApplication.from(this), "total_amount"));
                    String notes = mNotes.getText().toString();
                    MainActivity.dc.insertPurchaseOrder(orderNo, sellerName, date, taxTitle, totalTax, amount, notes, "0");

                    // A supplier name not yet known is stored with every other field blank, so it
                    // appears in later supplier lists.
                    if (!MainActivity.dc.checkUniqueSupplier(sellerName)) {

                        MainActivity.dc.insertSupplier(sellerName,"","","","","","","","","","","","");
                    }
                    String productID;
                    String productPrice;
                    String productQty;
                    String productTax;
                    // HashMap iteration does not follow the "1", "2", ... key order, so
                    // transactions are written in no fixed order.
                    Iterator it = hashMap.entrySet().iterator();
                    while (it.hasNext()) {
                        Map.Entry pair = (Map.Entry) it.next();
                        // The list's toString gives text like "[12, 3, 12.5, 6.75]"; splitting on
                        // commas and stripping brackets yields "12", "3", "12.5" and "6.75", so a
                        // comma inside any value would shift the fields.
                        String itemText = pair.getValue().toString();

                        String splitText[] = itemText.split(",");

                        productID = splitText[0].replaceAll("[\\[\\]]", "").trim();
                        productQty = splitText[1].replaceAll("[\\[\\]]", "").trim();
                        productPrice = splitText[2].replaceAll("[\\[\\]]", "").trim();
                        productTax = splitText[3].replaceAll("[\\[\\]]", "").trim();
                        MainActivity.dc.insertPurchaseOrderTxn(orderNo, productID, productQty, productPrice, productTax,"");
                        // Removing through the iterator also empties hashMap as the items are
                        // written.
                        it.remove(); // avoids a ConcurrentModificationException
                    }

                    String order = "";
                    try {
                        // The series is incremented while keeping its width, e.g. "0007" becomes
                        // "0008" and "0999" becomes "1000"; "9999" becomes "10000" and widens.
                        String series = Utils.getSeriesFromSharedPreferences(InstantInventoryLiteApplication.from(this),"purchase_order_series");
                        int orderLength = series.length();
                        int orderNumber = Integer.parseInt(series);
                        orderNumber = orderNumber+1;
                        String formatString = "%0"+orderLength+"d";
                        order = String.format(formatString,orderNumber);
                    } catch (Exception e) {
                        e.printStackTrace();
                    }

                    Utils.setOnSharedPreference(InstantInventoryLiteApplication.from(this),"purchase_order_series",order);

                    // Totals are cleared only on a successful save; if anything above throws, they
                    // stay and the screen remains open.
                    Utils.removeDataFromSharedPreference(InstantInventoryLiteApplication.from(this), "total_amount");
                    Utils.removeDataFromSharedPreference(InstantInventoryLiteApplication.from(this), "total_tax");
                    Utils.toast(InstantInventoryLiteApplication.from(this),getString(R.string.purchaseOrderAdded));
                    finish();
                } catch (Exception e) {
                    e.printStackTrace();
                }
            } else {
                Utils.toast(InstantInventoryLiteApplication.from(this),getString(R.string.noItems));
            }
        }

    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        getMenuInflater().inflate(R.menu.activity_add_supplier, menu);
        return super.onCreateOptionsMenu(menu);
    }


    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // The up button goes through onBackPressed so the totals are cleared on that path too.
        switch (item.getItemId()) {
            case R.id.itemSave:
                saveOrder();
                return true;
            case android.R.id.home:
                onBackPressed();
                return true;
            default:
                return super.onOptionsItemSelected(item);
        }
    }

    Calendar myCalendar = Calendar.getInstance();
    /**
     * The date is stored with the order in this text form.
     */
    SimpleDateFormat fmtDate = new SimpleDateFormat("yyyy-MM-dd");
    DatePickerDialog.OnDateSetListener todaysDate = new DatePickerDialog.OnDateSetListener() {
        @Override
        public void onDateSet(DatePicker view, int year, int monthOfYear,
                              int dayOfMonth) {
            // Keeping the picked date in myCalendar lets the picker reopen at it next time;
            // monthOfYear is zero-based, matching Calendar.MONTH.
            myCalendar.set(Calendar.YEAR, year);
            myCalendar.set(Calendar.MONTH, monthOfYear);
            myCalendar.set(Calendar.DAY_OF_MONTH, dayOfMonth);


            mDate.setText(fmtDate.format(myCalendar.getTime()));
        }
    };

    @Override
    public void onClick(View v) {
        // The date label is the only view that onCreate registers with this listener.
        switch (v.getId()) {
            case R.id.dateTextView:

                new DatePickerDialog(AddPurchaseOrderActivity.this, todaysDate, myCalendar
                        .get(Calendar.YEAR), myCalendar.get(Calendar.MONTH),
                        myCalendar.get(Calendar.DAY_OF_MONTH)).show();
                break;

        }
    }

    /**
     * The totals are cleared when leaving, as they are when the screen is created. The action
     * bar's up button also routes through here.
     */
    @Override
    public void onBackPressed() {

        Utils.removeDataFromSharedPreference(InstantInventoryLiteApplication.from(this), "total_amount");
        Utils.removeDataFromSharedPreference(InstantInventoryLiteApplication.from(this), "total_tax");
        super.onBackPressed();
    }
}
