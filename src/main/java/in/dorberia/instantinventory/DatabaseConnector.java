/*
 * Every method goes through db, the single writable SQLiteDatabase that open() sets, so open()
 * must run before any other call. Public methods are thin wrappers over a few private helpers:
 * values() pairs a comma-separated column list with string values, list(), value(), count() and
 * info() run raw queries, and update() and delete() act on _id. Lookups return strings, with ""
 * for no row or NULL, and most product lists return _id values. Order headers keep running totals
 * that are adjusted as their lines are added, edited or removed.
 */
package in.dorberia.instantinventory;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

import in.dorberia.instantinventory.util.Utils;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;

/**
 * The app's own database (MainActivity.dc): products and their movements, suppliers and customers,
 * purchase and sales orders, income and expenses, tax slabs, terms, stock taking and bug reports.
 * The calendar view gives one row per day of the past year with that day's sales and purchases.
 */
public class DatabaseConnector extends SQLiteOpenHelper {

	private static final String DATABASE_NAME = "InstantInventory.db";
	private static final int DATABASE_VERSION = 1;
	/**
	 * These column lists are shared by insert and update, and their order must match the order of
	 * the arguments passed to values().
	 */
	private static final String PRODUCT = "name,pid,quantity_new,alertme,location,category,field1,field2";
	private static final String SUPPLIER = "name,company_name,phone,alt_phone,fax,email,add_line1,add_line2,city,state,pincode,country,notes";
	/**
	 * A customer row fills the thirteen supplier columns first, then the six shipping columns.
	 */
	private static final String CUSTOMER = SUPPLIER + ",shipping_add_line1,shipping_add_line2,shipping_city,shipping_state,shipping_pincode,shipping_country";
	private static final String ORDER_TXN = "order_no,product_id,order_qty,order_price,order_tax,notes,timestamp";
	private static final String INCOME_EXPENSE = "type,txn_date,amount,payer_payee,payment_method,category,notes";
	/**
	 * A product is low when its quantity is at or below alertme and an alert level is set; an
	 * alertme of 0 or '' means no alert. E.g. quantity_new 3 with alertme '5' matches, and
	 * quantity 6 does not.
	 */
	private static final String LOW = "quantity_new <= alertme AND alertme != 0 AND alertme != ''";
	/**
	 * Null until open(). It is public because other classes use it directly, e.g.
	 * BugReportActivity inserts into bug_report.
	 */
	public SQLiteDatabase db;

	public DatabaseConnector(Context context) {
		super(context, DATABASE_NAME, null, DATABASE_VERSION);
	}

	public void open() {
		db = getWritableDatabase();
	}

