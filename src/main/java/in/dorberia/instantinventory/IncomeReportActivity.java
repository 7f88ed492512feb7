/*
 * Shows the income report under a position with no drawer entry. A tap replaces any open details
 * pane with that record's details, and Add opens expense management.
 */
package in.dorberia.instantinventory;

/**
 * The income report; a picked record's details open over it.
 */
public class IncomeReportActivity extends ListDetailsActivity
		implements IncomeReportFragment.Callback, IncomeExpenseReportDetailsFragment.Callback {

	public IncomeReportActivity() {
		super(R.layout.activity_income_report, 21, R.id.income_report_details_fragment_container, ExpenseManagementActivity.class);
	}

	@Override
	public void onItemSelected(String id) {
		showDetails(IncomeExpenseReportDetailsFragment.newInstance(id));
	}
}
