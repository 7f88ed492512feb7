/*
 * Drives the purchase and sales order screens end to end under Robolectric and then checks the
 * database through dc queries. Each test seeds orders with order() or through the add screens, and
 * opens list, add or report activities. It works them by menu items, list taps and dialogs, then
 * reads results back with column(), count() and assertTotals(). All tests share the stock()
 * fixture: 10 Bolts at an average price of 5, no Nuts and a GST 10% slab. Every total below is
 * traced from those numbers.
 */
package in.dorberia.instantinventory;

import static in.dorberia.instantinventory.MainActivity.dc;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Fragment;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.drawable.ColorDrawable;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import org.apache.poi.hssf.usermodel.HSSFRow;
import org.apache.poi.hssf.usermodel.HSSFWorkbook;
import org.junit.Before;
import org.junit.Test;

import java.io.File;
import java.io.FileInputStream;
import java.nio.file.Files;
import java.text.SimpleDateFormat;
import java.util.Arrays;
import java.util.Date;
import java.util.List;

import in.dorberia.instantinventory.testing.AppTestCase;

/**
 * Jobs 19 to 26: purchase and sales orders, created, listed and shared, edited, received or
 * delivered, deleted and reported, each from the screen that opens it; then the rules they rest on.
 */
public class OrderJobsTest extends AppTestCase {

	private static final int POSITIVE = DialogInterface.BUTTON_POSITIVE;

	@Before
	public void stock() {
		// The 10 in stock and the price of 5 are what the receive checks turn into 15 at 6 and
		// what the delivery checks draw down.
		dc.insertProduct("Bolts", "P1", "10", "0", "", "", "", "", "10/01/2024", "5", "", "");
		dc.insertProduct("Nuts", "P2", "0", "0", "", "", "", "", "10/01/2024", "0", "", "");
		dc.insertTax("GST 10%", "10");
	}

	@Test
	public void purchaseOrderIsCreatedFromTheListScreen() throws Exception {
		Activity add = addScreen(PurchaseOrderListActivity.class, "Acme", 0);
		pickItem(add, find(add, "Add item"), "P1", "3", "10.5");
		assertEquals(add.getString(R.string.purchaseOrderAdded), save(add));

		assertEquals("Acme", column("purchase_order", "supplier_name", "PO00001"));
		assertEquals("GST 10%", column("purchase_order", "tax_slab", "PO00001"));
		// 3 at 10.5 is 31.5; 10% tax adds 3.15, for a total of 34.65.
		assertEquals(34.65, Double.parseDouble(column("purchase_order", "total_amount", "PO00001")), 0.001);
		assertEquals(3.15, Double.parseDouble(column("purchase_order", "total_tax", "PO00001")), 0.001);
		assertEquals(1, count("purchase_order_txn WHERE order_no = 'PO00001' AND product_id = 'P1' AND order_qty = 3 AND order_price = 10.5"));
		assertTrue(dc.checkUniqueSupplier("Acme"));
	}

	@Test
	public void purchaseOrderListSharesMailsAndSavesTheOrderAsText() throws Exception {
		dc.insertSupplier("Acme", "", "", "", "", "acme@example.com", "", "", "", "", "", "", "");
		// PO00001 holds 5 Bolts at 8, so its tax is 4 and its total 44.
		order(false, "PO00001", "Acme", "5", "8");
		Activity list = start(PurchaseOrderListActivity.class);
		Intent[] sent = shareMailPrint(list, R.id.purchase_order_list_fragment, "PO00001");

		assertEquals("Purchase Order # PO00001", sent[0].getStringExtra(Intent.EXTRA_SUBJECT));
		// The pattern accepts 5 or 5.0, so either way of printing the stored quantity passes.
		assertTrue(sent[0].getStringExtra(Intent.EXTRA_TEXT), sent[0].getStringExtra(Intent.EXTRA_TEXT).matches("(?s).*Item : Bolts\nProduct ID : P1\nQuantity : 5(\\.0)?\n.*"));
		assertEquals("acme@example.com", sent[1].getStringArrayExtra(Intent.EXTRA_EMAIL)[0]);
		assertEquals("message/rfc822", sent[1].getType());
		String text = new String(Files.readAllBytes(saved("PO00001.txt").toPath()));
		assertTrue(text, text.startsWith("Purchase Order #: PO00001\nSupplier : Acme\n"));
	}

