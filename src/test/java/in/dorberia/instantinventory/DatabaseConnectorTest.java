package in.dorberia.instantinventory;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.List;
import java.util.function.BiFunction;

/**
 * The rules the screens rest on, checked on the database the Application opens.
 */
@RunWith(RobolectricTestRunner.class)
public class DatabaseConnectorTest {

	private DatabaseConnector dc;

	@Before
	public void setUp() {
		RuntimeEnvironment.getApplication();
		dc = MainActivity.dc;
	}

	private static String format(String pattern, Calendar day) {
		return new SimpleDateFormat(pattern).format(day.getTime());
	}

	private static String today(String pattern) {
		return format(pattern, Calendar.getInstance());
	}

	private void addProduct(String name, String pid, String quantity, String alert, String date) {
		dc.insertContact(name, pid, quantity, alert, "Shelf", "Hardware", "", "", date, "5", "pcs", "");
	}

	@Test
	public void stockInAndOutMoveQuantityAndLowStock() {
		addProduct("Bolt", "B1", "10", "4", today("dd/MM/yyyy"));
		addProduct("Nut", "N1", "0", "-1", today("dd/MM/yyyy"));
		long row = Long.parseLong(dc.getColumnInfo("_id", "B1"));

		assertNotEquals(-1, dc.insertInventoryMovement("B1", "30", "9.0", "IN", "Acme", ""));
		assertNotEquals(-1, dc.stockInInventory(row, "B1", "40.0", "8.0"));
		assertEquals(40f, Float.parseFloat(dc.getColumnInfo("quantity_new", "B1")), 0);
		assertEquals(8f, Float.parseFloat(dc.getColumnInfo("avg_price", "B1")), 0);
		assertEquals("0", dc.getLowCount());

		assertNotEquals(-1, dc.insertInventoryMovement("B1", "37", "12.0", "OUT", "Bob", ""));
		assertNotEquals(-1, dc.stockOutInventory(row, "B1", "3.0"));
		assertEquals("1", dc.getLowCount());
		assertEquals(List.of(String.valueOf(row)), dc.getLowStock());
		assertEquals(-1, dc.stockOutInventory(row + 99, "B1", "1.0"));

		assertEquals(2, dc.getTxnInfo().getCount());
		assertEquals(List.of("Acme"), dc.getBuyerSellerNamesForReport(new String[] { "IN" }));
		assertEquals("-1", dc.getColumnInfo("alertme", "N1"));
		assertEquals("", dc.getColumnInfo("name", "missing"));
	}

	private static void assertTotals(BiFunction<String, String, String> order, String rowID, double amount, double tax) {
		assertEquals(amount, Double.parseDouble(order.apply("total_amount", rowID)), 1e-6);
		assertEquals(tax, Double.parseDouble(order.apply("total_tax", rowID)), 1e-6);
	}

