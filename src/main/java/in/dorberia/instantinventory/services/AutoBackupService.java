/*
 * Exports the database to CSV in the background, then emails the exported item and transaction
 * files to the backup addresses stored in preferences. IntentService handles each intent on its
 * worker thread, one at a time, so the blocking waits here do not touch the UI thread. The two
 * file paths and the recipient list come from shared preferences.
 */
package in.dorberia.instantinventory.services;

import android.app.IntentService;
import android.content.Intent;
import android.os.AsyncTask;

import in.dorberia.instantinventory.ExportDatabaseCSVTask;
import in.dorberia.instantinventory.util.Utils;
import in.dorberia.instantinventory.util.Wrapper;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.concurrent.ExecutionException;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.TimeoutException;

public class AutoBackupService extends IntentService {

	private static final String TAG = "AutoBackupService";

	public AutoBackupService() {
		// The tag also names the IntentService worker thread.
		super(TAG);
	}

	@Override
	protected void onHandleIntent(Intent intent) {
		// execute() returns the task itself, which is kept so its completion can be awaited below.
		AsyncTask<String, Void, Wrapper> task = new ExportDatabaseCSVTask(InstantInventoryLiteApplication.from(this), true, false, false,
				false, false, false, false).execute();
		
		try {
			// A fixed two-minute pause comes before any check. Together with the timed get below,
			// one intent can take about four minutes.
			Thread.sleep(120000L);
		} catch (Exception e) {
			e.printStackTrace();
		}
		
		try {
			// get blocks until the export ends or throws TimeoutException after 120 s; a timeout
			// skips sending entirely.
			task.get(120L, TimeUnit.SECONDS);
			if (task.getStatus() == AsyncTask.Status.FINISHED) {
				String[] list = { Utils.getStringFromSharedPreferences(InstantInventoryLiteApplication.from(this), "inventory_item_file"),
						Utils.getStringFromSharedPreferences(InstantInventoryLiteApplication.from(this), "inventory_txn_file") };
				String to = Utils.getStringFromSharedPreferences(InstantInventoryLiteApplication.from(this), "to_email_address");
				String[] toArray = new ArrayList<String>(Arrays.asList(to.split(","))).toArray(new String[0]);
				String body = Utils.getStringResourceByName(InstantInventoryLiteApplication.from(this), "autoBackupMailBody");
				if (toArray.length > 0 && (!toArray[0].equals("")) && Utils.isOnline(InstantInventoryLiteApplication.from(this))) {
					try {
						// Send failures are only printed; the service does not retry.
						Utils.uploadJsonData(toArray, Utils.getStringResourceByName(InstantInventoryLiteApplication.from(this), "autoBackupMailSubject"), body,
								list, true, 2);
					} catch (Exception e) {
						e.printStackTrace();
					}

				}

			}
		} catch (InterruptedException e) {
			e.printStackTrace();
		} catch (ExecutionException e) {
			e.printStackTrace();
		} catch (TimeoutException e) {
			e.printStackTrace();
		}

	}
}
