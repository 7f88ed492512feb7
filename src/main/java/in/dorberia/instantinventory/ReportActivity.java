/*
 * Presents a hub of inventory reports. onCreate inflates the report layout into the drawer
 * provided by the base class and sets drawer position 5. It then fills four summary labels with
 * counts read from the static MainActivity.dc. Each send* method takes a View and follows the same
 * pattern: query dc, show a toast when the result is empty, and otherwise start the matching
 * report activity. The handlers that query cursors store the result in the shared field c,
 * overwriting whatever the previous handler put there. onStart and onStop report visibility to
 * Google Analytics, and onResume restores the drawer position and title.
 */
package in.dorberia.instantinventory;

import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.TextView;

import androidx.drawerlayout.widget.DrawerLayout;

import com.google.android.gms.analytics.GoogleAnalytics;

import in.dorberia.instantinventory.services.InstantInventoryLiteApplication;
import in.dorberia.instantinventory.util.Utils;

import java.util.ArrayList;

public class ReportActivity extends NavigationDrawerWithBaseActivity {
    private DrawerLayout mDrawerLayout;
	private TextView TotalTv;
	private TextView LowTv;
	private TextView TodayTv;
	private TextView MonthTv;
	/**
	 * Holds whichever cursor the most recent handler fetched. It is only used to read a row count.
	 */
	Cursor c;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

        // Relies on super.onCreate having set a content view that contains drawer_layout; before
        // that call, findViewById would return null.
        mDrawerLayout = (DrawerLayout) findViewById(R.id.drawer_layout);

        LayoutInflater inflater = (LayoutInflater) getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        View activityView = inflater.inflate(R.layout.activity_report, null, false);
        // Index 0 makes the report view the drawer's first child, which DrawerLayout treats as the
        // main content; the drawer panes must come after it.
        mDrawerLayout.addView(activityView, 0);