	@Test
	public void purchaseOrderDetailsSaveChangeLinesReceiveAndDelete() throws Exception {
		order(false, "PO00001", "Acme", "5", "8");
		Activity list = start(PurchaseOrderListActivity.class);
		int container = R.id.purchase_order_list_details_fragment_container;
		select(list, R.id.purchase_order_list_fragment, 0);
		// saveHeader stores the date 2024-02-03, the notes and the paid-via; paid-via lands in
		// field_2.
		saveHeader(list, container);
		assertEquals("2024-02-03", column("purchase_order", "date", "PO00001"));
		assertEquals("Leave at gate", column("purchase_order", "notes", "PO00001"));
		assertEquals("Bank", column("purchase_order", "field_2", "PO00001"));
		changeLines(list, container, "purchase_order", "PO00001");

		// Menu item 3 receives the order.
		shadowOf(list).clickMenuItem(3);
		assertEquals(list.getString(R.string.deliveredStatus), text(list, container, R.id.statusTxt));
		// The delivery date shown is today's, in yyyy-MM-dd, while the order date stays
		// 2024-02-03.
		assertEquals(new SimpleDateFormat("yyyy-MM-dd").format(new Date()), text(list, container, R.id.deliveryDateTxt));
		assertDateShows(list, container, "2024-02-03");
		// field_1 goes from 0 to 1 once the order is received.
		assertEquals("1", column("purchase_order", "field_1", "PO00001"));
		// 10 in stock plus 5 received is 15; the average price is (10×5 + 5×8) / 15 = 90 / 15 = 6.
		assertEquals(15, Double.parseDouble(dc.getColumnInfo("quantity_new", "P1")), 0);
		assertEquals(6, Double.parseDouble(dc.getColumnInfo("avg_price", "P1")), 0);
		assertEquals(1, count("inventory_txn WHERE product_id = 'P1' AND in_out = 'IN' AND quantity = 5 AND price = 8 AND from_to = 'Acme' AND comments = 'PO00001'"));
		// The expense equals the order total: 40 plus 4 tax.
		assertEquals(1, count("income_expense WHERE type = 'Expense' AND amount = 44 AND payer_payee = 'Acme' AND category = 'PO'"));

		// Deleting removes both the header row and its line rows.
		deleteOrder(list, container, R.id.purchase_order_list_fragment);
		assertEquals(0, count("purchase_order") + count("purchase_order_txn"));
	}

	@Test
	public void purchaseOrderReportTakesLineChangesAndExportsOnlyWhenSubscribed() throws Exception {
		// The partner name holds a comma and an accented letter, and both must come through the
		// Excel export unchanged.
		order(false, "PO00001", "Café, Acme", "5", "8");
		Activity report = report("Purchase orders", R.id.purchase_order_report_fragment);
		changeLines(report, R.id.purchase_order_report_details_fragment_container, "purchase_order", "PO00001");
		// Picking the order again stacks its details on the first; one Back shows the first again.
		View filters = report.getFragmentManager().findFragmentById(R.id.purchase_order_report_fragment).getView();
		((ListView) filters.findViewById(R.id.transaction_list_view)).performItemClick(null, 1, 1);
		idle();
		report.onBackPressed();
		idle();
		assertEquals(View.VISIBLE, report.findViewById(R.id.purchase_order_report_details_fragment_container).getVisibility());

		// Export is tried before subscribe() and must be refused with a toast.
		assertExportRefused(report);
		subscribe();
		// A fresh report screen is opened after subscribing, and that one is exported as
		// po-report.
		File xls = export(report("Purchase orders", R.id.purchase_order_report_fragment), "po-report");
		assertEquals(Arrays.asList("PO00001", "Café, Acme", "2024-01-10"), orderCells(xls));
	}

