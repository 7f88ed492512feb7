/*
 * Drives the accounting screens end to end under Robolectric. Each test seeds the database through
 * MainActivity.dc, opens a screen from a dashboard tile (and, for the accounting tile, an entry of
 * its chooser), acts on its views and menus, and then checks what the lists, totals, toasts and
 * exported workbooks show. The private helpers turn views into plain strings so that assertions
 * compare simple lists; for example, a list row becomes its cells joined by "|". Helpers such as
 * tile, choose, next, pickDate, type, subscribe and saveReportAs are inherited from AppTestCase.
 * The data helpers fill every column a test does not vary with fixed values, so the payment method
 * always reads Cash.
 */
package in.dorberia.instantinventory;

import static java.util.Arrays.asList;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.DialogInterface;
import android.view.Menu;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AutoCompleteTextView;
import android.widget.CheckBox;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.Spinner;
import android.widget.TextView;

import org.apache.poi.hssf.usermodel.HSSFSheet;
import org.apache.poi.hssf.usermodel.HSSFWorkbook;
import org.junit.Test;

import java.io.File;
import java.io.FileInputStream;
import java.util.ArrayList;
import java.util.List;

import in.dorberia.instantinventory.testing.AppTestCase;

/** Jobs 35-39: income and expense entry, their list and reports, profit and loss. */
public class AccountingJobsTest extends AppTestCase {

	/**
	 * Position of each tile on the dashboard, passed to fromDashboard.
	 */
	private static final int INCOME_EXPENSE_TILE = 9, ACCOUNTING_TILE = 10;
	/**
	 * Positions of the accounting tile's chooser entries, used as the entry argument of
	 * fromDashboard.
	 */
	private static final int PROFIT_LOSS = 0, DETAILED_PROFIT_LOSS = 1, INCOME = 2, EXPENSE = 3, INCOME_EXPENSE = 4;

	@Test
	public void job35_addsAndEditsAnIncomeOrExpense() {
		IncomeExpenseListActivity list = fromDashboard(INCOME_EXPENSE_TILE, -1, IncomeExpenseListActivity.class);
		shadowOf(list).clickMenuItem(R.id.itemAdd);
		ExpenseManagementActivity add = next(ExpenseManagementActivity.class);
		((Spinner) add.findViewById(R.id.income_expense_spinner)).setSelection(1);
		pickDate(add, R.id.txnDatePicker, 2024, 3, 5);
		type(add, R.id.payerPayeeEdtx, "Landlord");
		type(add, R.id.paymentMothodEdtx, "Bank");
		type(add, R.id.categoryEdtx, "Rent");
		type(add, R.id.notesEdtx, "March");
		shadowOf(add).clickMenuItem(R.id.itemSave);
		// A save without an amount keeps the screen open, shows a dialog and writes no row.
		assertFalse("the amount is required", add.isFinishing());
		assertTrue(dialog().isShowing());
		assertEquals(0, ids("SELECT _id FROM income_expense").size());

		type(add, R.id.amountEdtx, "120.5");
		shadowOf(add).clickMenuItem(R.id.itemSave);
		assertTrue(add.isFinishing());
		// The table was empty before this save, so the single id is this entry's.
		String id = ids("SELECT _id FROM income_expense").get(0);
		// The values follow the column order in record(): type, date, amount, payer, method,
		// category, notes.
		assertEquals(asList("Expense", "2024-03-05", "120.5", "Landlord", "Bank", "Rent", "March"), record(id));

		list = start(IncomeExpenseListActivity.class);
		longClickRow(list, 0);
		// Entry 0 of the long-click chooser opens the entry for editing; in job36, entry 1 deletes
		// it.
		choose(0);
		ExpenseManagementActivity edit = next(ExpenseManagementActivity.class);
		assertEquals("Expense", ((Spinner) edit.findViewById(R.id.income_expense_spinner)).getSelectedItem());
		assertEquals("120.5", text(edit, R.id.amountEdtx));
		// type() replaces the whole field, so the stored amount becomes exactly "99".
		type(edit, R.id.amountEdtx, "99");
		shadowOf(edit).clickMenuItem(R.id.itemSave);
		assertTrue(edit.isFinishing());
		assertEquals(asList("Expense", "2024-03-05", "99", "Landlord", "Bank", "Rent", "March"), record(id));
	}

