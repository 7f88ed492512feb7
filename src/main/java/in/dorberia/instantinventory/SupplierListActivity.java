/*
 * Lists suppliers under drawer entry 3, showing details in a pane; Add opens the add-supplier
 * screen.
 */
package in.dorberia.instantinventory;

import android.view.MenuItem;

/**
 * The supplier list; a picked supplier's details open over it. CustomerListActivity is the same
 * screen for customers.
 */
public class SupplierListActivity extends ListDetailsActivity
		implements SupplierListFragment.Callback, SupplierListDetailsFragment.Callback {

	public SupplierListActivity() {
		this(R.layout.activity_supplier_list, 3, R.id.supplier_list_details_fragment_container, AddSupplierActivity.class);
	}

	/**
	 * Package-private, so a subclass can reuse the whole screen with its own layout, position,
	 * container and Add target.
	 */
	SupplierListActivity(int layout, int position, int detailsContainer, Class<?> addTarget) {
		super(layout, position, detailsContainer, addTarget);
	}

	@Override
	public void onItemSelected(String id) {
		showDetails(SupplierListDetailsFragment.newInstance(id));
	}

	/**
	 * Returning false for Search lets the event go on to the fragments and skips the parent's
	 * onSearchRequested.
	 */
	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		// The list fragment answers Search by showing its name filter.
		return item.getItemId() != R.id.itemSearch && super.onOptionsItemSelected(item);
	}
}