	@Test
	public void salesOrderIsCreatedFromTheListScreen() throws Exception {
		dc.insertTerm("Net 30");
		// Its tax list is ordered neither by name nor by rate: the slab's name and rate must come from one row.
		dc.insertTax("Cess 5%", "5");
		Activity add = addScreen(SalesOrderListActivity.class, "Zed", 1);
		assertEquals(add.getString(R.string.selectTerm), text(add, R.id.termTxt));
		add.findViewById(R.id.termTxt).performClick();
		// The first term, Net 30, is picked.
		shadowOf(dialog()).clickOnItem(0);
		pickItem(add, find(add, "Add item"), "P1", "3", "2.5");
		pickItem(add, find(add, "Add item"), "P2", "3", "2.5");
		assertEquals(add.getString(R.string.salesOrderAdded), save(add));

		assertEquals("Zed", column("sales_order", "customer_name", "SO00001"));
		assertEquals("Net 30", column("sales_order", "term", "SO00001"));
		assertEquals("Cess 5%", column("sales_order", "tax_slab", "SO00001"));
		// each line's 0.375 tax is rounded to 0.38 before it is added
		assertEquals(0.76, Double.parseDouble(column("sales_order", "total_tax", "SO00001")), 0.001);
		// The two lines come to 7.5 + 7.5 = 15, plus 0.76 tax, which gives 15.76.
		assertEquals(15.76, Double.parseDouble(column("sales_order", "total_amount", "SO00001")), 0.001);
		// Nuts have nothing in stock, yet their line is saved: an order moves no stock until it is
		// delivered.
		assertEquals(2, count("sales_order_txn WHERE order_no = 'SO00001' AND order_qty = 3 AND order_price = 2.5"));
		assertTrue(dc.checkUniqueCustomer("Zed"));
	}

	@Test
	public void salesOrderListSharesMailsAndSavesTheOrderAsText() throws Exception {
		dc.insertCustomer("Zed", "", "", "", "", "zed@example.com", "", "", "", "", "", "", "", "1 Dock Rd", "", "Pune", "", "", "");
		// SO00001 holds 4 Bolts at 10, so its tax is 4 and its total 44.
		order(true, "SO00001", "Zed", "4", "10");
		Activity list = start(SalesOrderListActivity.class);
		Intent[] sent = shareMailPrint(list, R.id.sales_order_list_fragment, "SO00001");

		assertEquals("Sales Order # SO00001", sent[0].getStringExtra(Intent.EXTRA_SUBJECT));
		// \S+ matches the currency sign printed before the price, whatever it is.
		assertTrue(sent[0].getStringExtra(Intent.EXTRA_TEXT), sent[0].getStringExtra(Intent.EXTRA_TEXT).matches("(?s).*Quantity : 4(\\.0)?\nUnit Price : \\S+ 10(\\.0)?\n.*"));
		assertEquals("Sales Order # SO00001", sent[1].getStringExtra(Intent.EXTRA_SUBJECT));
		assertEquals("zed@example.com", sent[1].getStringArrayExtra(Intent.EXTRA_EMAIL)[0]);
		String text = new String(Files.readAllBytes(saved("SO00001.txt").toPath()));
		// The saved text carries the customer's address from the customer record, not from the
		// order.
		assertTrue(text, text.startsWith("Sales Order #: SO00001\n") && text.contains("1 Dock Rd"));
	}

	@Test
	public void salesOrderDetailsSaveChangeLinesDeliverAndDelete() throws Exception {
		order(true, "SO00001", "Zed", "4", "10");
		Activity list = start(SalesOrderListActivity.class);
		int container = R.id.sales_order_list_details_fragment_container;
		select(list, R.id.sales_order_list_fragment, 0);
		saveHeader(list, container);
		assertEquals("2024-02-03", column("sales_order", "date", "SO00001"));
		assertEquals("Leave at gate", column("sales_order", "notes", "SO00001"));
		assertEquals("Bank", column("sales_order", "field_2", "SO00001"));
		changeLines(list, container, "sales_order", "SO00001");

		// Menu item 3 delivers the order.
		shadowOf(list).clickMenuItem(3);
		assertEquals(list.getString(R.string.deliveredStatus), text(list, container, R.id.statusTxt));
		assertDateShows(list, container, "2024-02-03");
		// 10 in stock minus 4 delivered leaves 6.
		assertEquals(6, Double.parseDouble(dc.getColumnInfo("quantity_new", "P1")), 0);
		assertEquals(1, count("inventory_txn WHERE product_id = 'P1' AND in_out = 'OUT' AND quantity = 4 AND price = 10 AND from_to = 'Zed' AND comments = 'SO00001'"));
		// The income equals the order total: 40 plus 4 tax.
		assertEquals(1, count("income_expense WHERE type = 'Income' AND amount = 44 AND payer_payee = 'Zed' AND category = 'SO'"));

		deleteOrder(list, container, R.id.sales_order_list_fragment);
		assertEquals(0, count("sales_order") + count("sales_order_txn"));
	}

