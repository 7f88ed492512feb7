/*
 * Runs a stock count for one product at a time. The user picks a product by name or types or scans
 * a barcode, presses search to see its recorded quantity, and enters the counted quantity. Saving
 * records the difference as an IN or OUT movement, sets the stock row to the counted value and
 * logs the count under a run ID built from a stored prefix and series. doStockTaking checks the
 * inputs and calls showProductDetails, which fills the product fields that the save and complete
 * listeners read later. Complete, and the entry limit for users without a subscription, increase
 * the stored series by one and close the screen.
 */
package in.dorberia.instantinventory;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.text.Editable;
import android.text.InputFilter;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.AutoCompleteTextView;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.drawerlayout.widget.DrawerLayout;

import com.google.android.gms.analytics.GoogleAnalytics;

import in.dorberia.instantinventory.services.InstantInventoryLiteApplication;
import in.dorberia.instantinventory.util.DecimalDigitsInputFilter;
import in.dorberia.instantinventory.util.FilterWithSpaceAdapter;
import in.dorberia.instantinventory.util.Utils;

public class StockTakingActivity extends NavigationDrawerWithBaseActivity {
	private AutoCompleteTextView mProductName, mBarcode;
	/**
	 * Static arrays, so they are shared by every instance; onCreate fills them from the product
	 * lists and they back the two dropdown adapters.
	 */
	private static String[] mProductNames, mProductIDs;
	private DrawerLayout mDrawerLayout;
	private LinearLayout mProductDetailsLayout;
	private TextView mLocationTxt, productNameTxt, productQtyTxt,
			mProductIDTxt, productIDLbl, productNameLbl, stockTakingRunIDLbl;
	private EditText quantity;
	private Button clear, saveNextBtn, completeBtn, search;
	/**
	 * mProductNameValue is non-null only after a product is picked from the dropdown or the
	 * chooser dialog; any later edit sets it back to null, and doStockTaking treats null as no
	 * name chosen, so typed text alone is not enough.
	 */
	String mProductNameValue, mProductIDValue;
	private FilterWithSpaceAdapter<String> mProductNameAdapter,
			mProductIDAdapter;
	/**
	 * Filled by showProductDetails and read by the save and complete listeners; orgQty stays null
	 * until the first lookup succeeds, and clearData does not reset any of these fields.
	 */
	private String productID, productName, orgQty, location, avgPrice, rowID;
	/**
	 * Counts the entries saved in this run, starting at 1; users without a subscription stop at
	 * three saves: 1 becomes 2, 2 becomes 3, and the third save finds 3, so the run closes.
	 */
	private int noOfItems = 1;
	/**
	 * Placeholder only; onCreate always replaces it with the prefix and series read from
	 * preferences.
	 */
	private String stockTakingRunID = "1";
	/**
	 * Set to false in onCreate when the user has no subscription and a stock run already exists
	 * today; doStockTaking then refuses to show any product.
	 */
	private boolean canDoStockTaking = true;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// The inflated screen is inserted as child 0 of the drawer layout, so it sits under the
		// drawer.
		mDrawerLayout = (DrawerLayout) findViewById(R.id.drawer_layout);
		LayoutInflater inflater = (LayoutInflater) getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		View contentView = inflater.inflate(R.layout.activity_stock_taking,
				null, false);
		mDrawerLayout.addView(contentView, 0);
		ACTIVITY_POSITION = 99;
		mProductDetailsLayout = (LinearLayout) findViewById(R.id.productDetailsLayout);
		productIDLbl = (TextView) findViewById(R.id.productID);
		productNameLbl = (TextView) findViewById(R.id.productName);
		productNameTxt = (TextView) findViewById(R.id.productNameTxt);
		mProductIDTxt = (TextView) findViewById(R.id.productIDTxt);
		mLocationTxt = (TextView) findViewById(R.id.locationTxt);
		productQtyTxt = (TextView) findViewById(R.id.productQtyTxt);
		mProductName = (AutoCompleteTextView) findViewById(R.id.productNameEdtx);
		mBarcode = (AutoCompleteTextView) findViewById(R.id.barcodeEdtx);
		quantity = (EditText) findViewById(R.id.stockTakingQtyEdtx);
		search = (Button) findViewById(R.id.showTransactions);
		clear = (Button) findViewById(R.id.clear);
		saveNextBtn = (Button) findViewById(R.id.saveAndNext);
		completeBtn = (Button) findViewById(R.id.complete);
		stockTakingRunIDLbl = (TextView) findViewById(R.id.stockTakingRunID);
		/*
		 * Getting the activity to keyboard hide mode
		 */
		getWindow()
				.setSoftInputMode(
						WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_HIDDEN);
		// Get the shared tracker instance
		((InstantInventoryLiteApplication) getApplication())
				.getTracker(InstantInventoryLiteApplication.TrackerName.APP_TRACKER);
		// The run ID is the prefix string followed by the series, so prefix "ST" with series "5"
		// gives "ST5"; every movement and count logged by this screen carries it.
		stockTakingRunID = Utils
				.getStockTakingPrefixFromSharedPreferences(
						InstantInventoryLiteApplication.from(this),
						"stock_taking_prefix")
				+ Utils.getStockTakingSeriesFromSharedPreferences(
						InstantInventoryLiteApplication.from(this),
						"stock_taking_series");
		stockTakingRunIDLbl.setText(stockTakingRunID);
		// Filling of product names in 'productName' drop down search
		mProductNames = MainActivity.dc.getProductNames().toArray(
				new String[MainActivity.dc.getProductNames().size()]);
		// The adapter holds the array copied at creation, so products added while this screen is
		// open do not appear in the dropdown.
		mProductNameAdapter = new FilterWithSpaceAdapter<String>(this,
				android.R.layout.simple_dropdown_item_1line, mProductNames);
		mProductName.setAdapter(mProductNameAdapter);
		// OnItemClickListener for product name AutoCompleteTextView
		mProductName.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {
				// Stores the exact string of the chosen row; doStockTaking later resolves it to a
				// product ID.
				mProductNameValue = mProductNameAdapter.getItem(position)
						.toString();
				

				Utils.hideSoftInput(StockTakingActivity.this, view);
			}
		});

		// Any edit of the product name drops the previously selected value
		mProductName.addTextChangedListener(new TextWatcher() {

			@Override
			public void afterTextChanged(Editable arg0) {

			}

			@Override
			public void beforeTextChanged(CharSequence s, int start, int count,
					int after) {

			}

			@Override
			public void onTextChanged(CharSequence s, int start, int before,
					int count) {
				// This also fires on programmatic setText, so clearData and productChooser both
				// pass through here; productChooser therefore has to set the value after it sets
				// the text.
				mProductNameValue = null;

			}
		});

		// Filling of product IDs in 'barcode' drop down search
		mProductIDs = MainActivity.dc.getProductIds().toArray(
				new String[MainActivity.dc.getProductIds().size()]);
		mProductIDAdapter = new FilterWithSpaceAdapter<String>(this,
				android.R.layout.simple_dropdown_item_1line, mProductIDs);
		mBarcode.setAdapter(mProductIDAdapter);
		// OnItemClickListener for barcode AutoCompleteTextView
		mBarcode.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {
				mProductIDValue = mProductIDAdapter.getItem(position)
						.toString();
				

				Utils.hideSoftInput(StockTakingActivity.this, view);
			}
		});

		// Editing the barcode clears mProductIDValue; the barcode search itself reads the field's
		// current text, not this value.
		mBarcode.addTextChangedListener(new TextWatcher() {

			@Override
			public void afterTextChanged(Editable arg0) {

			}

			@Override
			public void beforeTextChanged(CharSequence s, int start, int count,
					int after) {

			}

			@Override
			public void onTextChanged(CharSequence s, int start, int before,
					int count) {
				mProductIDValue = null;

			}
		});

		// Handling of decimals in quantity
		if (Utils.getBooleanFalseFromSharedPreferences(this,
				"quantity_decimal_points")) {
			// When decimal quantities are enabled, the keyboard allows a decimal point and the
			// filter is built from the stored decimal-places setting, which Integer.parseInt must
			// be able to read as a number.
			quantity.setInputType(android.text.InputType.TYPE_CLASS_NUMBER
					| android.text.InputType.TYPE_NUMBER_FLAG_DECIMAL);
			quantity.setFilters(new InputFilter[] {
					new DecimalDigitsInputFilter(99, Integer
							.parseInt(Utils.getZeroStringFromSharedPreferences(
									this, "quantity_decimal_points_value"))) });
		}

		/*
		 * Daily limit check
		 */
		if (Utils.getBooleanFalseFromSharedPreferences(
				InstantInventoryLiteApplication.from(this),
				"inventory_monthly_sub")
				|| Utils.getBooleanFalseFromSharedPreferences(
						InstantInventoryLiteApplication.from(this),
						"inventory_yearly_sub")) {

		} else {
			// Only users without a subscription reach this check; any stock run already recorded
			// today blocks searching for the rest of this screen's life.
			if (MainActivity.dc.getTodaysStockRun().getCount() > 0) {
				// Daily limit of 1 exceeded
				Utils.toast(InstantInventoryLiteApplication.from(this),
						getString(R.string.dailyLimitExceeded));
				canDoStockTaking = false;
			}
		}

		/*
		 * Button Click Listeners
		 */
		clear.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				clearData();

			}
		});

		saveNextBtn.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				try {
					// An empty quantity skips all writes and shows the empty-quantity message
					// instead.
					if (!quantity.getText().toString().isEmpty()
							&& !quantity.getText().toString()
									.equalsIgnoreCase("")) {

						// If no product was looked up, orgQty is null and Float.parseFloat throws;
						// the catch below swallows it and nothing is written. Example: recorded
						// "10" and counted "12" logs an IN movement of 2.0 and sets the stock to
						// 12.0.
						if (Float.parseFloat(quantity.getText().toString()) > Float
								.parseFloat(orgQty)) {
							float difference = (Float.parseFloat(quantity
									.getText().toString()) - Float
									.parseFloat(orgQty));
							float newQuantity = Float.parseFloat(quantity
									.getText().toString());
							// The movement, the stock update and the count log are three separate
							// calls, so a failure partway leaves the earlier writes in place.
							MainActivity.dc.insertInventoryMovement(productID,
									String.valueOf(difference), "0", "IN", "",
									"Stock taking adjustment "
											+ stockTakingRunID);
							MainActivity.dc.stockInInventory(Long
									.valueOf(rowID), productID, String
									.valueOf(newQuantity), avgPrice);
							MainActivity.dc.stockTakingInventory(
									stockTakingRunID, productID, productName,
									orgQty, quantity.getText().toString());
						} else if (Float.parseFloat(quantity.getText()
								.toString()) < Float.parseFloat(orgQty)) {
							// Example: recorded "10" and counted "7" logs an OUT movement of 3.0,
							// and stockOutInventory sets the stock to 7.0; the avg price is not
							// passed on this path.
							float difference = (Float.parseFloat(orgQty) - Float
									.parseFloat(quantity.getText().toString()));
							float newQuantity = Float.parseFloat(quantity
									.getText().toString());
							MainActivity.dc.insertInventoryMovement(productID,
									String.valueOf(difference), "0", "OUT", "",
									"Stock taking adjustment "
											+ stockTakingRunID);
							MainActivity.dc.stockOutInventory(
									Long.valueOf(rowID), productID,
									String.valueOf(newQuantity));
							MainActivity.dc.stockTakingInventory(
									stockTakingRunID, productID, productName,
									orgQty, quantity.getText().toString());
						}

						/*
						 * If normal user
						 */
						if (Utils.getBooleanFalseFromSharedPreferences(
								InstantInventoryLiteApplication.from(StockTakingActivity.this),
								"inventory_monthly_sub")
								|| Utils.getBooleanFalseFromSharedPreferences(
										InstantInventoryLiteApplication.from(StockTakingActivity.this),
										"inventory_yearly_sub")) {

						} else {
							// Only users without a subscription are limited; subscribers fall into
							// the empty branch above and can save any number of entries.
							if (noOfItems >= 3) {
								// Daily limit of 3 entries has exceeded
								Utils.toast(InstantInventoryLiteApplication.from(
										StockTakingActivity.this),
										getString(R.string.dailyLimitExceeded));

								// Set the next stock taking series
								int newSeries = Integer.parseInt(Utils
										.getStockTakingSeriesFromSharedPreferences(
												InstantInventoryLiteApplication.from(StockTakingActivity.this),
												"stock_taking_series")) + 1;
								// Raising the series means the next screen opened gets a new run
								// ID, so this run's entries stay grouped under the old one.
								Utils.setOnSharedPreference(
										InstantInventoryLiteApplication.from(StockTakingActivity.this),
										"stock_taking_series",
										String.valueOf(newSeries));

								// Exit this activity
								finish();
							} else {
								noOfItems = noOfItems + 1;
							}
						}

						// Reached after every save that passes the quantity check, including equal
						// counts and the limit case, which calls finish just before.
						clearData();
					} else {
						Utils.toast(InstantInventoryLiteApplication.from(StockTakingActivity.this),
								getString(R.string.emptyStockTakingQty));
					}
				} catch (Exception e) {
					e.printStackTrace();
				}

			}
		});

		completeBtn.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				// With no product shown there is nothing to compare the count with.
				if (orgQty == null) {
					Utils.toast(InstantInventoryLiteApplication.from(StockTakingActivity.this),
							getString(R.string.selectProductNameOrBarcodeError));
				} else if (!quantity.getText().toString().isEmpty()
						&& !quantity.getText().toString().equalsIgnoreCase("")) {
					// Same comparison and writes as save and next, but for a single last entry;
					// equal counts still end the run.
					if (Float.parseFloat(quantity.getText().toString()) > Float
							.parseFloat(orgQty)) {
						float difference = (Float.parseFloat(quantity.getText()
								.toString()) - Float.parseFloat(orgQty));
						float newQuantity = Float.parseFloat(quantity.getText()
								.toString());
						MainActivity.dc.insertInventoryMovement(productID,
								String.valueOf(difference), "0", "IN", "",
								"Stock taking adjustment " + stockTakingRunID);
						MainActivity.dc.stockInInventory(Long.valueOf(rowID),
								productID, String.valueOf(newQuantity),
								avgPrice);
						MainActivity.dc.stockTakingInventory(stockTakingRunID,
								productID, productName, orgQty, quantity
										.getText().toString());
					} else if (Float.parseFloat(quantity.getText().toString()) < Float
							.parseFloat(orgQty)) {
						float difference = (Float.parseFloat(orgQty) - Float
								.parseFloat(quantity.getText().toString()));
						float newQuantity = Float.parseFloat(quantity.getText()
								.toString());
						MainActivity.dc.insertInventoryMovement(productID,
								String.valueOf(difference), "0", "OUT", "",
								"Stock taking adjustment " + stockTakingRunID);
						MainActivity.dc.stockOutInventory(Long.valueOf(rowID),
								productID, String.valueOf(newQuantity));
						MainActivity.dc.stockTakingInventory(stockTakingRunID,
								productID, productName, orgQty, quantity
										.getText().toString());
					}

					// Set the next stock taking series
					int newSeries = Integer.parseInt(Utils
							.getStockTakingSeriesFromSharedPreferences(
									InstantInventoryLiteApplication.from(StockTakingActivity.this),
									"stock_taking_series")) + 1;
					Utils.setOnSharedPreference(
							InstantInventoryLiteApplication.from(StockTakingActivity.this),
							"stock_taking_series", String.valueOf(newSeries));
					finish();
				} else {
					Utils.toast(InstantInventoryLiteApplication.from(StockTakingActivity.this),
							getString(R.string.emptyStockTakingQty));
				}

			}
		});

		search.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				doStockTaking();
			}
		});
	}

	/**
	 * Setting both text fields to "" fires their watchers, which also clears both selected values.
	 */
	private void clearData() {
		// Hiding the product details layout and clearing the inputs
		try {
			mProductDetailsLayout.setVisibility(View.GONE);
			mProductName.setText("");
			mBarcode.setText("");
			quantity.setText("");
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent intent) {
	// Request code 0 matches the scan started in onBarcodeSearch; the result code is checked
	// first, so the intent is read only on a successful scan.
	if (requestCode == 0) {
	if (resultCode == RESULT_OK) {
	String contents = intent.getStringExtra("SCAN_RESULT");
	// Only fills the field; the user still has to press search, which treats non-empty barcode
	// text as a barcode lookup.
	mBarcode.setText(contents);
	}
	}
	}

	private void onBarcodeSearch() {
		try {
			// The intent names an explicit scanner package, so if that app is missing, starting it
			// throws and the catch offers an install dialog instead.
			Intent intent = new Intent(
					"com.google.zxing.client.android.SCAN");
			intent.setPackage("com.srowen.bs.android");
			intent.putExtra(
					"com.google.zxing.client.android.SCAN.SCAN_MODE",
					"QR_CODE_MODE");
			startActivityForResult(intent, 0);
		} catch (Exception ex) {
			AlertDialog.Builder downloadDialog = new AlertDialog.Builder(this);
			downloadDialog.setIcon(R.drawable.ic_launcher);
			downloadDialog.setTitle(getString(R.string.scanErrorTitle));
			downloadDialog.setMessage(getString(R.string.scanErrorMsg));
			downloadDialog.setPositiveButton(getString(R.string.button_install),
					new DialogInterface.OnClickListener() {
						public void onClick(DialogInterface dialogInterface,
								int i) {
							// Opens the scanner's store listing; if no app can handle the market
							// URI, a message is shown instead.
							Uri uri = Uri.parse("market://details?id="
									+ "com.srowen.bs.android");
							Intent intent = new Intent(Intent.ACTION_VIEW, uri);
							try {
								startActivity(intent);
							} catch (Exception e) {
								Utils.toast(InstantInventoryLiteApplication.from(StockTakingActivity.this),
										getString(R.string.noGooglePlay));
							}
						}
					});
			downloadDialog.setNegativeButton(getString(R.string.cancel_btn),
					null);
			downloadDialog.show();
		}
	}

	private void doStockTaking() {
		try {

			// Exactly one of a picked name or non-empty barcode text is needed; neither or both
			// hides the details and shows an error, and typed name text without a pick counts as
			// neither.
			if (mProductNameValue == null
					&& mBarcode.getText().toString().equalsIgnoreCase("")) {
				Utils.toast(InstantInventoryLiteApplication.from(StockTakingActivity.this),
						getString(R.string.selectProductNameOrBarcodeError));
				// Hiding the product details layout on every search
				mProductDetailsLayout.setVisibility(View.GONE);
			} else if (mProductNameValue != null
					&& !mBarcode.getText().toString().equalsIgnoreCase("")) {
				Utils.toast(InstantInventoryLiteApplication.from(StockTakingActivity.this),
						getString(R.string.bothEnteredError));
				// Hiding the product details layout on every search
				mProductDetailsLayout.setVisibility(View.GONE);
			} else if (mProductNameValue != null
					&& mBarcode.getText().toString().equalsIgnoreCase("")) {
				// The daily limit is checked here, at search time, so a blocked user can never
				// load a product to save.
				if (canDoStockTaking) {
					showProductDetails(false);
				} else {
					Utils.toast(InstantInventoryLiteApplication.from(StockTakingActivity.this),
							getString(R.string.dailyLimitExceeded));
				}
			} else if (mProductNameValue == null
					&& !mBarcode.getText().toString().equalsIgnoreCase("")) {
				if (canDoStockTaking) {
					showProductDetails(true);
				} else {
					Utils.toast(InstantInventoryLiteApplication.from(StockTakingActivity.this),
							getString(R.string.dailyLimitExceeded));
				}
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * With isBarcode the barcode text is used directly as the product ID; otherwise the picked
	 * name is mapped to its ID through the database.
	 */
	private void showProductDetails(boolean isBarcode) {
		try {
			if (isBarcode) {
				// Searching by ProductID
				productID = mBarcode.getText().toString();
			} else {
				// Searching by ProductName
				productID = MainActivity.dc.getProductIDFromName(
						mProductNameValue);
			}
			// The row ID is looked up first and an empty result means no such product, so the
			// other columns are read only for a product that exists.
			rowID = MainActivity.dc.getColumnInfo("_id", productID);
			if ((rowID.equalsIgnoreCase(""))
					|| (rowID.isEmpty())) {
				Utils.toast(InstantInventoryLiteApplication.from(StockTakingActivity.this),
						getString(R.string.noProductExists));
				mProductDetailsLayout.setVisibility(View.GONE);
			} else {
				// The quantity box is reset, so a count typed for the previous product is not
				// saved against this one.
				quantity.setText("");
				mProductDetailsLayout.setVisibility(View.VISIBLE);
				productNameLbl.setText(getString(R.string.headerProductName)
						+ " :");
				productIDLbl.setText(getString(R.string.headerProductID) + " :");

				productName = MainActivity.dc.getColumnInfo("name",
						productID);
				// The quantity_new column is the baseline that save and complete compare the
				// counted value with.
				orgQty = MainActivity.dc.getColumnInfo(
						"quantity_new", productID);
				location = MainActivity.dc.getColumnInfo("location",
						productID);
				avgPrice = MainActivity.dc.getColumnInfo("avg_price",
						productID);
				productNameTxt.setText(productName);
				mProductIDTxt.setText(productID);
				mLocationTxt.setText(location);
				productQtyTxt.setText(orgQty);
			}

		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * Reads the product names from the database each time it opens, so unlike the dropdown it
	 * includes products added after onCreate.
	 */
	public void productChooser(final View view) {
		try {
			AlertDialog.Builder builder = new AlertDialog.Builder(this);
			builder.setTitle(getString(R.string.products));
			final String types[] = MainActivity.dc
					.getProductNames().toArray(
							new String[MainActivity.dc.getProductNames()
									.size()]);
			builder.setItems(types, new DialogInterface.OnClickListener() {
				@Override
				public void onClick(DialogInterface dialog, int item) {

					Utils.hideSoftInput(StockTakingActivity.this, view);
					// setText fires the name watcher, which nulls mProductNameValue, so the value
					// is set on the next line, after the text.
					mProductName.setText(types[item]);
					mProductNameValue = types[item];
					dialog.dismiss();
				}
			});
			builder.show();
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * Any failure starting the scanner is already handled inside onBarcodeSearch; this catch only
	 * logs what escapes it.
	 */
	public void startScan(View view) {
		try {

			onBarcodeSearch();
		} catch (Exception e) {
			e.printStackTrace();
		}
	}
	
	@Override
	protected void onStart() {
		super.onStart();

		// The analytics start here is paired with the stop in onStop, so each visible period of
		// this screen is reported.
		GoogleAnalytics.getInstance(this).reportActivityStart(this);

	}

	@Override
	protected void onStop() {
		super.onStop();

		GoogleAnalytics.getInstance(this).reportActivityStop(this);

	}

	@Override
	protected void onResume() {
		super.onResume();
		// Set again on every resume, before refreshTitle, so the title is right when the user
		// comes back from another screen.
		ACTIVITY_POSITION = 99;
		refreshTitle();
	}

	/*
	 * To add content to the top-right add button
	 * 
	 * @see android.app.Activity#onCreateOptionsMenu(android.view.Menu)
	 */
	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		getMenuInflater().inflate(R.menu.activity_main, menu);
		// Hiding the share menu
		menu.findItem(R.id.share_menu).setVisible(false);
		return super.onCreateOptionsMenu(menu);
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		switch (item.getItemId()) {
		case R.id.itemAdd:
			// The add button opens the same add-new chooser used on other screens; every other
			// item goes to the base class.
			Utils.addNewChooser(this);
			return true;
		default:
			return super.onOptionsItemSelected(item);
		}
	}

	@Override
	public void onDestroy() {
		super.onDestroy();

	}

}
