/*
 * Drives the stock app through its screens under Robolectric: the product add, edit and details
 * screens, stock in and out, the inventory, low-stock, today and this-month lists, search, barcode
 * scans and the order item picker. Each test seeds rows straight through MainActivity.dc, opens a
 * screen the way a user would, then checks the stored columns, the rows the list shows, toasts,
 * dialogs and notifications. Helpers inherited from AppTestCase (start, next, press, menu, type,
 * choose, tap, button) move between screens. The small static helpers below insert products and
 * read their columns back by product id.
 */
package in.dorberia.instantinventory;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.SearchManager;
import android.content.DialogInterface;
import android.content.Intent;
import android.database.Cursor;
import android.graphics.drawable.ColorDrawable;
import android.net.Uri;
import android.os.Environment;
import android.provider.MediaStore;
import android.view.View;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.TwoLineListItem;

import org.apache.poi.hssf.usermodel.HSSFWorkbook;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.io.FileInputStream;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Calendar;
import java.util.List;

import in.dorberia.instantinventory.testing.AppTestCase;
import in.dorberia.instantinventory.util.Utils;

/**
 * Jobs 4 to 12: products, stock in and out, the product lists, search and the order item picker,
 * each run from the screen, button or menu item that opens it.
 */
public class InventoryJobsTest extends AppTestCase {

	/** The first line of each row as the list shows it. */
	private static List<String> rows(ListView list, int id) {
		// Each row is built with a null convertView, so every index inflates a fresh view; a list
		// with no adapter yet yields an empty list instead of throwing.
		List<String> shown = new ArrayList<>();
		ListAdapter adapter = list.getAdapter();
		for (int i = 0; adapter != null && i < adapter.getCount(); i++) {
			shown.add(((TextView) adapter.getView(i, null, list).findViewById(id)).getText().toString());
		}
		return shown;
	}

	/**
	 * Gives the date the given number of months before today in dd/MM/yyyy, the form these tests
	 * pass to insertProduct as the date added; 0 is today, so date(2) lands two calendar months
	 * back.
	 */
	private static String date(int monthsBack) {
		Calendar day = Calendar.getInstance();
		day.add(Calendar.MONTH, -monthsBack);
		return new SimpleDateFormat("dd/MM/yyyy").format(day.getTime());
	}

	/**
	 * The argument order differs from insertProduct: price goes in after the date, the unit is
	 * always "pcs" and the other extras are empty. The row id is looked up again by product id, so
	 * a duplicate id would return whichever row that lookup finds.
	 */
	private static long product(String name, String pid, String quantity, String alert, String price, String location, String category, String date) {
		MainActivity.dc.insertProduct(name, pid, quantity, alert, location, category, "", "", date, price, "pcs", "");
		return MainActivity.dc.getRowIDFromProductID(pid);
	}

	private static String column(String column, String pid) {
		return MainActivity.dc.getColumnInfo(column, pid);
	}

	/**
	 * Stored numbers come back as text; a value that is not numeric fails the test with
	 * NumberFormatException.
	 */
	private static float number(String column, String pid) {
		return Float.parseFloat(column(column, pid));
	}

	private static UpdateActivity details(long row) {
		// Opens the details screen for a row directly, with "flag" set to false, rather than
		// walking to it through a list.
		return start(UpdateActivity.class, new Intent(app(), UpdateActivity.class).putExtra("row_id", row).putExtra("flag", false));
	}

	// ---- jobs

