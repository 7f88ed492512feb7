/*
 * A product id with no row: the stock-out returns -1 and leaves the stored quantity at 10, and a
 * lookup by an unknown product id returns an empty string.
 */
package in.dorberia.instantinventory;

import static org.junit.Assert.assertEquals;

import org.junit.Test;

import in.dorberia.instantinventory.testing.AppTestCase;

/**
 * The database's answers for a product that is gone, which the stock screens and the delivery check
 * rest on and no screen reaches; the other rules are tested through the screens of their jobs.
 */
public class DatabaseConnectorTest extends AppTestCase {

	@Test
	public void aMissingProductIsNeitherChangedNorFound() {
		long row = product("Bolt", "B1", "10", "4", "5");

		assertEquals(-1, MainActivity.dc.stockOutInventory(row + 99, "B1", "1.0"));
		assertEquals(10f, Float.parseFloat(MainActivity.dc.getColumnInfo("quantity_new", "B1")), 0);
		assertEquals("", MainActivity.dc.getColumnInfo("name", "missing"));
	}
}
