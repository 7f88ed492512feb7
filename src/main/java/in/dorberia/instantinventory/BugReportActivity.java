/*
 * Checks the typed text, stores it as one bug_report row with the app's versionName, then queues a
 * one-off BugReportService job that needs a connected network, and closes the screen. mIsFeature
 * is read once in onCreate. It changes the title and hint there and prefixes the stored text in
 * sendReport, the public handler that takes a View.
 */
package in.dorberia.instantinventory;

import android.content.ContentValues;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.view.View;
import android.widget.EditText;

import androidx.appcompat.app.AppCompatActivity;
import androidx.work.Constraints;
import androidx.work.NetworkType;
import androidx.work.OneTimeWorkRequest;
import androidx.work.WorkManager;

import in.dorberia.instantinventory.services.BugReportService;
import in.dorberia.instantinventory.services.InstantInventoryLiteApplication;
import in.dorberia.instantinventory.util.Utils;

/**
 * Stores a bug report, or a feature request when started with isFeature, and has BugReportService
 * send the stored reports once the network is connected.
 */
public class BugReportActivity extends AppCompatActivity {

	/**
	 * Read from the isFeature extra and false when it is absent, so a plain launch gives a bug
	 * report.
	 */
	private boolean mIsFeature;
	private EditText mReport;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_bug_report);
		InstantInventoryLiteApplication.from(this).getTracker(InstantInventoryLiteApplication.TrackerName.APP_TRACKER);
		mIsFeature = getIntent().getBooleanExtra("isFeature", false);
		mReport = (EditText) findViewById(R.id.bugReportEdtx);
		if (mIsFeature) {
			setTitle(R.string.requestFeature);
			mReport.setHint(R.string.featureRequestHint);
		}
	}

	/**
	 * Blank input, including only spaces since the text is trimmed first, just shows a toast and
	 * keeps the screen open with nothing stored.
	 */
	public void sendReport(View view) {
		String report = mReport.getText().toString().trim();
		if (report.isEmpty()) {
			Utils.toast(InstantInventoryLiteApplication.from(this), getString(R.string.emptyBugReport));
			return;
		}
		ContentValues values = new ContentValues();
		// The server receives only the text, so a feature request says so in it.
		values.put("report", mIsFeature ? getString(R.string.requestFeature) + ": " + report : report);
		// If the package lookup fails, the row is still stored, just without a version value.
		try {
			values.put("version", getPackageManager().getPackageInfo(getPackageName(), 0).versionName);
		} catch (PackageManager.NameNotFoundException e) {
			e.printStackTrace();
		}
		// Uses the shared connector's open database. The new row gets sync_status 0 by default,
		// which is the value DatabaseConnector.getBugReports selects.
		MainActivity.dc.db.insert("bug_report", null, values);
		// The work is queued only after the insert, so the row already exists when the job runs;
		// the CONNECTED constraint holds the job until a network is available.
		Constraints constraints = new Constraints.Builder().setRequiredNetworkType(NetworkType.CONNECTED).build();
		WorkManager.getInstance(InstantInventoryLiteApplication.from(this))
				.enqueue(new OneTimeWorkRequest.Builder(BugReportService.class).setConstraints(constraints).build());
		Utils.toast(InstantInventoryLiteApplication.from(this), getString(R.string.bugReportSaved));
		finish();
	}
}
