/*
 * Shows a static instructions layout. It extends AppCompatActivity directly, so it has no drawer,
 * options menu or subscription handling, and it only fetches the app tracker.
 */
package in.dorberia.instantinventory;

import android.os.Bundle;

import androidx.appcompat.app.AppCompatActivity;

import in.dorberia.instantinventory.services.InstantInventoryLiteApplication;

/**
 * How the export files are laid out, and so the files to import.
 */
public class InstructionsActivity extends AppCompatActivity {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_instructions);
		InstantInventoryLiteApplication.from(this).getTracker(InstantInventoryLiteApplication.TrackerName.APP_TRACKER);
	}
}