	@Test
	public void addProductFromTheDashboardMenuWithAutoIdCustomFieldAndPhoto() {
		// With auto ids on, the add screen should pre-fill "00041", and a successful save should
		// advance the stored value to "00042" with its zero padding kept.
		Utils.setOnSharedPreference(app(), "auto_populate_pid", true);
		Utils.setOnSharedPreference(app(), "auto_populate_pid_value", "00041");
		Utils.setOnSharedPreference(app(), "custom_field", true);
		Utils.setOnSharedPreference(app(), "custom_field_label", "Colour");
		MainActivity main = dashboard();
		menu(main, R.id.itemAdd);
		choose(0);
		AddActivity add = next(AddActivity.class);

		assertEquals("00041", text(add, R.id.pId));
		assertEquals("Colour :", text(add, R.id.userDefinedTxt));
		type(add, R.id.pName, "Bolt");
		type(add, R.id.pQuantity, "10");
		type(add, R.id.pAlert, "4");
		type(add, R.id.avgPriceEdtx, "5");
		type(add, R.id.editTextUnit, "pcs");
		type(add, R.id.locationEdtx, "Shelf A");
		type(add, R.id.categoryEdtx, "Tools");
		type(add, R.id.userDefinedEdtx, "Red");
		// The camera intent is read back to check that the photo target is a content URI; the
		// result comes back with null data, so the photo must be taken from that output URI rather
		// than from the returned intent.
		press(add, "Take picture");
		Intent camera = shadowOf(add).getNextStartedActivityForResult().intent;
		Uri photo = camera.getParcelableExtra(MediaStore.EXTRA_OUTPUT);
		assertEquals("content", photo.getScheme());
		shadowOf(add).receiveResult(camera, Activity.RESULT_OK, null);
		menu(add, R.id.itemSave);

		assertTrue(add.isFinishing());
		assertEquals(app().getString(R.string.productSaved), toast());
		assertEquals("Bolt", column("name", "00041"));
		assertEquals(10f, number("quantity_new", "00041"), 0);
		assertEquals("4", column("alertme", "00041"));
		assertEquals(5f, number("avg_price", "00041"), 0);
		assertEquals("pcs", column("itemunit", "00041"));
		assertEquals("Tools", column("category", "00041"));
		assertEquals("Red", column("field1", "00041"));
		File image = new File(column("imagePath", "00041"));
		assertEquals(app().getExternalFilesDir(Environment.DIRECTORY_PICTURES), image.getParentFile());
		assertTrue(image.exists());
		assertEquals("00042", Utils.getStringFromSharedPreferences(app(), "auto_populate_pid_value"));
	}

	@Test
	public void editProductFromItsDetails() {
		// The saved row keeps its id and the count stays "1", which shows that editing rewrites
		// the existing row in place instead of inserting a second one.
		long row = product("Bolt", "B1", "10", "4", "5");
		UpdateActivity details = details(row);
		press(details, "Edit");
		AddActivity edit = next(AddActivity.class);

		assertEquals("B1", text(edit, R.id.pId));
		assertEquals("10", text(edit, R.id.pQuantity));
		type(edit, R.id.pName, "Hex bolt");
		type(edit, R.id.pQuantity, "12");
		menu(edit, R.id.itemSave);

		assertTrue(edit.isFinishing());
		assertEquals("Hex bolt", column("name", "B1"));
		assertEquals(12f, number("quantity_new", "B1"), 0);
		assertEquals(row, MainActivity.dc.getRowIDFromProductID("B1"));
		assertEquals("1", MainActivity.dc.getCount());
	}

	@Test
	public void productDetailsShowTheProductAndDeleteIt() {
		// A quantity of 1250 is expected as "1,250", so the details screen formats it with a
		// grouping separator.
		long row = product("Bolt", "B1", "1250", "4", "5.5");
		UpdateActivity details = details(row);

		assertEquals("B1", text(details, R.id.Tvpid));
		assertEquals("Bolt", text(details, R.id.Tvpname));
		assertEquals("1,250", text(details, R.id.Tvquantity));
		assertEquals("4", text(details, R.id.Tvalert));
		assertEquals("pcs", text(details, R.id.Tvunit));
		assertEquals("Shelf A", text(details, R.id.TvLocation));
		assertEquals("Tools", text(details, R.id.categoryTxtValue));
		press(details, "Delete");
		// Delete asks for confirmation first; only the positive button removes the row and closes
		// the screen.
		button(DialogInterface.BUTTON_POSITIVE);

		assertTrue(details.isFinishing());
		assertEquals("0", MainActivity.dc.getCount());
	}