	@Test
	public void salesOrderReportTakesLineChangesAndExportsOnlyWhenSubscribed() throws Exception {
		order(true, "SO00001", "Café, Zed", "4", "10");
		Activity report = report("Sales orders", R.id.sales_order_report_fragment);
		changeLines(report, R.id.sales_order_report_details_fragment_container, "sales_order", "SO00001");

		assertExportRefused(report);
		subscribe();
		File xls = export(report("Sales orders", R.id.sales_order_report_fragment), "so-report");
		assertEquals(Arrays.asList("SO00001", "Café, Zed", "2024-01-10"), orderCells(xls));
	}

	@Test
	public void orderNumbersFollowTheirSeriesAndAnExistingNumberIsRefused() throws Exception {
		// With both series at 0099, the first orders become PO0099 and SO0099, and the next add
		// screen offers 0100.
		prefs().edit()
				.putString("purchase_order_series", "0099").putString("sales_order_series", "0099").commit();
		for (Class<? extends Activity> list : new Class[] {PurchaseOrderListActivity.class, SalesOrderListActivity.class}) {
			Activity add = addScreen(list, "Acme", -1);
			pickItem(add, find(add, "Add item"), "P1", "1", "1");
			save(add);
			Activity again = addScreen(list, "Acme", -1);
			// Both add screens show their number under the purchaseOrderNoTxt id.
			assertTrue(text(again, R.id.purchaseOrderNoTxt).endsWith("0100"));
			assertFalse(again.isFinishing());
		}
		// the sales order was saved with no term picked
		assertEquals(2, count("purchase_order WHERE order_no = 'PO0099'") + count("sales_order WHERE order_no = 'SO0099' AND term = 'No terms'"));

		// Setting the series back to 0099 makes the next add screen propose a number that is
		// already saved.
		prefs().edit()
				.putString("purchase_order_series", "0099").putString("sales_order_series", "0099").commit();
		for (Class<? extends Activity> list : new Class[] {PurchaseOrderListActivity.class, SalesOrderListActivity.class}) {
			Activity duplicate = addScreen(list, "Acme", -1);
			AlertDialog refusal = dialog();
			assertTrue(shadowOf(refusal).getMessage().toString().contains("0099 already exists"));
			press(refusal);
			// Dismissing the refusal closes the add screen, so no duplicate can be entered.
			assertTrue(duplicate.isFinishing());
		}
	}

	@Test
	public void receiveAndDeliveryMoveStockOnlyOnce() throws Exception {
		order(false, "PO00001", "Acme", "5", "8");
		order(true, "SO00001", "Zed", "4", "10");
		Activity purchases = start(PurchaseOrderListActivity.class);
		select(purchases, R.id.purchase_order_list_fragment, 0);
		Activity sales = start(SalesOrderListActivity.class);
		select(sales, R.id.sales_order_list_fragment, 0);
		for (Activity screen : new Activity[] {purchases, sales}) {
			// a paid-via typed but not saved is kept
			((TextView) screen.findViewById(R.id.paidViaEdtx)).setText("Card");
			// The second press finds the order already done and only toasts; deliveries reuse the
			// orderAlreadyReceived message.
			shadowOf(screen).clickMenuItem(3);
			shadowOf(screen).clickMenuItem(3);
			assertEquals(screen.getString(R.string.orderAlreadyReceived), toast());
			assertEquals("Card", ((TextView) screen.findViewById(R.id.paidViaTxt)).getText().toString());
		}

		// 10 + 5 received − 4 delivered = 11, with exactly one inventory row and one money row per
		// order.
		assertEquals(11, Double.parseDouble(dc.getColumnInfo("quantity_new", "P1")), 0);
		assertEquals(2, count("inventory_txn"));
		assertEquals(2, count("income_expense"));
	}

