/*
 * Reuses the this-month screen, widening its condition to every transaction that has a timestamp.
 */
package in.dorberia.instantinventory;

/**
 * The transactions screen for all transactions.
 */
public class InventoryTransactionActivity extends InventoryTransactionThisMonthActivity {

	@Override
	String txnDateCondition() {
		return "timestamp IS NOT NULL";
	}
}
