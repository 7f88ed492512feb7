/*
 * Records goods issued for one product, the counterpart of the stock-in screen for the OUT
 * direction. Row id, product id and quantity on hand come in as extras. updateQuant refuses to
 * take out more than is on hand, logs an OUT movement with the entered price and buyer, then
 * stores the reduced quantity, resets the row's mail status and closes. Unlike stock in, the
 * average price is not recalculated or passed on, and customer names for the autocomplete field
 * and customerChooser's dialog are loaded with the OUT filter.
 */
package in.dorberia.instantinventory;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.os.Bundle;
import android.text.InputFilter;
import android.text.InputType;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.ArrayAdapter;
import android.widget.AutoCompleteTextView;
import android.widget.EditText;

import androidx.appcompat.app.AppCompatActivity;

import com.google.android.gms.analytics.GoogleAnalytics;

import in.dorberia.instantinventory.services.InstantInventoryLiteApplication;
import in.dorberia.instantinventory.util.DecimalDigitsInputFilter;
import in.dorberia.instantinventory.util.Utils;

public class StockOutActivity extends AppCompatActivity {

    EditText quantity, price, comments;
    AutoCompleteTextView buyer;
    String productID = "";
    /**
     * Quantity on hand as text from the extras; an empty string is treated as 0 when parsed in
     * updateQuant.
     */
    String masterQty = "0";
    String avgPrice = "0";

    /**
     * Inventory row that stockOutInventory updates; 0 when the screen starts without extras.
     */
    private long rowID;
    @Override
    protected void onCreate(Bundle savedInstanceState) {

        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_stock_out);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        getSupportActionBar().setHomeButtonEnabled(true);

        // Obtain the shared Tracker instance.
        InstantInventoryLiteApplication application = (InstantInventoryLiteApplication) getApplication();
        application.getTracker(InstantInventoryLiteApplication.TrackerName.APP_TRACKER);

        quantity = (EditText) findViewById(R.id.pQuantity);
        price = (EditText) findViewById(R.id.priceEdtx);
        buyer = (AutoCompleteTextView) findViewById(R.id.sellerEdt);
        comments = (EditText) findViewById(R.id.commentsEdt);
        quantity.setFocusable(true);

        Bundle extras = getIntent().getExtras();
        if (extras != null) {
            rowID = extras.getLong("row_id");
            productID = extras.getString("pid");
            masterQty = extras.getString("quantity");
            avgPrice = extras.getString("avgPrice");
        }

        // Only OUT-side names are offered, so the customer list is separate from the stock-in
        // supplier list.
        String[] nameList = MainActivity.dc.getBuyerSellerNamesForAdd(new String[] { "OUT" }).toArray(
                new String[MainActivity.dc.getBuyerSellerNamesForAdd(new String[] { "OUT" }).size()]);

        ArrayAdapter<String> adapter = new ArrayAdapter<String>(this, android.R.layout.simple_dropdown_item_1line,
                nameList);

        buyer.setAdapter(adapter);

        // Price and quantity fields switch to decimal input with a DecimalDigitsInputFilter only
        // when the matching settings are on, reading the allowed decimal places from settings.
        if (Utils.getBooleanFalseFromSharedPreferences(StockOutActivity.this, "price_decimal_points") == true) {
            price.setInputType(InputType.TYPE_CLASS_NUMBER | InputType.TYPE_NUMBER_FLAG_DECIMAL);
            price.setFilters(new InputFilter[] {new DecimalDigitsInputFilter(99, Integer.parseInt(Utils.getZeroStringFromSharedPreferences(StockOutActivity.this, "price_decimal_points_value")))});
        }