	@Test
	public void receivingIsWholeOrNothingAndKeepsThePriceWhenNothingComesIn() throws Exception {
		// the order's second line names a product deleted since
		order(false, "PO00001", "Acme", "5", "8");
		dc.insertPurchaseOrderTxn("PO00001", "P9", "1", "1", "0", "");
		dc.insertProduct("Pins", "P3", "0", "0", "", "", "", "", "10/01/2024", "3", "", "");
		// PO00002 brings 0 of P3, at a price of 4, into a stock of 0 held at an average of 3.
		dc.insertPurchaseOrder("PO00002", "Acme", "2024-01-10", "GST 10%", "0", "0", "", "0");
		dc.insertPurchaseOrderTxn("PO00002", "P3", "0", "4", "0", "");
		Activity list = start(PurchaseOrderListActivity.class);
		// Row 1 here is PO00001 and row 0 is PO00002, as the field_1 asserts show.
		select(list, R.id.purchase_order_list_fragment, 1);
		shadowOf(list).clickMenuItem(3);
		// Nothing at all is written: the flag stays 0, Bolts stay at 10 and there are no ledger
		// rows.
		assertEquals("0", column("purchase_order", "field_1", "PO00001"));
		assertEquals(10, Double.parseDouble(dc.getColumnInfo("quantity_new", "P1")), 0);
		assertEquals(0, count("inventory_txn") + count("income_expense"));

		select(list, R.id.purchase_order_list_fragment, 0);
		shadowOf(list).clickMenuItem(3);
		assertEquals("1", column("purchase_order", "field_1", "PO00002"));
		// With nothing received, the weighted average would be 0/0, so the old price of 3 must
		// stay.
		assertEquals(3, Double.parseDouble(dc.getColumnInfo("avg_price", "P3")), 0);
	}

	@Test
	public void aLineEditedWithAClearedPriceCountsItAsZero() {
		order(false, "PO00001", "Acme", "5", "8");
		order(true, "SO00001", "Zed", "4", "10");
		for (String table : new String[] {"purchase_order", "sales_order"}) {
			boolean sales = table.equals("sales_order");
			Class<? extends Activity> type = sales ? SalesOrderListActivity.class : PurchaseOrderListActivity.class;
			Activity list = start(type);
			int container = sales ? R.id.sales_order_list_details_fragment_container : R.id.purchase_order_list_details_fragment_container;
			select(list, sales ? R.id.sales_order_list_fragment : R.id.purchase_order_list_fragment, 0);
			line(list, container, "Bolts", 0);
			AlertDialog edit = dialog();
			((EditText) edit.findViewById(R.id.priceEdtx)).setText("");
			press(edit);
			// 5 at a cleared price counts as 5 × 0, so the total and the tax both become 0.
			assertTotals(table, sales ? "SO00001" : "PO00001", 0, 0);
		}
	}

	@Test
	public void aRecycledRowOfAnOrderWithNoKnownPartnerKeepsNoActionsOfAnother() {
		dc.insertSupplier("Acme", "", "", "", "", "acme@example.com", "", "", "", "", "", "", "");
		order(false, "PO00001", "Acme", "5", "8");
		order(false, "PO00002", "Gone", "1", "1");
		order(true, "SO00001", "Acme", "4", "10");
		order(true, "SO00002", "Gone", "1", "1");
		for (Class<? extends Activity> type : new Class[] {PurchaseOrderListActivity.class, SalesOrderListActivity.class}) {
			Activity list = start(type);
			int fragment = type == SalesOrderListActivity.class ? R.id.sales_order_list_fragment : R.id.purchase_order_list_fragment;
			ListView rows = list.getFragmentManager().findFragmentById(fragment).getView().findViewById(R.id.supplier_list_view);
			// Row 1, built first, is handed back as the recycled view for row 0, the order with
			// Gone that ends in 00002.
			View row = rows.getAdapter().getView(0, rows.getAdapter().getView(1, null, rows), rows);
			assertTrue(((TextView) row.findViewById(R.id.purchaseOrderNo)).getText().toString().endsWith("00002"));
			// Gone matches no supplier or customer, so the recycled row must lose the share and
			// print listeners and hide the mail icon.
			assertFalse(row.findViewById(R.id.sms).hasOnClickListeners() || row.findViewById(R.id.print).hasOnClickListeners());
			assertEquals(View.INVISIBLE, row.findViewById(R.id.email).getVisibility());
		}
	}

	@Test
	public void anAddScreenMadeAgainSavesTheTotalsOfTheItemsItHolds() {
		for (Class<? extends Activity> type : new Class[] {AddPurchaseOrderActivity.class, AddSalesOrderActivity.class}) {
			Activity first = start(type);
			// The first screen holds 1 Bolt at 100, which must not leak into the next screen's
			// totals.
			pickItem(first, find(first, "Add item"), "P1", "1", "100");
			// made again with none of its items, as after a turn or a killed process
			Activity add = start(type);
			((TextView) add.findViewById(R.id.sellerEdt)).setText("Acme");
			pickItem(add, find(add, "Add item"), "P2", "2", "3");
			// Only the second screen's 2 Nuts at 3 count, for a total of 6; no tax slab was
			// picked, so the tax is 0.
			save(add);
		}
		assertTotals("purchase_order", "PO00001", 6, 0);
		assertTotals("sales_order", "SO00001", 6, 0);
	}

