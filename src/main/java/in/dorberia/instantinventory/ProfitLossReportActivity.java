/*
 * Hosts the profit and loss list inside the navigation drawer layout built by the base class, and
 * shows report details in a second container. A list selection arrives through the fragment
 * Callback and pushes a new details fragment onto the back stack while making the container
 * visible. Back hides the container again as the last details fragment is popped.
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

public class ProfitLossReportActivity extends NavigationDrawerWithBaseActivity implements ProfitLossReportFragment.Callback, ProfitLossReportDetailsFragment.Callback {

	private DrawerLayout mDrawerLayout;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Relies on super.onCreate having set a layout that contains drawer_layout. Index 0 puts
		// this screen's content first, where DrawerLayout expects its main content view, under the
		// drawer.
		mDrawerLayout = (DrawerLayout) findViewById(R.id.drawer_layout);
		LayoutInflater inflater = (LayoutInflater) this.getSystemService( Context.LAYOUT_INFLATER_SERVICE );
		View contentView = inflater.inflate(R.layout.profit_loss_activity, null, false);
		mDrawerLayout.addView(contentView, 0);
		ACTIVITY_POSITION = 21;
		InstantInventoryLiteApplication application = (InstantInventoryLiteApplication) getApplication();
		application.getTracker(InstantInventoryLiteApplication.TrackerName.APP_TRACKER);
	}

	@Override
	protected void onStart()
	{
		super.onStart();
		GoogleAnalytics.getInstance(this).reportActivityStart(this);
	}

	@Override
	protected void onStop()
	{
		super.onStop();
		GoogleAnalytics.getInstance(this).reportActivityStop(this);
	}

	@Override
	protected void onResume() {
		super.onResume();
		// Rewritten on every resume because the field is static and shared with other screens,
		// such as ProductChooserActivity, which overwrite it while they are in front.
		ACTIVITY_POSITION = 21;
		refreshTitle();
	}

	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		getMenuInflater().inflate(R.menu.activity_main, menu);
		// The shared main menu is reused with its share item hidden; itemAdd and itemSearch stay
		// and are handled below.
		menu.findItem(R.id.share_menu).setVisible(false);
		return super.onCreateOptionsMenu(menu);
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		int itemId = item.getItemId();
		if (itemId == R.id.itemAdd) {
			// The add action opens expense entry rather than a report screen.
			Intent intent = new Intent(this, ExpenseManagementActivity.class);
			startActivity(intent);
			return true;
		} else if (itemId == R.id.itemSearch) {
			onSearchRequested();
			return true;
		} else {
			return super.onOptionsItemSelected(item);
		}
	}

	@Override
	public void onItemSelected(String reportType, String from, String to) {
		// Uses add rather than replace, so each selection stacks a new details fragment over any
		// earlier ones, and each Back press pops one.
		getFragmentManager().beginTransaction().add(R.id.profit_loss_report_details_fragment_container, ProfitLossReportDetailsFragment.newInstance(reportType, from, to)).addToBackStack(null).commit();
		FrameLayout detailsFragmentLayout = (FrameLayout) findViewById(R.id.profit_loss_report_details_fragment_container);
		detailsFragmentLayout.setVisibility(View.VISIBLE);
	}

	@Override
	public void onDetailsItemSelected() {

	}

	@Override
	public void onBackPressed() {
		Fragment profitLossFragment = getFragmentManager().findFragmentById(R.id.profit_loss_fragment);
		// Hides the details container before super pops the last details fragment; earlier stacked
		// details show again. With nothing on the stack, super finishes the activity.
		if (profitLossFragment != null && profitLossFragment.isVisible() && getFragmentManager().getBackStackEntryCount() <= 1) {
			FrameLayout detailsFragmentLayout = (FrameLayout) findViewById(R.id.profit_loss_report_details_fragment_container);
			detailsFragmentLayout.setVisibility(View.GONE);
		}
		super.onBackPressed();
	}
}
