/*
 * Lists stock-taking runs under a position with no drawer entry. A tap replaces any open details
 * pane with that run's counts, and Add opens StockTakingActivity.
 */
package in.dorberia.instantinventory;

/**
 * The stock-taking runs report; a picked run's counts open over it, and Add starts a new run.
 */
public class StockTakingReportActivity extends ListDetailsActivity
		implements StockTakingReportFragment.Callback, StockTakingReportDetailsFragment.Callback {

	public StockTakingReportActivity() {
		super(R.layout.activity_stock_taking_report, 21, R.id.stock_taking_report_details_fragment_container, StockTakingActivity.class);
	}

	@Override
	public void onItemSelected(String runID) {
		showDetails(StockTakingReportDetailsFragment.newInstance(runID));
	}
}
