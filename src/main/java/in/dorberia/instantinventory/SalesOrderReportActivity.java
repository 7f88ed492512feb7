/*
 * Hosts the sales order report inside the navigation drawer layout and shows the details of a
 * chosen order in a second container. onCreate inflates the report content into the drawer and
 * sets ACTIVITY_POSITION to 21, and onResume sets it again. Selecting an order adds a details
 * fragment to the back stack and makes its container visible, and onBackPressed hides that
 * container again when the last stacked entry is about to be popped. Activity start and stop are
 * reported to Google Analytics.
 */
package in.dorberia.instantinventory;

import android.app.Fragment;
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

public class SalesOrderReportActivity extends NavigationDrawerWithBaseActivity implements SalesOrderReportFragment.Callback, SalesOrderListDetailsFragment.Callback {

    private DrawerLayout mDrawerLayout;

    @Override
    protected void onCreate(Bundle savedInstanceState) {


        super.onCreate(savedInstanceState);
        // Works only if super.onCreate has already set a content view that contains drawer_layout.
        mDrawerLayout = (DrawerLayout) findViewById(R.id.drawer_layout);
        LayoutInflater inflater = (LayoutInflater) this.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        View contentView = inflater.inflate( R.layout.activity_sales_order_report, null, false);
        // Index 0 makes the report content the first child of the DrawerLayout, ahead of the
        // drawer.
        mDrawerLayout.addView(contentView, 0);
        ACTIVITY_POSITION = 21;
        ((InstantInventoryLiteApplication) getApplication()).getTracker(
                InstantInventoryLiteApplication.TrackerName.APP_TRACKER);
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
        // Sets ACTIVITY_POSITION again on every resume, not only in onCreate, before the title is
        // refreshed.
        ACTIVITY_POSITION = 21;
        refreshTitle();
    }

    // hide the share item
    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        getMenuInflater().inflate(R.menu.activity_main, menu);
        menu.findItem(R.id.share_menu).setVisible(false);
        return super.onCreateOptionsMenu( menu );
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        int id = item.getItemId();

        switch (id){
            case R.id.itemAdd:
                // The add item opens the screen for creating a new sales order.
                Intent i = new Intent(SalesOrderReportActivity.this ,AddSalesOrderActivity.class);
                startActivity(i);
                return true;

            case R.id.itemSearch:
                onSearchRequested();

                return true;

        }

        // Any other item is handled by the base drawer activity.
        return super.onOptionsItemSelected( item );
    }

    /**
     * The first argument is the order row id from the list and the second is its order_no. Each
     * selection adds a new details fragment to the back stack.
     */
    @Override
    public void onItemSelected(String rowId, String orderNo)
    {
        getFragmentManager().beginTransaction()
                .add( R.id.sales_order_report_details_fragment_container,
                        SalesOrderListDetailsFragment.newInstance(rowId, orderNo))
                .addToBackStack( null ).commit();

        // show the details container
        FrameLayout mFragmentContainerDetails = (FrameLayout) findViewById(R.id.sales_order_report_details_fragment_container);
        // The details container is made visible in the same step as the transaction that fills it.
        mFragmentContainerDetails .setVisibility(View.VISIBLE);
    }


    /**
     * This activity takes no action on selections made inside the details fragment.
     */
    @Override
    public void onDetailsItemSelected() {}

    @Override
    public void onBackPressed(){

        Fragment fragment = getFragmentManager().findFragmentById(
                R.id.sales_order_report_fragment);
        // Hides the details container before the back press pops the last details fragment, so
        // only the report list stays visible; earlier stacked details show again.
        if (fragment != null && fragment.isVisible() && getFragmentManager().getBackStackEntryCount() <= 1) {
            // hide the details container
            FrameLayout mFragmentContainerDetails = (FrameLayout) findViewById(R.id.sales_order_report_details_fragment_container);
            mFragmentContainerDetails.setVisibility( View.GONE );
        }
        // With two stacked entries the container stays visible and the pop shows the earlier
        // details; with one, it is hidden first and then popped.
        super.onBackPressed();
    }
}