	/**
	 * Called by SQLiteOpenHelper only when the database file is first created, so these statements
	 * define the schema for a fresh install.
	 */
	@Override
	public void onCreate(SQLiteDatabase database) {
		database.execSQL("CREATE TABLE inventory (_id INTEGER PRIMARY KEY, pid TEXT, name TEXT, quantity_new REAL, alertme TEXT, location TEXT, category TEXT, field1 TEXT, field2 TEXT, date TEXT, avg_price REAL, itemunit TEXT, imagePath TEXT, mail_status INTEGER DEFAULT 0)");
		database.execSQL("CREATE TABLE inventory_txn (_id INTEGER PRIMARY KEY, product_id TEXT, quantity REAL, price REAL, in_out TEXT, from_to TEXT, comments TEXT, timestamp TEXT)");
		database.execSQL("CREATE TABLE customer_supplier (_id INTEGER PRIMARY KEY, name TEXT, company_name TEXT, phone TEXT, alt_phone TEXT, fax TEXT, email TEXT, add_line1 TEXT, add_line2 TEXT, city TEXT, state TEXT, pincode TEXT, country TEXT, notes TEXT, shipping_add_line1 TEXT, shipping_add_line2 TEXT, shipping_city TEXT, shipping_state TEXT, shipping_pincode TEXT, shipping_country TEXT, category TEXT)");
		// Each prefix ends with a comma so the shared column tail can follow. sales_order has
		// customer_name in place of supplier_name, plus a term column.
		for (String order : new String[] { "purchase_order (_id INTEGER PRIMARY KEY, order_no TEXT, supplier_name TEXT,", "sales_order (_id INTEGER PRIMARY KEY, order_no TEXT, customer_name TEXT, term TEXT," }) {
			database.execSQL("CREATE TABLE " + order + " date TEXT, tax_slab TEXT, total_tax REAL, total_amount REAL, notes TEXT, field_1 TEXT, field_2 TEXT, delivered_timestamp TEXT, timestamp TEXT)");
		}
		// Both line tables have the same shape, matching ORDER_TXN plus _id.
		for (String order : new String[] { "purchase_order_txn", "sales_order_txn" }) {
			database.execSQL("CREATE TABLE " + order + " (_id INTEGER PRIMARY KEY, order_no TEXT, product_id TEXT, order_qty REAL, order_price REAL, order_tax REAL, notes TEXT, timestamp TEXT)");
		}
		database.execSQL("CREATE TABLE income_expense (_id INTEGER PRIMARY KEY, type TEXT, txn_date TEXT, amount REAL, payer_payee TEXT, payment_method TEXT, category TEXT, notes TEXT, timestamp TEXT)");
		database.execSQL("CREATE TABLE taxes (_id INTEGER PRIMARY KEY, tax_desc TEXT, tax_percent REAL)");
		database.execSQL("CREATE TABLE terms (_id INTEGER PRIMARY KEY, term_desc TEXT)");
		database.execSQL("CREATE TABLE stock_taking_run (_id INTEGER PRIMARY KEY, run_id TEXT, product_id TEXT, product_name TEXT, org_qty REAL, stock_taking_qty REAL, timestamp TEXT)");
		database.execSQL("CREATE TABLE bug_report (_id INTEGER PRIMARY KEY, report TEXT, version TEXT, sync_status INTEGER DEFAULT 0)");
		// The recursive CTE lists every date from one year ago through today, local time.
		// Movements are summed per day using the first ten characters of their timestamp, so they
		// join only if that prefix has the same yyyy-MM-dd form as date(). E.g. an OUT movement of
		// quantity 2 at price 10 adds 20 to that day's sales, and days with no movements show 0.
		database.execSQL("CREATE VIEW calendar AS WITH RECURSIVE days(datefield) AS (SELECT date('now', 'localtime', '-1 year')"
				+ " UNION ALL SELECT date(datefield, '+1 day') FROM days WHERE datefield < date('now', 'localtime'))"
				+ " SELECT datefield, IFNULL(sales, 0) AS sales, IFNULL(purchase, 0) AS purchase FROM days LEFT JOIN"
				+ " (SELECT substr(timestamp, 1, 10) AS day, TOTAL(CASE in_out WHEN 'OUT' THEN price * quantity END) AS sales,"
				+ " TOTAL(CASE in_out WHEN 'IN' THEN price * quantity END) AS purchase FROM inventory_txn GROUP BY day) ON day = datefield");
	}

	@Override
	public void onUpgrade(SQLiteDatabase database, int oldVersion, int newVersion) {

	}

	/**
	 * Uses the device's default locale and time zone. dd/MM/yyyy is compared with inventory.date,
	 * and yyyy-MM-dd with the start of stock_taking_run.timestamp.
	 */
	private static String now(String pattern) {
		return new SimpleDateFormat(pattern).format(new Date());
	}

	/**
	 * Names are split on ',', and values must have at least that many entries: extra values are
	 * ignored and too few throw. Everything is stored as text and left to the column affinity,
	 * e.g. "2.5" in a REAL column.
	 */
	private static ContentValues values(String columns, String... values) {
		ContentValues row = new ContentValues();
		String[] names = columns.split(",");
		for (int i = 0; i < names.length; i++) {
			row.put(names[i], values[i]);
		}
		return row;
	}

	/**
	 * Reads one column of every row as a string, so _id 7 comes back as "7". No rows gives an
	 * empty list, and the cursor is always closed before returning.
	 */
	private ArrayList<String> list(String sql, int column, String... args) {
		ArrayList<String> result = new ArrayList<String>();
		Cursor cursor = db.rawQuery(sql, args);
		while (cursor.moveToNext()) {
			result.add(cursor.getString(column));
		}
		cursor.close();
		return result;
	}

	/**
	 * Returns "" both when there is no row and when the value is NULL, so callers cannot tell the
	 * two apart.
	 */
	private String value(String sql, String... args) {
		Cursor cursor = db.rawQuery(sql, args);
		String result = cursor.moveToFirst() && !cursor.isNull(0) ? cursor.getString(0) : "";
		cursor.close();
		return result;
	}

	/**
	 * Only the id is bound as a parameter; table, column and key are joined into the SQL text. The
	 * first matching row wins, e.g. info("inventory", "pid", "_id", 12L) binds "12".
	 */
	private String info(String table, String column, String key, Object id) {
		return value("SELECT " + column + " FROM " + table + " WHERE " + key + " = ?", String.valueOf(id));
	}

	/**
	 * Drops '' and also NULL, since NULL != '' is not true in SQL.
	 */
	private ArrayList<String> distinct(String table, String column) {
		return list("SELECT DISTINCT " + column + " FROM " + table + " WHERE " + column + " != '' ORDER BY " + column, 0);
	}

