/*
 * Hosts the terms list screen inside the navigation drawer and lets the user add a term from the
 * action bar. onCreate inflates the terms layout into the drawer, and the add item opens
 * showTermAddDialog. That dialog passes a non-empty description to MainActivity.dc.insertTerm.
 * After the insert, the terms fragment is found by id and reloaded if visible. Screen start and
 * stop are reported to Google Analytics, and the menu's share item is hidden.
 */
package in.dorberia.instantinventory;

import android.app.AlertDialog;
import android.content.Context;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;

import androidx.drawerlayout.widget.DrawerLayout;

import com.google.android.gms.analytics.GoogleAnalytics;

import in.dorberia.instantinventory.services.InstantInventoryLiteApplication;
import in.dorberia.instantinventory.util.Utils;

/**
 * Implements TermsFragment.Callback, whose item callback takes no action here.
 */
public class TermsActivity extends NavigationDrawerWithBaseActivity implements TermsFragment.Callback {

	/**
	 * Set in onCreate, which adds the terms layout to it at index 0 so the layout is drawn before
	 * any children the drawer already holds.
	 */
	private DrawerLayout mDrawerLayout;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		mDrawerLayout = (DrawerLayout) findViewById(R.id.drawer_layout);
		LayoutInflater inflater = (LayoutInflater) this.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		View activityView = inflater.inflate(R.layout.activity_terms, null, false);
		mDrawerLayout.addView(activityView,0);
		
		//sets the position of the selected activity as seen when the navigation drawer is clicked
		NavigationDrawerWithBaseActivity.ACTIVITY_POSITION = 21;
		
		//Get a tracker from app to be used for tracking the App.
		InstantInventoryLiteApplication application = (InstantInventoryLiteApplication) getApplication();
		application.getTracker(InstantInventoryLiteApplication.TrackerName.APP_TRACKER);
	}

	@Override
	public void onItemSelected(String id) {
	}
	
	@Override
	protected void onStart() {
		super.onStart();
		// Paired with reportActivityStop in onStop so analytics can tell when this screen is
		// visible.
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
		// The shared activity_main menu is reused, with its share item hidden on this screen.
		item.setVisible(false);
        return super.onCreateOptionsMenu(menu);
    }
	
    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        switch (item.getItemId()) {
            // Only the add item is handled here; other items go to the base class.
            case R.id.itemAdd:
                showTermAddDialog();
                return true;      
            default:
                return super.onOptionsItemSelected(item);
        }
    }
    
    //method to show the add_terms dialog and callback methods to capture events
    private void showTermAddDialog(){
    	LayoutInflater inflater = LayoutInflater.from(this);
    	final View textEntryView = inflater.inflate(R.layout.add_terms, null);
    	AlertDialog.Builder builder = new AlertDialog.Builder(this);
    	builder.setView(textEntryView);
    	builder.setTitle(getString(R.string.addTerm));
    	final EditText termDesc = (EditText) textEntryView.findViewById(R.id.termDescEdtx);
    	final Button ok_btn = (Button) textEntryView.findViewById(R.id.okButton);
    	final Button cancel_btn = (Button) textEntryView.findViewById(R.id.cancelButton);
    	// Not cancelable: back presses and outside taps are ignored, so the dialog closes only
    	// through Cancel or a successful add.
    	builder.setCancelable(false);
    	final AlertDialog alertDialog = builder.create();
    	// The layout's own OK button is wired instead of an AlertDialog button, so an empty entry
    	// keeps the dialog open.
    	ok_btn.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				// Only an exactly empty description is rejected; text made of spaces is saved as
				// it is.
				if(!termDesc.getText().toString().equalsIgnoreCase("")){
					MainActivity.dc.insertTerm(termDesc.getText().toString());

					Utils.toast(InstantInventoryLiteApplication.from(TermsActivity.this),getString(R.string.termAdded));
					// The terms fragment is refreshed only when it is found by its id and is
					// visible, so the new term appears at once.
					TermsFragment frag = (TermsFragment) getFragmentManager().findFragmentById(R.id.term_fragment);
			    	if (frag != null && frag.isVisible()) {
			    		frag.refreshAdapter();
			    	}
					// The dialog closes after the refresh; on an empty entry it stays open and a
					// toast is shown instead.
					alertDialog.cancel();
				}else{
					Utils.toast(InstantInventoryLiteApplication.from(TermsActivity.this),getString(R.string.emptyTermDesc));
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
