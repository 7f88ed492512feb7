/*
 * Drives the stock taking, report and chart screens as a user would and checks what they show,
 * store and export. Each test seeds the database through MainActivity.dc and opens screens from
 * the dashboard tiles, the drawer or the report hub. It then reads list rows, toasts, database
 * rows and the exported workbook. The helpers at the end turn list rows, sheet rows and chart
 * series into strings, so one assertEquals compares a whole screen. Tests that export call
 * subscribe() first, then start the screen again before exporting from it.
 */
package in.dorberia.instantinventory;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AutoCompleteTextView;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.RadioButton;

import org.achartengine.model.CategorySeries;
import org.achartengine.model.XYMultipleSeriesDataset;
import org.achartengine.model.XYSeries;
import org.apache.poi.hssf.usermodel.HSSFSheet;
import org.apache.poi.hssf.usermodel.HSSFWorkbook;
import org.junit.Test;
import org.robolectric.shadows.ShadowToast;

import java.io.FileInputStream;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Date;
import java.util.List;

import in.dorberia.instantinventory.testing.AppTestCase;
import in.dorberia.instantinventory.util.Utils;

/**
 * Jobs 27-34: stock taking and its report, the report hub, valuation, transaction, buyer/seller,
 * location/category reports and the dashboard charts, run from the screens that open them.
 */
public class StockTakingReportJobsTest extends AppTestCase {

	/**
	 * Computed once when the class loads, in the year-month-day form the report rows show.
	 */
	private static final String TODAY = new SimpleDateFormat("yyyy-MM-dd").format(new Date());
	// A name with a comma and an accent: each export must keep it whole, in its own column.
	private static final String CAFE = "Café, large";

	// job 27
	@Test
	public void stockTakingRunFindsByScanAndNameAndAdjustsStock() {
		// P1 starts at 10 and P2 at 5, so the counts of 12 and 3 below must produce an IN of 2 and
		// an OUT of 2.
		item("P1", "Apple", "10", "Shelf A", "Fruit", "2", "kg");
		item("P2", "Banana", "5", "Shelf B", "Fruit", "1", "");
		// Tile 6 opens the stock taking report. Its add menu item opens a new run, which the test
		// expects to be ST1 on an empty database.
		tile(dashboard(), 6);
		Activity report = next(StockTakingReportActivity.class);
		shadowOf(report).clickMenuItem(R.id.itemAdd);
		StockTakingActivity st = next(StockTakingActivity.class);
		assertEquals("ST1", text(st, R.id.stockTakingRunID));

		// startScan starts the barcode scanner intent. The test answers it with P1 as the scan
		// result, and showTransactions then looks that product up.
		st.startScan(null);
		Intent scan = shadowOf(st).getNextStartedActivityForResult().intent;
		assertEquals("com.google.zxing.client.android.SCAN", scan.getAction());
		shadowOf(st).receiveResult(scan, Activity.RESULT_OK, new Intent().putExtra("SCAN_RESULT", "P1"));
		st.findViewById(R.id.showTransactions).performClick();
		assertEquals(View.VISIBLE, st.findViewById(R.id.productDetailsLayout).getVisibility());
		assertEquals("Apple", text(st, R.id.productNameTxt));
		assertEquals("Shelf A", text(st, R.id.locationTxt));
		assertEquals("10", text(st, R.id.productQtyTxt));
		// saveAndNext records the count of 12 and keeps the screen open for the next product of
		// the same run.
		count(st, "12", R.id.saveAndNext);

		// The name chooser lists products, and item 1 is Banana, as the quantity of 5 shown after
		// it confirms.
		st.productChooser(st.findViewById(R.id.productNameEdtx));
		choose(1);
		st.findViewById(R.id.showTransactions).performClick();
		assertEquals("5", text(st, R.id.productQtyTxt));
		// complete records P2's count and ends the run, finishing the screen.
		count(st, "3", R.id.complete);

		assertTrue(st.isFinishing());
		assertEquals("12", MainActivity.dc.getColumnInfo("quantity_new", "P1"));
		assertEquals("3", MainActivity.dc.getColumnInfo("quantity_new", "P2"));
		// Each adjustment is counted minus original: 12 - 10 = 2 in for P1, and 3 - 5 = -2, stored
		// as 2 out, for P2. Both carry the run ID in their comment.
		assertEquals(Arrays.asList("P1 IN 2.0 Stock taking adjustment ST1", "P2 OUT 2.0 Stock taking adjustment ST1"),
				sql("SELECT product_id || ' ' || in_out || ' ' || quantity || ' ' || comments FROM inventory_txn ORDER BY _id"));
		// Each product of the run keeps its original and counted quantity as decimals.
		assertEquals(Arrays.asList("ST1 P1 10.0 12.0", "ST1 P2 5.0 3.0"),
				sql("SELECT run_id || ' ' || product_id || ' ' || org_qty || ' ' || stock_taking_qty FROM stock_taking_run ORDER BY _id"));
		// The series moved on from 1 to 2 once ST1 was completed.
		assertEquals("2", series());
	}

