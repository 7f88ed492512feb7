/*
 * Shows the free-trial offer. Its two button handlers forward to the plan purchases inherited from
 * BaseActivity.
 */
package in.dorberia.instantinventory;

import android.os.Bundle;
import android.view.View;

import in.dorberia.instantinventory.services.InstantInventoryLiteApplication;

/**
 * The free-trial offer: either plan's button starts its purchase through Google Play.
 */
public class FreeTrialActivity extends BaseActivity {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_free_trial);
		InstantInventoryLiteApplication.from(this).getTracker(InstantInventoryLiteApplication.TrackerName.APP_TRACKER);
	}

	public void monthlyPlan(View view) {
		// The View parameter lets the layout's onClick call this; yearlyPlan does the same for the
		// yearly plan.
		onMonthlySubButtonClicked();
	}

	public void yearlyPlan(View view) {
		onYearlySubButtonClicked();
	}
}