	/**
	 * An empty where adds no WHERE clause; args fill the placeholders in where, and order is
	 * inserted after ORDER BY as given.
	 */
	private ArrayList<String> products(String where, String order, String... args) {
		return list("SELECT _id FROM inventory" + (where.isEmpty() ? "" : " WHERE " + where) + " ORDER BY " + order, 0, args);
	}

	/**
	 * Returns the count as text, e.g. "0", which the uniqueness checks compare against.
	 */
	private String count(String table, String where, String... args) {
		return value("SELECT COUNT(*) FROM " + table + (where.isEmpty() ? "" : " WHERE " + where), args);
	}

	/**
	 * The caller owns the returned cursor and must close it.
	 */
	private Cursor all(String table) {
		return db.rawQuery("SELECT * FROM " + table, null);
	}

	private void update(String table, ContentValues row, Object id) {
		db.update(table, row, "_id = ?", new String[] { String.valueOf(id) });
	}

	private void delete(String table, Object id) {
		db.delete(table, "_id = ?", new String[] { String.valueOf(id) });
	}

	/**
	 * Both _id and pid must match, so a pid that has changed leaves the row untouched. The result
	 * is the number of rows changed, or -1 when none changed, never 0.
	 */
	private long stock(long rowID, String productID, ContentValues row) {
		int updated = db.update("inventory", row, "_id = ? AND pid = ?", new String[] { String.valueOf(rowID), productID });
		return updated > 0 ? updated : -1;
	}

	private long movement(String productID, String quantity, String price, String inOut, String fromTo, String comments, String timestamp) {
		return db.insert("inventory_txn", null, values("product_id,quantity,price,in_out,from_to,comments,timestamp",
				productID, quantity, price, inOut, fromTo, comments, timestamp));
	}

	/**
	 * ?2 is used twice, so the tax goes into both totals. E.g. amount "100" with tax "18" adds 118
	 * to total_amount and 18 to total_tax of every header row with that order_no.
	 */
	private void addToOrderTotal(String order, String orderNo, String amount, String tax) {
		db.execSQL("UPDATE " + order + " SET total_amount = total_amount + ?1 + ?2, total_tax = total_tax + ?2 WHERE order_no = ?3",
				new Object[] { amount, tax, orderNo });
	}

	/**
	 * line closes each subquery, so all three read the stored order line by _id: its qty*price+tax
	 * comes off total_amount, its tax comes off total_tax, and its order_no picks the header. E.g.
	 * 2*50+18 subtracts 118. The line must still hold its old values when this runs.
	 */
	private void removeFromOrderTotal(String order, String txnID) {
		String line = " FROM " + order + "_txn WHERE _id = ?1)";
		db.execSQL("UPDATE " + order + " SET total_amount = total_amount - (SELECT order_qty * order_price + order_tax" + line
				+ ", total_tax = total_tax - (SELECT order_tax" + line + " WHERE order_no = (SELECT order_no" + line, new Object[] { txnID });
	}

	/**
	 * The old contribution is removed before the line is overwritten, because removeFromOrderTotal
	 * reads the stored values. The new total uses lineTotal as given, not quantity*price, so it
	 * must equal quantity*price or later removals will not balance.
	 */
	private void editOrderTxn(String order, String txnID, String quantity, String price, String lineTotal, String tax) {
		removeFromOrderTotal(order, txnID);
		addToOrderTotal(order, info(order + "_txn", "order_no", "_id", txnID), lineTotal, tax);
		update(order + "_txn", values("order_qty,order_price,order_tax", quantity, price, tax), txnID);
	}

	/**
	 * The subtraction must come before the delete, because its subqueries need the row.
	 */
	private void deleteOrderTxn(String order, String txnID) {
		removeFromOrderTotal(order, txnID);
		delete(order + "_txn", txnID);
	}

	/**
	 * The header is deleted by _id and its lines by order_no, so both arguments must refer to the
	 * same order.
	 */
	private void deleteOrder(String order, String rowID, String orderNo) {
		delete(order, rowID);
		db.delete(order + "_txn", "order_no = ?", new String[] { orderNo });
	}

	public Cursor getInfo() {
		return all("inventory");
	}

	public Cursor getTxnInfo() {
		return all("inventory_txn");
	}

	public Cursor getPurchaseOrderInfo() {
		return all("purchase_order");
	}

	public Cursor getSalesOrderInfo() {
		return all("sales_order");
	}

	public Cursor getStockTakingInfo() {
		return all("stock_taking_run");
	}

	public String getCount() {
		return count("inventory", "");
	}

	public String getLowCount() {
		return count("inventory", LOW);
	}

	/**
	 * inventory.date is stored as dd/MM/yyyy text, so an exact string match finds products dated
	 * today.
	 */
	public String getTodaysCount() {
		return count("inventory", "date = ?", now("dd/MM/yyyy"));
	}

