/*
 * Shows the Pro promotion; its button handler opens the Pro app's store page through a market
 * link.
 */
package in.dorberia.instantinventory;

import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.view.View;

import androidx.appcompat.app.AppCompatActivity;

import in.dorberia.instantinventory.services.InstantInventoryLiteApplication;
import in.dorberia.instantinventory.util.Utils;

/**
 * Presents the Pro version and opens its store page.
 */
public class InventoryProActivity extends AppCompatActivity {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_inventory_pro);
		InstantInventoryLiteApplication.from(this).getTracker(InstantInventoryLiteApplication.TrackerName.APP_TRACKER);
	}

	/**
	 * Public, with a View parameter, so the layout's onClick can call it.
	 */
	public void getInventoryPro(View view) {
		try {
			startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse("market://details?id=in.dorberia.inventorypro")));
		} catch (Exception e) {
			Utils.toast(InstantInventoryLiteApplication.from(this), getString(R.string.noGooglePlay));
		}
	}
}
