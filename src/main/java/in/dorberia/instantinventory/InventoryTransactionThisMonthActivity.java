/*
 * Base of the three transaction screens, whose subclasses override only txnDateCondition. A tap
 * shows that transaction's details in the pane.
 */
package in.dorberia.instantinventory;

/**
 * Transactions of this month; a picked transaction's details open over them. The screens of all
 * and of today's transactions are this one with another date condition.
 */
public class InventoryTransactionThisMonthActivity extends ListDetailsActivity
		implements InventoryTransactionThisMonthFragment.Callback, InventoryTransactionDetailsFragment.Callback {

	public InventoryTransactionThisMonthActivity() {
		super(R.layout.activity_inventory_transaction, 21, R.id.inventory_transaction_details_fragment_container, null);
	}

	/** The condition on inventory_txn that picks the transactions this screen lists. */
	String txnDateCondition() {
		// Compares the year-month text of the stored timestamp with that of the current local
		// time, so any transaction from this calendar month matches.
		return "strftime('%Y-%m', timestamp) = strftime('%Y-%m', 'now', 'localtime')";
	}

	@Override
	public void onItemSelected(String transactionId) {
		showDetails(InventoryTransactionDetailsFragment.newInstance(transactionId));
	}
}