	/**
	 * The leading % lets any day prefix match, so every product dated in the current month and
	 * year is counted.
	 */
	public String getThisMonthCount() {
		return count("inventory", "date LIKE ?", "%/" + now("MM/yyyy"));
	}

	/**
	 * ?1 is bound once and used for both columns. The query is wrapped in %, so it matches
	 * anywhere in pid or name; % or _ typed by the user also act as wildcards.
	 */
	public Cursor performSearch(String query) {
		return db.rawQuery("SELECT _id, name, pid FROM inventory WHERE pid LIKE ?1 OR name LIKE ?1", new String[] { "%" + query + "%" });
	}

	public Cursor getpid(String productID) {
		return db.rawQuery("SELECT pid, name FROM inventory WHERE pid = ?", new String[] { productID });
	}

	/**
	 * Excludes the row being edited, so an empty cursor means no other product uses this pid.
	 */
	public Cursor checkUniquePid(String productID, long rowID) {
		return db.rawQuery("SELECT pid, name FROM inventory WHERE pid = ? AND _id != ?", new String[] { productID, String.valueOf(rowID) });
	}

	public Cursor getOneProduct(long rowID) {
		return db.rawQuery("SELECT * FROM inventory WHERE _id = ?", new String[] { String.valueOf(rowID) });
	}

	public ArrayList<String> getInventoryListReport() {
		return products("", "_id");
	}

	public ArrayList<String> getSortedInfoAsc() {
		return products("", "name COLLATE NOCASE");
	}

	public ArrayList<String> getSortedInfoDesc() {
		return products("", "name COLLATE NOCASE DESC");
	}

	public ArrayList<String> sortbyQuantAsc() {
		return products("", "quantity_new");
	}

	public ArrayList<String> sortbyQuantDesc() {
		return products("", "quantity_new DESC");
	}

	public ArrayList<String> sortbyCategoryAsc() {
		return products("", "category COLLATE NOCASE");
	}

	public ArrayList<String> sortbyCategoryDesc() {
		return products("", "category COLLATE NOCASE DESC");
	}

	public ArrayList<String> sortbyLocationAsc() {
		return products("", "location COLLATE NOCASE");
	}

	public ArrayList<String> sortbyLocationDesc() {
		return products("", "location COLLATE NOCASE DESC");
	}

	/**
	 * Rebuilds dd/MM/yyyy as yyyyMMdd (characters 7-10, 4-5, 1-2) so that text order is date
	 * order; _id breaks ties.
	 */
	public ArrayList<String> sortbyDateAsc() {
		return products("", "substr(date, 7, 4) || substr(date, 4, 2) || substr(date, 1, 2), _id");
	}

	public ArrayList<String> sortbyDateDesc() {
		return products("", "substr(date, 7, 4) || substr(date, 4, 2) || substr(date, 1, 2) DESC, _id DESC");
	}

	public ArrayList<String> getLowStock() {
		return products(LOW, "_id");
	}

	public ArrayList<String> getLowStockbyNameAsc() {
		return products(LOW, "name COLLATE NOCASE");
	}

	public ArrayList<String> getLowStockbyNameDesc() {
		return products(LOW, "name COLLATE NOCASE DESC");
	}

	public ArrayList<String> getLowStockbyQuantAsc() {
		return products(LOW, "quantity_new");
	}

	public ArrayList<String> getLowStockbyQuantDesc() {
		return products(LOW, "quantity_new DESC");
	}

	public ArrayList<String> getTodaysProducts() {
		return products("date = ?", "_id", now("dd/MM/yyyy"));
	}

	public ArrayList<String> getTodaysProductsbyAlpha() {
		return products("date = ?", "name COLLATE NOCASE", now("dd/MM/yyyy"));
	}

	public ArrayList<String> getTodaysProductsbyQuant() {
		return products("date = ?", "quantity_new", now("dd/MM/yyyy"));
	}

	public ArrayList<String> getThisMonth() {
		return products("date LIKE ?", "_id", "%/" + now("MM/yyyy"));
	}

	public ArrayList<String> getThisMonthbyAlpha() {
		return products("date LIKE ?", "name COLLATE NOCASE", "%/" + now("MM/yyyy"));
	}

	public ArrayList<String> getThisMonthbyQuant() {
		return products("date LIKE ?", "quantity_new", "%/" + now("MM/yyyy"));
	}

	/**
	 * Unlike the other product lists, this returns pid values, not _id.
	 */
	public ArrayList<String> getInventoryValuationReport() {
		return list("SELECT pid FROM inventory ORDER BY name COLLATE NOCASE", 0);
	}

	/**
	 * TOTAL gives 0.0 for an empty table, so the result is never "".
	 */
	public String getTotalValuation() {
		return value("SELECT TOTAL(avg_price * quantity_new) FROM inventory");
	}

