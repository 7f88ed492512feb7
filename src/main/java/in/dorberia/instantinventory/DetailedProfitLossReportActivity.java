/*
 * Hosts the detailed profit and loss layout in the drawer frame. With details container 0 it never
 * shows a details pane, and Add opens expense management.
 */
package in.dorberia.instantinventory;

/**
 * The detailed profit and loss report.
 */
public class DetailedProfitLossReportActivity extends ListDetailsActivity implements DetailedProfitLossReportFragment.Callback {

	public DetailedProfitLossReportActivity() {
		super(R.layout.activity_detailed_profit_loss_report, 21, 0, ExpenseManagementActivity.class);
	}

	/** Required by the fragment, which never calls it. */
	@Override
	public void onItemSelected(String item) {
	}
}
