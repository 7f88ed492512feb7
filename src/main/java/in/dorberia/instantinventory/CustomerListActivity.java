/*
 * Reuses SupplierListActivity with the customer layout, its details container and
 * AddCustomerActivity. Each selected id is shown as a CustomerListDetailsFragment through
 * showDetails.
 */
package in.dorberia.instantinventory;

/**
 * The supplier list screen for customers.
 */
public class CustomerListActivity extends SupplierListActivity implements CustomerListDetailsFragment.Callback {

	public CustomerListActivity() {
		super(R.layout.activity_customer_list, 4, R.id.customer_list_details_fragment_container, AddCustomerActivity.class);
	}

	@Override
	public void onItemSelected(String id) {
		showDetails(CustomerListDetailsFragment.newInstance(id));
	}
}
