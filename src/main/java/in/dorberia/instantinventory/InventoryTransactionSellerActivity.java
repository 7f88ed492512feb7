/*
 * Lists stock-in transactions grouped by supplier under a position with no drawer entry. A tap
 * replaces any open details pane with that transaction's details, and Add opens the add chooser.
 */
package in.dorberia.instantinventory;

/**
 * Stock-in transactions by supplier; a picked transaction's details open over them.
 */
public class InventoryTransactionSellerActivity extends ListDetailsActivity
		implements InventoryTransactionSellerFragment.Callback, InventoryTransactionDetailsFragment.Callback {

	public InventoryTransactionSellerActivity() {
		super(R.layout.activity_inventory_transaction_seller, 21, R.id.inventory_transaction_seller_details_fragment_container, null);
	}

	@Override
	public void onItemSelected(String rowID) {
		showDetails(InventoryTransactionDetailsFragment.newInstance(rowID));
	}
}