	@Test
	public void orderTotalsFollowLinesAddedEditedAndDeleted() {
		dc.insertPurchaseOrder("PO1", "Acme", "2024-01-02", "GST", "0", "0", "", "0");
		String po = dc.getPurchaseOrderReport().get(0);
		dc.insertPurchaseOrderTxn("PO1", "B1", "2", "10", "1.00", "");
		dc.updatePurchaseOrderTotal("20.0", "1.00", "PO1");
		dc.insertPurchaseOrderTxn("PO1", "B2", "1", "5", "0.25", "");
		dc.updatePurchaseOrderTotal("5.0", "0.25", "PO1");
		assertTotals(dc::getPurchaseOrderColumnInfo, po, 26.25, 1.25);

		List<String> lines = dc.getPurchaseOrderTxns("PO1");
		dc.editPurchaseOrderTxn(lines.get(0), "3", "10", "30.0", "1.50");
		assertTotals(dc::getPurchaseOrderColumnInfo, po, 36.75, 1.75);
		dc.deletePurchaseOrderTxn(lines.get(1));
		assertTotals(dc::getPurchaseOrderColumnInfo, po, 31.5, 1.5);

		dc.updateOrderStatus(Integer.parseInt(po), 1);
		assertEquals("1", dc.getPurchaseOrderColumnInfo("field_1", po));
		assertTrue(dc.getPurchaseOrderColumnInfo("delivered_timestamp", po).startsWith(today("yyyy-MM-dd")));
		dc.deletePurchaseOrder(po, "PO1");
		assertTrue(dc.getPurchaseOrderTxns("PO1").isEmpty());
		assertEquals("0", dc.getOrderCount("PO1"));

		dc.insertSalesOrder("SO1", "Bob", "2024-01-02", "GST", "No terms", "0", "0", "", "0");
		String so = dc.getSalesOrderReport().get(0);
		dc.insertSalesOrderTxn("SO1", "B1", "2", "10", "1.00", "");
		dc.updateSalesOrderTotal("20.0", "1.00", "SO1");
		String line = dc.getSalesOrderTxns("SO1").get(0);
		dc.editSalesOrderTxn(line, "1", "10", "10.0", "0.50");
		assertTotals(dc::getSalesOrderColumnInfo, so, 10.5, 0.5);
		dc.deleteSalesOrderTxn(line);
		assertTotals(dc::getSalesOrderColumnInfo, so, 0, 0);
	}

	@Test
	public void todaysAndThisMonthsProducts() {
		Calendar lastMonth = Calendar.getInstance();
		lastMonth.add(Calendar.MONTH, -1);
		addProduct("Old", "O1", "1", "-1", format("dd/MM/yyyy", lastMonth));
		addProduct("New", "N1", "1", "-1", today("dd/MM/yyyy"));
		String newRow = dc.getColumnInfo("_id", "N1");

		assertEquals("2", dc.getCount());
		assertEquals("1", dc.getTodaysCount());
		assertEquals("1", dc.getThisMonthCount());
		assertEquals(List.of(newRow), dc.getTodaysProducts());
		assertEquals(List.of(newRow), dc.getThisMonth());
	}

	@Test
	public void reportTotalsAndCalendarDays() {
		String sales = "SELECT IFNULL(price * quantity, '0') as totalSales FROM inventory_txn invTxn WHERE product_id != '' AND in_out = 'OUT'";
		assertEquals("0", dc.getQryResult(sales));
		dc.insertInventoryMovement("B1", "2", "150", "OUT", "Bob", "");
		dc.insertInventoryMovement("B1", "4", "25", "IN", "Acme", "");
		assertEquals(300.0, Double.valueOf(dc.getQryResult(sales)), 0);

		Calendar start = Calendar.getInstance();
		start.add(Calendar.DAY_OF_MONTH, -30);
		String range = " FROM calendar WHERE datefield BETWEEN '" + format("yyyy-MM-dd", start) + "' AND '" + today("yyyy-MM-dd") + "';";
		List<String> daySales = dc.getLineChartData("SELECT datefield,ROUND(sales/100, 2) as sales" + range);
		List<String> dayPurchases = dc.getLineChartData("SELECT datefield,ROUND(purchase/100, 2) as purchase" + range);
		assertEquals(31, daySales.size());
		assertEquals(31, dayPurchases.size());
		assertEquals(0.0, Double.parseDouble(daySales.get(0)), 0);
		assertEquals(3.0, Double.parseDouble(daySales.get(30)), 0);
		assertEquals(1.0, Double.parseDouble(dayPurchases.get(30)), 0);
	}

	@Test
	public void taxListsShareOneRowOrder() {
		dc.insertTax("VAT", "12.5");
		dc.insertTax("GST", "5");
		dc.insertTax("Cess", "1");
		List<String> descriptions = dc.getTaxes("tax_desc");
		List<String> percents = dc.getTaxes("tax_percent");

		assertEquals(3, descriptions.size());
		for (int i = 0; i < descriptions.size(); i++) {
			assertEquals(dc.getTaxPercent(descriptions.get(i)), Float.parseFloat(percents.get(i)), 0);
		}
		assertEquals(0f, dc.getTaxPercent("None"), 0);
	}
}
