/*
 * Lists today's products as row ids from MainActivity.dc.getTodaysProducts inside the navigation
 * drawer layout, and opens UpdateActivity for a tapped row. ACTIVITY_POSITION is set to 21 in
 * onCreate and onResume, and onResume then calls refreshTitle. The sort menu items reload
 * mProducts in alphabetical or quantity order and swap in a new adapter; the click handler and
 * getView index the static mProducts by position. Each row maps its row id to a product id and
 * reads name, unit and quantity_new from dc.
 */
package in.dorberia.instantinventory;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.ListView;
import android.widget.TextView;

import androidx.drawerlayout.widget.DrawerLayout;

import com.google.android.gms.analytics.GoogleAnalytics;

import in.dorberia.instantinventory.services.InstantInventoryLiteApplication;
import in.dorberia.instantinventory.util.Utils;

import java.util.ArrayList;
import java.util.List;

public class TodayProductsActivity extends NavigationDrawerWithBaseActivity {
	private ListView mListView;
	private static List<String> mProducts = new ArrayList<String>();
	private TodayProductListAdapter mListAdapter;
	/**
	 * Intent extra key; the value is the row id parsed to a Long.
	 */
	public static final String ROW_ID = "row_id";
	private DrawerLayout mDrawerLayout;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		mDrawerLayout = (DrawerLayout) findViewById(R.id.drawer_layout);
		LayoutInflater inflater = (LayoutInflater) getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		View contentView = inflater.inflate(R.layout.list_activity, null, false);
		// Adding at index 0 makes the list layout the drawer's first child, the slot DrawerLayout
		// treats as main content.
		mDrawerLayout.addView(contentView, 0);
		ACTIVITY_POSITION=21;

		//Google Analytics screen tracking
		((InstantInventoryLiteApplication) getApplication())
				.getTracker(InstantInventoryLiteApplication.TrackerName.APP_TRACKER);
		
		mListView = (ListView) findViewById(R.id.productList);
		mProducts = MainActivity.dc.getTodaysProducts();

		// With no products a toast is shown; the adapter and click listener are still set, so
		// rows that a later sort shows open when tapped.
		if(mProducts.size() == 0) {
			Utils.toast(InstantInventoryLiteApplication.from(TodayProductsActivity.this), getString(R.string.noProducts));
		}
		mListAdapter = new TodayProductListAdapter(this,
				R.layout.activity_inv_list, mProducts);
		mListView.setAdapter(mListAdapter);
		mListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			public void onItemClick(AdapterView<?> arg0, final View arg1, final int position, long id) {
				try {
					Intent i = new Intent(
							InstantInventoryLiteApplication.from(TodayProductsActivity.this),
							UpdateActivity.class);
					// The stored id string is parsed with Long.valueOf; a non-numeric id throws
					// NumberFormatException, which the catch below only prints, so nothing opens.
					i.putExtra(ROW_ID, Long.valueOf(mProducts.get(position)));
					i.putExtra("flag", false);
					startActivity(i);
				} catch (Exception e) {
					e.printStackTrace();
				}
			}
		});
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
	
	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		// Inflate the menu; this adds items to the action bar if it is present.
		getMenuInflater().inflate(R.menu.activity_low_stock, menu);
		return super.onCreateOptionsMenu(menu);
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		// Handle item selection
		switch (item.getItemId()) {
			case R.id.itemAdd:
				startActivity(new Intent(TodayProductsActivity.this, AddActivity.class));
				return true;
			case R.id.sortAlpha:
				sortAlpha();
				return true;
			case R.id.sortQuant:
				sortQuant();
				return true;
			case R.id.itemSearch:
				// Starts the activity's search through the framework search request.
				this.onSearchRequested();
				return true;
			default:
				return super.onOptionsItemSelected(item);
		}
	}

	/**
	 * If the query or parse throws, the exception is printed and the current list and adapter are
	 * kept.
	 */
	public void sortAlpha(){
		try {
			mProducts = MainActivity.dc.getTodaysProductsbyAlpha();
			mListAdapter = new TodayProductListAdapter(this,
					R.layout.activity_inv_list, mProducts);
			mListView.setAdapter(mListAdapter);
			if (mListAdapter != null) {
				mListAdapter.notifyDataSetChanged();
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * Same flow as sortAlpha, ordered by the quantity query instead.
	 */
	public void sortQuant(){
		try {
			mProducts = MainActivity.dc.getTodaysProductsbyQuant();
			mListAdapter = new TodayProductListAdapter(this,
					R.layout.activity_inv_list, mProducts);
			mListView.setAdapter(mListAdapter);
			if (mListAdapter != null) {
				mListAdapter.notifyDataSetChanged();
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	@Override
	protected void onResume() {
		super.onResume();
		ACTIVITY_POSITION=21;
		refreshTitle();
	}

	public class TodayProductListAdapter extends ArrayAdapter<String> {
		public TodayProductListAdapter(Context context, int textViewResourceId, 
				List<String> products) {
			super(context, textViewResourceId, products);
		}
		
		public View getView(int position, View convertView, ViewGroup parent) {
			LayoutInflater inflater = getLayoutInflater();
			ViewHolder vh;
			View row = convertView;
			
			if(row == null) {
				row = inflater.inflate(R.layout.activity_inv_list, parent, false);
				
				vh = new ViewHolder();
				vh.productName = (TextView) row.findViewById(R.id.inventoryTextView);
				vh.quantity = (TextView) row.findViewById(R.id.quantityTextView);

				row.setTag(vh);
			}
			else {
				vh = (ViewHolder) row.getTag();
			}
			
			try {
				// The list holds row ids; the product id from this lookup is the key for every
				// column read below.
				final String productID = MainActivity.dc.getProductIDFromRowID(Long.valueOf(mProducts.get(position)));
				vh.productName.setText(MainActivity.dc.getColumnInfo(
						"name", productID));
				String itemUnit = MainActivity.dc.getColumnInfoWithoutNull("itemunit", productID);
				String itemUnitDisplay="";

				// A unit such as "kg" becomes the suffix "(kg)", so a quantity of 5 shows "5(kg)";
				// an empty unit adds nothing.
				if(itemUnit.isEmpty()){
					itemUnitDisplay="";
				}
				else{
					itemUnitDisplay="("+itemUnit+")";
				}

				// A missing quantity_new shows as "0" plus the unit suffix.
				if (MainActivity.dc.getColumnInfo(
						"quantity_new", productID)
						.isEmpty()) {
					vh.quantity.setText("0"+itemUnitDisplay);
				} else {
					// The quantity_decimal_points preference picks the formatter, with decimals or
					// without. The stored text is parsed with Float.parseFloat, so a non-numeric
					// value throws into the catch below.
					if(Utils.getBooleanFalseFromSharedPreferences(TodayProductsActivity.this, "quantity_decimal_points")) {
						vh.quantity.setText(Utils.doubleToStringWithDecimal(Float
								.parseFloat(MainActivity.dc.getColumnInfo(
										"quantity_new",
										productID)))+itemUnitDisplay);
					} else {
						vh.quantity.setText(Utils.doubleToStringNoDecimal(Float
								.parseFloat(MainActivity.dc.getColumnInfo(
										"quantity_new",
										productID)))+itemUnitDisplay);
					}
				}
			} catch (Exception e) {
				e.printStackTrace();
			}
			return row;
		}
	}
	
	/**
	 * Holds a row's name and quantity views in its tag for reuse in getView.
	 */
	static class ViewHolder {
		TextView productName;
		TextView quantity;
	}
}