	@Test
	public void stockInAddsQuantityAtTheWeightedAveragePrice() {
		// Weighted average: 10 in stock at 5 plus 30 bought at 9 gives (10*5 + 30*9) / 40 = 320 /
		// 40 = 8, and the quantity becomes 40.
		long row = product("Bolt", "B1", "10", "4", "5");
		MainActivity.dc.insertSupplier("Acme", "Acme Ltd", "", "", "", "", "", "", "", "", "", "", "");
		press(details(row), "Stock in");
		StockInActivity stockIn = next(StockInActivity.class);
		type(stockIn, R.id.pQuantity, "30");
		type(stockIn, R.id.priceEdtx, "9");
		// The "Suppliers" chooser fills the seller field from the supplier inserted above, and
		// that name is then written to the transaction's from_to column.
		press(stockIn, "Suppliers");
		choose(0);
		assertEquals("Acme", text(stockIn, R.id.sellerEdt));
		menu(stockIn, R.id.itemSave);

		assertTrue(stockIn.isFinishing());
		assertEquals(app().getString(R.string.stockUpdated), toast());
		assertEquals(40f, number("quantity_new", "B1"), 0);
		assertEquals(8f, number("avg_price", "B1"), 0);
		try (Cursor txn = MainActivity.dc.getTxnInfo()) {
			assertTrue(txn.moveToFirst());
			assertEquals("IN", txn.getString(txn.getColumnIndex("in_out")));
			assertEquals("Acme", txn.getString(txn.getColumnIndex("from_to")));
			assertEquals(30f, txn.getFloat(txn.getColumnIndex("quantity")), 0);
		}
	}

	@Test
	public void stockOutTakesQuantityAndRaisesTheLowStockNotification() {
		// Selling 7 of 10 leaves 3, below the alert level of 4, which must raise notification 1.
		// Selling at 12 leaves avg_price at 5, because only stock in changes the average.
		long row = product("Bolt", "B1", "10", "4", "5");
		press(details(row), "Stock out");
		StockOutActivity stockOut = next(StockOutActivity.class);
		type(stockOut, R.id.pQuantity, "7");
		type(stockOut, R.id.priceEdtx, "12");
		type(stockOut, R.id.sellerEdt, "Bob");
		menu(stockOut, R.id.itemSave);

		assertTrue(stockOut.isFinishing());
		assertEquals(3f, number("quantity_new", "B1"), 0);
		assertEquals(5f, number("avg_price", "B1"), 0);
		assertEquals(Arrays.asList("Bob"), MainActivity.dc.getBuyerSellerNamesForReport(new String[] { "OUT" }));
		assertNotNull(shadowOf(notifications()).getNotification(1));
	}

	@Test
	public void inventoryListFromTheDashboardSortsAndOpensDetails() {
		// Dates and sort keys are chosen so that every sort gives a different order from insertion
		// order (Washer, bolt, Nut), and the lowercase "bolt" checks that name sorting ignores
		// case.
		product("Washer", "W1", "50", "-1", "1", "C shelf", "Fasteners", date(2));
		product("bolt", "B1", "10", "-1", "1", "A shelf", "Tools", date(0));
		product("Nut", "N1", "0", "-1", "1", "B shelf", "Spares", date(1));
		MainActivity main = dashboard();
		tile(main, 0);
		InvListActivity list = next(InvListActivity.class);
		ListView view = list.findViewById(R.id.productList);

		assertEquals(Arrays.asList("Washer", "bolt", "Nut"), rows(view, R.id.inventoryTextView));
		assertEquals(Arrays.asList("50(pcs)", "10(pcs)", "0(pcs)"), rows(view, R.id.quantityTextView));
		// The expected orders alternate between ascending and descending with every sort press,
		// whatever the key: alpha up, alpha down, quantity up, category down (Tools, Spares,
		// Fasteners), location up, date newest first, date oldest first. Each assertion therefore
		// depends on the presses before it.
		menu(list, R.id.sortAlpha);
		assertEquals(Arrays.asList("bolt", "Nut", "Washer"), rows(view, R.id.inventoryTextView));
		menu(list, R.id.sortAlpha);
		assertEquals(Arrays.asList("Washer", "Nut", "bolt"), rows(view, R.id.inventoryTextView));
		menu(list, R.id.sortQuant);
		assertEquals(Arrays.asList("Nut", "bolt", "Washer"), rows(view, R.id.inventoryTextView));
		menu(list, R.id.sortCategory);
		assertEquals(Arrays.asList("bolt", "Nut", "Washer"), rows(view, R.id.inventoryTextView));
		menu(list, R.id.sortLocation);
		assertEquals(Arrays.asList("bolt", "Nut", "Washer"), rows(view, R.id.inventoryTextView));
		menu(list, R.id.sortDateAdded);
		assertEquals(Arrays.asList("bolt", "Nut", "Washer"), rows(view, R.id.inventoryTextView));
		menu(list, R.id.sortDateAdded);
		assertEquals(Arrays.asList("Washer", "Nut", "bolt"), rows(view, R.id.inventoryTextView));

		// After the last sort the rows read Washer, Nut, bolt, so index 1 must open N1.
		tap(view, 1);
		assertEquals("N1", text(next(UpdateActivity.class), R.id.Tvpid));
	}