	@Test
	public void completeBeforeAnyProductIsShownAsksForOne() {
		StockTakingActivity st = start(StockTakingActivity.class);
		// Pressing complete with a count but no product shown must keep the screen open and warn.
		// The series staying at 1 shows no run number was used up.
		count(st, "4", R.id.complete);
		assertFalse(st.isFinishing());
		assertEquals(st.getString(R.string.selectProductNameOrBarcodeError), toast());
		assertEquals("1", series());
	}

	// rule: without a subscription, three items a run and one run a day; the drawer opens the screen
	@Test
	public void stockTakingLimitWithoutSubscription() {
		item("P1", "Apple", "10", "Shelf A", "Fruit", "2", "");
		MainActivity main = dashboard();
		// Drawer entry 8 opens the stock taking screen directly, without the report in between.
		drawer(main, 8);
		StockTakingActivity st = next(StockTakingActivity.class);
		// Each save is one item. The screen must still be open before each of the three saves, and
		// the third one reaches the limit.
		for (String counted : new String[] {"11", "12", "13"}) {
			assertFalse(st.isFinishing());
			search(st, "P1");
			count(st, counted, R.id.saveAndNext);
		}
		// The run closes with the daily limit toast. The quantity is the last count, 13, so all
		// three saves were applied before the limit stopped the run.
		assertTrue(st.isFinishing());
		assertEquals(st.getString(R.string.dailyLimitExceeded), toast());
		assertEquals("2", series());
		assertEquals("3", MainActivity.dc.getRunIDItemCount("ST1"));
		assertEquals("13", MainActivity.dc.getColumnInfo("quantity_new", "P1"));

		// Resetting lets the next toast() prove a new warning rather than the old one.
		ShadowToast.reset();
		// A second run on the same day warns at once, and a search no longer shows product
		// details.
		st = start(StockTakingActivity.class);
		assertEquals(st.getString(R.string.dailyLimitExceeded), toast());
		search(st, "P1");
		assertEquals(View.GONE, st.findViewById(R.id.productDetailsLayout).getVisibility());

		// With a subscription, the next run, ST2, takes three items and the screen stays open.
		subscribe();
		st = start(StockTakingActivity.class);
		for (String counted : new String[] {"14", "15", "16"}) {
			search(st, "P1");
			assertEquals(View.VISIBLE, st.findViewById(R.id.productDetailsLayout).getVisibility());
			count(st, counted, R.id.saveAndNext);
		}
		assertFalse(st.isFinishing());
		assertEquals("3", MainActivity.dc.getRunIDItemCount("ST2"));
	}

	// job 28
	@Test
	public void stockTakingReportListsRunsShowsDetailsAndExportsWhenSubscribed() throws Exception {
		// ST1 holds two products, one with the comma name, and ST2 holds one, so the run list
		// should read 2 and 1 items.
		item("P1", "Apple", "50", "Shelf A", "Fruit", "2", "kg");
		MainActivity.dc.stockTakingInventory("ST1", "P1", "Apple", "40", "50");
		MainActivity.dc.stockTakingInventory("ST1", "P2", CAFE, "4", "3");
		MainActivity.dc.stockTakingInventory("ST2", "P1", "Apple", "50", "50");
		ReportActivity hub = hub();
		hub.sendStockTaking(null);
		StockTakingReportActivity report = next(StockTakingReportActivity.class);
		// Menu item 1 is export. Before subscribe() it only toasts.
		shadowOf(report).clickMenuItem(1);
		assertEquals(report.getString(R.string.noSubscribtion), toast());

		show(report);
		List<String> runs = new ArrayList<>();
		for (View row : rows(report.findViewById(R.id.transaction_list_view))) {
			runs.add(text(row, R.id.stock_run_id) + " " + text(row, R.id.quantity) + " " + text(row, R.id.date));
		}
		// The list order isn't asserted, so the runs are sorted before comparing.
		runs.sort(null);
		assertEquals(Arrays.asList("ST1 2 " + TODAY, "ST2 1 " + TODAY), runs);
		ListView list = report.findViewById(R.id.transaction_list_view);
		// Position 1 is the first data row, since the header sits at 0. st1 finds ST1's position
		// whichever order the list uses.
		int st1 = text(rows(list).get(0), R.id.stock_run_id).equals("ST1") ? 1 : 2;
		list.performItemClick(null, st1, st1);
		// idle lets the details fragment be added before its container is read.
		idle();
		View details = report.findViewById(R.id.stock_taking_report_details_fragment_container);
		assertEquals(View.VISIBLE, details.getVisibility());
		View first = rows(details.findViewById(R.id.productList)).get(0);
		// The variance is (50 - 40) / 40 = 25.00%, and both quantities carry P1's kg unit.
		assertEquals("P1 Apple 40(kg) 50(kg) 25.00%", text(first, R.id.product_id) + " " + text(first, R.id.product_name)
				+ " " + text(first, R.id.quantity) + " " + text(first, R.id.average_price) + " " + text(first, R.id.value));

		subscribe();
		report = start(StockTakingReportActivity.class);
		show(report);
		shadowOf(report).clickMenuItem(1);
		// Four rows: a header plus one per run item, two for ST1 and one for ST2.
		HSSFSheet sheet = export("runs");
		assertEquals(4, sheet.getPhysicalNumberOfRows());
		assertEquals("ST1", sheet.getRow(1).getCell(0).toString());
		// Row 2 is ST1's second item. The comma name must stay in one cell, followed by 4 and 3.
		assertEquals(Arrays.asList("ST1", "P2", CAFE, "4", "3"), cells(sheet, 2).subList(0, 5));
	}