	@Test
	public void deliveryIsRefusedWhenItsLinesTogetherExceedTheStock() throws Exception {
		// SO00001 asks for 6 + 5 = 11 Bolts against 10 in stock; SO00002 asks for exactly 10.
		order(true, "SO00001", "Zed", "6", "10");
		dc.insertSalesOrderTxn("SO00001", "P1", "5", "10", "5", "");
		order(true, "SO00002", "Zed", "10", "10");
		Activity list = start(SalesOrderListActivity.class);
		// Row 1 is SO00001.
		select(list, R.id.sales_order_list_fragment, 1);
		shadowOf(list).clickMenuItem(3);

		// Each line alone fits in the stock of 10; only their sum of 11 is refused, and nothing
		// moves.
		assertEquals("Bolts " + list.getString(R.string.outOfStockProductError), toast());
		assertEquals("0", column("sales_order", "field_1", "SO00001"));
		assertEquals(10, Double.parseDouble(dc.getColumnInfo("quantity_new", "P1")), 0);
		assertEquals(0, count("inventory_txn") + count("income_expense"));

		select(list, R.id.sales_order_list_fragment, 0);
		shadowOf(list).clickMenuItem(3);
		assertEquals("1", column("sales_order", "field_1", "SO00002"));
		// Delivering SO00002's 10 leaves 10 − 10 = 0.
		assertEquals(0, Double.parseDouble(dc.getColumnInfo("quantity_new", "P1")), 0);
	}

	// steps

	/** An open order with one line of Bolts (P1) and 10% tax on it, as the add screens save it. */
	private static void order(boolean sales, String no, String partner, String qty, String price) {
		// Computed in float: 5 × 8 gives a line of 40.0, tax "4.0" and total "44.0", which are
		// stored as text.
		float line = Float.parseFloat(qty) * Float.parseFloat(price);
		String tax = String.valueOf(line / 10), total = String.valueOf(line + line / 10);
		if (sales) {
			dc.insertSalesOrder(no, partner, "2024-01-10", "GST 10%", "No terms", tax, total, "", "0");
			dc.insertSalesOrderTxn(no, "P1", qty, price, tax, "");
		} else {
			dc.insertPurchaseOrder(no, partner, "2024-01-10", "GST 10%", tax, total, "", "0");
			dc.insertPurchaseOrderTxn(no, "P1", qty, price, tax, "");
		}
	}

	/** The list screen's Add item opens the add screen; the partner is typed and a tax slab picked (-1: none). */
	private static Activity addScreen(Class<? extends Activity> list, String partner, int tax) throws Exception {
		// The list screen's Add item menu starts the add screen, which next() returns.
		shadowOf(start(list)).clickMenuItem(R.id.itemAdd);
		Activity add = next();
		((TextView) add.findViewById(R.id.sellerEdt)).setText(partner);
		// -1 leaves the slab unpicked, as in the series test.
		if (tax >= 0) {
			add.findViewById(R.id.selectTax).performClick();
			shadowOf(dialog()).clickOnItem(tax);
		}
		return add;
	}

	private static String save(Activity add) {
		shadowOf(add).clickMenuItem(R.id.itemSave);
		// Save must finish the add screen; the returned toast says whether the order was added.
		assertTrue(add.isFinishing());
		return toast();
	}

	/** Presses the control that opens the item list, picks the product there with the quantity and price typed, and hands the pick back. */
	private static void pickItem(Activity host, View control, String pid, String qty, String price) {
		control.performClick();
		// The request intent is kept so that the picker's result can be delivered back against it.
		Intent request = shadowOf(host).getNextStartedActivity();
		AddItemListActivity picker = start(AddItemListActivity.class, request);
		ListView products = picker.findViewById(R.id.productList);
		// The product list's adapter holds product ids, so the position of the id is the row to
		// tap.
		int position = ((ArrayAdapter<String>) products.getAdapter()).getPosition(pid);
		products.performItemClick(null, position, position);
		AlertDialog dialog = dialog();
		((EditText) dialog.findViewById(R.id.quantityEdtx)).setText(qty);
		((EditText) dialog.findViewById(R.id.priceEdtx)).setText(price);
		press(dialog);
		// Robolectric does not pass results between activities by itself, so the picker's result
		// code and data are fed back to the host here.
		shadowOf(host).receiveResult(request, shadowOf(picker).getResultCode(), shadowOf(picker).getResultIntent());
		idle();
	}