	@Test
	public void lowStockListsLowProductsAndExportsThemOnlyWithASubscription() throws Exception {
		// Low means quantity below the alert: Washer 1 < 2 and Bolt 3 < 4 qualify, Nut 50 >= 10
		// does not, and Bare with alert -1 is left out even at 0. The comma and accent in the name
		// check that the export keeps text intact.
		product("Washer, café", "W1", "1", "2", "1");
		product("Nut", "N1", "50", "10", "1");
		product("Bolt", "B1", "3", "4", "5");
		product("Bare", "X1", "0", "-1", "1");
		MainActivity main = dashboard();
		// Opening the dashboard with low products raises notification 1, and opening the low-stock
		// list must clear it.
		assertNotNull(shadowOf(notifications()).getNotification(1));
		tile(main, 3);
		press(next(ReportActivity.class), "Low stock");
		LowStockActivity low = next(LowStockActivity.class);
		ListView list = low.findViewById(R.id.productList);

		assertNull(shadowOf(notifications()).getNotification(1));
		assertEquals(Arrays.asList("Washer, café", "Bolt"), rows(list, R.id.inventoryTextView));
		menu(low, R.id.sortAlpha);
		assertEquals(Arrays.asList("Bolt", "Washer, café"), rows(list, R.id.inventoryTextView));
		// This second sort press on the screen runs descending, so 3 comes before 1.
		menu(low, R.id.sortQuant);
		assertEquals(Arrays.asList("3(pcs)", "1(pcs)"), rows(list, R.id.quantityTextView));
		// Menu item 1 is the export; without a subscription it only shows the no-subscription
		// toast and writes nothing.
		menu(low, 1);
		assertEquals(app().getString(R.string.noSubscribtion), toast());

		subscribe();
		low = start(LowStockActivity.class);
		menu(low, 1);
		File xls = saveReportAs("short");
		List<String> exported = new ArrayList<>();
		try (HSSFWorkbook book = new HSSFWorkbook(new FileInputStream(xls))) {
			// Row 0 of the sheet is skipped and the name is read from column 1 of every row after
			// it, in the list's order.
			for (int i = 1; i <= book.getSheetAt(0).getLastRowNum(); i++) {
				exported.add(book.getSheetAt(0).getRow(i).getCell(1).getStringCellValue());
			}
		}
		assertEquals(Arrays.asList("Washer, café", "Bolt"), exported);
		assertEquals(app().getString(R.string.reportExportedSuccessMsg), toast());
		tap((ListView) low.findViewById(R.id.productList), 1);
		assertEquals("B1", text(next(UpdateActivity.class), R.id.Tvpid));
	}

	@Test
	public void productsAddedTodayAndThisMonthFromTheReportScreen() {
		// "Old" is dated one month back, so neither the today list nor the this-month list may
		// show it; the other two get the helper's own date.
		product("Old", "O1", "1", "-1", "1", "Shelf A", "Tools", date(1));
		product("Zinc", "Z1", "5", "-1", "1");
		product("Axle", "A1", "9", "-1", "1");
		ReportActivity report = start(ReportActivity.class);
		press(report, "Products today");
		TodayProductsActivity today = next(TodayProductsActivity.class);
		ListView list = today.findViewById(R.id.productList);

		assertEquals(Arrays.asList("Zinc", "Axle"), rows(list, R.id.inventoryTextView));
		menu(today, R.id.sortAlpha);
		assertEquals(Arrays.asList("Axle", "Zinc"), rows(list, R.id.inventoryTextView));
		tap(list, 0);
		assertEquals("A1", text(next(UpdateActivity.class), R.id.Tvpid));

		press(report, "Products this month");
		MonthwiseProductActivity month = next(MonthwiseProductActivity.class);
		list = month.findViewById(R.id.productList);
		assertEquals(Arrays.asList("Zinc", "Axle"), rows(list, R.id.inventoryTextView));
		menu(month, R.id.sortAlpha);
		// This is the first sort press on the month screen, so it runs ascending (Axle, Zinc) and
		// index 1 is Zinc.
		tap(list, 1);
		assertEquals("Z1", text(next(UpdateActivity.class), R.id.Tvpid));
	}