	@Test
	public void job36_listsShowsAndDeletesIncomesAndExpenses() {
		entry("Income", "2024-03-01", "100", "Alice", "Fees");
		entry("Expense", "2024-03-02", "40", "Bob", "Fuel");
		ProfitLossReportActivity other = fromDashboard(ACCOUNTING_TILE, PROFIT_LOSS, ProfitLossReportActivity.class);
		// Drawer item 11 reaches the income and expense list from another screen.
		drawer(other, 11);
		IncomeExpenseListActivity screen = next(IncomeExpenseListActivity.class);
		ListView list = screen.findViewById(R.id.transaction_list_view);
		// Rows come newest first and read type|amount|payer|method|date, so the later Expense sits
		// above the Income.
		assertEquals(asList("Expense|40|Bob|Cash|2024-03-02", "Income|100|Alice|Cash|2024-03-01"), rows(list));

		// This raw position counts the header, and position 1 is the first entry, which is why the
		// details below show the Expense.
		list.performItemClick(null, 1, 0);
		idle();
		assertEquals(View.VISIBLE, screen.findViewById(R.id.income_expense_list_details_fragment_container).getVisibility());
		// Whatever their ids, these four views show the type, amount, payer and category of the
		// clicked entry.
		assertEquals("Expense", text(screen, R.id.productIDTxt));
		assertEquals("40", text(screen, R.id.transactionDateTxt));
		assertEquals("Bob", text(screen, R.id.transactionTimeTxt));
		assertEquals("Fuel", text(screen, R.id.transactionQtyTxt));

		// longClickRow adds the header itself, so row 1 is the second entry, the Income, and
		// choosing 1 and confirming deletes it.
		longClickRow(screen, 1);
		choose(1);
		button(DialogInterface.BUTTON_POSITIVE);
		assertEquals(asList("Expense|40|Bob|Cash|2024-03-02"), rows(list));
		assertEquals(1, ids("SELECT _id FROM income_expense").size());
	}

	@Test
	public void job37_runsAndExportsTheIncomeAndExpenseReports() throws Exception {
		entry("Income", "2024-03-05", "100", "Alice", "Fees");
		// The comma and accent in the category check that the export keeps such text whole in one
		// cell.
		entry("Expense", "2024-03-06", "30", "Bob", "Fuel, café");
		entry("Income", "2024-03-07", "50", "Carol", "Fees");
		entry("Income", "2024-03-07", "20", "Alice", "Tips");

		Activity both = fromDashboard(ACCOUNTING_TILE, INCOME_EXPENSE, IncomeExpenseReportActivity.class);
		run(both, "2024-03-05", "2024-03-07", null);
		// The report lists newest first; between two entries on the same day, the one inserted
		// later comes first.
		assertEquals(asList("Alice|2024-03-07", "Carol|2024-03-07", "Bob|2024-03-06", "Alice|2024-03-05"), payersAndDates(both));
		both.findViewById(R.id.expenseRdBtn).performClick();
		// Passing null keeps the dates already picked, so only the radio button changes the
		// result.
		run(both, null, null, null);
		assertEquals(asList("Bob|2024-03-06"), payersAndDates(both));
		both.findViewById(R.id.incomeRdBtn).performClick();
		run(both, null, null, "Alice");
		assertEquals(asList("Alice|2024-03-07", "Alice|2024-03-05"), payersAndDates(both));
		// Before subscribe() the export menu item only shows the no-subscription toast.
		shadowOf(both).clickMenuItem(1);
		assertEquals(both.getString(R.string.noSubscribtion), toast());

		Activity income = fromDashboard(ACCOUNTING_TILE, INCOME, IncomeReportActivity.class);
		run(income, "2024-03-06", "2024-03-07", null);
		assertEquals(asList("Alice|2024-03-07", "Carol|2024-03-07"), payersAndDates(income));
		Activity expense = fromDashboard(ACCOUNTING_TILE, EXPENSE, ExpenseReportActivity.class);
		run(expense, null, null, "Bob");
		assertEquals(asList("Bob|2024-03-06"), payersAndDates(expense));

		subscribe();
		both = fromDashboard(ACCOUNTING_TILE, INCOME_EXPENSE, IncomeExpenseReportActivity.class);
		run(both, "2024-03-05", "2024-03-06", null);
		HSSFSheet sheet = export(both, 1, "incomes").getSheetAt(0);
		// Row 0 is the header, so the two entries in range (Alice and Bob) give three physical
		// rows.
		assertEquals(3, sheet.getPhysicalNumberOfRows());
		assertEquals("Alice", sheet.getRow(1).getCell(3).getStringCellValue());
		assertEquals("Bob", sheet.getRow(2).getCell(3).getStringCellValue());
		// Cell 3 holds the payer and cell 5 the category.
		assertEquals("Fuel, café", sheet.getRow(2).getCell(5).getStringCellValue());
	}