		// An exception from any dc call or label lookup is printed, and the labels after that
		// point keep their layout text, because the remaining statements are skipped.
		try
		{

            // Also set again in onResume, so coming back from another screen that changed the
            // position restores 5.
            NavigationDrawerWithBaseActivity.ACTIVITY_POSITION=5;

			//Get analytics tracker
			InstantInventoryLiteApplication application = (InstantInventoryLiteApplication) getApplication();
	        // The returned tracker is not kept; only the call is made.
	        application.getTracker(InstantInventoryLiteApplication.TrackerName.APP_TRACKER);

			// The counts arrive as Strings and are shown exactly as returned, with no formatting.
			String totalCount = MainActivity.dc.getCount();//counts
			TotalTv = (TextView)findViewById(R.id.TvTotal);
			TotalTv.setText(totalCount);

			//Low Stock
			String lowCount= MainActivity.dc.getLowCount() ;
		    LowTv = (TextView)findViewById(R.id.TvLow);
		    LowTv.setText(lowCount);


		    //Today's Products
		    String todayCount= MainActivity.dc.getTodaysCount() ;
		    TodayTv = (TextView)findViewById(R.id.TvToday);
		    TodayTv.setText(todayCount);

		    //this month products
		    String monthCount= MainActivity.dc.getThisMonthCount() ;
		    MonthTv = (TextView)findViewById(R.id.TvMonth);
		    MonthTv.setText(monthCount);

		}
		catch (Exception e) {
			e.printStackTrace();
		}

	}
	@Override
	protected void onStart() {
		super.onStart();
		 // Paired with reportActivityStop in onStop, so the analytics start and stop calls match
		 // the activity's visible lifetime.
		 GoogleAnalytics.getInstance(this).reportActivityStart(this);
	}

	@Override
	protected void onStop() {
		super.onStop();
		 GoogleAnalytics.getInstance(this).reportActivityStop(this);
	}


	/**
	 * Uses a row count of zero on the full product cursor as the empty check. One or more rows
	 * opens the inventory list.
	 */
	public void sendInvlist(View view){

		c= MainActivity.dc.getInfo();
		int i= c.getCount();
		if(i==0){
			Utils.toast(InstantInventoryLiteApplication.from(this),getString(R.string.noProducts));
		}

		else{
			Intent intent=new Intent (this,InvListActivity.class);
			startActivity(intent);
		}


	}

	public void sendLow (View view){
		// Unlike the summary code in onCreate, nothing catches a failure here. A count string that
		// is not an integer throws NumberFormatException from this click.
		int Count=Integer.parseInt(MainActivity.dc.getLowCount());
		if(Count==0){
			Utils.toast(InstantInventoryLiteApplication.from(this),getString(R.string.noProducts));
		}
		else{
			Intent intent=new Intent (this,LowStockActivity.class);
			startActivity(intent);
		}

	}


	public void sendInventoryValuation (View view){
		// The empty list is replaced straight away by dc's result, and only its size is checked. A
		// null result would throw at size().
		ArrayList<String> lsItemsInfo = new ArrayList<String> ();
		lsItemsInfo = MainActivity.dc.getInventoryValuationReport();
		int Count = lsItemsInfo.size();
		if(Count==0){
			Utils.toast(InstantInventoryLiteApplication.from(this),getString(R.string.noProducts));
		}
		else{
			Intent intent=new Intent (this,InventoryValuationActivity.class);
			startActivity(intent);
		}

	}


	/**
	 * This and the next four handlers all check the full transaction cursor. For example, if every
	 * transaction is older than today, today's report still opens, because the check only asks
	 * whether any transaction exists.
	 */
	public void sendInventoryTransaction (View view){
		c= MainActivity.dc.getTxnInfo();
		int i= c.getCount();
		if(i==0){
			Utils.toast(InstantInventoryLiteApplication.from(this),getString(R.string.noTransactions));
		}
		else{
			Intent intent = new Intent(this, InventoryTransactionActivity.class);
			startActivity(intent);}
	}


    public void sendInventoryTransactionToday(View view) {
        c = MainActivity.dc.getTxnInfo();
        int i = c.getCount();
        if (i == 0) {
            Utils.toast(InstantInventoryLiteApplication.from(this), getString(R.string.noTransactions));
        } else {
            Intent intent = new Intent(this, InventoryTransactionTodayActivity.class);
            startActivity(intent);
        }
    }

    public void sendInventoryTransactionThisMonth(View view) {
        c = MainActivity.dc.getTxnInfo();
        int i = c.getCount();
        if (i == 0) {
            Utils.toast(InstantInventoryLiteApplication.from(this), getString(R.string.noTransactions));
        } else {
            Intent intent = new Intent(this, InventoryTransactionThisMonthActivity.class);
            startActivity(intent);
        }
    }

    public void sendInventoryTransactionBuyer(View view) {
        c = MainActivity.dc.getTxnInfo();
        int i = c.getCount();
        if (i == 0) {
            Utils.toast(InstantInventoryLiteApplication.from(this), getString(R.string.noTransactions));
        } else {
            Intent intent = new Intent(this, InventoryTransactionBuyerActivity.class);
            startActivity(intent);}
    }

    public void sendInventoryTransactionSeller(View view) {
        c = MainActivity.dc.getTxnInfo();
        int i = c.getCount();
        if (i == 0) {
            Utils.toast(InstantInventoryLiteApplication.from(this), getString(R.string.noTransactions));
        } else {
            Intent intent = new Intent(this, InventoryTransactionSellerActivity.class);
            startActivity(intent);}
    }


		/**
		 * Empty purchase orders produce their own toast message, distinct from the product and
		 * transaction messages.
		 */
		public void sendPurchaseOrder(View view){
			c= MainActivity.dc.getPurchaseOrderInfo();
			int i= c.getCount();
			if(i==0){
				Utils.toast(InstantInventoryLiteApplication.from(this),getString(R.string.noPurchaseOrders));
			}
			else{
				Intent intent=new Intent (this,PurchaseOrderReportActivity.class);
				startActivity(intent);
			}



		}

		public void sendSalesOrder(View view){
			c= MainActivity.dc.getSalesOrderInfo();
			int i= c.getCount();
			if(i==0){
				Utils.toast(InstantInventoryLiteApplication.from(this),getString(R.string.noSalesOrders));
			}
			else{
				Intent intent=new Intent (this,SalesOrderReportActivity.class);
				startActivity(intent);
			}
		}


		/**
		 * The stock-taking report opens only when getStockTakingInfo returns at least one row.
		 */
		public void sendStockTaking(View view){
			c= MainActivity.dc.getStockTakingInfo();
			int i= c.getCount();

			if(i ==0){
				Utils.toast(InstantInventoryLiteApplication.from(this),getString(R.string.noStockTaking));

			}
			else{
				Intent intent = new Intent (this, StockTakingReportActivity.class);
				startActivity(intent);
			}



		}


		//location report
		public void sendLocation(View view){
			// The location report and the category report below both check the full product
			// cursor, not any location or category data.
			c = MainActivity.dc.getInfo();
			int i = c.getCount();
			if(i==0){
				Utils.toast(InstantInventoryLiteApplication.from(this),getString(R.string.noProducts));

			}else{
				Intent intent = new Intent(this, LocationReportActivity.class);
				startActivity(intent);

			}
		}


		//category report
        public void sendCategory(View view){
            c = MainActivity.dc.getInfo();
            int i = c.getCount();
            if(i==0){
                Utils.toast(InstantInventoryLiteApplication.from(this),getString(R.string.noProducts));

            }else{
                Intent intent = new Intent(this, CategoryReportActivity.class);
                startActivity(intent);

            }
        }

		//month wise products

		public void sendMonth(View view) {

			// Only the size of the month list matters. The report activity is started without the
			// list, so it must load its own data.
			ArrayList<String> items = new ArrayList<String>();
			items = MainActivity.dc.getThisMonth();
			int i = items.size();
			if (i == 0) {
				Utils.toast(InstantInventoryLiteApplication.from(this), getString(R.string.noProducts));
			} else {
				Intent intent = new Intent(this, MonthwiseProductActivity.class);

				startActivity(intent);
			}
		}


		//No. of products today
		public void sendToday(View view){
			// Same pattern as sendMonth: an empty list for today shows the no-products toast.
			ArrayList <String> todaysProducts = new ArrayList<String>();
			todaysProducts = MainActivity.dc.getTodaysProducts();
			int i= todaysProducts.size();
			if(i==0){
				Utils.toast(InstantInventoryLiteApplication.from(this), getString(R.string.noProducts));
			}else{
				Intent intent = new Intent (this, TodayProductsActivity.class);
				startActivity(intent);
			}
		}


	@Override
	protected void onResume() {
		super.onResume();
        // Reapplied on each resume because another activity may have overwritten the shared static
        // position.
        NavigationDrawerWithBaseActivity.ACTIVITY_POSITION=5;
		refreshTitle();
	}
	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		// Reuses the main menu resource, which must contain share_menu; otherwise findItem returns
		// null and setVisible throws.
		getMenuInflater().inflate(R.menu.activity_main, menu);

		//Remove share Icon ShareActionProvider
		MenuItem item = menu.findItem(R.id.share_menu);
		item.setVisible(false);

		return super.onCreateOptionsMenu(menu);
	}
	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
	  // Handle item selection
	  switch (item.getItemId()) {
	  // Search and add are handled here. Any other item id falls through to the base class, which
	  // covers items it defines, such as drawer toggling.
	  case R.id.itemSearch:
		    onSearchRequested();
		    return true;
	  case R.id.itemAdd:
		    Utils.addNewChooser(this);
		    return true;
	  default:
	    return super.onOptionsItemSelected(item);
	  }
	}


}
