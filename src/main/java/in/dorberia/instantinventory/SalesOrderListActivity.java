/*
 * Shows sales orders as a list with a details pane, and implements the callbacks of both
 * fragments. When a list item is selected, it clears the framework fragment back stack, adds a
 * fresh details fragment to the details container, and makes that container visible. On back
 * press, it hides the container while the list fragment is visible, then lets default handling pop
 * the details entry or finish. It uses the platform android.app fragment manager, so the fragments
 * involved must be platform fragments.
 */
package in.dorberia.instantinventory;

import android.app.Fragment;
import android.app.FragmentManager;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.FrameLayout;

import androidx.drawerlayout.widget.DrawerLayout;

import com.google.android.gms.analytics.GoogleAnalytics;

import in.dorberia.instantinventory.services.InstantInventoryLiteApplication;

public class SalesOrderListActivity extends NavigationDrawerWithBaseActivity
implements SalesOrderListFragment.Callback, SalesOrderListDetailsFragment.Callback{

    private DrawerLayout mDrawerLayout;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

        mDrawerLayout = (DrawerLayout) findViewById(R.id.drawer_layout);

        LayoutInflater inflater = (LayoutInflater) getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        View activityView = inflater.inflate(R.layout.activity_sales_order_list, null, false);
        mDrawerLayout.addView(activityView, 0);

        // Drawer position 7 identifies this screen, and onResume sets it again after other screens
        // change it.
        NavigationDrawerWithBaseActivity.ACTIVITY_POSITION=7;

        //Get analytics tracker
		InstantInventoryLiteApplication application = (InstantInventoryLiteApplication) getApplication();
	    application.getTracker(InstantInventoryLiteApplication.TrackerName.APP_TRACKER);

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
	protected void onResume() {
		super.onResume();
        NavigationDrawerWithBaseActivity.ACTIVITY_POSITION=7;
		refreshTitle();
	}


	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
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
	  // On this screen, add opens the sales order form directly.
	  case R.id.itemAdd:

		  Intent intent = new Intent(this, AddSalesOrderActivity.class);
		  startActivity(intent);
		  return true;
	  default:
		    return super.onOptionsItemSelected(item);
	  }
	}


	@Override
	public void onItemSelected(String orderId, String orderNo) {

    	// Popping with a null name and INCLUSIVE clears every back stack entry, so an earlier
    	// details fragment is removed before the new one is added. For example, selecting order A
    	// and then order B leaves one entry, showing B.
    	getFragmentManager().popBackStack(null,
			FragmentManager.POP_BACK_STACK_INCLUSIVE);

    	// Show the detail view by adding the detail fragment
    	SalesOrderListDetailsFragment fragment = SalesOrderListDetailsFragment.newInstance(orderId, orderNo);


    	// Added to the back stack so that one back press removes the details fragment before the
    	// activity can finish.
    	getFragmentManager().beginTransaction()
				.add(R.id.sales_order_list_details_fragment_container, fragment).addToBackStack(null)
				.commit();
    	// The commit runs later, but the visibility change applies immediately, so the container
    	// shows as soon as the details fragment is attached.
    	FrameLayout detailFrame =(FrameLayout) findViewById(R.id.sales_order_list_details_fragment_container);
		detailFrame.setVisibility(View.VISIBLE);
	}

	@Override
	public void onDetailsItemSelected() {}


	@Override
	public void onBackPressed() {
		Fragment listFragment= getFragmentManager().findFragmentById(R.id.sales_order_list_fragment);
		// Hides the details container only when the list fragment exists and is visible.
		// super.onBackPressed then pops the details entry if there is one, or otherwise finishes
		// the activity.
		if (listFragment!= null && listFragment.isVisible()){
			FrameLayout detailFrame =(FrameLayout) findViewById(R.id.sales_order_list_details_fragment_container);
			detailFrame.setVisibility(View.GONE);
		}
		super.onBackPressed();
	}

}