	@Test
	public void job38_showsProfitAndLossAndTheRowsBehindEachPart() {
		item("P1", "kg");
		movement("P1", "2", "10", "OUT", "2024-03-05 10:00:00");
		movement("P1", "4", "2.5", "IN", "2024-03-05 11:00:00");
		entry("Income", "2024-03-05", "100", "Alice", "Fees");
		entry("Expense", "2024-03-05", "30", "Bob", "Fuel");
		ProfitLossReportActivity screen = fromDashboard(ACCOUNTING_TILE, PROFIT_LOSS, ProfitLossReportActivity.class);
		screen.findViewById(R.id.showProfitLossReport).performClick();
		assertEquals(View.VISIBLE, screen.findViewById(R.id.profitLossReportLayout).getVisibility());
		// The totals are sales 2×10=20, other income 100, total income 120, purchases 4×2.5=10,
		// other expenses 30, total expenses 40, and profit 120−40=80.
		assertEquals(asList("20", "100", "120", "10", "30", "40", "80"), totals(screen));

		screen.findViewById(R.id.totalSalesLayout).performClick();
		idle();
		assertEquals(View.VISIBLE, screen.findViewById(R.id.profit_loss_report_details_fragment_container).getVisibility());
		// A movement's quantity shows its unit in parentheses, here "2(kg)"; job39's item has no
		// unit and shows just "2".
		assertEquals(asList("P1|Item P1|2(kg)|OUT|2024-03-05"), details(screen));
		screen.findViewById(R.id.otherIncomeLayout).performClick();
		idle();
		// Each clicked part adds its own details list, and details() reads the newest one.
		assertEquals(asList("Income|100|Alice|Cash|2024-03-05"), details(screen));
		// Back from stacked details shows the earlier ones again, with their own rows.
		screen.findViewById(R.id.totalPurchasesLayout).performClick();
		idle();
		// This back press only closes the newest details, the purchases, which leaves the income
		// list on top.
		screen.onBackPressed();
		// Robolectric's Activity.onBackPressed only finishes; the platform's first pops the stack, as here.
		screen.getFragmentManager().popBackStackImmediate();
		assertEquals(View.VISIBLE, screen.findViewById(R.id.profit_loss_report_details_fragment_container).getVisibility());
		assertEquals(asList("Income|100|Alice|Cash|2024-03-05"), details(screen));

		shadowOf(screen).clickMenuItem(R.id.itemAdd);
		// The add menu item of the summary opens the entry screen.
		assertEquals(ExpenseManagementActivity.class.getName(), shadowOf(screen).getNextStartedActivity().getComponent().getClassName());
	}

	@Test
	public void job39_showsAndExportsTheDetailedProfitAndLoss() throws Exception {
		item("P1", "");
		movement("P1", "2", "10", "OUT", "2024-03-05 10:00:00");
		movement("P1", "4", "2.5", "IN", "2024-03-06 11:00:00");
		entry("Income", "2024-03-05", "100", "Alice", "Fees");
		entry("Expense", "2024-03-06", "30", "Bob", "Fuel, café");
		DetailedProfitLossReportActivity screen = fromDashboard(ACCOUNTING_TILE, DETAILED_PROFIT_LOSS, DetailedProfitLossReportActivity.class);
		shadowOf(screen).clickMenuItem(Menu.FIRST);
		assertEquals(screen.getString(R.string.noSubscribtion), toast());
		screen.findViewById(R.id.showTransactions).performClick();
		// The totals are the same as in job38: sales 20, income 100, purchases 10 and expenses 30,
		// on different days but all in the default range.
		assertEquals(asList("20", "100", "120", "10", "30", "40", "80"), totals(screen));
		// The item has an empty unit, so the quantity shows as plain "2".
		assertEquals(asList("P1|Item P1|2|OUT|2024-03-05"), rows(screen.findViewById(R.id.total_sales_list)));
		assertEquals(asList("Income|100|Alice|Cash|2024-03-05"), rows(screen.findViewById(R.id.other_income_list)));
		assertEquals(asList("P1|Item P1|4|IN|2024-03-06"), rows(screen.findViewById(R.id.total_purchase_list)));
		assertEquals(asList("Expense|30|Bob|Cash|2024-03-06"), rows(screen.findViewById(R.id.other_expense_list)));

		subscribe();
		// After subscribe() a fresh screen is opened before exporting.
		screen = fromDashboard(ACCOUNTING_TILE, DETAILED_PROFIT_LOSS, DetailedProfitLossReportActivity.class);
		pickDate(screen, R.id.DateTextViewFrom, 2024, 3, 6);
		pickDate(screen, R.id.DateTextViewTO, 2024, 3, 6);
		screen.findViewById(R.id.showTransactions).performClick();
		// The export writes one sheet per part; with From and To on a single day, only that day's
		// purchase and expense fall inside the range.
		HSSFWorkbook book = export(screen, Menu.FIRST, "pl");
		assertEquals(4, book.getNumberOfSheets());
		// The sheets without data on that day keep only their header row, so they count one row.
		assertEquals(1, book.getSheet("Total Sales").getPhysicalNumberOfRows());
		assertEquals(1, book.getSheet("Other Income").getPhysicalNumberOfRows());
		assertEquals(2, book.getSheet("Total Purchases").getPhysicalNumberOfRows());
		assertEquals(2, book.getSheet("Other Expenses").getPhysicalNumberOfRows());
		assertEquals("Fuel, café", book.getSheet("Other Expenses").getRow(1).getCell(5).getStringCellValue());
	}