	/** Taps the row of the list fragment; the details open in the screen's container. */
	private static void select(Activity host, int listFragment, int row) {
		ListView rows = host.getFragmentManager().findFragmentById(listFragment).getView().findViewById(R.id.supplier_list_view);
		// The position also serves as the row id of the tap.
		rows.performItemClick(null, row, row);
		idle();
	}

	/** The report screen from the reports screen's button, run for all partners, with the first order opened. */
	private static Activity report(String button, int reportFragment) throws Exception {
		Activity reports = start(ReportActivity.class);
		press(reports, button);
		Activity report = next();
		View filters = report.getFragmentManager().findFragmentById(reportFragment).getView();
		((CheckBox) filters.findViewById(R.id.allProducts)).setChecked(true);
		// With allProducts checked, showTransactions lists every order.
		filters.findViewById(R.id.showTransactions).performClick();
		ListView rows = filters.findViewById(R.id.transaction_list_view);
		// One order yields two rows, and position 1 is the order itself.
		assertEquals(2, rows.getCount());
		rows.performItemClick(null, 1, 1);
		idle();
		return report;
	}

	/** Once received or delivered, the order's date and its label read on their row. */
	private static void assertDateShows(Activity host, int container, String date) {
		TextView shown = details(host, container).getView().findViewById(R.id.dateTextView);
		ViewGroup row = (ViewGroup) shown.getParent();
		// The row's background is a plain ColorDrawable, whose colour both texts are checked
		// against.
		int background = ((ColorDrawable) row.getBackground()).getColor();
		assertEquals(date, shown.getText().toString());
		assertReadable(shown.getCurrentTextColor(), background);
		// The label is the row's first child.
		assertReadable(((TextView) row.getChildAt(0)).getCurrentTextColor(), background);
	}

	/** Picks a date, types notes and paid-via into the open details, and saves them. */
	private static void saveHeader(Activity host, int container) {
		View details = details(host, container).getView();
		// Picking 2024, 2, 3 stores 2024-02-03.
		pickDate(details.findViewById(R.id.dateTextView), 2024, 2, 3);
		((TextView) details.findViewById(R.id.orderNotesEdtx)).setText("Leave at gate");
		((TextView) details.findViewById(R.id.paidViaEdtx)).setText("Bank");
		shadowOf(host).clickMenuItem(R.id.itemSave);
		assertEquals(host.getString(R.string.changesSaved), toast());
	}

	/** From the open details of an order of 40 + 4 tax: adds Nuts 2 at 20, edits it to 4, deletes it; the totals follow, tax included. */
	private static void changeLines(Activity host, int container, String table, String no) {
		Fragment before = details(host, container);
		// Adding 2 Nuts at 20 (40 plus 4 tax) to 40 + 4 gives 88 with 8 tax.
		pickItem(host, before.getView().findViewById(R.id.addItemEdit), "P2", "2", "20");
		assertTotals(table, no, 88, 8);
		// Adding a line replaces the details fragment, so every lookup after it goes through
		// details() again.
		assertNotSame(before, details(host, container));
		line(host, container, "Nuts", 0);
		AlertDialog edit = dialog();
		((EditText) edit.findViewById(R.id.quantityEdtx)).setText("4");
		press(edit);
		// 4 Nuts at 20 is 80 with 8 tax; together with the Bolts' 40 + 4, the order comes to 132
		// with 12 tax, and the screen shows 132.
		assertTotals(table, no, 132, 12);
		assertTrue(text(host, container, R.id.totalAmtTxt).endsWith(" 132"));
		line(host, container, "Nuts", 1);
		idle();
		// Deleting the Nuts line leaves only the Bolts: 44 with 4 tax, and one line row.
		assertTotals(table, no, 44, 4);
		assertEquals(1, count(table + "_txn"));
	}

