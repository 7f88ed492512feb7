/*
 * Hosts the tax list screen inside the navigation drawer and lets the user add a tax slab from the
 * action bar. onCreate inflates the activity layout into the drawer, and the menu routes the add
 * item to showTaxAddDialog. That dialog checks both fields before calling
 * MainActivity.dc.insertTax. After a successful insert the activity finds the tax fragment by id
 * and asks it to reload, so the new entry shows without leaving the screen. Start and stop are
 * reported to Google Analytics so the screen's visible time can be tracked.
 */
package in.dorberia.instantinventory;

import android.app.AlertDialog;
import android.content.Context;
import android.os.Bundle;
import android.text.InputFilter;
import android.text.InputType;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;

import androidx.drawerlayout.widget.DrawerLayout;

import com.google.android.gms.analytics.GoogleAnalytics;

import in.dorberia.instantinventory.services.InstantInventoryLiteApplication;
import in.dorberia.instantinventory.util.DecimalDigitsInputFilter;
import in.dorberia.instantinventory.util.Utils;

/**
 * Implements TaxFragment.Callback because the fragment's onAttach casts its host activity to that
 * interface and throws if the cast fails.
 */
public class TaxActivity extends NavigationDrawerWithBaseActivity implements TaxFragment.Callback{

	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		DrawerLayout mDrawerLayout = (DrawerLayout) findViewById(R.id.drawer_layout);
		LayoutInflater inflater = (LayoutInflater) this.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		View activityView = inflater.inflate(R.layout.activity_tax, null, false);
		// Index 0 puts the tax layout first among the drawer's children, so it is drawn beneath
		// any children the drawer already holds.
		mDrawerLayout.addView(activityView,0);
		
		//sets the position of the selected activity as seen when the navigation drawer is clicked
		NavigationDrawerWithBaseActivity.ACTIVITY_POSITION = 21;
		
		//Get a tracker from app to be used for tracking the App.
		InstantInventoryLiteApplication application = (InstantInventoryLiteApplication) getApplication();
		application.getTracker(InstantInventoryLiteApplication.TrackerName.APP_TRACKER);
	}
	
	@Override
	public void onItemSelected(String id) {
		// The fragment handles its own taps and long presses, so this callback has nothing to do
		// here.
		return;
	}
	
	@Override
	protected void onStart() {
		super.onStart();
		// Paired with reportActivityStop in onStop so the analytics library can tell when this
		// screen is visible.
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
		//sets the position of the selected activity as seen when the navigation drawer is clicked
		NavigationDrawerWithBaseActivity.ACTIVITY_POSITION = 21;
    	refreshTitle();
    }
	
	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		// Inflate the menu; this adds items to the action bar if it is present.
		getMenuInflater().inflate(R.menu.activity_main, menu);
		MenuItem item = menu.findItem(R.id.share_menu);
		// The shared activity_main menu also carries a share item, which is hidden on this screen.
		item.setVisible(false);
		return super.onCreateOptionsMenu(menu);
	}
	
	@Override
    public boolean onOptionsItemSelected(MenuItem item) {
        switch (item.getItemId()) {
            // Only the add item is handled here; every other item falls through to the base class.
            case R.id.itemAdd:
                showTaxAddDialog();
                return true;
      
            default:
                return super.onOptionsItemSelected(item);
        }
    }
	
	//method to show the add_tax dialog and callback methods to capture events
	private void showTaxAddDialog(){
    	LayoutInflater inflater = LayoutInflater.from(this);
    	final View textEntryView = inflater.inflate(R.layout.add_tax, null);
    	AlertDialog.Builder builder = new AlertDialog.Builder(this);
    	builder.setView(textEntryView);
    	builder.setTitle(getString(R.string.addTax));
    	final EditText taxDesc = (EditText) textEntryView.findViewById(R.id.taxDescEdtx);
    	final EditText taxPercent = (EditText) textEntryView.findViewById(R.id.taxPercentEdtx);
    	final Button ok_btn = (Button) textEntryView.findViewById(R.id.okButton);
    	final Button cancel_btn = (Button) textEntryView.findViewById(R.id.cancelButton);
    	// The percent field opens a numeric keypad that allows a decimal point, and
    	// DecimalDigitsInputFilter(3,2) further limits what can be typed.
    	taxPercent.setInputType(InputType.TYPE_CLASS_NUMBER | InputType.TYPE_NUMBER_FLAG_DECIMAL);
    	taxPercent.setFilters(new InputFilter[] {new DecimalDigitsInputFilter(3,2)});
    	// Back presses and outside taps do not close the dialog, so it closes only on Cancel or
    	// after a successful insert.
    	builder.setCancelable(false);
    	final AlertDialog alertDialog = builder.create();
    	// The layout's own buttons are wired instead of AlertDialog buttons, so a failed check
    	// leaves the dialog open for correction.
    	ok_btn.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				// Only an exactly empty field is rejected, so text made of spaces passes. The
				// description is checked first, so when both fields are empty only the description
				// message shows.
				if(!taxDesc.getText().toString().equalsIgnoreCase("")){
					if(!taxPercent.getText().toString().equalsIgnoreCase("")){
						MainActivity.dc.insertTax(taxDesc.getText().toString(), taxPercent.getText().toString());

						Utils.toast(InstantInventoryLiteApplication.from(TaxActivity.this),getString(R.string.taxAdded));
						// The fragment is refreshed here only when it is found by its layout id
						// and visible; otherwise its own onResume reload picks up the new row
						// later.
						TaxFragment frag = (TaxFragment) getFragmentManager().findFragmentById(R.id.tax_fragment);
				    	if (frag != null && frag.isVisible()) {
				    		frag.refreshAdapter();
				    	}
						alertDialog.cancel();
					}else{
						Utils.toast(InstantInventoryLiteApplication.from(TaxActivity.this),getString(R.string.emptyTaxPercent));
					}
				}else{
					Utils.toast(InstantInventoryLiteApplication.from(TaxActivity.this),getString(R.string.emptyTaxDesc));
				}
			}
        });
    	
    	cancel_btn.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				alertDialog.cancel();
			}
		});
    	alertDialog.show();
    }
}