	/** Every report takes in the whole From and To days and nothing either side of them. */
	@Test
	public void reportsTakeInTheWholeFromAndToDays() {
		item("P1", "");
		// Each day comes with a distinct power of ten, so every sum shows exactly which days were
		// counted; the rows just before From and just after To must stay out.
		for (String[] day : new String[][] {{"2024-03-04", "23:59:59", "1"}, {"2024-03-05", "00:00:00", "10"},
				{"2024-03-07", "23:59:59", "100"}, {"2024-03-08", "00:00:00", "1000"}}) {
			entry("Income", day[0], day[2], "In " + day[0], "Fees");
			entry("Expense", day[0], day[2], "Out " + day[0], "Fuel");
			movement("P1", "1", day[2], "OUT", day[0] + " " + day[1]);
			movement("P1", "1", day[2], "IN", day[0] + " " + day[1]);
		}
		// The Out entry was inserted after the In entry for the same day, so it is listed first.
		List<String> bothDays = asList("Out 2024-03-07|2024-03-07", "In 2024-03-07|2024-03-07", "Out 2024-03-05|2024-03-05", "In 2024-03-05|2024-03-05");
		Activity both = fromDashboard(ACCOUNTING_TILE, INCOME_EXPENSE, IncomeExpenseReportActivity.class);
		run(both, "2024-03-05", "2024-03-07", null);
		assertEquals(bothDays, payersAndDates(both));
		Activity income = fromDashboard(ACCOUNTING_TILE, INCOME, IncomeReportActivity.class);
		run(income, "2024-03-05", "2024-03-07", null);
		// The income report keeps only the In rows, which are indices 1 and 3.
		assertEquals(asList(bothDays.get(1), bothDays.get(3)), payersAndDates(income));
		Activity expense = fromDashboard(ACCOUNTING_TILE, EXPENSE, ExpenseReportActivity.class);
		run(expense, "2024-03-05", "2024-03-05", null);
		assertEquals(asList(bothDays.get(2)), payersAndDates(expense));

		// Only the amounts 10 and 100 fall in range. That gives sales 1×10+1×100=110, other income
		// 110, total income 220, the same 110, 110 and 220 for the expense side, and a profit of
		// 0.
		List<String> inRange = asList("110", "110", "220", "110", "110", "220", "0");
		ProfitLossReportActivity summary = fromDashboard(ACCOUNTING_TILE, PROFIT_LOSS, ProfitLossReportActivity.class);
		pickDate(summary, R.id.DateTextViewFrom, 2024, 3, 5);
		pickDate(summary, R.id.DateTextViewTO, 2024, 3, 7);
		summary.findViewById(R.id.showProfitLossReport).performClick();
		assertEquals(inRange, totals(summary));
		summary.findViewById(R.id.otherExpensesLayout).performClick();
		idle();
		// The details list the expense entries newest first, within the picked days only.
		assertEquals(asList("Expense|100|Out 2024-03-07|Cash|2024-03-07", "Expense|10|Out 2024-03-05|Cash|2024-03-05"),
				details(summary));
		DetailedProfitLossReportActivity detailed = fromDashboard(ACCOUNTING_TILE, DETAILED_PROFIT_LOSS, DetailedProfitLossReportActivity.class);
		pickDate(detailed, R.id.DateTextViewFrom, 2024, 3, 5);
		pickDate(detailed, R.id.DateTextViewTO, 2024, 3, 7);
		detailed.findViewById(R.id.showTransactions).performClick();
		assertEquals(inRange, totals(detailed));
		assertEquals(2, rows(detailed.findViewById(R.id.other_income_list)).size());
		// Only the two OUT movements that fall inside the days count as sales.
		assertEquals(2, rows(detailed.findViewById(R.id.total_sales_list)).size());
	}