	public ArrayList<String> getAddItemList() {
		return list("SELECT pid FROM inventory ORDER BY _id DESC", 0);
	}

	public ArrayList<String> getProductIds() {
		return list("SELECT pid FROM inventory", 0);
	}

	public ArrayList<String> getProductNames() {
		return list("SELECT name FROM inventory", 0);
	}

	public ArrayList<String> getInventoryLocations() {
		return distinct("inventory", "location");
	}

	public ArrayList<String> getCategories() {
		return distinct("inventory", "category");
	}

	public ArrayList<String> getInventoryCategories() {
		return distinct("inventory", "category");
	}

	public ArrayList<String> getItemUnit() {
		return distinct("inventory", "itemunit");
	}

	public String getProductIDFromRowID(long rowID) {
		return info("inventory", "pid", "_id", rowID);
	}

	/**
	 * Returns 0 when no row has this pid.
	 */
	public long getRowIDFromProductID(String productID) {
		String rowID = info("inventory", "_id", "pid", productID);
		return rowID.isEmpty() ? 0 : Long.parseLong(rowID);
	}

	public String getProductIDFromName(String name) {
		return info("inventory", "pid", "name", name);
	}

	public String getColumnInfo(String column, String productID) {
		return info("inventory", column, "pid", productID);
	}

	/**
	 * value() already turns SQL NULL into ""; this also blanks a stored literal "NULL" in any
	 * letter case.
	 */
	public String getColumnInfoWithoutNull(String column, String productID) {
		String result = getColumnInfo(column, productID);
		return result.equalsIgnoreCase("NULL") ? "" : result;
	}

	public String getImagePath(long rowID) {
		return info("inventory", "imagePath", "_id", rowID);
	}

	public void insertProduct(String name, String productID, String quantity, String alert, String location, String category,
			String field1, String field2, String date, String avgPrice, String itemUnit, String imagePath) {
		db.insert("inventory", null, values(PRODUCT + ",date,avg_price,itemunit,imagePath",
				name, productID, quantity, alert, location, category, field1, field2, date, avgPrice, itemUnit, imagePath));
	}

	public void updateProduct(long rowID, String name, String productID, String quantity, String alert, String location,
			String category, String field1, String field2, String avgPrice, String itemUnit, String imagePath) {
		update("inventory", values(PRODUCT + ",avg_price,itemunit,imagePath",
				name, productID, quantity, alert, location, category, field1, field2, avgPrice, itemUnit, imagePath), rowID);
	}

	public void deleteProduct(long rowID) {
		delete("inventory", rowID);
	}

	public void updateMailStatus(int rowID, int status) {
		update("inventory", values("mail_status", String.valueOf(status)), rowID);
	}

	/**
	 * quantity overwrites quantity_new and is not added to it, so the caller passes the new
	 * balance.
	 */
	public long stockInInventory(long rowID, String productID, String quantity, String avgPrice) {
		return stock(rowID, productID, values("quantity_new,avg_price", quantity, avgPrice));
	}

	public long stockOutInventory(long rowID, String productID, String quantity) {
		return stock(rowID, productID, values("quantity_new", quantity));
	}

	/**
	 * Stamped with the current time; the calendar view groups movements by the first ten
	 * characters of this timestamp.
	 */
	public long insertInventoryMovement(String productID, String quantity, String price, String inOut, String fromTo, String comments) {
		return movement(productID, quantity, price, inOut, fromTo, comments, Utils.getCurrentTimeStamp());
	}

	/**
	 * Keeps the caller's timestamp instead of stamping the current time.
	 */
	public void importInventoryMovement(String productID, String quantity, String price, String inOut, String fromTo,
			String comments, String timestamp) {
		movement(productID, quantity, price, inOut, fromTo, comments, timestamp);
	}

	public String getTxnColumnInfo(String column, String txnID) {
		return info("inventory_txn", column, "_id", txnID);
	}

	/**
	 * The array supplies the single in_out value, e.g. {"OUT"} for buyers.
	 */
	public ArrayList<String> getBuyerSellerNamesForReport(String[] inOut) {
		return list("SELECT DISTINCT from_to FROM inventory_txn WHERE in_out = ? AND from_to != '' ORDER BY from_to", 0, inOut);
	}

	public ArrayList<String> getBuyerSellerNamesForAdd(String[] category) {
		return list("SELECT DISTINCT name FROM customer_supplier WHERE category = ? ORDER BY name", 0, category);
	}

	public ArrayList<String> getCities() {
		return distinct("customer_supplier", "city");
	}

	public ArrayList<String> getStates() {
		return distinct("customer_supplier", "state");
	}

	public ArrayList<String> getCountries() {
		return distinct("customer_supplier", "country");
	}

	/**
	 * Returns true when a supplier with exactly this name already exists.
	 */
	public boolean checkUniqueSupplier(String name) {
		return !count("customer_supplier", "category = 'IN' AND name = ?", name).equals("0");
	}

