/*
 * Shows the income and expense report under a position with no drawer entry. A tap replaces any
 * open details pane with that record's details, and Add opens expense management.
 */
package in.dorberia.instantinventory;

/**
 * The income and expense report; a picked record's details open over it.
 */
public class IncomeExpenseReportActivity extends ListDetailsActivity
		implements IncomeExpenseReportFragment.Callback, IncomeExpenseReportDetailsFragment.Callback {

	public IncomeExpenseReportActivity() {
		super(R.layout.activity_income_expense_report, 21, R.id.income_expense_report_details_fragment_container, ExpenseManagementActivity.class);
	}

	@Override
	public void onItemSelected(String rowID) {
		showDetails(IncomeExpenseReportDetailsFragment.newInstance(rowID));
	}
}
