/*
 * Runs the export screen, the import screens, report saving and the automatic backup. It checks
 * the files written to the app folder, the intents that send them, the mails the server records
 * and the database rows left afterwards. Input files are built with csv() and xls() and imported
 * with importFile() and a kind number: 0 items, 1 movements, 2 suppliers, 3 customers, 6 income
 * and expenses. Output is read back with find(), lines(), sheet() and cells(). seed() puts one row
 * in every table, so each export has one data line to compare.
 */
package in.dorberia.instantinventory;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.content.Intent;
import android.database.Cursor;
import android.util.Base64;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.ListView;
import android.widget.TextView;

import com.android.billingclient.api.BillingClient;

import org.apache.poi.hssf.usermodel.HSSFRow;
import org.apache.poi.hssf.usermodel.HSSFSheet;
import org.apache.poi.hssf.usermodel.HSSFWorkbook;
import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowToast;

import java.io.ByteArrayInputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import in.dorberia.instantinventory.services.AutoBackupService;
import in.dorberia.instantinventory.testing.AppTestCase;
import in.dorberia.instantinventory.testing.StandIn;
import in.dorberia.instantinventory.util.Utils;
import standin.StandInServer;

/**
 * Jobs 40 to 43: the full export to CSV and Excel, the import of .xls and .csv files, a report
 * saved as .xls and mailed, and the automatic backup mail; then the rules they rest on.
 */
public class ImportExportJobsTest extends AppTestCase {

	@Rule
	public StandIn standIn = new StandIn();

