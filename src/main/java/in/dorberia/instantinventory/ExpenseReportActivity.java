/*
 * Shows the expense report under a position with no drawer entry. A tap replaces any open details
 * pane with that record's details, and Add opens expense management.
 */
package in.dorberia.instantinventory;

/**
 * The expense report; a picked record's details open over it.
 */
public class ExpenseReportActivity extends ListDetailsActivity
		implements ExpenseReportFragment.Callback, IncomeExpenseReportDetailsFragment.Callback {

	public ExpenseReportActivity() {
		super(R.layout.activity_expense_report, 21, R.id.expense_report_details_fragment_container, ExpenseManagementActivity.class);
	}

	@Override
	public void onItemSelected(String id) {
		showDetails(IncomeExpenseReportDetailsFragment.newInstance(id));
	}
}