	// rule: variance is (counted - original) / original in percent, "-" without an original count
	@Test
	public void stockTakingVariance() {
		// Worked cases: 40 to 50 is +25.00%, and 8 to 6 is -25.00%. 0 to 3 has no original count
		// and shows "-". 3 to 1 is -2 / 3 = -66.67%.
		MainActivity.dc.stockTakingInventory("ST1", "P1", "Apple", "40", "50");
		MainActivity.dc.stockTakingInventory("ST1", "P2", "Pear", "8", "6");
		MainActivity.dc.stockTakingInventory("ST1", "P3", "Plum", "0", "3");
		MainActivity.dc.stockTakingInventory("ST1", "P4", "Fig", "3", "1");
		StockTakingReportActivity report = start(StockTakingReportActivity.class);
		// Calling onItemSelected with the run ID shows its details without a list click.
		report.onItemSelected("ST1");
		idle();
		List<String> variances = new ArrayList<>();
		for (View row : rows(report.findViewById(R.id.productList))) {
			variances.add(text(row, R.id.value));
		}
		assertEquals(Arrays.asList("25.00%", "-25.00%", "-", "-66.67%"), variances);
	}

	// job 29
	@Test
	public void reportHubShowsCountsAndOpensItsFifteenReports() {
		// On an empty database the total is 0, and no hub entry may start a screen. The button's
		// text names the entry that failed.
		ReportActivity hub = hub();
		assertEquals("0", text(hub, R.id.TvTotal));
		List<Button> entries = entries(hub);
		assertEquals(15, entries.size());
		for (Button entry : entries) {
			entry.performClick();
			assertNull(entry.getText().toString(), shadowOf(hub).getNextStartedActivity());
		}

		// Apple and Banana are added today in the dd/MM/yyyy form. Hammer is added long ago, so it
		// counts toward the total only.
		String today = new SimpleDateFormat("dd/MM/yyyy").format(new Date());
		MainActivity.dc.insertProduct("Apple", "P1", "2", "5", "Shelf A", "Fruit", "", "", today, "2", "", "");
		MainActivity.dc.insertProduct("Banana", "P2", "9", "5", "Shelf B", "Fruit", "", "", today, "1", "", "");
		MainActivity.dc.insertProduct("Hammer", "P3", "1", "0", "Shelf C", "Tools", "", "", "01/01/2000", "8", "", "");
		MainActivity.dc.insertInventoryMovement("P1", "1", "2", "OUT", "Carol", "");
		MainActivity.dc.insertPurchaseOrder("PO1", "Sam", TODAY, "", "0", "0", "", "0");
		MainActivity.dc.insertSalesOrder("SO1", "Carol", TODAY, "", "", "0", "0", "", "0");
		MainActivity.dc.stockTakingInventory("ST1", "P1", "Apple", "2", "2");
		// The hub is opened again so its counts are read after the inserts.
		hub = hub();
		// Low stock is 1: Apple has 2 under its alert of 5, Banana has 9 over 5, and Hammer's
		// alert is 0. Today and month are 2, Apple and Banana.
		assertEquals("3 1 2 2", text(hub, R.id.TvTotal) + " " + text(hub, R.id.TvLow) + " " + text(hub, R.id.TvToday)
				+ " " + text(hub, R.id.TvMonth));
		List<Class<?>> opened = new ArrayList<>();
		// With data present, every entry now starts a screen, collected in the order collect()
		// found the buttons.
		for (Button entry : entries(hub)) {
			entry.performClick();
			opened.add(screen(shadowOf(hub).getNextStartedActivity()));
		}
		assertEquals(Arrays.asList(InvListActivity.class, LowStockActivity.class, InventoryValuationActivity.class,
				InventoryTransactionActivity.class, InventoryTransactionTodayActivity.class,
				InventoryTransactionThisMonthActivity.class, InventoryTransactionBuyerActivity.class,
				InventoryTransactionSellerActivity.class, PurchaseOrderReportActivity.class, SalesOrderReportActivity.class,
				StockTakingReportActivity.class, LocationReportActivity.class, CategoryReportActivity.class,
				MonthwiseProductActivity.class, TodayProductsActivity.class), opened);
	}