	@Test
	public void searchListsMatchesOpensThemAndOffersToAddAnUnknownId() {
		product("Hex bolt", "HB-1", "1", "-1", "1");
		product("Nut", "N1", "1", "-1", "1");
		product("Bolt cutter", "BC-2", "1", "-1", "1");
		// The query is padded and upper case: the header must show it trimmed, and matching must
		// ignore case so that both "Hex bolt" and "Bolt cutter" match while "Nut" does not.
		SearchActivity search = start(SearchActivity.class, new Intent(Intent.ACTION_SEARCH).putExtra(SearchManager.QUERY, " BOLT "));
		ListView list = search.findViewById(R.id.list);

		assertEquals(app().getString(R.string.search_results, "BOLT"), text(search, R.id.textField));
		assertEquals(View.GONE, search.findViewById(R.id.addProductLayout).getVisibility());
		List<String> found = rows(list, android.R.id.text1);
		assertEquals(2, found.size());
		TwoLineListItem row = (TwoLineListItem) list.getAdapter().getView(0, null, list);
		// The row's text colour is checked against the list background colour so that results stay
		// readable.
		assertReadable(row.getText1().getCurrentTextColor(), ((ColorDrawable) list.getBackground()).getColor());
		assertTrue(found.get(1), found.get(1).contains("BC-2") && found.get(1).contains("Bolt cutter"));
		tap(list, 1);
		assertEquals("BC-2", text(next(UpdateActivity.class), R.id.Tvpid));

		// With no match the list is empty, and "Add product" passes the query on as the new id,
		// lower-cased to "gear-9".
		search = start(SearchActivity.class, new Intent(Intent.ACTION_SEARCH).putExtra(SearchManager.QUERY, "Gear-9"));
		assertEquals(0, ((ListView) search.findViewById(R.id.list)).getAdapter().getCount());
		press(search, "Add product");
		assertEquals("gear-9", text(next(AddActivity.class), R.id.pId));
	}

	@Test
	public void suggestionsAndScansReachTheirProduct() {
		product("Hex bolt", "HB-1", "1", "-1", "1");
		product("Nut", "N1", "1", "-1", "1");
		// A VIEW intent carries the chosen suggestion as its URI: "nut" must reach the product
		// named Nut and "hb-1" the product with id HB-1, both regardless of case.
		start(MainActivity.class, new Intent(Intent.ACTION_VIEW, Uri.parse("nut")));
		assertEquals("N1", text(next(UpdateActivity.class), R.id.Tvpid));
		start(MainActivity.class, new Intent(Intent.ACTION_VIEW, Uri.parse("hb-1")));
		assertEquals("HB-1", text(next(UpdateActivity.class), R.id.Tvpid));

		InvListActivity list = start(InvListActivity.class);
		menu(list, R.id.barcodeSearch);
		Intent scan = shadowOf(list).getNextStartedActivityForResult().intent;
		// The scanner's result arrives as the "SCAN_RESULT" extra and opens a search for that
		// code.
		shadowOf(list).receiveResult(scan, Activity.RESULT_OK, new Intent().putExtra("SCAN_RESULT", "N1"));
		SearchActivity search = next(SearchActivity.class);
		tap((ListView) search.findViewById(R.id.list), 0);
		assertEquals("Nut", text(next(UpdateActivity.class), R.id.Tvpname));
	}