	/** Sales and purchases add up every transaction; order entries stay out of the other amounts. */
	@Test
	public void profitAndLossAddsUpEveryTransaction() {
		item("P1", "");
		movement("P1", "2", "10", "OUT", "2024-03-05 10:00:00");
		movement("P1", "3", "5", "OUT", "2024-03-06 10:00:00");
		movement("P1", "10", "4", "IN", "2024-03-05 09:00:00");
		movement("P1", "5", "6", "IN", "2024-03-06 09:00:00");
		entry("Income", "2024-03-05", "25", "Alice", "Fees");
		// The entries with category SO and PO stay out of other income and other expenses, so
		// their 500 and 400 never reach the totals.
		entry("Income", "2024-03-05", "500", "Customer", "SO");
		entry("Expense", "2024-03-05", "45", "Bob", "Fuel");
		entry("Expense", "2024-03-06", "400", "Supplier", "PO");
		// The totals are sales 2×10+3×5=35, other income 25, total 60, purchases 10×4+5×6=70,
		// other expenses 45, total 115, and profit 60−115=−55.
		List<String> loss = asList("35", "25", "60", "70", "45", "115", "-55");

		ProfitLossReportActivity summary = fromDashboard(ACCOUNTING_TILE, PROFIT_LOSS, ProfitLossReportActivity.class);
		summary.findViewById(R.id.showProfitLossReport).performClick();
		assertEquals(loss, totals(summary));
		summary.findViewById(R.id.totalPurchasesLayout).performClick();
		idle();
		// Purchases list both IN movements, not just those on one day.
		assertEquals(2, details(summary).size());
		DetailedProfitLossReportActivity detailed = fromDashboard(ACCOUNTING_TILE, DETAILED_PROFIT_LOSS, DetailedProfitLossReportActivity.class);
		detailed.findViewById(R.id.showTransactions).performClick();
		assertEquals(loss, totals(detailed));
		assertEquals(asList("Income|25|Alice|Cash|2024-03-05"), rows(detailed.findViewById(R.id.other_income_list)));
	}

	// Screens

	/** Clicks a dashboard tile and, for the accounting tile, an entry of its chooser; builds the screen started. */
	private static <T extends Activity> T fromDashboard(int tile, int entry, Class<T> type) {
		tile(dashboard(), tile);
		// A negative entry skips the chooser for tiles that open their screen directly.
		if (entry >= 0) {
			choose(entry);
		}
		return next(type);
	}

	/** Runs an income/expense report: From and To (yyyy-MM-dd) or null to leave them; a payer picked from the dropdown, or all. */
	private static void run(Activity screen, String from, String to, String payer) {
		// If from is given, to must be given too; when from is null, both dates are left as they
		// are.
		if (from != null) {
			pickDate(screen, R.id.DateTextViewFrom, year(from), month(from), day(from));
			pickDate(screen, R.id.DateTextViewTO, year(to), month(to), day(to));
		}
		AutoCompleteTextView name = screen.findViewById(R.id.payerPayeeEdtx);
		// With no payer, the name is cleared without filtering the dropdown and the all-entries
		// box is ticked.
		if (payer == null) {
			name.setText("", false);
			((CheckBox) screen.findViewById(R.id.allIncomeExpenses)).setChecked(true);
		} else {
			pick(name, payer);
		}
		screen.findViewById(R.id.showTransactions).performClick();
	}

	private static int year(String date) {
		// These parse fixed positions of a yyyy-MM-dd string, so the month stays 1-based, as
		// pickDate receives it elsewhere.
		return Integer.parseInt(date.substring(0, 4));
	}

	private static int month(String date) {
		return Integer.parseInt(date.substring(5, 7));
	}