	/** Taps the named line of the open details and picks Edit (0) or Delete (1). */
	private static void line(Activity host, int container, String name, int option) {
		((View) find(details(host, container).getView(), name).getParent()).performClick();
		// The line's row is the parent of the view that shows the product name; its click opens
		// the Edit and Delete choice.
		shadowOf(dialog()).clickOnItem(option);
	}

	private static void deleteOrder(Activity host, int container, int listFragment) {
		// Menu item 4 asks to delete; confirming removes the order, hides the details container
		// and empties the list.
		shadowOf(host).clickMenuItem(4);
		press(dialog());
		assertEquals(View.GONE, host.findViewById(container).getVisibility());
		ListView rows = host.getFragmentManager().findFragmentById(listFragment).getView().findViewById(R.id.supplier_list_view);
		assertEquals(0, rows.getCount());
	}

	/** Presses the share, mail and print icons of the order's row, the first; returns the shared and the mailed intent. */
	private static Intent[] shareMailPrint(Activity list, int listFragment, String no) {
		ListView rows = list.getFragmentManager().findFragmentById(listFragment).getView().findViewById(R.id.supplier_list_view);
		// Builds a fresh row for position 0, with no recycled view.
		View row = rows.getAdapter().getView(0, null, rows);
		assertEquals(no, ((TextView) row.findViewById(R.id.purchaseOrderNo)).getText().toString());
		Intent[] sent = new Intent[2];
		int i = 0;
		// Share and mail each start a chooser; the intent wrapped inside it is the one the test
		// checks.
		for (int icon : new int[] {R.id.sms, R.id.email}) {
			row.findViewById(icon).performClick();
			Intent chooser = shadowOf(list).getNextStartedActivity();
			assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
			sent[i++] = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
		}
		// Print is pressed last and no intent is collected from it; callers then look for the
		// order's text file.
		row.findViewById(R.id.print).performClick();
		return sent;
	}

	private static void assertExportRefused(Activity report) {
		// Menu item 1 is the export to Excel.
		shadowOf(report).clickMenuItem(1);
		assertEquals(report.getString(R.string.noSubscribtion), toast());
	}

	/** Export to Excel from the report's menu under the typed name; returns the workbook written. */
	private static File export(Activity report, String name) {
		shadowOf(report).clickMenuItem(1);
		// saveReportAs types the name; the file it names must then exist in the app folder.
		return saved(saveReportAs(name).getName());
	}

	// reading

	/** The order number, partner and date cells of the first order in an exported workbook. */
	private static List<String> orderCells(File xls) throws Exception {
		// The first order sits in row 1 of the first sheet, with its number, partner and date in
		// cells 0 to 2.
		HSSFRow row = new HSSFWorkbook(new FileInputStream(xls)).getSheetAt(0).getRow(1);
		return Arrays.asList(row.getCell(0).getStringCellValue(), row.getCell(1).getStringCellValue(), row.getCell(2).getStringCellValue());
	}

	private static File saved(String name) {
		File file = new File(appFolder(), name);
		// The path is the failure message, so a missing file reports where it was looked for.
		assertTrue(file.getPath(), file.isFile());
		return file;
	}

	private static void assertTotals(String table, String no, double amount, double tax) {
		// Compared within 0.001, because the totals come from float sums stored as text.
		assertEquals(amount, Double.parseDouble(column(table, "total_amount", no)), 0.001);
		assertEquals(tax, Double.parseDouble(column(table, "total_tax", no)), 0.001);
	}

	private static String column(String table, String column, String no) {
		return dc.getQryResult("SELECT " + column + " FROM " + table + " WHERE order_no = '" + no + "'");
	}

	private static int count(String fromWhere) {
		// fromWhere is a table name, optionally followed by a WHERE clause, placed after FROM.
		return Integer.parseInt(dc.getQryResult("SELECT COUNT(*) FROM " + fromWhere));
	}

	private static Fragment details(Activity host, int container) {
		// Idles first so that pending fragment transactions and posted work finish before the
		// container is read.
		idle();
		return host.getFragmentManager().findFragmentById(container);
	}

	private static String text(Activity host, int container, int id) {
		return ((TextView) details(host, container).getView().findViewById(id)).getText().toString();
	}


	// screens

	/** Presses the dialog's positive button; dialogs hand the click on through the main looper. */
	private static void press(AlertDialog dialog) {
		dialog.getButton(POSITIVE).performClick();
		idle();
	}

}
