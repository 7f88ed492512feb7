/*
 * Builds the drawer frame that every drawer screen starts from. onCreate sets the drawer layout,
 * fills the left list with R.array.drawer_entries and ties the action bar toggle to it. Subclasses
 * then add their content and call refreshTitle. A tapped entry goes through openEntry, which maps
 * its position through SCREENS, requires a subscription for import and export, and starts the
 * screen with CLEAR_TOP.
 */
package in.dorberia.instantinventory;

import android.app.AlertDialog;
import android.content.Intent;
import android.os.Bundle;
import android.view.MenuItem;
import android.widget.ArrayAdapter;
import android.widget.ListView;

import androidx.appcompat.app.ActionBarDrawerToggle;
import androidx.drawerlayout.widget.DrawerLayout;

import in.dorberia.instantinventory.services.InstantInventoryLiteApplication;
import in.dorberia.instantinventory.util.Utils;

/**
 * Base of the screens with the navigation drawer. A screen adds its content to drawer_layout at
 * index 0 and sets ACTIVITY_POSITION to its drawer entry; positions outside the entries (21, 99)
 * mark screens without one.
 */
public class NavigationDrawerWithBaseActivity extends BaseActivity {

	/**
	 * Static, so it holds the position of whichever screen set it last; openEntry compares taps
	 * with it so the current screen is not reopened.
	 */
	static int ACTIVITY_POSITION;

	/** The screens the entries of R.array.drawer_entries open, by position; null: the subscription chooser. */
	private static final Class<?>[] SCREENS = {HelpActivity.class, MainActivity.class, InvListActivity.class,
			SupplierListActivity.class, CustomerListActivity.class, ReportActivity.class,
			PurchaseOrderListActivity.class, SalesOrderListActivity.class, StockTakingActivity.class,
			ImportChooserActivity.class, ExportActivity.class, IncomeExpenseListActivity.class, TaxActivity.class,
			TermsActivity.class, SettingsActivity.class, null, BugReportActivity.class, BugReportActivity.class,
			InventoryProActivity.class, AboutUsActivity.class};
	/**
	 * These index both SCREENS and the drawer entries and must move with them if entries are
	 * reordered. Entry 17 is the second BugReportActivity entry, told apart by the isFeature
	 * extra.
	 */
	private static final int IMPORT = 9, EXPORT = 10, FEATURE_REQUEST = 17;

	private String[] mTitles;
	private DrawerLayout mDrawerLayout;
	private ListView mDrawerList;
	private ActionBarDrawerToggle mDrawerToggle;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_navigation_drawer);
		mTitles = getResources().getStringArray(R.array.drawer_entries);
		mDrawerLayout = (DrawerLayout) findViewById(R.id.drawer_layout);
		mDrawerList = (ListView) findViewById(R.id.left_drawer);
		mDrawerList.setAdapter(new ArrayAdapter<String>(this, android.R.layout.simple_list_item_activated_1, mTitles));
		mDrawerList.setOnItemClickListener((parent, view, position, id) -> openEntry(position));
		mDrawerToggle = new ActionBarDrawerToggle(this, mDrawerLayout, R.string.drawerOpen, R.string.drawerClose);
		// The listener lets the toggle icon follow the drawer as it slides.
		mDrawerLayout.addDrawerListener(mDrawerToggle);
		// Shows the toggle icon, so home taps reach onOptionsItemSelected.
		getSupportActionBar().setDisplayHomeAsUpEnabled(true);
	}

	@Override
	protected void onPostCreate(Bundle savedInstanceState) {
		super.onPostCreate(savedInstanceState);
		// Synced after the state is restored, so the icon matches a drawer that was left open.
		mDrawerToggle.syncState();
	}

	/** Titles the screen after its drawer entry and marks that entry. */
	void refreshTitle() {
		// Positions outside the titles, such as 21, leave the title and the checked entry
		// unchanged.
		if (ACTIVITY_POSITION >= 0 && ACTIVITY_POSITION < mTitles.length) {
			setTitle(mTitles[ACTIVITY_POSITION]);
			mDrawerList.setItemChecked(ACTIVITY_POSITION, true);
		}
	}

	/** Offers the monthly and the yearly plan and starts the purchase of the chosen one. */
	void subscriptionChooser() {
		new AlertDialog.Builder(this)
				.setTitle(R.string.subscription)
				.setItems(new String[]{getString(R.string.monthlyPlan), getString(R.string.yearlyPlan)}, (dialog, which) -> {
					// which is the tapped row: 0 is the monthly plan and any other row the yearly
					// plan.
					if (which == 0) {
						onMonthlySubButtonClicked();
					} else {
						onYearlySubButtonClicked();
					}
				})
				.show();
	}

	private void openEntry(int position) {
		// The drawer closes on every tap, including taps that open nothing.
		mDrawerLayout.closeDrawer(mDrawerList);
		if (position == ACTIVITY_POSITION) {
			return;
		}
		if (SCREENS[position] == null) {
			subscriptionChooser();
			return;
		}
		// Import and export need a subscription, as on the dashboard.
		if ((position == IMPORT || position == EXPORT) && !(mMonthlySubscription || mYearlySubscription)) {
			// With neither subscription flag set there is only a toast, and no screen opens.
			Utils.toast(InstantInventoryLiteApplication.from(this), getString(R.string.noSubscribtion));
			return;
		}
		// If the target is already in the task, CLEAR_TOP returns to it and closes the screens
		// above, instead of stacking a copy.
		Intent intent = new Intent(this, SCREENS[position]).addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
		if (position == FEATURE_REQUEST) {
			intent.putExtra("isFeature", true);
		}
		startActivity(intent);
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		// The toggle takes home taps to open or close the drawer; other items go on to the parent.
		return mDrawerToggle.onOptionsItemSelected(item) || super.onOptionsItemSelected(item);
	}
}