	private static int day(String date) {
		return Integer.parseInt(date.substring(8, 10));
	}

	/** Each row of a list as its cells joined by "|", the header left out. */
	private static List<String> rows(ListView list) {
		List<String> rows = new ArrayList<>();
		ListAdapter adapter = list.getAdapter();
		// The loop starts after the header views and yields an empty list when there is no
		// adapter.
		for (int i = list.getHeaderViewsCount(); adapter != null && i < adapter.getCount(); i++) {
			// Each row must be a ViewGroup whose children are all TextViews, or the casts throw.
			ViewGroup row = (ViewGroup) adapter.getView(i, null, list);
			StringBuilder cells = new StringBuilder();
			for (int c = 0; c < row.getChildCount(); c++) {
				cells.append(c == 0 ? "" : "|").append(((TextView) row.getChildAt(c)).getText());
			}
			rows.add(cells.toString());
		}
		return rows;
	}

	/** The rows of the newest details list over a profit and loss summary. */
	private static List<String> details(Activity screen) {
		ViewGroup container = screen.findViewById(R.id.profit_loss_report_details_fragment_container);
		// The last child of the container is the details view added most recently.
		return rows(container.getChildAt(container.getChildCount() - 1).findViewById(R.id.productList));
	}

	/** An income/expense report's rows as payer|date. */
	private static List<String> payersAndDates(Activity screen) {
		List<String> rows = new ArrayList<>();
		for (String row : rows((ListView) screen.findViewById(R.id.transaction_list_view))) {
			// The bar is escaped because split takes a regex; cell 2 is the payer and cell 4 the
			// date.
			String[] cells = row.split("\\|");
			rows.add(cells[2] + "|" + cells[4]);
		}
		return rows;
	}

	private static void longClickRow(Activity screen, int row) {
		ListView list = screen.findViewById(R.id.transaction_list_view);
		// The header count is added so that row 0 means the first entry, and the listener is
		// called directly with a null view.
		int position = row + list.getHeaderViewsCount();
		list.getOnItemLongClickListener().onItemLongClick(list, null, position, position);
	}

	/** Sales, other income, total income, purchases, other expenses, total expenses, profit/loss as shown. */
	private static List<String> totals(Activity screen) {
		List<String> totals = new ArrayList<>();
		// The order matches the seven-value lists asserted in the tests.
		for (int id : new int[] {R.id.totalSalesAmt, R.id.otherIncomeAmt, R.id.totalIncomeAmt, R.id.totalPurchaseAmt,
				R.id.otherExpenseAmt, R.id.totalExpenseAmt, R.id.profitLossAmt}) {
			totals.add(text(screen, id));
		}
		return totals;
	}

	/** Picks an export menu item, names the report and reads the workbook written. */
	private static HSSFWorkbook export(Activity screen, int menuItem, String name) throws Exception {
		menu(screen, menuItem);
		File file = saveReportAs(name);
		// The success toast is required before the file is read back.
		assertEquals(screen.getString(R.string.reportExportedSuccessMsg), toast());
		try (FileInputStream in = new FileInputStream(file)) {
			return new HSSFWorkbook(in);
		}
	}

	// Data

	private static void entry(String type, String date, String amount, String payer, String category) {
		// Payment method is always Cash and the notes are empty, which is why every row shows
		// Cash.
		MainActivity.dc.insertIncomeExpense(type, date, amount, payer, "Cash", category, "");
	}

	private static void item(String pid, String unit) {
		MainActivity.dc.insertProduct("Item " + pid, pid, "50", "1", "Store", "General", "", "", "2024-03-01", "3", unit, "");
	}

	private static void movement(String pid, String quantity, String price, String inOut, String timestamp) {
		// The timestamp sets the movement's day and time, which the date-range tests rely on.
		MainActivity.dc.importInventoryMovement(pid, quantity, price, inOut, "Dealer", "", timestamp);
	}

	private static List<String> ids(String sql) {
		// This runs the given SQL and returns the result as strings; here it is used for _id
		// queries.
		return MainActivity.dc.getInventoryTransactionReport(sql);
	}

	private static List<String> record(String id) {
		List<String> values = new ArrayList<>();
		for (String column : new String[] {"type", "txn_date", "amount", "payer_payee", "payment_method", "category", "notes"}) {
			values.add(MainActivity.dc.getIncomeExpenseColumnInfo(column, id));
		}
		return values;
	}
}