	// rule: a report screen opened again has run nothing yet, so its export asks for a run first
	@Test
	public void reportOpenedAgainAsksForARunBeforeExport() {
		item("P1", "Apple", "10", "Shelf A", "Fruit", "2", "");
		MainActivity.dc.insertInventoryMovement("P1", "2", "3", "OUT", "Carol", "");
		MainActivity.dc.insertInventoryMovement("P1", "5", "2", "IN", "Sam", "");
		MainActivity.dc.stockTakingInventory("ST1", "P1", "Apple", "10", "10");
		MainActivity.dc.insertPurchaseOrder("PO1", "Sam", TODAY, "", "0", "0", "", "0");
		MainActivity.dc.insertSalesOrder("SO1", "Carol", TODAY, "", "", "0", "0", "", "0");
		MainActivity.dc.insertIncomeExpense("Income", TODAY, "100", "Alice", "Cash", "Fees", "");
		MainActivity.dc.insertIncomeExpense("Expense", TODAY, "30", "Bob", "Cash", "Fuel", "");
		subscribe();
		List<String> exported = new ArrayList<>();
		// Each report is shown once with everything ticked, then started again and asked to
		// export. Each must answer with the run-report toast.
		for (Class<? extends Activity> type : Arrays.asList(StockTakingReportActivity.class, InventoryTransactionActivity.class,
				InventoryTransactionBuyerActivity.class, InventoryTransactionSellerActivity.class, LocationReportActivity.class,
				CategoryReportActivity.class, PurchaseOrderReportActivity.class, SalesOrderReportActivity.class,
				IncomeReportActivity.class, ExpenseReportActivity.class, IncomeExpenseReportActivity.class,
				DetailedProfitLossReportActivity.class)) {
			Activity report = start(type);
			// Whichever of the two tick boxes the screen has is ticked, so show() lists
			// everything.
			for (int all : new int[] {R.id.allProducts, R.id.allIncomeExpenses}) {
				if (report.findViewById(all) != null) {
					((CheckBox) report.findViewById(all)).setChecked(true);
				}
			}
			show(report);
			// Resetting here makes toast() read only what the reopened screen says.
			ShadowToast.reset();
			report = start(type);
			shadowOf(report).clickMenuItem(1);
			// Screens that answer with anything else are collected, so a failure names all of them
			// at once.
			if (!report.getString(R.string.runReportToExport).equals(toast())) {
				exported.add(type.getSimpleName());
			}
		}
		assertEquals(new ArrayList<String>(), exported);
	}

	// job 30
	@Test
	public void inventoryValuationListsEachProductAndTheTotal() throws Exception {
		// Value is quantity times average price: 4 × 2.5 = 10 and 3 × 1.5 = 4.5. The list shows
		// 4.5 as 5, while the total keeps 14.50.
		item("P1", "Apple", "4", "Shelf A", "Fruit", "2.5", "");
		item("P2", CAFE, "3", "Shelf B", "Fruit", "1.5", "");
		ReportActivity hub = hub();
		hub.sendInventoryValuation(null);
		InventoryValuationActivity valuation = next(InventoryValuationActivity.class);
		List<String> lines = new ArrayList<>();
		for (View row : rows(valuation.findViewById(R.id.valuation_list_view))) {
			lines.add(text(row, R.id.product_name) + " " + text(row, R.id.quantity) + " " + text(row, R.id.value));
		}
		assertEquals(Arrays.asList("Apple 4 10", CAFE + " 3 5"), lines);
		assertEquals("14.50", text(valuation, R.id.totalValuation));
		shadowOf(valuation).clickMenuItem(1);
		assertEquals(valuation.getString(R.string.noSubscribtion), toast());
		subscribe();
		shadowOf(start(InventoryValuationActivity.class)).clickMenuItem(1);
		// Row 2 is the comma product, and its export keeps the unrounded 4.5 after the quantity
		// and price.
		assertEquals(Arrays.asList("P2", CAFE, "3", "1.5", "4.5"), cells(export("value"), 2));
	}