	@Test
	public void orderItemPickerFiltersAndReturnsTheChosenQuantityAndPrice() {
		product("Bolt", "B1", "10", "4", "5");
		product("Nut", "N1", "20", "-1", "2");
		AddItemListActivity picker = start(AddItemListActivity.class);
		ListView list = picker.findViewById(R.id.productList);

		// Before any filter the picker lists the later product first.
		assertEquals(Arrays.asList("Nut", "Bolt"), rows(list, R.id.inventoryTextView));
		// The scanned code fills the filter, and "Show" must narrow the list to it; "Clear" then
		// resets the filter before a product is chosen from the chooser.
		press(picker, "Scan");
		Intent scan = shadowOf(picker).getNextStartedActivityForResult().intent;
		shadowOf(picker).receiveResult(scan, Activity.RESULT_OK, new Intent().putExtra("SCAN_RESULT", "B1"));
		press(picker, "Show");
		assertEquals(Arrays.asList("Bolt"), rows(list, R.id.inventoryTextView));
		press(picker, "Clear");
		press(picker, "Products");
		choose(1);
		press(picker, "Show");
		assertEquals(Arrays.asList("Nut"), rows(list, R.id.inventoryTextView));

		tap(list, 0);
		// Tapping a row opens a dialog with the price pre-filled from the product's average price.
		// The quantity and price typed there are returned as string extras together with the
		// product's name and id.
		assertEquals("2", ((TextView) dialog().findViewById(R.id.priceEdtx)).getText().toString());
		((TextView) dialog().findViewById(R.id.quantityEdtx)).setText("3");
		((TextView) dialog().findViewById(R.id.priceEdtx)).setText("2.5");
		button(DialogInterface.BUTTON_POSITIVE);
		assertTrue(picker.isFinishing());
		assertEquals(Activity.RESULT_OK, shadowOf(picker).getResultCode());
		Intent result = shadowOf(picker).getResultIntent();
		assertEquals("3", result.getStringExtra("orderQty"));
		assertEquals("2.5", result.getStringExtra("orderPrice"));
		assertEquals("Nut", result.getStringExtra("productName"));
		assertEquals("N1", result.getStringExtra("productID"));
	}

	@Test
	public void duplicateIdsAndStockOutAboveStockAreRefusedAndAveragesFollowTheDecimals() {
		long bolt = product("Bolt", "B1", "10", "4", "5");
		long nut = product("Nut", "N1", "3", "-1", "2.5");
		AddActivity add = start(AddActivity.class);
		type(add, R.id.pName, "Other");
		// A second product with the id B1 is refused with a dialog naming the product that owns
		// it, and the screen stays open.
		type(add, R.id.pId, "B1");
		menu(add, R.id.itemSave);
		assertFalse(add.isFinishing());
		assertEquals(app().getString(R.string.productExists, "B1", "Bolt"), shadowOf(dialog()).getMessage().toString());
		// A trailing space must not slip past the duplicate check, so the id is compared after
		// trimming; the count stays "2".
		type(add, R.id.pId, "B1 ");
		menu(add, R.id.itemSave);
		assertFalse(add.isFinishing());
		assertEquals("2", MainActivity.dc.getCount());
		press(details(nut), "Edit");
		AddActivity edit = next(AddActivity.class);
		// Editing an existing product to take another product's id is refused as well, and the row
		// keeps its old values.
		type(edit, R.id.pId, "B1");
		menu(edit, R.id.itemSave);
		assertFalse(edit.isFinishing());
		assertEquals("Nut", column("name", "N1"));

		press(details(bolt), "Stock out");
		StockOutActivity stockOut = next(StockOutActivity.class);
		// Taking out 11 of 10 is refused with a toast, before any change: the quantity stays 10
		// and no transaction row is written.
		type(stockOut, R.id.pQuantity, "11");
		menu(stockOut, R.id.itemSave);
		assertFalse(stockOut.isFinishing());
		assertEquals(app().getString(R.string.stockOutGreaterError), toast());
		assertEquals(10f, number("quantity_new", "B1"), 0);
		assertEquals("0", MainActivity.dc.getQryResult("SELECT COUNT(*) FROM inventory_txn"));
		type(stockOut, R.id.pQuantity, "10");
		menu(stockOut, R.id.itemSave);
		assertEquals(0f, number("quantity_new", "B1"), 0);
		// Stocking in 0 when the quantity is 0 would divide 0 by 0 in the weighted average; the
		// average must stay at 5.
		stockIn(bolt, "0", "7");
		assertEquals(5f, number("avg_price", "B1"), 0);

		// 3 at 2.5 plus 1 at 4 gives 11.5 / 4 = 2.875, which with the default price precision is
		// stored as 3.
		stockIn(nut, "1", "4");
		assertEquals(3f, number("avg_price", "N1"), 0);
		Utils.setOnSharedPreference(app(), "price_decimal_points", true);
		Utils.setOnSharedPreference(app(), "price_decimal_points_value", "2");
		// With two price decimals, the 4 in stock at 3 plus 1 at 4.5 give 16.5 / 5 = 3.3, stored
		// unrounded at that precision.
		stockIn(nut, "1", "4.5");
		assertEquals(3.3f, number("avg_price", "N1"), 1e-6);
	}