	public boolean checkUniqueCustomer(String name) {
		return !count("customer_supplier", "category = 'OUT' AND name = ?", name).equals("0");
	}

	/**
	 * Matches by name in both categories, so when a supplier and a customer share a name, the
	 * first row found is used.
	 */
	public String getSupplierIDFromName(String column, String name) {
		return info("customer_supplier", column, "name", name);
	}

	public String getSupplierCustomerColumnInfo(String column, String rowID) {
		return info("customer_supplier", column, "_id", rowID);
	}

	public void insertSupplier(String name, String companyName, String phone, String altPhone, String fax, String email,
			String addLine1, String addLine2, String city, String state, String pincode, String country, String notes) {
		db.insert("customer_supplier", null, values(SUPPLIER + ",category",
				name, companyName, phone, altPhone, fax, email, addLine1, addLine2, city, state, pincode, country, notes, "IN"));
	}

	/**
	 * SUPPLIER leaves out category, so an update keeps the row's IN or OUT value.
	 */
	public void updateSupplier(String name, String companyName, String phone, String altPhone, String fax, String email,
			String addLine1, String addLine2, String city, String state, String pincode, String country, String notes, int rowID) {
		update("customer_supplier", values(SUPPLIER,
				name, companyName, phone, altPhone, fax, email, addLine1, addLine2, city, state, pincode, country, notes), rowID);
	}

	public void insertCustomer(String name, String companyName, String phone, String altPhone, String fax, String email,
			String addLine1, String addLine2, String city, String state, String pincode, String country, String notes,
			String shippingAddLine1, String shippingAddLine2, String shippingCity, String shippingState, String shippingPincode,
			String shippingCountry) {
		db.insert("customer_supplier", null, values(CUSTOMER + ",category", name, companyName, phone, altPhone, fax, email,
				addLine1, addLine2, city, state, pincode, country, notes, shippingAddLine1, shippingAddLine2, shippingCity,
				shippingState, shippingPincode, shippingCountry, "OUT"));
	}

	public void updateCustomer(String name, String companyName, String phone, String altPhone, String fax, String email,
			String addLine1, String addLine2, String city, String state, String pincode, String country, String notes,
			String shippingAddLine1, String shippingAddLine2, String shippingCity, String shippingState, String shippingPincode,
			String shippingCountry, int rowID) {
		update("customer_supplier", values(CUSTOMER, name, companyName, phone, altPhone, fax, email, addLine1, addLine2, city,
				state, pincode, country, notes, shippingAddLine1, shippingAddLine2, shippingCity, shippingState, shippingPincode,
				shippingCountry), rowID);
	}

	public void deleteCustomerSupplier(long rowID) {
		delete("customer_supplier", rowID);
	}

	public void insertTax(String taxDesc, String taxPercent) {
		db.insert("taxes", null, values("tax_desc,tax_percent", taxDesc, taxPercent));
	}

	public void updateTax(String taxDesc, String taxPercent, String rowID) {
		update("taxes", values("tax_desc,tax_percent", taxDesc, taxPercent), rowID);
	}

	public void deleteTaxSlab(String rowID) {
		delete("taxes", rowID);
	}

	public ArrayList<String> getTaxList() {
		return list("SELECT _id FROM taxes ORDER BY _id", 0);
	}

	public ArrayList<String> getTaxes(String column) {
		return list("SELECT " + column + " FROM taxes ORDER BY _id", 0);
	}

	public String getTaxColumnInfo(String column, String rowID) {
		return info("taxes", column, "_id", rowID);
	}

	/**
	 * Adding 0 makes SQLite return a number, so stored text such as '18' parses as 18.0; an
	 * unknown description gives 0.
	 */
	public float getTaxPercent(String taxDesc) {
		String percent = info("taxes", "tax_percent + 0", "tax_desc", taxDesc);
		return percent.isEmpty() ? 0 : Float.parseFloat(percent);
	}

	public void insertTerm(String termDesc) {
		db.insert("terms", null, values("term_desc", termDesc));
	}

	public void updateTerm(String termDesc, String rowID) {
		update("terms", values("term_desc", termDesc), rowID);
	}

	public void deleteTerm(String rowID) {
		delete("terms", rowID);
	}

	public ArrayList<String> getTermList() {
		return list("SELECT _id FROM terms ORDER BY _id", 0);
	}

	public ArrayList<String> getTerms(String column) {
		return list("SELECT " + column + " FROM terms ORDER BY _id", 0);
	}

	public String getTermColumnInfo(String column, String rowID) {
		return info("terms", column, "_id", rowID);
	}