	// job 31, with the month filter that keeps to this year
	@Test
	public void transactionScreensListAllTodaysAndThisMonthsRowsAndTheirDetails() throws Exception {
		subscribe();
		item("P1", "Apple", "10", "Shelf A", "Fruit", "2", "");
		String month = TODAY.substring(0, 7);
		// The same month and day a year back, so a filter on the month alone would also take it.
		// The this-month screen must leave it out.
		String lastYear = (Integer.parseInt(TODAY.substring(0, 4)) - 1) + TODAY.substring(4);
		MainActivity.dc.importInventoryMovement("P1", "7", "4", "OUT", "Carol", "old", lastYear + " 09:00:00");
		MainActivity.dc.importInventoryMovement("P1", "5", "3", "IN", "Sam", CAFE, month + "-01 00:00:01");
		MainActivity.dc.insertInventoryMovement("P1", "2", "6", "OUT", "Dave", "now");
		ReportActivity hub = hub();
		// If today is the first, the 00:00:01 row of that day is also today's, so the today screen
		// expects 2 rows instead of 1.
		int firstOfMonth = TODAY.endsWith("-01") ? 1 : 0;

		hub.sendInventoryTransaction(null);
		InventoryTransactionActivity all = next(InventoryTransactionActivity.class);
		// Three rows in all. The click below at position 3 takes the third data row under the
		// header, and the expected values show it is transaction 1, the oldest.
		assertEquals(3, listAll(all).size());
		((ListView) all.findViewById(R.id.transaction_list_view)).performItemClick(null, 3, 3);
		idle();
		assertEquals(View.VISIBLE, all.findViewById(R.id.inventory_transaction_details_fragment_container).getVisibility());
		assertEquals("1 P1 Apple " + lastYear + " 09:00:00 OUT 7 4 Carol old", text(all, R.id.transactionIDTxt) + " "
				+ text(all, R.id.productIDTxt) + " " + text(all, R.id.productNameTxt) + " " + text(all, R.id.transactionDateTxt)
				+ " " + text(all, R.id.transactionTimeTxt) + " " + text(all, R.id.transactionTypeTxt) + " "
				+ text(all, R.id.transactionQtyTxt) + " " + text(all, R.id.transactionPriceTxt) + " "
				+ text(all, R.id.transactionDealerTxt) + " " + text(all, R.id.transactionCommentsTxt));
		hub.sendInventoryTransactionToday(null);
		assertEquals(1 + firstOfMonth, listAll(next(InventoryTransactionTodayActivity.class)).size());
		hub.sendInventoryTransactionThisMonth(null);
		InventoryTransactionThisMonthActivity thisMonth = next(InventoryTransactionThisMonthActivity.class);
		List<View> rows = listAll(thisMonth);
		// Two rows this month, since last year's movement is left out. The first row is today's
		// OUT by Dave.
		assertEquals(2, rows.size());
		assertEquals("P1 Apple 2 OUT " + TODAY, text(rows.get(0), R.id.product_id) + " " + text(rows.get(0), R.id.product_name)
				+ " " + text(rows.get(0), R.id.quantity) + " " + text(rows.get(0), R.id.in_out) + " " + text(rows.get(0), R.id.date));
		((RadioButton) thisMonth.findViewById(R.id.in)).setChecked(true);
		// Choosing In narrows the list to the IN movement on the first of the month.
		rows = listAll(thisMonth);
		assertEquals(1, rows.size());
		assertEquals("IN", text(rows.get(0), R.id.in_out));
		shadowOf(thisMonth).clickMenuItem(1);
		// Columns 6 to 8 of the exported row hold the dealer, the full timestamp and the comment.
		// The comma text is kept in one cell.
		assertEquals(Arrays.asList("Sam", month + "-01 00:00:01", CAFE), cells(export("month"), 1).subList(6, 9));
	}

	// job 32
	@Test
	public void buyerAndSellerTransactionsShowTheDealerAndTheQuantityWithItsUnit() throws Exception {
		item("P1", "Apple", "10", "Shelf A", "Fruit", "2", "kg");
		MainActivity.dc.importInventoryMovement("P1", "2", "3", "OUT", "Carol", "", "2024-03-05 10:00:00");
		MainActivity.dc.importInventoryMovement("P1", "1", "3", "OUT", "Dave", "", "2024-03-07 10:00:00");
		MainActivity.dc.importInventoryMovement("P1", "5", "2", "IN", "Sam", CAFE, "2024-03-06 10:00:00");
		ReportActivity hub = hub();
		hub.sendInventoryTransactionBuyer(null);
		InventoryTransactionBuyerActivity buyer = next(InventoryTransactionBuyerActivity.class);
		// Picking Carol in the dealer field limits the buyer list to her one OUT movement, so
		// Dave's does not appear.
		pick(buyer.findViewById(R.id.productNameEdtx), "Carol");
		show(buyer);
		assertEquals(Arrays.asList("2024-03-05 P1 Apple Carol 2(kg)"), lines(buyer));
		((ListView) buyer.findViewById(R.id.transaction_list_view)).performItemClick(null, 1, 1);
		idle();
		// The details label the dealer as the customer.
		assertEquals("Customer : Carol", text(buyer, R.id.transactionDealerInfoTxt) + " " + text(buyer, R.id.transactionDealerTxt));

		hub.sendInventoryTransactionSeller(null);
		InventoryTransactionSellerActivity seller = next(InventoryTransactionSellerActivity.class);
		((CheckBox) seller.findViewById(R.id.allProducts)).setChecked(true);
		show(seller);
		// The seller list holds only the IN movement, with P1's kg unit on the quantity.
		assertEquals(Arrays.asList("2024-03-06 P1 Apple Sam 5(kg)"), lines(seller));
		shadowOf(seller).clickMenuItem(1);
		assertEquals(seller.getString(R.string.noSubscribtion), toast());
		subscribe();
		seller = start(InventoryTransactionSellerActivity.class);
		((CheckBox) seller.findViewById(R.id.allProducts)).setChecked(true);
		show(seller);
		shadowOf(seller).clickMenuItem(1);
		// The seller export row holds dealer, product ID and name, quantity 5, price 2, value 5 ×
		// 2 = 10, then the timestamp and comment.
		assertEquals(Arrays.asList("Sam", "P1", "Apple", "5", "2", "10", "2024-03-06 10:00:00", CAFE), cells(export("sellers"), 1));
	}