	@Before
	public void storagePermission() {
		// Granted before every test, so the screens can write and read the app folder without
		// asking.
		shadowOf(app()).grantPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE, Manifest.permission.READ_EXTERNAL_STORAGE);
	}

	// ---- jobs ----

	@Test
	public void fullExportToCsvWritesTheChosenTablesAndSendsTheTwoFiles() throws Exception {
		subscribe();
		seed();
		ExportActivity export = exportScreen();
		checkAll(export);
		press(export, "CSV");
		Intent chooser = started();

		assertEquals(9, exported(".csv").size());
		// The item and movement files separate values with semicolons and the other files with
		// commas, every value quoted.
		assertEquals("\"P1\";\"Pen\";\"5\";\"10\";\"Shelf\";\"01/02/2024\";\"1.5\";\"\";\"Office\";\"blue\";\"\"", lines("InventoryItem_").get(1));
		assertEquals("\"P1\";\"3\";\"1.5\";\"IN\";\"Acme\";\"Restock\";\"2024-02-01 10:00:00\"", lines("InventoryMovement_").get(1));
		assertEquals("\"Acme\",\"Acme Ltd\",\"555-1\",\"\",\"\",\"acme@example.com\",\"1 Road\",\"\",\"Town\",\"State\",\"100\",\"Land\",\"Pays late\"",
				lines("Suppliers_").get(1));
		// A customer line puts the six shipping fields after the billing country and ends with the
		// note, so "Good" comes last.
		assertTrue(lines("Customers_").get(1).endsWith("\"Land\",\"3 Road\",\"\",\"Town\",\"State\",\"300\",\"Land\",\"Good\""));
		assertTrue(lines("PurchaseOrders_").get(0).startsWith("\"Order Number\",\"Supplier Name\""));
		assertTrue(lines("SalesOrders_").get(0).startsWith("\"Order Number\",\"Customer Name\""));
		assertTrue(lines("SalesOrdersDetails_").get(1).startsWith("\"SO-1\",\"P1\",\"2\",\"3\""));
		assertTrue(lines("IncomeExpenses_").get(1).startsWith("\"Expense\",\"2024-02-01\",\"12.5\",\"Landlord\",\"Cash\",\"Rent\",\"February\""));
		// The share holds only the item and movement files, two streams with the item file first.
		assertSent(chooser, "InventoryItem_", ".csv");
		assertEquals(app().getString(R.string.exportingFileCSVSuccessMsg), toast());
	}

	@Test
	public void fullExportToExcelWritesWorkbooksAndSendsTheTwo() throws Exception {
		subscribe();
		seed();
		ExportActivity export = exportScreen();
		checkAll(export);
		press(export, "Excel");
		Intent chooser = started();

		// Excel writes the same nine tables as .xls files and no .csv.
		assertEquals(9, exported(".xls").size());
		assertTrue(exported(".csv").isEmpty());
		assertEquals(row("Acme", "Acme Ltd", "555-1"), cells(sheet(Files.readAllBytes(find("Suppliers_", ".xls").toPath())), 1).subList(0, 3));
		assertEquals(row("Order Number", "Customer Name"), cells(sheet(Files.readAllBytes(find("SalesOrders_", ".xls").toPath())), 0).subList(0, 2));
		assertSent(chooser, "InventoryItem_", ".xls");
		// The paths of the item and movement workbooks are kept in preferences; the backup test
		// waits on the movement one.
		assertEquals(find("InventoryItem_", ".xls").getPath(), pref("inventory_item_file"));
		assertEquals(find("InventoryMovement_", ".xls").getPath(), pref("inventory_txn_file"));
	}

	@Test
	public void instructionsButtonShowsTheFileLayouts() throws Exception {
		subscribe();
		press(exportScreen(), "Instructions");
		Activity instructions = next(InstructionsActivity.class);
		assertTrue(allText(instructions.getWindow().getDecorView()).contains("Inventory movements: product ID, quantity, price, IN or OUT"));
	}

	@Test
	public void importTileImportsTheSampleItems() throws Exception {
		subscribe();
		// copySamples puts the four sample workbooks in the folder, and the import screen lists
		// them in name order.
		copySamples();
		ImportDetailsActivity details = importScreen(dashboard(), 0);
		assertEquals(Arrays.asList("Customers_Sample.xls", "InventoryItem_Sample.xls", "InventoryMovement_Sample.xls", "Suppliers_Sample.xls"),
				listed(details));

		pick(details, "InventoryItem_Sample.xls");
		// Picking a file imports it at once, closes the screen and starts the dashboard.
		assertTrue(details.isFinishing());

		assertEquals(app().getString(R.string.importingFileSuccessMsg), toast());
		assertEquals(MainActivity.class.getName(), shadowOf(app()).getNextStartedActivity().getComponent().getClassName());
		// The third column is the quantity, and the eighth, the image path, is empty after the
		// import.
		assertEquals(Arrays.asList(row("P1001", "Blue Pen", "120", "20", "Shelf A", "05/01/2024", "1.5", "", "Stationery", "Box of 10", "Ink blue"),
				row("P1002", "A4 Paper Ream", "40", "10", "Shelf B", "05/01/2024", "4.25", "", "Stationery", "500 sheets", "80 gsm"),
				row("P1003", "USB Cable", "15", "5", "Store Room", "12/01/2024", "3.99", "", "Electronics", "1 m", "Type C")),
				rows("SELECT pid, name, quantity_new, alertme, location, date, avg_price, imagePath, category, field1, field2 FROM inventory"));
	}

	@Test
	public void reportSavedAsXlsIsMailedWithItsFile() throws Exception {
		subscribe();
		// commit writes the recipient at once, so the mail below goes to it.
		prefs().edit().putString("to_email_address", "owner@example.com").commit();
		MainActivity.dc.insertProduct("Pen", "P1", "2", "10", "Shelf", "Office", "", "", "01/02/2024", "1.5", "", "");
		// The product has a quantity of 2 against an alert level of 10, so the low-stock report
		// has a row to save.
		menu(start(LowStockActivity.class), 2);
		saveReportAs("Low items");

		// The report mail has mail_type 1 and carries the workbook in Base64, whose decoded bytes
		// equal the saved file.
		JSONObject mail = StandInServer.mails().get(0);
		assertEquals("owner@example.com", mail.getJSONArray("to").getString(0));
		assertEquals("Inventory Low Stock Report", mail.getString("subject"));
		assertEquals(1, mail.getInt("mail_type"));
		JSONObject file = mail.getJSONArray("attachments").getJSONObject(0);
		assertEquals("Low items.xls", file.getString("file_name"));
		byte[] content = Base64.decode(file.getString("content"), Base64.DEFAULT);
		assertTrue(Arrays.equals(Files.readAllBytes(new File(appFolder(), "Low items.xls").toPath()), content));
		assertEquals("P1", cells(sheet(content), 1).get(0));
	}

	@Test
	public void automaticBackupMailsTheExportedWorkbooks() throws Exception {
		subscribe();
		// Both settings are committed before the dashboard reads them, and this dashboard is
		// subscribed, so the setting stays on.
		prefs().edit().putString("to_email_address", "owner@example.com").putBoolean("auto_backup_mail", true).commit();
		MainActivity.dc.insertProduct("Pen", "P1", "5", "1", "Shelf", "Office", "", "", "01/02/2024", "1.5", "", "");
		dashboard();
		// The dashboard starts the backup service rather than running the backup itself, and the
		// test then runs the service.
		Intent intent = shadowOf(app()).getNextStartedService();
		assertEquals(AutoBackupService.class.getName(), intent.getComponent().getClassName());

		// As the system does: the service handles the intent on its own thread while the app runs on.
		Robolectric.buildIntentService(AutoBackupService.class, intent).create().get().onStartCommand(intent, 0, 1);
		// The movement workbook's path in preferences shows the service's export has finished.
		await(() -> !pref("inventory_txn_file").isEmpty());
		// The service waits two minutes for the export; the test cuts that wait short.
		for (Thread thread : Thread.getAllStackTraces().keySet()) {
			if (thread.getName().contains("AutoBackupService")) {
				thread.interrupt();
			}
		}
		await(() -> !StandInServer.mails().isEmpty());

		JSONObject mail = StandInServer.mails().get(0);
		// The backup mail has mail_type 2, with the item workbook attached first and the movement
		// workbook second; the first product's name sits in row 1, column 1.
		assertEquals(2, mail.getInt("mail_type"));
		assertEquals("owner@example.com", mail.getJSONArray("to").getString(0));
		JSONArray files = mail.getJSONArray("attachments");
		assertEquals(find("InventoryItem_", ".xls").getName(), files.getJSONObject(0).getString("file_name"));
		assertEquals(find("InventoryMovement_", ".xls").getName(), files.getJSONObject(1).getString("file_name"));
		assertEquals("Pen", cells(sheet(Base64.decode(files.getJSONObject(0).getString("content"), Base64.DEFAULT)), 1).get(1));
	}

	// ---- rules ----

	@Test
	public void eachImportLayoutFillsItsTable() throws Exception {
		copySamples();
		// Each csv() file starts with a header line, and only the rows after it reach the tables,
		// as the asserts below show.
		csv("Items.csv", "P9,Stapler,7,2,Desk,03/03/2024,6.5,,Office,Red,Small");
		csv("Moves.csv", "P9,2,6.5,OUT,Bob,Sold,2024-03-03 12:00:00");
		csv("Suppliers.csv", "Zed,Zed Inc,555-9,555-8,555-7,zed@example.com,9 Way,Rear,Oldtown,North,900,Land,Monthly");
		csv("Customers.csv", "Amy,Amy Ltd,555-6,,,amy@example.com,4 Lane,,Newtown,South,400,Land,4 Dock,Gate 2,Port,East,401,Sea,VIP");
		csv("Money.csv", "Expense,2024-03-02,40,Power Co,Cash,Utilities,Bill");
		xls("Money.xls", row("Type", "Date", "Amount", "Payer/Payee", "Method", "Category", "Notes"),
				row("Income", "2024-03-01", "250", "SHOP", "Card", "Sales", "March"));
		// Each pair is an import kind and a file, and the order sets the order and the ids of the
		// stored rows.
		String[][] imports = {{"0", "Items.csv"}, {"1", "InventoryMovement_Sample.xls"}, {"1", "Moves.csv"}, {"2", "Suppliers_Sample.xls"},
				{"2", "Suppliers.csv"}, {"3", "Customers_Sample.xls"}, {"3", "Customers.csv"}, {"6", "Money.xls"}, {"6", "Money.csv"}};
		for (String[] file : imports) {
			assertTrue(file[1], importFile(Integer.parseInt(file[0]), file[1]).isFinishing());
			assertEquals(app().getString(R.string.importingFileSuccessMsg), toast());
		}

		assertEquals(Arrays.asList(row("P9", "Stapler", "7", "2", "Desk", "03/03/2024", "6.5", "", "Office", "Red", "Small")),
				rows("SELECT pid, name, quantity_new, alertme, location, date, avg_price, imagePath, category, field1, field2 FROM inventory"));
		assertEquals(Arrays.asList(row("P1001", "50", "1.4", "IN", "Acme Supplies", "Restock", "2024-01-10 10:15:00"),
				row("P1002", "5", "5", "OUT", "Jane Smith", "Counter sale", "2024-01-11 14:30:00"),
				row("P1003", "10", "3.8", "IN", "Acme Supplies", "New batch", "2024-01-15 09:00:00"),
				row("P9", "2", "6.5", "OUT", "Bob", "Sold", "2024-03-03 12:00:00")),
				rows("SELECT product_id, quantity, price, in_out, from_to, comments, timestamp FROM inventory_txn"));
		// The two sample suppliers take ids 1 and 2, Zed 3, the two sample customers 4 and 5, and
		// Amy 6. Supplier rows hold null in the six shipping columns, and the last column is the
		// category.
		List<List<String>> contacts = rows("SELECT * FROM customer_supplier");
		assertEquals(6, contacts.size());
		assertEquals(row("1", "John Doe", "Acme Supplies", "555-0101", "555-0102", "555-0103", "john@example.com", "12 Market Street", "Unit 4",
				"Springfield", "State One", "10001", "Country One", "Pays on delivery", null, null, null, null, null, null, "IN"), contacts.get(0));
		assertEquals(row("3", "Zed", "Zed Inc", "555-9", "555-8", "555-7", "zed@example.com", "9 Way", "Rear", "Oldtown", "North", "900", "Land",
				"Monthly", null, null, null, null, null, null, "IN"), contacts.get(2));
		assertEquals(row("4", "Jane Smith", "Smith Retail", "555-0301", "555-0302", "", "jane@example.com", "5 High Street", "", "Springfield",
				"State One", "10003", "Country One", "Regular customer", "5 High Street", "Back door", "Springfield", "State One", "10003",
				"Country One", "OUT"), contacts.get(3));
		// Amy's CSV line has the note last, after the shipping fields, yet it is stored in the
		// notes column before them; empty CSV cells are stored as "".
		assertEquals(row("6", "Amy", "Amy Ltd", "555-6", "", "", "amy@example.com", "4 Lane", "", "Newtown", "South", "400", "Land", "VIP",
				"4 Dock", "Gate 2", "Port", "East", "401", "Sea", "OUT"), contacts.get(5));
		// The income from the .xls comes before the expense from the .csv because they were
		// imported in that order, and "SHOP" keeps its case.
		assertEquals(Arrays.asList(row("Income", "2024-03-01", "250", "SHOP", "Card", "Sales", "March"),
				row("Expense", "2024-03-02", "40", "Power Co", "Cash", "Utilities", "Bill")),
				rows("SELECT type, txn_date, amount, payer_payee, payment_method, category, notes FROM income_expense"));
	}

	@Test
	public void importerSkipsRowsWithoutAnIdAndFailsOnShortOrUnreadableFiles() throws Exception {
		// An .xls item row without a product ID is skipped; the others are imported.
		xls("Items.xls", row("ID", "Name", "Qty", "Alert", "Loc", "Date", "Price", "Image", "Cat", "F1", "F2"),
				row("", "No id", "1", "", "", "", "", "", "", "", ""),
				row("P5", "Glue", "3", "1", "Desk", "04/04/2024", "2", "", "Office", "", ""));
		assertTrue(importFile(0, "Items.xls").isFinishing());
		assertEquals(Arrays.asList(row("P5", "Glue")), rows("SELECT pid, name FROM inventory"));

		// A .csv row shorter than its layout ends the import with an error, on the same screen.
		csv("Suppliers.csv", "Short,Row");
		assertFalse(importFile(2, "Suppliers.csv").isFinishing());
		assertEquals(app().getString(R.string.importingFileErrorMsg), toast());
		// The failed import leaves no partial row in the table.
		assertTrue(rows("SELECT * FROM customer_supplier").isEmpty());

		// A file named .xls that is no workbook is refused the same way.
		Files.write(new File(appFolder(), "Broken.xls").toPath(), "P6,Tape".getBytes(StandardCharsets.UTF_8));
		assertFalse(importFile(0, "Broken.xls").isFinishing());
		assertEquals(app().getString(R.string.importingFileErrorMsg), toast());
	}

	@Test
	public void exportedFilesImportBackIntoEmptyTables() throws Exception {
		subscribe();
		seed();
		String[] tables = {"SELECT pid, name, quantity_new, alertme, location, date, avg_price, imagePath, category, field1, field2 FROM inventory",
				"SELECT product_id, quantity, price, in_out, from_to, comments, timestamp FROM inventory_txn",
				"SELECT * FROM customer_supplier", "SELECT type, txn_date, amount, payer_payee, payment_method, category, notes FROM income_expense"};
		List<List<List<String>>> before = new ArrayList<>();
		for (String table : tables) {
			before.add(rows(table));
		}
		ExportActivity export = exportScreen();
		// Ticks only suppliers, customers and income-expense. The item and movement files are
		// found below with no box for them, so they come with every export.
		for (int id : new int[]{R.id.supplierCheckBox, R.id.customerCheckBox, R.id.incomeExpenseCheckBox}) {
			((CheckBox) export.findViewById(id)).performClick();
		}
		// Excel first and then CSV, each chooser taken off with started(). The income-expense
		// table is read back from its CSV and the others from their workbooks.
		press(export, "Excel");
		started();
		press(export, "CSV");
		started();
		for (String table : new String[]{"inventory", "inventory_txn", "customer_supplier", "income_expense"}) {
			// Empties the four tables directly, so every row afterwards comes from the imports.
			MainActivity.dc.db.delete(table, null, null);
		}

		importFile(0, find("InventoryItem_", ".xls").getName());
		importFile(1, find("InventoryMovement_", ".xls").getName());
		importFile(2, find("Suppliers_", ".xls").getName());
		importFile(3, find("Customers_", ".xls").getName());
		importFile(6, find("IncomeExpenses_", ".csv").getName());
		for (int i = 0; i < tables.length; i++) {
			// customer_supplier is compared on every column, the id included.
			assertEquals(tables[i], before.get(i), rows(tables[i]));
		}
	}

	@Test
	public void eachReportCodeWritesItsOwnWorkbook() throws Exception {
		seed();
		MainActivity.dc.stockTakingInventory("ST-1", "P1", "Pen", "5", "4");
		Activity screen = dashboard();
		// The other codes are exported from their report screens in the tests of their jobs.
		Object[][] reports = {{1, "", "Inventory Valuation", "Product ID", "Product Name"},
				{4, "SELECT * FROM inventory_txn invTxn WHERE invTxn.in_out = 'IN' ORDER BY invTxn.timestamp", "Inv Transactions", "Product ID", "Product Name"},
				{5, "SELECT * FROM inventory_txn WHERE in_out = 'IN' ORDER BY from_to", "Inv Buyer Transactions", "Supplier or Customer", "Product ID"},
				{6, "SELECT * FROM inventory_txn WHERE in_out = 'IN'", "Inv Seller Transactions", "Supplier or Customer", "Product ID"},
				{7, "SELECT * FROM inventory WHERE location = 'Shelf'", "Inv Location", "Location", "Product ID"},
				{8, "", "Supplier List", "Supplier Name", "Company Name"},
				{15, "SELECT * FROM inventory WHERE category = 'Office' ORDER BY name", "Inv Category", "Category", "Product ID"}};
		// Each entry holds a report code, the query handed to the name dialog (empty for codes 1
		// and 8), the expected sheet name and the first two header cells.
		for (Object[] report : reports) {
			Utils.showReportNameDialog(screen, (Integer) report[0], (String) report[1], false);
			File file = saveReportAs("Report " + report[0]);
			assertEquals(app().getString(R.string.reportExportedSuccessMsg), toast());
			HSSFWorkbook book = new HSSFWorkbook(new ByteArrayInputStream(Files.readAllBytes(file.toPath())));
			assertEquals(report[2], book.getSheetName(0));
			assertEquals(Arrays.asList(report[3], report[4]), cells(book.getSheetAt(0), 0).subList(0, 2));
			// A non-empty row 1 shows the seeded rows match each report's query.
			assertFalse(cells(book.getSheetAt(0), 1).isEmpty());
		}
	}

	@Test
	public void automaticBackupStartsOnlyWhileItIsOn() {
		subscribe();
		dashboard();
		// With the setting off, even a subscribed dashboard starts no service.
		assertNull(shadowOf(app()).getNextStartedService());

		// Without a subscription the setting left on starts nothing.
		BillingClient.givePurchaseForTest();
		// commit makes the setting visible to the dashboard opened next.
		prefs().edit().putBoolean("auto_backup_mail", true).commit();
		dashboard();
		assertNull(shadowOf(app()).getNextStartedService());
	}

	// ---- helpers ----

	private static List<String> row(String... cells) {
		// Fixed-size list used both for expected rows and for rows built into .xls files.
		return Arrays.asList(cells);
	}

	/**
	 * getLastCellNum is one past the last cell's index, so the loop reads every cell of the row;
	 * each cell must hold text for getStringCellValue. A missing row gives an empty list.
	 */
	private static List<String> cells(HSSFSheet sheet, int index) {
		List<String> cells = new ArrayList<>();
		if (sheet.getRow(index) != null) {
			for (int i = 0; i < sheet.getRow(index).getLastCellNum(); i++) {
				cells.add(sheet.getRow(index).getCell(i).getStringCellValue());
			}
		}
		return cells;
	}

	/** A .csv file a user makes for an import: a header line, then the rows. */
	private void csv(String name, String... lines) throws Exception {
		// The fixed first line takes the header's place, and the imports show it is never stored.
		List<String> all = new ArrayList<>(Arrays.asList("header"));
		all.addAll(Arrays.asList(lines));
		// mkdirs makes the folder when the app has not yet made it and does nothing when it
		// exists.
		appFolder().mkdirs();
		Files.write(new File(appFolder(), name).toPath(), all, StandardCharsets.UTF_8);
	}

	/** An .xls file a user makes, one text cell a column. */
	@SafeVarargs
	private final void xls(String name, List<String>... rows) throws Exception {
		// Every cell is written as text on a sheet named "Sheet1"; the importer reads the sheet
		// either way.
		HSSFWorkbook book = new HSSFWorkbook();
		HSSFSheet sheet = book.createSheet("Sheet1");
		for (int r = 0; r < rows.length; r++) {
			HSSFRow row = sheet.createRow(r);
			for (int c = 0; c < rows[r].size(); c++) {
				row.createCell(c).setCellValue(rows[r].get(c));
			}
		}
		appFolder().mkdirs();
		try (FileOutputStream out = new FileOutputStream(new File(appFolder(), name))) {
			book.write(out);
		}
	}

	/** The samples as the splash screen copies them on each start; the splash is closed before its timer opens a screen. */
	private static void copySamples() {
		Robolectric.buildActivity(WelcomeActivity.class).setup().destroy();
	}

	/** Picks the file on the import screen opened as ImportChooserActivity opens it for that kind. */
	private ImportDetailsActivity importFile(int kind, String fileName) throws Exception {
		// The intent carries the kind as "importFlag" plus a title, as the chooser screen would
		// send it.
		Intent intent = new Intent(app(), ImportDetailsActivity.class).putExtra("importFlag", kind).putExtra("title", "Import");
		ImportDetailsActivity details = start(ImportDetailsActivity.class, intent);
		int toasts = ShadowToast.shownToastCount();
		pick(details, fileName);
		// Each pick must show exactly one toast, success or error, so toast() afterwards reads
		// this import's message.
		assertEquals(toasts + 1, ShadowToast.shownToastCount());
		return details;
	}

	private void seed() {
		DatabaseConnector dc = MainActivity.dc;
		// The arguments run name, product id, quantity and alert level, while the export writes
		// the product id first, as the expected CSV line shows.
		dc.insertProduct("Pen", "P1", "5", "10", "Shelf", "Office", "blue", "", "01/02/2024", "1.5", "", "");
		// The timestamp is fixed, so the exported movement line can be compared character for
		// character.
		dc.importInventoryMovement("P1", "3", "1.5", "IN", "Acme", "Restock", "2024-02-01 10:00:00");
		dc.insertSupplier("Acme", "Acme Ltd", "555-1", "", "", "acme@example.com", "1 Road", "", "Town", "State", "100", "Land", "Pays late");
		dc.insertCustomer("Jane", "Jane Co", "555-2", "", "", "jane@example.com", "2 Road", "", "Town", "State", "200", "Land", "Good",
				"3 Road", "", "Town", "State", "300", "Land");
		dc.insertPurchaseOrder("PO-1", "Acme", "2024-02-01", "", "0", "4.5", "", "0");
		dc.insertPurchaseOrderTxn("PO-1", "P1", "3", "1.5", "0", "");
		dc.insertSalesOrder("SO-1", "Jane", "2024-02-02", "", "", "0", "6", "", "0");
		dc.insertSalesOrderTxn("SO-1", "P1", "2", "3", "0", "");
		dc.insertIncomeExpense("Expense", "2024-02-01", "12.5", "Landlord", "Cash", "Rent", "February");
	}

	private static ExportActivity exportScreen() {
		// Tile 8 opens the export screen, and tile 7 opens the import chooser below.
		tile(dashboard(), 8);
		return next(ExportActivity.class);
	}

	private static ImportDetailsActivity importScreen(MainActivity dashboard, int kind) {
		tile(dashboard, 7);
		// The chooser's list position is the import kind, so tapping position kind opens that
		// kind's file list.
		tap(next(ImportChooserActivity.class).findViewById(R.id.productList), kind);
		return next(ImportDetailsActivity.class);
	}

	private static List<String> listed(ImportDetailsActivity details) {
		ListView list = details.findViewById(R.id.productList);
		List<String> names = new ArrayList<>();
		for (int i = 0; i < list.getAdapter().getCount(); i++) {
			// String.valueOf reads each entry as text, whatever type the adapter holds.
			names.add(String.valueOf(list.getAdapter().getItem(i)));
		}
		return names;
	}

	private static void pick(ImportDetailsActivity details, String fileName) {
		// The file must be listed, since its position in the list is what gets tapped.
		tap(details.findViewById(R.id.productList), listed(details).indexOf(fileName));
	}

	private static void checkAll(ExportActivity export) {
		for (int id : new int[]{R.id.supplierCheckBox, R.id.customerCheckBox, R.id.purchaseOrderCheckBox, R.id.salesOrderCheckBox, R.id.incomeExpenseCheckBox}) {
			((CheckBox) export.findViewById(id)).performClick();
		}
	}

	/**
	 * Depth first, each parent before its children, so allText reads text in layout order.
	 */
	private static void collect(View view, List<View> views) {
		views.add(view);
		if (view instanceof ViewGroup) {
			for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
				collect(((ViewGroup) view).getChildAt(i), views);
			}
		}
	}

	private static String allText(View root) {
		StringBuilder text = new StringBuilder();
		List<View> views = new ArrayList<>();
		collect(root, views);
		for (View view : views) {
			if (view instanceof TextView) {
				text.append(((TextView) view).getText()).append('\n');
			}
		}
		return text.toString();
	}

	private static Intent started() {
		Intent started = shadowOf(app()).getNextStartedActivity();
		assertNotNull("nothing started", started);
		return started;
	}

	private void assertSent(Intent chooser, String prefix, String extension) {
		assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
		Intent send = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
		assertEquals(Intent.ACTION_SEND_MULTIPLE, send.getAction());
		// The first stream's last path segment must be the item file's name.
		ArrayList<android.net.Uri> files = send.getParcelableArrayListExtra(Intent.EXTRA_STREAM);
		assertEquals(2, files.size());
		assertEquals(find(prefix, extension).getName(), files.get(0).getLastPathSegment());
	}

	private List<String> exported(String extension) {
		List<String> names = new ArrayList<>();
		for (String name : appFolder().list()) {
			// Sample files are skipped, so copies made by the splash never count as exports.
			if (name.endsWith(extension) && !name.contains("Sample")) {
				names.add(name);
			}
		}
		return names;
	}

	private File find(String prefix, String extension) {
		// Returns the first match in the folder listing. The trailing underscore keeps prefixes
		// apart: "SalesOrders_" does not match "SalesOrdersDetails_…".
		for (String name : exported(extension)) {
			if (name.startsWith(prefix)) {
				return new File(appFolder(), name);
			}
		}
		// Fails the test when no exported file has the prefix.
		throw new AssertionError("No " + prefix + "*" + extension);
	}

	private List<String> lines(String prefix) throws Exception {
		return Files.readAllLines(find(prefix, ".csv").toPath(), StandardCharsets.UTF_8);
	}

	private static HSSFSheet sheet(byte[] workbook) throws Exception {
		return new HSSFWorkbook(new ByteArrayInputStream(workbook)).getSheetAt(0);
	}

	private static List<List<String>> rows(String sql) {
		// Every column is read as a string and SQL null stays null, which is how supplier shipping
		// columns compare to null.
		Cursor cursor = MainActivity.dc.db.rawQuery(sql, null);
		List<List<String>> rows = new ArrayList<>();
		while (cursor.moveToNext()) {
			List<String> row = new ArrayList<>();
			for (int i = 0; i < cursor.getColumnCount(); i++) {
				row.add(cursor.getString(i));
			}
			rows.add(row);
		}
		cursor.close();
		return rows;
	}
}