	/**
	 * Checks only purchase_order; sales orders use getSalesOrderCount.
	 */
	public String getOrderCount(String orderNo) {
		return count("purchase_order", "order_no = ?", orderNo);
	}

	/**
	 * status is stored in field_1, and timestamp records when the order was created.
	 */
	public void insertPurchaseOrder(String orderNo, String supplierName, String date, String taxSlab, String totalTax,
			String totalAmount, String notes, String status) {
		db.insert("purchase_order", null, values("order_no,supplier_name,date,tax_slab,total_tax,total_amount,notes,field_1,timestamp",
				orderNo, supplierName, date, taxSlab, totalTax, totalAmount, notes, status, Utils.getCurrentTimeStamp()));
	}

	public ArrayList<String> getPurchaseOrderReport() {
		return list("SELECT _id FROM purchase_order ORDER BY _id DESC", 0);
	}

	public String getPurchaseOrderColumnInfo(String column, String rowID) {
		return info("purchase_order", column, "_id", rowID);
	}

	/**
	 * delivered_timestamp is rewritten on every status change, whatever the new status.
	 */
	public void updateOrderStatus(int rowID, int status) {
		update("purchase_order", values("field_1,delivered_timestamp", String.valueOf(status), Utils.getCurrentTimeStamp()), rowID);
	}

	public void updatePurchaseOrderNotes(int rowID, String notes) {
		update("purchase_order", values("notes", notes), rowID);
	}

	public void updatePurchaseOrderDate(int rowID, String date) {
		update("purchase_order", values("date", date), rowID);
	}

	/**
	 * The paid-via method is kept in field_2, which getPaidViaPO lists.
	 */
	public void updatePurchaseOrderPaidVia(int rowID, String paidVia) {
		update("purchase_order", values("field_2", paidVia), rowID);
	}

	public void updatePurchaseOrderTotal(String lineTotal, String tax, String orderNo) {
		addToOrderTotal("purchase_order", orderNo, lineTotal, tax);
	}

	public void deletePurchaseOrder(String rowID, String orderNo) {
		deleteOrder("purchase_order", rowID, orderNo);
	}

	public ArrayList<String> getPaidViaPO() {
		return distinct("purchase_order", "field_2");
	}

	public void insertPurchaseOrderTxn(String orderNo, String productID, String quantity, String price, String tax, String notes) {
		db.insert("purchase_order_txn", null, values(ORDER_TXN, orderNo, productID, quantity, price, tax, notes, Utils.getCurrentTimeStamp()));
	}

	public ArrayList<String> getPurchaseOrderTxns(String orderNo) {
		return list("SELECT _id FROM purchase_order_txn WHERE order_no = ? ORDER BY _id", 0, orderNo);
	}

	public String getPurchaseOrderTxnColumnInfo(String column, String txnID) {
		return info("purchase_order_txn", column, "_id", txnID);
	}

	public void editPurchaseOrderTxn(String txnID, String quantity, String price, String lineTotal, String tax) {
		editOrderTxn("purchase_order", txnID, quantity, price, lineTotal, tax);
	}

	public void deletePurchaseOrderTxn(String txnID) {
		deleteOrderTxn("purchase_order", txnID);
	}

	public String getSalesOrderCount(String orderNo) {
		return count("sales_order", "order_no = ?", orderNo);
	}

	public void insertSalesOrder(String orderNo, String customerName, String date, String taxSlab, String term, String totalTax,
			String totalAmount, String notes, String status) {
		db.insert("sales_order", null, values("order_no,customer_name,date,tax_slab,term,total_tax,total_amount,notes,field_1,timestamp",
				orderNo, customerName, date, taxSlab, term, totalTax, totalAmount, notes, status, Utils.getCurrentTimeStamp()));
	}

	public ArrayList<String> getSalesOrderReport() {
		return list("SELECT _id FROM sales_order ORDER BY _id DESC", 0);
	}

	public String getSalesOrderColumnInfo(String column, String rowID) {
		return info("sales_order", column, "_id", rowID);
	}

	public void updateSalesOrderStatus(int rowID, int status) {
		update("sales_order", values("field_1,delivered_timestamp", String.valueOf(status), Utils.getCurrentTimeStamp()), rowID);
	}

	public void updateSalesOrderNotes(int rowID, String notes) {
		update("sales_order", values("notes", notes), rowID);
	}

	public void updateSalesOrderDate(int rowID, String date) {
		update("sales_order", values("date", date), rowID);
	}

	public void updateSalesOrderPaidVia(int rowID, String paidVia) {
		update("sales_order", values("field_2", paidVia), rowID);
	}

	public void updateSalesOrderTotal(String lineTotal, String tax, String orderNo) {
		addToOrderTotal("sales_order", orderNo, lineTotal, tax);
	}

	public void deleteSalesOrder(String rowID, String orderNo) {
		deleteOrder("sales_order", rowID, orderNo);
	}