	// rule: a report's From and To take whole days, and one without the other is refused
	@Test
	public void reportDateRangesTakeWholeDaysAndNeedBothEnds() {
		item("P1", "Apple", "10", "Shelf A", "Fruit", "2", "");
		// The movements sit one second either side of the day boundaries, so only a whole-day
		// range gives the expected rows.
		MainActivity.dc.importInventoryMovement("P1", "1", "3", "OUT", "Carol", "", "2024-03-04 23:59:59");
		MainActivity.dc.importInventoryMovement("P1", "2", "3", "OUT", "Carol", "", "2024-03-05 00:00:00");
		MainActivity.dc.importInventoryMovement("P1", "3", "3", "OUT", "Dave", "", "2024-03-06 23:59:59");
		MainActivity.dc.importInventoryMovement("P1", "4", "3", "OUT", "Dave", "", "2024-03-07 00:00:00");
		MainActivity.dc.importInventoryMovement("P1", "5", "2", "IN", "Sam", "", "2024-03-06 12:00:00");
		MainActivity.dc.stockTakingInventory("ST1", "P1", "Apple", "1", "2");
		MainActivity.dc.stockTakingInventory("ST2", "P1", "Apple", "2", "3");
		// Raw SQL moves ST1 back to the day before, so the stock taking range can tell the two
		// runs apart.
		MainActivity.dc.db.execSQL("UPDATE stock_taking_run SET timestamp = '2024-03-04 23:59:59' WHERE run_id = 'ST1'");

		InventoryTransactionBuyerActivity buyer = start(InventoryTransactionBuyerActivity.class);
		((CheckBox) buyer.findViewById(R.id.allProducts)).setChecked(true);
		// With only From set, show() is refused with a toast.
		pickDate(buyer, R.id.DateTextViewFrom, 2024, 3, 5);
		show(buyer);
		assertEquals(buyer.getString(R.string.selectBothDatesError), toast());
		pickDate(buyer, R.id.DateTextViewTO, 2024, 3, 6);
		show(buyer);
		// The range takes 00:00:00 on the first day and 23:59:59 on the last, and leaves out the
		// seconds just outside. Sam's IN row is not a buyer row.
		assertEquals(Arrays.asList("2024-03-05 P1 Apple Carol 2", "2024-03-06 P1 Apple Dave 3"), lines(buyer));

		InventoryTransactionSellerActivity seller = start(InventoryTransactionSellerActivity.class);
		((CheckBox) seller.findViewById(R.id.allProducts)).setChecked(true);
		pickDate(seller, R.id.DateTextViewFrom, 2024, 3, 7);
		pickDate(seller, R.id.DateTextViewTO, 2024, 3, 7);
		show(seller);
		// The only IN movement is on the 6th, so a range covering only the 7th finds nothing.
		assertEquals(seller.getString(R.string.noTransactions), toast());

		StockTakingReportActivity report = start(StockTakingReportActivity.class);
		pickDate(report, R.id.DateTextViewFrom, 2024, 3, 4);
		pickDate(report, R.id.DateTextViewTO, 2024, 3, 4);
		show(report);
		List<View> runs = rows(report.findViewById(R.id.transaction_list_view));
		assertEquals(1, runs.size());
		// Only ST1, whose timestamp was set to the 4th, falls in the one-day range.
		assertEquals("ST1", text(runs.get(0), R.id.stock_run_id));
	}