        if (Utils.getBooleanFalseFromSharedPreferences(StockOutActivity.this, "quantity_decimal_points") == true) {
            quantity.setInputType(InputType.TYPE_CLASS_NUMBER | InputType.TYPE_NUMBER_FLAG_DECIMAL);
            quantity.setFilters(new InputFilter[]{new DecimalDigitsInputFilter(99, Integer.parseInt(Utils.getZeroStringFromSharedPreferences(StockOutActivity.this, "quantity_decimal_points_value")))});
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

    public void updateQuant() {

        // Quantity is required; price, buyer and comments may be blank.
        if (quantity.getText().length() != 0) {

            float mqty = masterQty.isEmpty() ? 0 : Float.parseFloat(masterQty);
            // The price is only recorded in the movement (0 when blank); the product's average
            // price is left as it is.
            float unitPrice = price.getText().toString().isEmpty() ? 0 : Float.parseFloat(price.getText().toString());
            float qty = Float.parseFloat(quantity.getText().toString());
            // Float comparison against stock on hand: with 10 in stock, taking 10 is allowed and
            // leaves 0, while 10.5 is refused with the stock-out error.
            if (mqty >= qty) { // Verifing that Stock Out operation cannot be allowed to go beyond the inventory level
                float total = mqty - qty;
                // The movement is inserted before the stock row is changed, and only its success
                // lets the stock update run.
                if (MainActivity.dc.insertInventoryMovement(productID, quantity.getText().toString(), String.valueOf(unitPrice), "OUT", buyer.getText().toString(), comments.getText().toString()) != -1) {
                    // Only the new total is sent, as Float.toString text such as "0.0".
                    if (MainActivity.dc.stockOutInventory(rowID, productID, Float.toString(total)) != -1) {
                        /*
                         * Reset the mail status of this row.
                         */
                        MainActivity.dc.updateMailStatus((int) rowID, 0);
                        Utils.toast(InstantInventoryLiteApplication.from(this), getString(R.string.stockUpdated));
                        Utils.showLowStockNotificationIfRequired(InstantInventoryLiteApplication.from(this));
                        // Closing only after both writes succeed keeps the entries on screen for
                        // another try after any error.
                        finish();
                    } else {
                        Utils.toast(InstantInventoryLiteApplication.from(this), getString(R.string.stockUpdateError));
                    }
                } else {
                    Utils.toast(InstantInventoryLiteApplication.from(this), getString(R.string.stockUpdateError));
                }
            } else {
                Utils.toast(InstantInventoryLiteApplication.from(this), getString(R.string.stockOutGreaterError));
            }
            // In case of unfilled required fields.
        } else {
            Utils.toast(InstantInventoryLiteApplication.from(this), getString(R.string.requiredFieldError));
        }

    }// UpdateQuan

    public void customerChooser(View view) {

        AlertDialog.Builder alertDialogBuilder = new AlertDialog.Builder(this);

        // set title
        alertDialogBuilder.setTitle(getString(R.string.customerListActivity));

        // Reloaded each time the picker opens so recently added customers appear; final so the
        // click listener can index into it.
        final String types[] = MainActivity.dc.getBuyerSellerNamesForAdd(new String[] { "OUT" }).toArray(
                new String[MainActivity.dc.getBuyerSellerNamesForAdd(new String[] { "OUT" }).size()]);

        alertDialogBuilder.setItems(types, new DialogInterface.OnClickListener() {

            public void onClick(DialogInterface dialog, int which) {
                // which is the tapped index into types; the chosen customer overwrites any typed
                // text.
                buyer.setText(types[which]);
                dialog.dismiss();

            }
        });

        alertDialogBuilder.show();
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // Inflate the menu; this adds items to the action bar if it is present.
        getMenuInflater().inflate(R.menu.activity_add_supplier, menu);
        return super.onCreateOptionsMenu(menu);
    }
    @Override
    public boolean onOptionsItemSelected(MenuItem item) {

        switch (item.getItemId()) {
            // Save comes from the activity_add_supplier menu shared with the stock-in screen and
            // triggers the full check and update.
            case R.id.itemSave:
                updateQuant();
                return true;
            case android.R.id.home:
                this.onBackPressed();
                return true;
            default: {

                return super.onOptionsItemSelected(item);
            }
        }
    }

}
