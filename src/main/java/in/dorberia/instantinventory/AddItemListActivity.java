/*
 * Lets the user pick an inventory product and hands its ID, name, quantity and price back to the
 * calling activity as a result. onCreate fills two autocomplete fields (product names and product
 * IDs) and a list of product IDs, all from the shared data source MainActivity.dc. Choosing a
 * suggestion stores it in mProductNameValue or mProductIDValue, and any later edit clears it
 * again. The load button reads those two values to list products by name, by ID or all of them.
 * Tapping a row opens a quantity and price dialog whose confirm button sets RESULT_OK and
 * finishes, while back or the toolbar arrow finishes with RESULT_CANCELED.
 */
package in.dorberia.instantinventory;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.text.Editable;
import android.text.InputFilter;
import android.text.InputType;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.AutoCompleteTextView;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import androidx.appcompat.app.ActionBar;
import androidx.appcompat.app.AppCompatActivity;

import com.google.android.gms.analytics.GoogleAnalytics;

import in.dorberia.instantinventory.services.InstantInventoryLiteApplication;
import in.dorberia.instantinventory.util.DecimalDigitsInputFilter;
import in.dorberia.instantinventory.util.FilterWithSpaceAdapter;
import in.dorberia.instantinventory.util.Utils;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class AddItemListActivity extends AppCompatActivity {

    private ListView mListView;
    private AutoCompleteTextView mProductName;
    private AutoCompleteTextView mBarcode;
    private AddItemAdapter mListAdapter;
    /**
     * Holds the product IDs currently shown. Row views and the row click handler look up by
     * position in this field, so it is reassigned before each new adapter is built. Being static,
     * it is shared by every instance of this activity.
     */
    private static List<String> mProducts;
    private FilterWithSpaceAdapter<String> mProductNameAdapter;
    private ArrayAdapter<String> mProductIDAdapter;
    /**
     * Each is set only when a suggestion, chooser entry or scan result is taken, and set back to
     * null by any text change in its field. Null means the field's text is not used as a filter.
     */
    String mProductNameValue, mProductIDValue;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_add_item);

        mListView = (ListView) findViewById(R.id.productList);
        mProductName = (AutoCompleteTextView) findViewById(R.id.productNameEdtx);
        mBarcode = (AutoCompleteTextView) findViewById(R.id.barcodeEdtx);
        Button load = (Button) findViewById(R.id.showTransactions);
        Button mClearButton = (Button) findViewById(R.id.clear);

        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        getSupportActionBar().setHomeButtonEnabled(true);

        // Keeps the soft keyboard closed when the screen opens, so the list is visible at first.
        getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_HIDDEN);
        InstantInventoryLiteApplication application = (InstantInventoryLiteApplication) getApplication();
        application.getTracker(InstantInventoryLiteApplication.TrackerName.APP_TRACKER);

        // Get Product Name Auto Completed View
        String[] productName = MainActivity.dc.getProductNames().toArray(new String[MainActivity.dc.getProductNames().size()]);
        mProductNameAdapter = new FilterWithSpaceAdapter<>(this, android.R.layout.simple_dropdown_item_1line, productName);
        mProductName.setAdapter(mProductNameAdapter);

        // Remember the chosen product name and hide the keyboard.
        mProductName.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // getItem(position) reads from the adapter's filtered suggestions, so the stored
                // name is exactly the entry that was tapped.
                mProductNameValue = mProductNameAdapter.getItem(position);
                Utils.hideSoftInput(AddItemListActivity.this, view);
            }
        });

        // Forget the chosen product name once the text is edited
        mProductName.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int i, int i2, int i3) {

            }

            @Override
            public void onTextChanged(CharSequence s, int i, int i2, int i3) {
                // Typing after a choice drops it, so a half-edited name is never used as a filter.
                mProductNameValue = null;
            }

            @Override
            public void afterTextChanged(Editable editable) {

            }
        });

        // Get Product ID Auto Completed view
        String[] productID = MainActivity.dc.getProductIds().toArray(new String[MainActivity.dc.getProductIds().size()]);
        mProductIDAdapter = new ArrayAdapter<>(this, android.R.layout.simple_dropdown_item_1line, productID);
        mBarcode.setAdapter(mProductIDAdapter);

        // Remember the chosen product ID and hide the keyboard.
        mBarcode.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // Same pattern as the name field: the tapped ID is stored and the keyboard is
                // closed.
                mProductIDValue = mProductIDAdapter.getItem(position);
                Utils.hideSoftInput(AddItemListActivity.this, view);
            }
        });

        // Forget the chosen product ID once the text is edited
        mBarcode.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int i, int i2, int i3) {

            }

            @Override
            public void onTextChanged(CharSequence s, int i, int i2, int i3) {
                mProductIDValue = null;
            }

            @Override
            public void afterTextChanged(Editable editable) {

            }
        });

        // Load the products; a click on one pops the dialogue to add quantity and price for the item.
        mProducts = MainActivity.dc.getAddItemList();

        // An empty list only shows a toast; the adapter below is still set, so the screen shows an
        // empty list.
        if (mProducts.size() == 0) {
            Utils.toast(InstantInventoryLiteApplication.from(this),getString(R.string.noProducts));
        }

        mListAdapter = new AddItemAdapter(this, R.layout.activity_inv_list, mProducts);
        mListView.setAdapter(mListAdapter);
        mListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // The row holds only a product ID; the dialog title and default price are looked
                // up by that ID through getColumnInfo.
                showQuantityPriceDialog(mProducts.get(position), MainActivity.dc.getColumnInfo("name", mProducts.get(position)),MainActivity.dc.getColumnInfo("avg_price", mProducts.get(position)));
            }
        });

        // To set a click listener
        load.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                try {
                    // Filter by the chosen product name or product ID, otherwise show all
                    if (mProductNameValue != null && mProductIDValue == null) {
                        refreshAdapter(false);
                    } else if (mProductNameValue == null && mProductIDValue != null){
                        showBarcodeResult();
                    } else {
                        // Reached when neither value is chosen and also when both are, so choosing
                        // a name and an ID together lists every product instead of combining the
                        // filters.
                        refreshAdapter(true);
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        });

        mClearButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                clearData();
            }
        });
    }

    private void clearData() {

        try {

            // setText fires the text watchers, so clearing also resets both stored values; the
            // list itself is not reloaded until load is pressed.
            mProductName.setText("");
            mBarcode.setText("");

        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * With range true every pid is listed; with false only rows whose name equals
     * mProductNameValue. For a chosen name "Tea" the query becomes "SELECT pid FROM inventory
     * WHERE name = 'Tea' ORDER BY _id desc". A new adapter is built over the new mProducts each
     * time rather than updating the old one.
     */
    public void refreshAdapter(boolean range) {

        try {
            HashMap<String, String> clause =  new HashMap<>();
            clause.put("name", mProductNameValue);
            String qry;

            if (range) {

                qry = "SELECT pid FROM inventory";

            } else {

                qry = getConditionalQry("SELECT pid FROM inventory", clause);
            }

            // Appended after any WHERE clause so the SQL stays valid, and lists the newest rows
            // (highest _id) first.
            qry = qry + " ORDER BY _id desc";
            mProducts = MainActivity.dc.getInventoryTransactionReport(qry);
            mListAdapter = new AddItemAdapter(this, R.layout.activity_inv_list, mProducts);
            mListView.setAdapter(mListAdapter);
            if (mListAdapter != null) {
                mListAdapter.notifyDataSetChanged();
            }

        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Filters by the ID field's current text rather than mProductIDValue, so spaces in the field
     * stay in the query even though a scan stores a trimmed value.
     */
    public void showBarcodeResult () {

        try {
            String pid = mBarcode.getText().toString();
            HashMap<String, String> clause = new HashMap<>();
            clause.put("pid", pid);
            String qry = getConditionalQry("SELECT pid FROM inventory", clause);

            qry = qry + " ORDER BY _id desc";
            mProducts = MainActivity.dc.getInventoryTransactionReport(qry);
            mListAdapter = new AddItemAdapter(this, R.layout.activity_inv_list, mProducts);
            mListView.setAdapter(mListAdapter);
            if (mListAdapter != null) {
                mListAdapter.notifyDataSetChanged();
            }

        } catch (Exception e) {
            e.printStackTrace();
        }

    }
    /**
     * Method to convert HashMap to QRY
     * @param qry original query qry
     * @param clause HashMap containing all the necessary key and value pair to generate the condition
     * @return Query with "WHERE" clause.
     */
    private String getConditionalQry(String qry, HashMap<String, String> clause) {
        // Each entry with a non-empty value adds " WHERE key = 'value'". Both callers pass exactly
        // one entry, giving a single condition. For pid A'1 the suffix is " WHERE pid = 'A''1'".
        String s = "";

        if (!clause.isEmpty()) {

            for (Map.Entry entry : clause.entrySet()) {

                // An empty value adds no condition, so an empty ID field leaves the query
                // unfiltered and every product is listed.
                if (!entry.getValue().toString().isEmpty()) {
                    s += " WHERE ";
                    // Double single quotes so the value stays inside the SQL string literal
                    s += entry.getKey() + " = '" + entry.getValue().toString().replace("'", "''") + "'";
                }
            }
        }

        return qry + s;
    }

    /**
     * Caches a row's two text views in the row's tag so recycled rows skip findViewById.
     */
    static class ViewHolder {
        TextView productName, quantity;
    }

    /**
     * Each item is a product ID. getView reads the name and quantity_new for that ID from dc,
     * indexing the activity's mProducts rather than getItem, which matches because both are the
     * same list when the adapter is built.
     */
    public class AddItemAdapter extends ArrayAdapter<String> {

        public AddItemAdapter(Context context, int textViewResourceId, List<String> objects) {
            super(context, textViewResourceId, objects);
        }

        @Override
        public View getView(final int position, View convertView, final ViewGroup parent) {

            LayoutInflater inflater = getLayoutInflater();
            ViewHolder holder;
            // A new row view is inflated only when the list has none to recycle; otherwise the
            // cached holder is reused.
            if (convertView == null) {
                convertView = inflater.inflate(R.layout.activity_inv_list, parent, false);
                holder = new ViewHolder();
                holder.productName = (TextView) convertView.findViewById(R.id.inventoryTextView);
                holder.quantity = (TextView) convertView.findViewById(R.id.quantityTextView);
                convertView.setTag(holder);

            } else {
                holder = (ViewHolder) convertView.getTag();
            }

            try {

                holder.productName.setText(MainActivity.dc.getColumnInfo("name", mProducts.get(position)));

                // A product with an empty stored quantity is shown as 0.
                if (MainActivity.dc.getColumnInfo("quantity_new", mProducts.get(position)).isEmpty()) {
                    holder.quantity.setText("0");

                } else {

                    // The quantity_decimal_points preference chooses decimal or whole-number
                    // display. A stored value that does not parse as a float throws, is caught
                    // below, and the row keeps whatever its quantity view already showed.
                    if (Utils.getBooleanFalseFromSharedPreferences(AddItemListActivity.this, "quantity_decimal_points")) {
                        holder.quantity.setText(Utils.doubleToStringWithDecimal(Float.parseFloat(MainActivity.dc.getColumnInfo("quantity_new", mProducts.get(position)))));

                    } else {
                        holder.quantity.setText(Utils.doubleToStringNoDecimal(Float.parseFloat(MainActivity.dc.getColumnInfo("quantity_new", mProducts.get(position)))));
                    }
                }

            } catch (Exception e) {
                e.printStackTrace();
            }

            return convertView;
        }
    }

    public void startScan (View view) {

        try {
            // Scanner launch errors are handled inside onBarcodeSearch; this catch covers anything
            // else.
            onBarcodeSearch();

        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /*
       A prompt list with the list of products to choose from.
        */
    public void productChooser(final View view) {

        try {
            AlertDialog.Builder builder = new AlertDialog.Builder(this);
            builder.setTitle(getString(R.string.products));
            // Offers the same product names as the autocomplete field, as a plain pick list.
            final String[] types = MainActivity.dc.getProductNames().toArray(new String[MainActivity.dc.getProductNames().size()]);
            builder.setItems(types, new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {
                    Utils.hideSoftInput(AddItemListActivity.this, view);
                    // setText runs first because its text watcher clears mProductNameValue;
                    // assigning the name afterwards keeps the choice.
                    mProductName.setText(types[which]);
                    mProductNameValue = types[which];
                    dialog.dismiss();
                }
            });
            builder.show();

        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    private void onBarcodeSearch() {

        try {
            // setPackage limits the scan intent to that one app. If it is not installed,
            // startActivityForResult throws, and the catch below offers to install it. Request
            // code 0 is what onActivityResult checks for.
            Intent intent = new Intent("com.google.zxing.client.android.SCAN");
            intent.setPackage("com.srowen.bs.android");
            intent.putExtra("com.google.zxing.client.android.SCAN.SCAN_MODE", "QR_CODE_MODE");
            startActivityForResult(intent, 0);

        } catch (Exception e) {

            AlertDialog.Builder builder = new AlertDialog.Builder(this);

            builder.setIcon(R.drawable.ic_launcher);
            builder.setTitle(getString(R.string.scanErrorTitle));
            builder.setMessage(getString(R.string.scanErrorMsg));

            builder.setPositiveButton(getString(R.string.button_install), new DialogInterface.OnClickListener() {
                public void onClick(DialogInterface dialog, int which) {
                    Uri marketUri = Uri.parse("market://details?id=com.srowen.bs.android");
                    Intent goToMarket = new Intent(Intent.ACTION_VIEW, marketUri);
                    try {
                        startActivity(goToMarket);
                    } catch (Exception e) {
                        // Reached when no installed app can open the market link.
                        Utils.toast(InstantInventoryLiteApplication.from(AddItemListActivity.this), getString(R.string.noGooglePlay));
                    }
                }
            });

            builder.setNegativeButton(getString(R.string.cancel_btn), null);

            builder.show();
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {

        // Only request code 0, the scan started in onBarcodeSearch, is handled; a cancelled scan
        // leaves the field unchanged.
        if (requestCode == 0) {

            if (resultCode == Activity.RESULT_OK) {


                try {

                    // A missing intent or SCAN_RESULT extra throws inside this try and is only
                    // logged.
                    String contents = data.getStringExtra("SCAN_RESULT");
                    mBarcode.setText(contents);
                    // Set after setText, whose watcher would otherwise clear it; the value is
                    // trimmed while the field keeps the raw text.
                    mProductIDValue = contents.trim();

                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        }
        super.onActivityResult(requestCode, resultCode, data);
    }

    @Override
    protected void onStart() {
        super.onStart();
        // Paired with reportActivityStop in onStop so analytics counts this screen while it is
        // visible.
        GoogleAnalytics.getInstance(this).reportActivityStart(this);
    }

    @Override
    protected void onStop() {
        super.onStop();
        GoogleAnalytics.getInstance(this).reportActivityStop(this);
    }

    /**
     * Method to pop up the quantity and price dialogue.
     * @param productID: Product ID of the selected item.
     * @param productName: Product Name of the selected item.
     * @param price: Avg price of the selected item.
     */
    private void showQuantityPriceDialog(final String productID, final String productName,final String price) {

        LayoutInflater li = LayoutInflater.from(this);
        // Inflated with no parent because the dialog supplies the container once setView is
        // applied.
        View promptsView = li.inflate(R.layout.add_item_prompt, null);

        AlertDialog.Builder alertDialogBuilder = new AlertDialog.Builder(this);
        alertDialogBuilder.setView(promptsView);
        alertDialogBuilder.setTitle(productName);

        final EditText quantity = (EditText) promptsView.findViewById(R.id.quantityEdtx);
        final EditText priceEt = (EditText) promptsView.findViewById(R.id.priceEdtx);
        final TextView avgPrice = (TextView) promptsView.findViewById(R.id.avgPriceText);

        // Decimal input is allowed only when the price_decimal_points preference is on. The
        // DecimalDigitsInputFilter takes its decimal count from price_decimal_points_value;
        // otherwise the layout's own input settings apply.
        if (Utils.getBooleanFalseFromSharedPreferences(this, "price_decimal_points")) {

            priceEt.setInputType(InputType.TYPE_CLASS_NUMBER | InputType.TYPE_NUMBER_FLAG_DECIMAL);
            priceEt.setFilters(new InputFilter[] {new DecimalDigitsInputFilter(99, Integer.parseInt(Utils.getZeroStringFromSharedPreferences(this, "price_decimal_points_value")))});

        }

        // The same rule for quantity, using the quantity_decimal_points preferences.
        if (Utils.getBooleanFalseFromSharedPreferences(this, "quantity_decimal_points")) {

            quantity.setInputType(InputType.TYPE_CLASS_NUMBER | InputType.TYPE_NUMBER_FLAG_DECIMAL);
            quantity.setFilters(new InputFilter[] {new DecimalDigitsInputFilter(99, Integer.parseInt(Utils.getZeroStringFromSharedPreferences(this, "quantity_decimal_points_value")))});

        }
        // Defaults to a quantity of 1 and the product's average price, so confirming right away
        // orders one unit at that price.
        quantity.setText("1");
        priceEt.setText(price);
        // The label is the value text, then the currency from preferences, then the average price
        // with no space between currency and price.
        avgPrice.setText(getString(R.string.value) + " " +  Utils.getCurrencyStringFromSharedPreferences(InstantInventoryLiteApplication.from(this),"currency") + price);

        alertDialogBuilder
                .setCancelable(false)
                .setPositiveButton(getString(R.string.errorButton),
                        new DialogInterface.OnClickListener() {
                            public void onClick(DialogInterface dialog,int id) {

                                Intent resultBackIntent = new Intent();
                                // Quantity and price are passed as the raw text typed, so the
                                // caller parses them; the dialog itself does not check them.
                                resultBackIntent.putExtra("orderQty", quantity.getText().toString());
                                resultBackIntent.putExtra("orderPrice", priceEt.getText().toString());
                                resultBackIntent.putExtra("productName", productName);
                                resultBackIntent.putExtra("productID", productID);

                                setResult(Activity.RESULT_OK, resultBackIntent);
                                // Finishing right after setResult returns the chosen item to the
                                // caller at once.
                                finish();
                            }
                        })

                .setNegativeButton(getString(R.string.cancel_btn),
                        new DialogInterface.OnClickListener() {
                            public void onClick(DialogInterface dialog,int id) {
                                // Cancel closes only the dialog, so another product can be picked.
                                dialog.cancel();
                            }
                        });

        // Create alert dialog
        AlertDialog alertDialog = alertDialogBuilder.create();
        // Show it
        alertDialog.show();
    }


    /**
     * When user will click on the back button of toolbar.
     */
    @Override
    public boolean onOptionsItemSelected(MenuItem item) {

        int id = item.getItemId();
        // The toolbar arrow goes through onBackPressed, so both exits return the same cancelled
        // result.
        if (id == android.R.id.home) {
            this.onBackPressed();
            return true;
        }
        return super.onOptionsItemSelected(item);
    }

    /**
     * When user will click on the back button of the phone.
     */
    @Override
    public void onBackPressed() {
        Intent resultBackIntent = new Intent();
        // RESULT_CANCELED with an empty intent tells the caller that no item was picked.
        setResult(Activity.RESULT_CANCELED, resultBackIntent);
        finish();
        super.onBackPressed();
    }
}
