/*
 * Sets inherited fields so the supplier list shows category OUT rows with customer labels and
 * errors.
 */
package in.dorberia.instantinventory;

/**
 * The supplier list for customers (category 'OUT').
 */
public class CustomerListFragment extends SupplierListFragment {

	public CustomerListFragment() {
		mCategory = "OUT";
		mNameLbl = R.string.customerName;
		mNameError = R.string.selectBuyerNameError;
		mExportType = 9;
	}
}