	public ArrayList<String> getPaidViaSO() {
		return distinct("sales_order", "field_2");
	}

	public void insertSalesOrderTxn(String orderNo, String productID, String quantity, String price, String tax, String notes) {
		db.insert("sales_order_txn", null, values(ORDER_TXN, orderNo, productID, quantity, price, tax, notes, Utils.getCurrentTimeStamp()));
	}

	public ArrayList<String> getSalesOrderTxns(String orderNo) {
		return list("SELECT _id FROM sales_order_txn WHERE order_no = ? ORDER BY _id", 0, orderNo);
	}

	public String getSalesOrderTxnColumnInfo(String column, String txnID) {
		return info("sales_order_txn", column, "_id", txnID);
	}

	public void editSalesOrderTxn(String txnID, String quantity, String price, String lineTotal, String tax) {
		editOrderTxn("sales_order", txnID, quantity, price, lineTotal, tax);
	}

	public void deleteSalesOrderTxn(String txnID) {
		deleteOrderTxn("sales_order", txnID);
	}

	public void insertIncomeExpense(String type, String txnDate, String amount, String payerPayee, String paymentMethod,
			String category, String notes) {
		db.insert("income_expense", null, values(INCOME_EXPENSE + ",timestamp",
				type, txnDate, amount, payerPayee, paymentMethod, category, notes, Utils.getCurrentTimeStamp()));
	}

	public void updateIncomeExpense(long rowID, String type, String txnDate, String amount, String payerPayee,
			String paymentMethod, String category, String notes) {
		update("income_expense", values(INCOME_EXPENSE, type, txnDate, amount, payerPayee, paymentMethod, category, notes), rowID);
	}

	public void deleteIncomeExpense(long rowID) {
		delete("income_expense", rowID);
	}

	public Cursor getIncomeExpenseRow(long rowID) {
		return db.rawQuery("SELECT * FROM income_expense WHERE _id = ?", new String[] { String.valueOf(rowID) });
	}

	public String getIncomeExpenseColumnInfo(String column, String rowID) {
		return info("income_expense", column, "_id", rowID);
	}

	public ArrayList<String> getPayerPayeeNames(String[] type) {
		return list("SELECT DISTINCT payer_payee FROM income_expense WHERE type = ? AND payer_payee != '' ORDER BY payer_payee", 0, type);
	}

	public ArrayList<String> getAllPayerPayeeNames() {
		return distinct("income_expense", "payer_payee");
	}

	public ArrayList<String> getPaymentMethods() {
		return distinct("income_expense", "payment_method");
	}

	public ArrayList<String> getIncomeExpenseCategories() {
		return distinct("income_expense", "category");
	}

	public void stockTakingInventory(String runID, String productID, String productName, String orgQty, String countedQty) {
		db.insert("stock_taking_run", null, values("run_id,product_id,product_name,org_qty,stock_taking_qty,timestamp",
				runID, productID, productName, orgQty, countedQty, Utils.getCurrentTimeStamp()));
	}

	/**
	 * Matches rows whose timestamp starts with today's yyyy-MM-dd.
	 */
	public Cursor getTodaysStockRun() {
		return db.rawQuery("SELECT * FROM stock_taking_run WHERE timestamp LIKE ?", new String[] { now("yyyy-MM-dd") + "%" });
	}

	public String getStockTakingColumnInfo(String column, String rowID) {
		return info("stock_taking_run", column, "_id", rowID);
	}

	public String getRunIDItemCount(String runID) {
		return count("stock_taking_run", "run_id = ?", runID);
	}

	public ArrayList<String> getStockTakingReportDetails(String runID) {
		return list("SELECT _id FROM stock_taking_run WHERE run_id = ? ORDER BY _id", 0, runID);
	}

	/**
	 * Only unsent rows are returned; updateBugReportSyncStatus sets sync_status to 1, which
	 * removes a row from this result.
	 */
	public Cursor getBugReports() {
		return db.rawQuery("SELECT _id, report, version FROM bug_report WHERE sync_status = 0", null);
	}

	public void updateBugReportSyncStatus(long rowID) {
		update("bug_report", values("sync_status", "1"), rowID);
	}

	public ArrayList<String> getInventoryTransactionReport(String sql) {
		return list(sql, 0);
	}

	/**
	 * Reads the second column of the caller's SQL, so that query must select at least two columns.
	 */
	public ArrayList<String> getPieChartData(String sql) {
		return list(sql, 1);
	}

	public ArrayList<String> getLineChartData(String sql) {
		return list(sql, 1);
	}

	/**
	 * Returns "0" when the caller's query gives no row or a NULL first value.
	 */
	public String getQryResult(String sql) {
		String result = value(sql);
		return result.isEmpty() ? "0" : result;
	}
}