	// job 33
	@Test
	public void locationAndCategoryReportsListTheirProductsAndOpenOne() throws Exception {
		subscribe();
		item("P1", "Apple", "4", "Shelf A", "Fruit", "2", "kg");
		item("P2", CAFE, "3", "Shelf B", "Fruit", "1", "");
		item("P3", "Hammer, café", "1", "Shelf C", "Tools", "8", "");
		ReportActivity hub = hub();
		hub.sendCategory(null);
		CategoryReportActivity category = next(CategoryReportActivity.class);
		AutoCompleteTextView categories = category.findViewById(R.id.categoryEdtx);
		// Two distinct categories are offered, Fruit and Tools.
		assertEquals(2, categories.getAdapter().getCount());
		pick(categories, "Fruit");
		show(category);
		// In this report the location column shows the category, which is what products() reads.
		assertEquals(Arrays.asList("P1 Apple 4(kg) Fruit", "P2 " + CAFE + " 3 Fruit"), products(category));
		shadowOf(category).clickMenuItem(1);
		// Row 2 is the second Fruit product, and the first cell is the category.
		assertEquals(Arrays.asList("Fruit", "P2", CAFE, "3"), cells(export("fruit"), 2));
		((ListView) category.findViewById(R.id.transaction_list_view)).performItemClick(null, 2, 2);
		// Position 2 is the second data row, P2. It opens the update screen with row ID 2, since
		// P2 was the second product inserted.
		Intent update = shadowOf(category).getNextStartedActivity();
		assertEquals(UpdateActivity.class, screen(update));
		assertEquals(2, update.getLongExtra("row_id", 0));

		hub.sendLocation(null);
		LocationReportActivity location = next(LocationReportActivity.class);
		pick(location.findViewById(R.id.locationEdtx), "Shelf C");
		show(location);
		assertEquals(Arrays.asList("P3 Hammer, café 1 Shelf C"), products(location));
		shadowOf(location).clickMenuItem(1);
		assertEquals(Arrays.asList("Shelf C", "P3", "Hammer, café", "1"), cells(export("shelf"), 1));
	}

	// job 34
	@Test
	public void dashboardChartsPlotTheLast30DaysAndTheTopItems() {
		// Today's sales are 4 × 50 + 6 × 50 = 500, and purchases are 2 × 10 = 20.
		item("P1", "Apple", "4", "Shelf A", "Fruit", "250", "");
		item("P2", "Banana", "10", "Shelf B", "Fruit", "50", "");
		MainActivity.dc.insertInventoryMovement("P1", "4", "50", "OUT", "Carol", "");
		MainActivity.dc.insertInventoryMovement("P2", "6", "50", "OUT", "Carol", "");
		MainActivity.dc.insertInventoryMovement("P2", "2", "10", "IN", "Sam", "");
		MainActivity main = dashboard();

		XYMultipleSeriesDataset lines = (XYMultipleSeriesDataset) chart(main, 0).getSerializableExtra("dataset");
		XYSeries sales = lines.getSeriesAt(0);
		XYSeries purchase = lines.getSeriesAt(1);
		// The line chart has 31 points, today at index 30. The expected values are the day's
		// totals over 100: 500 gives 5.0 and 20 gives 0.2. Index 29, yesterday, is 0.
		assertEquals(31, sales.getItemCount());
		assertEquals(5.0, sales.getY(30), 0.001);
		assertEquals(0.2, purchase.getY(30), 0.001);
		assertEquals(0.0, sales.getY(29), 0.001);
		assertEquals(Arrays.asList("Apple 10.0", "Banana 5.0"), slices(chart(main, 1)));
		// Chart 2 holds Banana's IN quantity of 2. Chart 3 holds the OUT quantities, largest
		// first: Banana 6, then Apple 4.
		assertEquals(Arrays.asList("Banana 2.0"), slices(chart(main, 2)));
		assertEquals(Arrays.asList("Banana 6.0", "Apple 4.0"), slices(chart(main, 3)));
	}

	// helpers

	private static void item(String pid, String name, String qty, String location, String category, String avg, String unit) {
		// Every product gets an alert of 0 and an added date far in the past, keeping these rows
		// out of the hub's low stock and date counts in these tests.
		MainActivity.dc.insertProduct(name, pid, qty, "0", location, category, "", "", "01/01/2000", avg, unit, "");
	}

	private static List<String> sql(String qry) {
		// Each row of qry comes back as one string, so callers join their columns with ' ' in the
		// SQL itself.
		return MainActivity.dc.getInventoryTransactionReport(qry);
	}

	private static String series() {
		// Gives the next run number, which the tests expect to be 1 before any run and 2 after
		// one.
		return Utils.getStockTakingSeriesFromSharedPreferences(app(), "stock_taking_series");
	}

	/** The report hub, from its dashboard tile. */
	private static ReportActivity hub() {
		tile(dashboard(), 3);
		return next(ReportActivity.class);
	}

