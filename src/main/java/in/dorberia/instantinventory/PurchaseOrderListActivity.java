package in.dorberia.instantinventory;

import android.app.Fragment;
import android.app.FragmentManager;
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
 * Hosts the purchase order list and shows a selected order's details in a second container. Its
 * content sits inside the navigation drawer.
 */
public class PurchaseOrderListActivity extends NavigationDrawerWithBaseActivity
implements PurchaseOrderListFragment.Callback, PurchaseOrderListDetailsFragment.Callback{

    private DrawerLayout mDrawerLayout;

    @Override
    protected void onCreate(Bundle savedInstanceState) {

        super.onCreate(savedInstanceState);
        mDrawerLayout = (DrawerLayout) findViewById(R.id.drawer_layout);

        LayoutInflater inflater = (LayoutInflater) this
                .getSystemService(LAYOUT_INFLATER_SERVICE);
        View contentView = inflater.inflate(R.layout.activity_purchase_order_list,
                null, false);
        // Index 0 makes this content the drawer layout's first child, so it stays beneath the
        // drawer panels.
        mDrawerLayout.addView(contentView, 0);
        // Set again in onResume before refreshTitle(), so the value is 6 whenever this screen
        // comes back to the front.
        ACTIVITY_POSITION  = 6;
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
        ACTIVITY_POSITION  = 6;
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
            default:
                return super.onOptionsItemSelected(item);
        }
    }

    /**
     * Callback function from purchase order list fragment. Shows the details of the selected purchase order
     * @param rowId : Row Id is passed
     * @param orderNo : Purchase order number
     */
    @Override
    public void  onItemSelected(String rowId, String orderNo) {
        // Clear the back stack and add the purchase order details fragment
        getFragmentManager().popBackStack(null, FragmentManager.POP_BACK_STACK_INCLUSIVE); //clearing backstack
        // The pop above is queued before this commit. So each selection leaves exactly one details
        // fragment on the back stack, and a single Back removes it.
        getFragmentManager().beginTransaction()
                .add(R.id.purchase_order_list_details_fragment_container, PurchaseOrderListDetailsFragment.newInstance(rowId, orderNo))
                .addToBackStack(null)
                .commit();
        // Made visible on every selection and hidden again in onBackPressed.
        FrameLayout detailsContainer = (FrameLayout)findViewById(R.id.purchase_order_list_details_fragment_container);
        detailsContainer.setVisibility(View.VISIBLE);

    }

    /**
     * Function hides purchase_order_list_details_fragment_container when the list fragment is visible and
     * user presses back button
     */
    @Override
    public void onBackPressed() {
        // Handle the Back button click as per requirement
        Fragment listFragment = getFragmentManager().findFragmentById(R.id.purchase_order_list_fragment);
        // Null when the list fragment is not in the current layout; the details container is then
        // left as it is.
        if(listFragment != null) {
            if(listFragment.isVisible()) {
                FrameLayout detailsContainer = (FrameLayout)findViewById(R.id.purchase_order_list_details_fragment_container);
                detailsContainer.setVisibility(View.GONE);
            }
        }

        // Pops the details fragment if one is stacked; otherwise it finishes the activity.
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