	@Test
	public void listsOpenedEmptyOpenTheProductsTheyShowLater() {
		// All three lists open while the table is empty. The product is inserted afterwards, and a
		// sort press must reload each list so that its first row opens B1; quantity 1 under alert
		// 4 puts it in the low-stock list too.
		List<Activity> screens = Arrays.asList(start(InvListActivity.class), start(TodayProductsActivity.class), start(LowStockActivity.class));
		product("Bolt", "B1", "1", "4", "5");
		for (Activity screen : screens) {
			menu(screen, R.id.sortAlpha);
			tap((ListView) screen.findViewById(R.id.productList), 0);
			assertEquals("B1", text(next(UpdateActivity.class), R.id.Tvpid));
		}
	}

	@Test
	public void installingTheScannerWithoutAStoreSaysSo() {
		// checkActivities makes Robolectric throw ActivityNotFoundException for intents that no
		// installed activity handles, so both the scanner and the store are absent here.
		shadowOf(app()).checkActivities(true);
		for (Runnable scan : new Runnable[] {() -> menu(start(InvListActivity.class), R.id.barcodeSearch),
				() -> press(start(AddActivity.class), "Scan"), () -> press(start(AddItemListActivity.class), "Scan"),
				() -> start(StockTakingActivity.class).startScan(null)}) {
			scan.run();
			// Toasts are reset after each scan attempt so that toast() reads only the one shown
			// when the install dialog's positive button finds no store.
			ShadowToast.reset();
			button(DialogInterface.BUTTON_POSITIVE);
			assertEquals(app().getString(R.string.noGooglePlay), toast());
		}
	}

	@Test
	public void aPhotoTakenBeforeTheScreenTurnsIsSavedWithTheProduct() {
		// The first pass adds B1 and the second edits it. Each pass takes a photo and then
		// recreates the activity, as on a rotation, before saving, so the photo has to survive the
		// recreation.
		String[] saved = new String[2];
		for (int i = 0; i < 2; i++) {
			Intent open = i == 0 ? new Intent(app(), AddActivity.class)
					: new Intent(app(), AddActivity.class).putExtra("row_id", MainActivity.dc.getRowIDFromProductID("B1")).putExtra("pid", "B1");
			ActivityController<AddActivity> screen = Robolectric.buildActivity(AddActivity.class, open).setup();
			press(screen.get(), "Take picture");
			Intent camera = shadowOf(screen.get()).getNextStartedActivityForResult().intent;
			shadowOf(screen.get()).receiveResult(camera, Activity.RESULT_OK, null);
			AddActivity add = screen.recreate().get();
			type(add, R.id.pName, "Bolt");
			type(add, R.id.pId, "B1");
			menu(add, R.id.itemSave);
			assertTrue(add.isFinishing());
			saved[i] = column("imagePath", "B1");
			assertTrue(saved[i], new File(saved[i]).exists());
		}
		// The two photos must go to different files, so the edit does not overwrite the earlier
		// image.
		assertFalse(saved[0].equals(saved[1]));
	}

	/**
	 * Stocks in through the details screen and asserts that the save closes the stock in screen;
	 * the average-price checks that follow depend on that save having gone through.
	 */
	private void stockIn(long row, String quantity, String price) {
		press(details(row), "Stock in");
		StockInActivity stockIn = next(StockInActivity.class);
		type(stockIn, R.id.pQuantity, quantity);
		type(stockIn, R.id.priceEdtx, price);
		menu(stockIn, R.id.itemSave);
		assertTrue(stockIn.isFinishing());
	}
}