	private static List<Button> entries(Activity hub) {
		List<Button> buttons = new ArrayList<>();
		// Starts from the root view, so buttons anywhere in the hub's window are found.
		collect(hub.findViewById(R.id.TvTotal).getRootView(), buttons);
		return buttons;
	}

	private static void collect(View view, List<Button> buttons) {
		// Only buttons with a click listener count, and a button's children are not searched. The
		// recursion keeps layout order, which job 29's expected list follows.
		if (view instanceof Button && view.hasOnClickListeners()) {
			buttons.add((Button) view);
		} else if (view instanceof ViewGroup) {
			for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
				collect(((ViewGroup) view).getChildAt(i), buttons);
			}
		}
	}

	private static void search(StockTakingActivity st, String productID) {
		((EditText) st.findViewById(R.id.barcodeEdtx)).setText(productID);
		// Typing the product ID in the barcode field and pressing showTransactions looks it up
		// without a scan.
		st.findViewById(R.id.showTransactions).performClick();
	}

	private static void count(StockTakingActivity st, String counted, int button) {
		((EditText) st.findViewById(R.id.stockTakingQtyEdtx)).setText(counted);
		// button is saveAndNext or complete, so the same helper either continues or ends the run.
		st.findViewById(button).performClick();
	}

	private static void show(Activity activity) {
		activity.findViewById(R.id.showTransactions).performClick();
		// idle runs the posted work a list or fragment needs before the test reads it.
		idle();
	}

	/** The data rows of a list, as the list shows them below its header. */
	private static List<View> rows(ListView list) {
		List<View> rows = new ArrayList<>();
		ListAdapter adapter = list.getAdapter();
		// Starting after the headers keeps i equal to the adapter position. A missing adapter
		// gives an empty list.
		for (int i = list.getHeaderViewsCount(); adapter != null && i < adapter.getCount(); i++) {
			// A null convertView makes the adapter build a fresh row view, apart from what the
			// ListView has laid out.
			rows.add(adapter.getView(i, null, list));
		}
		return rows;
	}

	private static List<View> listAll(Activity activity) {
		((CheckBox) activity.findViewById(R.id.allProducts)).setChecked(true);
		// The all-products box is ticked first, so the list isn't limited to one product.
		show(activity);
		return rows(activity.findViewById(R.id.transaction_list_view));
	}

	/** Transaction rows: date, product ID and name, dealer, quantity. */
	private static List<String> lines(Activity activity) {
		List<String> lines = new ArrayList<>();
		for (View row : rows(activity.findViewById(R.id.transaction_list_view))) {
			lines.add(text(row, R.id.date) + " " + text(row, R.id.product_id) + " " + text(row, R.id.product_name) + " "
					+ text(row, R.id.quantity) + " " + text(row, R.id.in_out));
		}
		return lines;
	}

	/** Product rows: ID, name, quantity and the location or category. */
	private static List<String> products(Activity activity) {
		List<String> lines = new ArrayList<>();
		for (View row : rows(activity.findViewById(R.id.transaction_list_view))) {
			lines.add(text(row, R.id.product_id) + " " + text(row, R.id.product_name) + " " + text(row, R.id.quantity) + " "
					+ text(row, R.id.location));
		}
		return lines;
	}

	/** Names the export and reads the sheet it writes. */
	private static HSSFSheet export(String name) throws Exception {
		// The try closes the stream after HSSFWorkbook has read the whole file into memory, so the
		// returned sheet stays readable.
		try (FileInputStream in = new FileInputStream(saveReportAs(name))) {
			return new HSSFWorkbook(in).getSheetAt(0);
		}
	}

	/** A sheet row's cells as text. */
	private static List<String> cells(HSSFSheet sheet, int row) {
		List<String> cells = new ArrayList<>();
		// getLastCellNum is one past the last cell index, so the loop takes every cell through the
		// last filled one.
		for (int i = 0; i < sheet.getRow(row).getLastCellNum(); i++) {
			cells.add(sheet.getRow(row).getCell(i).toString());
		}
		return cells;
	}

	/** Picks a chart from the dashboard's graphical reports tile and returns the chart screen it opens. */
	private static Intent chart(MainActivity main, int item) {
		// Tile 13 opens a chooser of charts, and item selects which one to draw.
		tile(main, 13);
		choose(item);
		Intent intent = shadowOf(app()).getNextStartedActivity();
		assertEquals(org.achartengine.GraphicalActivity.class, screen(intent));
		return intent;
	}

	private static List<String> slices(Intent pie) {
		// Each slice reads as the category and its value, printed as a double such as 10.0.
		CategorySeries series = (CategorySeries) pie.getSerializableExtra("pie");
		List<String> slices = new ArrayList<>();
		for (int i = 0; i < series.getItemCount(); i++) {
			slices.add(series.getCategory(i) + " " + series.getValue(i));
		}
		return slices;
	}
}
