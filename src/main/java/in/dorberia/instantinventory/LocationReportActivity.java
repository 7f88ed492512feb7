/*
 * Lists products by location under a position with no drawer entry and without a details pane.
 */
package in.dorberia.instantinventory;

import android.content.Intent;

/**
 * Products by location; a picked product opens its details screen.
 */
public class LocationReportActivity extends ListDetailsActivity implements LocationReportFragment.Callback {

	public LocationReportActivity() {
		super(R.layout.activity_location_report, 21, 0, null);
	}

	@Override
	public void onItemSelected(String rowID) {
		// Long.valueOf throws on an ID that is not numeric; UpdateActivity gets the row as the
		// long extra row_id.
		startActivity(new Intent(this, UpdateActivity.class).putExtra("row_id", Long.valueOf(rowID)));
	}
}
