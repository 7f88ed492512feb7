/*
 * Narrows the this-month screen to rows whose timestamp falls on today's local calendar date.
 */
package in.dorberia.instantinventory;

/**
 * The transactions screen for today's transactions.
 */
public class InventoryTransactionTodayActivity extends InventoryTransactionThisMonthActivity {

	@Override
	String txnDateCondition() {
		return "date(timestamp) = date('now', 'localtime')";
	}
}
