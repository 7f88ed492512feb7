/*
 * Records goods received for one product. The caller passes the inventory row id, product id,
 * quantity on hand and average price as extras; the user enters a quantity, an optional unit
 * price, a supplier and comments, and the save menu item runs updateQuant. That method writes an
 * IN movement, then stores the new quantity and a weighted-average price, resets the row's mail
 * status and finishes the screen. Supplier names from MainActivity.dc feed both the autocomplete
 * field and the picker dialog from supplierChooser, and the settings decide whether price and
 * quantity accept decimals.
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

public class StockInActivity extends AppCompatActivity {

    EditText quantity, price, comments;
    AutoCompleteTextView seller;
    String productID = "";
    /**
     * Stock on hand and average price arrive as text in the extras and are parsed in updateQuant,
     * where an empty string counts as 0.
     */
    String masterQty = "0";
    String avgPrice = "0";

    /**
     * Row of the product in the inventory table; stays 0 when no extras are passed.
     */
    private long rowID;

    @Override
    protected void onCreate(Bundle savedInstanceState) {

        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_stock_in);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        getSupportActionBar().setHomeButtonEnabled(true);

        // Obtain the shared Tracker instance.
        InstantInventoryLiteApplication application = (InstantInventoryLiteApplication) getApplication();
        application.getTracker(InstantInventoryLiteApplication.TrackerName.APP_TRACKER);


        quantity = (EditText) findViewById(R.id.pQuantity);
        price = (EditText) findViewById(R.id.priceEdtx);
        seller = (AutoCompleteTextView) findViewById(R.id.sellerEdt);
        comments = (EditText) findViewById(R.id.commentsEdt);
        quantity.setFocusable(true);

        Bundle extras = getIntent().getExtras();
        if (extras != null) {
            rowID = extras.getLong("row_id");
            productID = extras.getString("pid");
            masterQty = extras.getString("quantity");
            avgPrice = extras.getString("avgPrice");
        }

        // Only IN-side names are listed; the query runs a second time just to size the target
        // array.
        String[] nameList = MainActivity.dc.getBuyerSellerNamesForAdd(new String[] { "IN" }).toArray(
                new String[MainActivity.dc.getBuyerSellerNamesForAdd(new String[] { "IN" }).size()]);

        ArrayAdapter<String> adapter = new ArrayAdapter<String>(this, android.R.layout.simple_dropdown_item_1line,
                nameList);

        seller.setAdapter(adapter);

        // With decimal prices on, the field accepts a decimal point and gets a
        // DecimalDigitsInputFilter built with 99 and the configured number of decimal places; with
        // the switch off the field keeps its layout settings.
        if (Utils.getBooleanFalseFromSharedPreferences(StockInActivity.this, "price_decimal_points") == true) {
            price.setInputType(InputType.TYPE_CLASS_NUMBER | InputType.TYPE_NUMBER_FLAG_DECIMAL);
            price.setFilters(new InputFilter[] {new DecimalDigitsInputFilter(99, Integer.parseInt(Utils.getZeroStringFromSharedPreferences(StockInActivity.this, "price_decimal_points_value")))});
        }

        // The same switch-and-filter setup for quantity, driven by its own pair of settings.
        if (Utils.getBooleanFalseFromSharedPreferences(StockInActivity.this, "quantity_decimal_points") == true) {
            quantity.setInputType(InputType.TYPE_CLASS_NUMBER | InputType.TYPE_NUMBER_FLAG_DECIMAL);
            quantity.setFilters(new InputFilter[]{new DecimalDigitsInputFilter(99, Integer.parseInt(Utils.getZeroStringFromSharedPreferences(StockInActivity.this, "quantity_decimal_points_value")))});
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
    /*
     * To update the product quantity and price when input button is pressed
     */
    public void updateQuant() {

        // Quantity is the only required field; price, supplier and comments may stay blank.
        if (quantity.getText().length() != 0) {
            float mqty = masterQty.isEmpty() ? 0 : Float.parseFloat(masterQty);
            float qty = Float.parseFloat(quantity.getText().toString());
            float total = mqty + qty;

            float oldAvgPrice = avgPrice.isEmpty() ? 0 : Float.parseFloat(avgPrice);
            // A blank price counts as 0 and still enters the average: 10 units at 5.0 plus 10
            // units with no price gives (50 + 0) / 20 = 2.5.
            float unitPrice = price.getText().toString().isEmpty() ? 0 : Float.parseFloat(price.getText().toString());

            // Weighted average of old and new stock. For example, 10 units at 5.0 plus 30 at 9.0
            // gives (50 + 270) / 40 = 8.0. With no stock at all the stored price is kept.
            float newAvgPrice = total == 0 ? oldAvgPrice : ((mqty * oldAvgPrice) + (qty * unitPrice)) / total;
            // The average is rounded by formatting to text and parsing back, using the decimal or
            // the whole-number formatter according to the price decimal setting, so the stored
            // price follows the same rule as the price field.
            float roundedAvgPrice = Utils.getBooleanFalseFromSharedPreferences(StockInActivity.this, "price_decimal_points") ? Float.parseFloat(Utils.doubleToStringWithDecimalNoComma(newAvgPrice)) : Float.parseFloat(Utils.doubleToStringNoDecimalNoComma(newAvgPrice));

            // The IN movement is written first and the stock row only when it succeeds; a failed
            // stock update does not remove the movement already written.
            if (MainActivity.dc.insertInventoryMovement(productID, quantity.getText().toString(), String.valueOf(unitPrice), "IN", seller.getText().toString(), comments.getText().toString()) != -1) {
                // Float.toString stores the new total as text such as "40.0", even for whole
                // quantities.
                if (MainActivity.dc.stockInInventory(rowID, productID, Float.toString(total), String.valueOf(roundedAvgPrice)) != -1) {
                    /*
                     * Reset the mail status of this row.
                     */
                    MainActivity.dc.updateMailStatus((int) rowID, 0);
                    Utils.toast(InstantInventoryLiteApplication.from(this), getString(R.string.stockUpdated));
                    Utils.showLowStockNotificationIfRequired(InstantInventoryLiteApplication.from(this));
                    // The activity closes only on full success; on either error it stays open with
                    // the entries intact so the user can retry.
                    finish();
                } else {
                    Utils.toast(InstantInventoryLiteApplication.from(this), getString(R.string.stockUpdateError));
                }
            } else {
                Utils.toast(InstantInventoryLiteApplication.from(this), getString(R.string.stockUpdateError));
            }

        } else { // In case of unfilled required fields.
            Utils.toast(InstantInventoryLiteApplication.from(this), getString(R.string.requiredFieldError));
        }

    }// UpdateQuan

    /*
     * Function that Display list of Suppliers when suppliers button is clicked
     */
    public void supplierChooser(View view) {

        AlertDialog.Builder alertDialogBuilder = new AlertDialog.Builder(this);

        // set title
        alertDialogBuilder.setTitle(getString(R.string.supplierListActivity));

        // Built fresh on each tap so suppliers added since onCreate also appear; final because the
        // click listener reads it.
        final String types[] = MainActivity.dc.getBuyerSellerNamesForAdd(new String[] { "IN" }).toArray(
                new String[MainActivity.dc.getBuyerSellerNamesForAdd(new String[] { "IN" }).size()]);

        alertDialogBuilder.setItems(types, new DialogInterface.OnClickListener() {

            public void onClick(DialogInterface dialog, int which) {
                // which is the tapped position in types, and the chosen name replaces whatever was
                // typed in the field.
                seller.setText(types[which]);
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
            // Save runs the whole validation and update in updateQuant; the menu comes from
            // activity_add_supplier.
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
