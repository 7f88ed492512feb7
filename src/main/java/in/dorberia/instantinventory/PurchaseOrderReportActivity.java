package in.dorberia.instantinventory;

import android.app.Fragment;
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

/**
 * Same layout as the list screen, but it adds search and stacks details fragments instead of
 * replacing them.
 */
public class PurchaseOrderReportActivity extends NavigationDrawerWithBaseActivity
        implements PurchaseOrderReportFragment.Callback, PurchaseOrderListDetailsFragment.Callback{

    private DrawerLayout mDrawerLayout;

    @Override
    protected void onCreate(Bundle savedInstanceState) {

        super.onCreate(savedInstanceState);
        mDrawerLayout = (DrawerLayout) findViewById(R.id.drawer_layout);

        LayoutInflater inflater = (LayoutInflater) this
                .getSystemService(LAYOUT_INFLATER_SERVICE);
        View contentView = inflater.inflate(R.layout.activity_purchase_order_report,
                null, false);
        // Index 0 makes this content the drawer layout's first child, so it stays beneath the
        // drawer panels.
        mDrawerLayout.addView(contentView, 0);
        ACTIVITY_POSITION  = 21;
        // Obtain the shared Tracker instance.
        InstantInventoryLiteApplication application = (InstantInventoryLiteApplication) getApplication();
        application
                .getTracker(InstantInventoryLiteApplication.TrackerName.APP_TRACKER);
    }

    @Override
    protected void onStart() {
        super.onStart();

        // Fire a hit indicating the beginning of the a new session.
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
        // Set again in onResume before refreshTitle(), so the value is 21 whenever this screen
        // comes back to the front.
        ACTIVITY_POSITION  = 21;
        refreshTitle();
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // Inflate the menu; this adds items to the action bar if it is present.

        getMenuInflater().inflate(R.menu.activity_main, menu);
        MenuItem item = menu.findItem(R.id.share_menu);
        // The share item from the shared menu resource is hidden on this screen.
        item.setVisible(false);
        return super.onCreateOptionsMenu(menu);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // Handle item selection
        switch (item.getItemId()) {
            case R.id.itemAdd:
                Intent mIntent = new Intent(this, AddPurchaseOrderActivity.class);
                startActivity(mIntent);
                return true;
            case R.id.itemSearch:
                // Opens the search UI; returning true marks the item as handled.
                this.onSearchRequested();
                return true;

            default:
                return super.onOptionsItemSelected(item);
        }
    }

    /**
     * Callback function from purchase order report fragment. Shows the details of the selected purchase order
     * @param rowId : Row Id is passed
     * @param orderNo : Purchase order number
     */
    @Override
    public void  onItemSelected(String rowId, String orderNo) {
        // Add the purchase order details fragment

        getFragmentManager().beginTransaction()
                .add(R.id.purchase_order_report_details_fragment_container, PurchaseOrderListDetailsFragment.newInstance(rowId, orderNo))
                .addToBackStack(null)
                .commit();
        // The back stack is not cleared here, so each selection adds another details fragment and
        // Back removes them one at a time. The container is made visible on every selection.
        FrameLayout mDetailscontainer = (FrameLayout)findViewById(R.id.purchase_order_report_details_fragment_container);
        mDetailscontainer.setVisibility(View.VISIBLE);

    }

    /**
     * Function hides purchase_order_report_details_fragment_container when the report fragment is visible and
     * user presses back button on the last stacked details fragment
     */
    @Override
    public void onBackPressed() {
        // Handle the Back button click as per requirement
        Fragment fr = getFragmentManager().findFragmentById(R.id.purchase_order_report_fragment);
        // Null when the report fragment is not in the current layout; the details container is
        // then left as it is.
        if(fr != null) {
            if(fr.isVisible() && getFragmentManager().getBackStackEntryCount() <= 1) {
                FrameLayout mDetailscontainer = (FrameLayout)findViewById(R.id.purchase_order_report_details_fragment_container);
                mDetailscontainer.setVisibility(View.GONE);
            }
        }

        // Pops the top details fragment if one is stacked; otherwise it finishes the activity.
        super.onBackPressed();

    }

    /**
     * Nothing needs to happen here once the details fragment reports it was created.
     */
    @Override
    public void onDetailsItemSelected () {
        // Notification that details fragment is created successfully.
        // Let the activity handle what it needs to do when details fragment is created
    }

}
