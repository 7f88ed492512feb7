/*
 * Lists stock-out transactions grouped by customer under a position with no drawer entry. A tap
 * replaces any open details pane with that transaction's details, and Add opens the add chooser.
 */
package in.dorberia.instantinventory;

/**
 * Stock-out transactions by customer; a picked transaction's details open over them.
 */
public class InventoryTransactionBuyerActivity extends ListDetailsActivity
		implements InventoryTransactionBuyerFragment.Callback, InventoryTransactionDetailsFragment.Callback {

	public InventoryTransactionBuyerActivity() {
		super(R.layout.activity_inventory_transaction_buyer, 21, R.id.inventory_transaction_buyer_details_fragment_container, null);
	}

	@Override
	public void onItemSelected(String rowID) {
		showDetails(InventoryTransactionDetailsFragment.newInstance(rowID));
	}
}
