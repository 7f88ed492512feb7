/*
 * Export screen shown inside the navigation drawer: the user ticks which tables to include and
 * exports them as CSV or as Excel. onCreate places the layout into the drawer and binds the five
 * checkboxes. Each export button first checks the storage permission; without it, it opens this
 * app's system settings page. With it, it starts ExportDatabaseCSVTask with the checkbox states.
 * onStart and onStop report the activity to Google Analytics.
 */
package in.dorberia.instantinventory;

import android.Manifest;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Bundle;
import android.provider.Settings;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.CheckBox;

import androidx.core.content.ContextCompat;
import androidx.drawerlayout.widget.DrawerLayout;

import com.google.android.gms.analytics.GoogleAnalytics;

import in.dorberia.instantinventory.services.InstantInventoryLiteApplication;
import in.dorberia.instantinventory.util.Utils;

public class ExportActivity extends NavigationDrawerWithBaseActivity {
	/**
	 * Read only when an export button is pressed, so the task gets the boxes as they are at that
	 * moment.
	 */
	private CheckBox mSupplierCheckBox, mCustomerCheckBox,
			mPurchaseOrderCheckBox, mSalesOrderCheckBox, mIncomeExpenseCheckBox;

	@Override
	public void onCreate(final Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		final DrawerLayout drawer = (DrawerLayout) findViewById(R.id.drawer_layout);
		final LayoutInflater inflater = (LayoutInflater) getSystemService(LAYOUT_INFLATER_SERVICE);
		final View contentView = inflater.inflate(R.layout.activity_export,
				null, false);
		// Index 0 makes the content the drawer's first child, which DrawerLayout needs for its
		// main content to sit beneath the drawer panel.
		drawer.addView(contentView, 0);

		mSupplierCheckBox = (CheckBox) findViewById(R.id.supplierCheckBox);
		mCustomerCheckBox = (CheckBox) findViewById(R.id.customerCheckBox);
		mPurchaseOrderCheckBox = (CheckBox) findViewById(R.id.purchaseOrderCheckBox);
		mSalesOrderCheckBox = (CheckBox) findViewById(R.id.salesOrderCheckBox);
		mIncomeExpenseCheckBox = (CheckBox) findViewById(R.id.incomeExpenseCheckBox);

		// Set again in onResume, just before refreshTitle, so returning to this screen restores
		// its position value.
		ACTIVITY_POSITION = 10;

		final InstantInventoryLiteApplication application = (InstantInventoryLiteApplication) getApplication();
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

	public void instructionsClick(View view) {
		final Intent instructionsActivityIntent = new Intent(this, InstructionsActivity.class);
		// CLEAR_TOP reuses an InstructionsActivity already in the back stack and closes the
		// activities above it, instead of adding a second copy.
		instructionsActivityIntent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
		startActivity(instructionsActivityIntent);
	}

	/**
	 * Same as exportToExcel except that the task's second argument is false; both pass true as the
	 * third argument.
	 */
	public void exportToCSV(View v) {

		if( ContextCompat.checkSelfPermission(this, Manifest.permission.WRITE_EXTERNAL_STORAGE)
				!= PackageManager.PERMISSION_GRANTED)
		{
			Utils.toast(this,"Please grant Storage Permission " +
					"to continue exporting file(s)!");

			// Opens this app's details page in system settings. The user grants the permission
			// there, then presses export again.
			Intent intent = new Intent(Settings.ACTION_APPLICATION_DETAILS_SETTINGS, Uri.parse("package:" + getPackageName()));
			intent.addCategory(Intent.CATEGORY_DEFAULT);
			intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
			startActivity(intent);
			return;
		}

		new ExportDatabaseCSVTask(this, false, true,
				mSupplierCheckBox.isChecked(), mCustomerCheckBox.isChecked(),
				mPurchaseOrderCheckBox.isChecked(), mSalesOrderCheckBox.isChecked(),
				mIncomeExpenseCheckBox.isChecked())
				.execute();
	}

	public void exportToExcel(View v) {

		if( ContextCompat.checkSelfPermission(this, Manifest.permission.WRITE_EXTERNAL_STORAGE)
				!= PackageManager.PERMISSION_GRANTED)
		{
			Utils.toast(this,"Please grant Storage Permission " +
					"to continue exporting file(s)!");

			Intent intent = new Intent(Settings.ACTION_APPLICATION_DETAILS_SETTINGS, Uri.parse("package:" + getPackageName()));
			intent.addCategory(Intent.CATEGORY_DEFAULT);
			intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
			startActivity(intent);
			return;
		}

		new ExportDatabaseCSVTask(this, true, true,
				mSupplierCheckBox.isChecked(), mCustomerCheckBox.isChecked(),
				mPurchaseOrderCheckBox.isChecked(), mSalesOrderCheckBox.isChecked(),
				mIncomeExpenseCheckBox.isChecked())
				.execute();
	}

	@Override
	protected void onResume() {
		super.onResume();
		ACTIVITY_POSITION = 10;
		refreshTitle();
	}

	@Override
	public boolean onCreateOptionsMenu(final Menu menu) {

		// Inflate the menu; this adds items to the action bar
		// if it is present.
		getMenuInflater().inflate(R.menu.activity_main, menu);

		// The shared main menu is reused here with its share item hidden.
		menu.findItem(R.id.share_menu).setVisible(false);

		return super.onCreateOptionsMenu(menu);
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {

		switch (item.getItemId()) {

			// Add opens AddActivity and Search starts the system search; any other item goes to
			// the drawer base class.
			case R.id.itemAdd:
				startActivity(new Intent(this, AddActivity.class));
				return true;
			case R.id.itemSearch:
				onSearchRequested();
				return true;
			default:
				return super.onOptionsItemSelected(item);
		}
	}
}
