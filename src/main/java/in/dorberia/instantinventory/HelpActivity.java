/*
 * Shows help pages in two action-bar tabs kept in step with a swipeable ViewPager, plus handlers
 * that open tutorial videos. Picking a tab moves the pager to that position, and a swipe selects
 * the tab at the new position, so tab order must match the adapter's page order. Each video
 * handler checks connectivity first and shows a no-internet toast when offline. The up arrow
 * behaves like the back button.
 */
package in.dorberia.instantinventory;

import android.os.Bundle;
import android.view.MenuItem;
import android.view.View;

import androidx.appcompat.app.ActionBar;
import androidx.appcompat.app.AppCompatActivity;
import androidx.fragment.app.FragmentTransaction;
import androidx.viewpager.widget.ViewPager;

import in.dorberia.instantinventory.services.InstantInventoryLiteApplication;
import in.dorberia.instantinventory.util.Utils;

public class HelpActivity extends AppCompatActivity implements ActionBar.TabListener {
	ViewPager viewpager;

	ActionBar actionbar;
	FragmentPageAdapter pageAdapter;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_help);
		viewpager = (ViewPager) findViewById(R.id.pager);
		pageAdapter = new FragmentPageAdapter(getSupportFragmentManager());
		actionbar = getSupportActionBar();
		// Enables the up arrow, whose click reaches onOptionsItemSelected as android.R.id.home.
		actionbar.setDisplayHomeAsUpEnabled(true);
		actionbar.setHomeButtonEnabled(true);
		viewpager.setAdapter(pageAdapter);
		actionbar.setNavigationMode(ActionBar.NAVIGATION_MODE_TABS);

		// Tabs are added in order, videos then read-me, giving positions 0 and 1 that
		// onTabSelected passes straight to the pager.
		actionbar.addTab(actionbar.newTab().setText(getString(R.string.videos))
				.setTabListener(this));

		actionbar.addTab(actionbar.newTab().setText(getString(R.string.read_me_first))
				.setTabListener(this));

		viewpager.addOnPageChangeListener(new ViewPager.OnPageChangeListener() {

			@Override
			public void onPageSelected(int position) {
				// A swipe selects the matching tab. That selection in turn calls onTabSelected,
				// which only asks the pager for the page it already shows.
				actionbar.setSelectedNavigationItem(position);
			}

			@Override
			public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {

			}

			@Override
			public void onPageScrollStateChanged(int state) {
			}
		});
	}

	@Override
	public void onTabReselected(ActionBar.Tab tab, FragmentTransaction transaction) {
	}

	@Override
	public void onTabSelected(ActionBar.Tab tab, FragmentTransaction transaction) {
		// The tab position is used directly as the page index, so tabs and pages must line up one
		// to one.
		viewpager.setCurrentItem(tab.getPosition());
	}

	@Override
	public void onTabUnselected(ActionBar.Tab tab, FragmentTransaction transaction) {
	}

	/**
	 * Public with a View parameter so it can serve as a click handler. When online it opens a
	 * fixed video id through Utils.watchYoutubeVideo, and otherwise it toasts noInternet; the
	 * other send methods below do the same with their own ids.
	 */
	public void sendOverview(View view) {
		if (Utils.isOnline(InstantInventoryLiteApplication.from(HelpActivity.this))) {
			Utils.watchYoutubeVideo(this, "8GLavKetKr4");
		} else {
			Utils.toast(
					InstantInventoryLiteApplication.from(HelpActivity.this),
					getString(R.string.noInternet));
		}

	}

	public void sendManageInventory(View view) {
		if (Utils.isOnline(InstantInventoryLiteApplication.from(HelpActivity.this))) {
			Utils.watchYoutubeVideo(this, "ZCXgPyXI_Gg");
		} else {
			Utils.toast(
					InstantInventoryLiteApplication.from(HelpActivity.this),
					getString(R.string.noInternet));
		}
	}

	public void sendSupplierPurchase(View view) {
		if (Utils.isOnline(InstantInventoryLiteApplication.from(HelpActivity.this))) {
			Utils.watchYoutubeVideo(this, "xmObQgzCUlQ");
		} else {
			Utils.toast(
					InstantInventoryLiteApplication.from(HelpActivity.this),
					getString(R.string.noInternet));
		}
	}

	public void sendCustomerSales(View view) {
		if (Utils.isOnline(InstantInventoryLiteApplication.from(HelpActivity.this))) {
			Utils.watchYoutubeVideo(this, "H4_Svym0s-M");
		} else {
			Utils.toast(
					InstantInventoryLiteApplication.from(HelpActivity.this),
					getString(R.string.noInternet));
		}
	}

	public void sendReports(View view) {
		if (Utils.isOnline(InstantInventoryLiteApplication.from(HelpActivity.this))) {
			Utils.watchYoutubeVideo(this, "DtRokHEaUoQ");
		} else {
			Utils.toast(
					InstantInventoryLiteApplication.from(HelpActivity.this),
					getString(R.string.noInternet));
		}
	}

	public void sendIncomeExpense(View view) {
		if (Utils.isOnline(InstantInventoryLiteApplication.from(HelpActivity.this))) {
			Utils.watchYoutubeVideo(this, "kdr6acvqSMg");
		} else {
			Utils.toast(
					InstantInventoryLiteApplication.from(HelpActivity.this),
					getString(R.string.noInternet));
		}
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem menuItem) {
		int itemId = menuItem.getItemId();
		// Only the home item is handled here and acts like a back press; any other item goes to
		// the superclass.
		if (itemId != android.R.id.home) {
			return super.onOptionsItemSelected(menuItem);
		}
		onBackPressed();
		return true;
	}

}
