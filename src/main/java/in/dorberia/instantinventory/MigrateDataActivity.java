/*
 * Lets the user either move to the Pro app or email a copy of the inventory database to Pro
 * support. Each public method takes a View so it can be bound as a click handler. tryInventoryPro
 * sets the user-type flags in shared preferences once and then opens ProWebviewActivity as the
 * root of a fresh task. migrateDataAction first asks Utils to copy the database to external
 * storage, then attaches the backup file to an HTML email sent through a filtered chooser.
 * Analytics reporting is started in onStart and stopped in onStop so the two calls stay paired
 * over the visible lifetime.
 */
package in.dorberia.instantinventory;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.text.Html;
import android.view.View;

import com.google.android.gms.analytics.GoogleAnalytics;

import in.dorberia.instantinventory.services.InstantInventoryLiteApplication;
import in.dorberia.instantinventory.util.Utils;

import java.io.File;

public class MigrateDataActivity extends Activity {

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_migrate_data);

        NavigationDrawerWithBaseActivity.ACTIVITY_POSITION = 21;

        // Get tracker.
        InstantInventoryLiteApplication.TrackerName trackerName;
        trackerName = InstantInventoryLiteApplication.TrackerName.APP_TRACKER;
        ((InstantInventoryLiteApplication) getApplication()).getTracker(trackerName);
    }

    @Override
    protected void onStart() {
        super.onStart();
        GoogleAnalytics.getInstance(this).reportActivityStart(this);
    }

    @Override
    protected void onStop() {
        super.onStop();
        GoogleAnalytics.getInstance(this).reportActivityStop(this);
    }

    /**
     * Any exception is only printed, so a failure in the preference writes or the launch leaves
     * the user on this screen with no message.
     */
    public void tryInventoryPro(View v){
        try {
            // The flags are written only while "new_pro_user" is false, so repeat taps do not
            // overwrite preferences that a later screen may have changed.
            if(!Utils.getBooleanFalseFromSharedPreferences(InstantInventoryLiteApplication.from(this), "new_pro_user")){
                Utils.setOnSharedPreference(InstantInventoryLiteApplication.from(this), "new_pro_user", true);
                Utils.setOnSharedPreference(InstantInventoryLiteApplication.from(this), "new_instant_user", false);
                Utils.setOnSharedPreference(InstantInventoryLiteApplication.from(this), "show_selection_screen", false);
                Utils.setOnSharedPreference(InstantInventoryLiteApplication.from(this), "old_instant_user", false);
                Utils.setOnSharedPreference(InstantInventoryLiteApplication.from(this), "all_flag_set", true);
            }
            Intent intent = new Intent(this, ProWebviewActivity.class);
            // NEW_TASK together with CLEAR_TASK finishes every activity in the current task, so
            // Back from the Pro screen does not come back here.
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
            startActivity(intent);
        } catch (Exception e){
            e.printStackTrace();
        }
    }

    /**
     * The copy runs before the backup path is checked, so the existence test below also catches a
     * copy that did not produce the file.
     */
    public void migrateDataAction(View v){
        try {
            Utils.copyDatabaseFileToSDCard(InstantInventoryLiteApplication.from(this));

            String emailId = getString(R.string.inventoryProSupportEmail);
            String subject = getString(R.string.migrateDataEmailSubject);
            String body = getString(R.string.migrateDataEmailBody);

            File sd = Environment.getExternalStorageDirectory();
            // The path is fixed under the external storage root and must match where the copy step
            // writes, or the check below reports a missing file.
            File backupDB = new File(sd, "/InstantInventory/InstantInventory_backup.db");
            Uri uri = Utils.fileUri(InstantInventoryLiteApplication.from(this), backupDB);

            // With no file at that path, the user sees a toast and no email is started.
            if(backupDB.exists()) {

                // Package names of sharing apps that are left out of the chooser, so the
                // attachment goes to an email client.
                String notToBeOpenedWith[] = new String[]{
                        "com.box.android",
                        "com.dropbox.android",
                        "com.google.android.apps.docs",
                        "com.android.bluetooth",
                        "com.google.zxing.client.android",
                        "com.srowen.bs.android",
                        "com.skype.raider",
                        "com.skype.m2",
                        "com.lenovo.anyshare.gps",
                        "com.whatsapp",
                        "com.imo.android.imoim",
                        "com.estrongs.android.pop",
                        "cn.xender"
                };

                //sending it to email clients.
                Intent i = new Intent(Intent.ACTION_SEND);
                i.setType("text/html");
                i.putExtra(Intent.EXTRA_EMAIL, new String[]{ emailId });
                i.putExtra(Intent.EXTRA_SUBJECT, subject);
                i.putExtra(Intent.EXTRA_HTML_TEXT, body);
                // The HTML body goes in EXTRA_HTML_TEXT, and a styled version parsed from the same
                // markup goes in EXTRA_TEXT for apps that read only that extra.
                i.putExtra(Intent.EXTRA_TEXT, Html.fromHtml(body));
                i.putExtra(Intent.EXTRA_STREAM, uri);
                // Without this read grant the receiving app could not open the content URI passed
                // in EXTRA_STREAM.
                i.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
                startActivity(Utils.generateCustomChooserIntent(this, i, notToBeOpenedWith, "Choose an Email client :"));
            } else {
                Utils.toast(InstantInventoryLiteApplication.from(this), "Backup file does not exist!");
            }
        } catch (Exception e){
            e.printStackTrace();
        }

    }

}
