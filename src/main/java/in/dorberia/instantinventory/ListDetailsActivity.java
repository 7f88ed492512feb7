/*
 * Base for list screens: subclasses pass the layout, drawer position, details container and Add
 * target to the constructor. onCreate inflates that layout into the drawer frame the parent built.
 * Tapped rows reach showDetails, which keeps one details fragment in the container; Back hides the
 * container and pops it.
 */
package in.dorberia.instantinventory;

import android.app.Fragment;
import android.app.FragmentManager;
import android.content.Intent;
import android.os.Bundle;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;

import androidx.drawerlayout.widget.DrawerLayout;

import in.dorberia.instantinventory.services.InstantInventoryLiteApplication;
import in.dorberia.instantinventory.util.Utils;

/**
 * A drawer screen whose layout holds a list fragment and, over it, a container for the details of
 * the picked row (0: none). Add opens addTarget (the add chooser when null), Search the search box.
 */
abstract class ListDetailsActivity extends NavigationDrawerWithBaseActivity {

	private final int mLayout;
	private final int mPosition;
	private final int mDetailsContainer;
	private final Class<?> mAddTarget;

	ListDetailsActivity(int layout, int position, int detailsContainer, Class<?> addTarget) {
		mLayout = layout;
		mPosition = position;
		mDetailsContainer = detailsContainer;
		mAddTarget = addTarget;
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		DrawerLayout drawer = (DrawerLayout) findViewById(R.id.drawer_layout);
		// Index 0 puts the content under the drawer list, as DrawerLayout needs for its main view.
		// This must follow super.onCreate, which sets up drawer_layout.
		drawer.addView(getLayoutInflater().inflate(mLayout, null, false), 0);
		ACTIVITY_POSITION = mPosition;
		InstantInventoryLiteApplication.from(this).getTracker(InstantInventoryLiteApplication.TrackerName.APP_TRACKER);
	}

	@Override
	protected void onResume() {
		super.onResume();
		// ACTIVITY_POSITION is one static field shared by all screens, so it is set again on each
		// resume. Otherwise, returning here would keep the title and checked entry of the last
		// screen.
		ACTIVITY_POSITION = mPosition;
		refreshTitle();
	}

	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		getMenuInflater().inflate(R.menu.activity_main, menu);
		// The menu is shared with the dashboard, and Share is hidden on list screens.
		menu.findItem(R.id.share_menu).setVisible(false);
		return super.onCreateOptionsMenu(menu);
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		if (item.getItemId() == R.id.itemAdd) {
			if (mAddTarget == null) {
				Utils.addNewChooser(this);
			} else {
				startActivity(new Intent(this, mAddTarget));
			}
			return true;
		}
		if (item.getItemId() == R.id.itemSearch) {
			onSearchRequested();
			return true;
		}
		return super.onOptionsItemSelected(item);
	}

	/** Shows the details of a picked row in place of earlier ones; Back removes them. */
	void showDetails(Fragment details) {
		// Clearing the whole back stack first keeps at most one details fragment, so a single Back
		// closes it.
		getFragmentManager().popBackStack(null, FragmentManager.POP_BACK_STACK_INCLUSIVE);
		getFragmentManager().beginTransaction().add(mDetailsContainer, details).addToBackStack(null).commit();
		// Needs a nonzero container; the screens built with 0 never call this.
		findViewById(mDetailsContainer).setVisibility(View.VISIBLE);
	}

	/** The Callback the details fragments require of their host; they never call it. */
	public void onDetailsItemSelected() {
	}

	@Override
	public void onBackPressed() {
		if (mDetailsContainer != 0) {
			// Hidden before super pops the details; with nothing on the back stack, super finishes
			// the screen.
			findViewById(mDetailsContainer).setVisibility(View.GONE);
		}
		super.onBackPressed();
	}
}
