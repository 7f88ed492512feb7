/*
 * Builds the importable file list for the kind given in the intent extras, then runs the reader
 * task that matches the tapped file's extension.
 */
package in.dorberia.instantinventory;

import android.content.Intent;
import android.os.Bundle;
import android.widget.ArrayAdapter;
import android.widget.ListView;

import androidx.appcompat.app.AppCompatActivity;

import in.dorberia.instantinventory.services.InstantInventoryLiteApplication;
import in.dorberia.instantinventory.util.Utils;

import java.io.File;
import java.util.Arrays;

/**
 * Lists the .xls and .csv files of the InstantInventory folder, where the samples and the exports
 * are; the picked file is imported as the kind chosen before, by ReadExcel or ReadCSV after its type.
 */
public class ImportDetailsActivity extends AppCompatActivity {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.list_activity);
		InstantInventoryLiteApplication.from(this).getTracker(InstantInventoryLiteApplication.TrackerName.APP_TRACKER);
		setTitle(getIntent().getStringExtra("title"));
		// Without the extra, the flag defaults to 0.
		final int importFlag = getIntent().getIntExtra("importFlag", 0);

		// The extension test ignores case, so upper-case .XLS or .CSV names qualify too.
		File[] found = Utils.exportDir(this).listFiles((d, name) -> name.toLowerCase().endsWith(".xls") || name.toLowerCase().endsWith(".csv"));
		// listFiles returns null when the folder is missing or unreadable; using an empty array
		// keeps the rest working and shows an empty list.
		final File[] files = found == null ? new File[0] : found;
		// Sorting gives a stable order. The listener reads this same array, so tapped rows and
		// files stay aligned.
		Arrays.sort(files);
		if (files.length == 0) {
			// This is only a notice; the screen stays open with an empty list.
			Utils.toast(InstantInventoryLiteApplication.from(this), getString(R.string.importNoFiles));
		}
		String[] names = new String[files.length];
		for (int i = 0; i < files.length; i++) {
			names[i] = files[i].getName();
		}
		ListView list = (ListView) findViewById(R.id.productList);
		list.setAdapter(new ArrayAdapter<String>(this, android.R.layout.simple_list_item_1, names));
		list.setOnItemClickListener((parent, view, position, id) -> {
			String path = files[position].getAbsolutePath();
			// Anything that does not end in .xls must be a .csv file, because of the filter above.
			if (path.toLowerCase().endsWith(".xls")) {
				new ReadExcel(this, path, importFlag).execute();
			} else {
				new ReadCSV(this, path, importFlag).execute();
			}
		});
	}

	/** After a successful import: back to the dashboard. */
	public void redirectToHome() {
		// CLEAR_TOP reuses the dashboard already in the task and closes the screens above it;
		// finish also ends this screen.
		startActivity(new Intent(this, MainActivity.class).addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP));
		finish();
	}
}
