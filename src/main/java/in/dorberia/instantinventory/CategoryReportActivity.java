/*
 * Reuses ListDetailsActivity with its own layout and fixed settings. A selected id is parsed to a
 * long and passed to UpdateActivity as row_id, so ids must be numeric text.
 */
package in.dorberia.instantinventory;

import android.content.Intent;

/**
 * Products by category; a picked product opens its details screen.
 */
public class CategoryReportActivity extends ListDetailsActivity implements CategoryReportFragment.Callback {

	public CategoryReportActivity() {
		super(R.layout.activity_category_report, 21, 0, null);
	}

	@Override
	public void onItemSelected(String itemId) {
		startActivity(new Intent(this, UpdateActivity.class).putExtra("row_id", Long.valueOf(itemId)));
	}
}
