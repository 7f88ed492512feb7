/*
 * Lists all income and expense records under drawer entry 11. A tap replaces any open details pane
 * with that record's details, and Add opens expense management.
 */
package in.dorberia.instantinventory;

/**
 * All income and expense records; a picked record's details open over them.
 */
public class IncomeExpenseListActivity extends ListDetailsActivity
		implements IncomeExpenseListFragment.Callback, IncomeExpenseReportDetailsFragment.Callback {

	public IncomeExpenseListActivity() {
		super(R.layout.activity_income_expense_list, 11, R.id.income_expense_list_details_fragment_container, ExpenseManagementActivity.class);
	}

	@Override
	public void onItemSelected(String rowID) {
		showDetails(IncomeExpenseReportDetailsFragment.newInstance(rowID));
	}
}
