/*
 * Shows the valuation report as a drawer screen with no details pane. It hosts the product-wise
 * sales fragment, whose callback does nothing here.
 */
package in.dorberia.instantinventory;

/**
 * The inventory valuation report.
 */
public class InventoryValuationActivity extends ListDetailsActivity implements ProductwiseSalesFragment.Callback {

	public InventoryValuationActivity() {
		super(R.layout.activity_inventory_valuation, 21, 0, null);
	}

	/** Required by the fragment, which never calls it. */
	@Override
	public void onItemSelected() {
	}
}
