/*
 * Lets the user choose between the instant inventory screen (MainActivity), the pro web view
 * (ProWebviewActivity) and a data migration screen. Choosing a path whose flag is not yet true
 * first writes a fixed set of shared-preference flags that mark that path as chosen and clear the
 * other one, then opens it. Later choices, once the flag is true, open the screen directly. Screen
 * start and stop are reported to Google Analytics.
 */
package in.dorberia.instantinventory;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;

import com.google.android.gms.analytics.GoogleAnalytics;

import in.dorberia.instantinventory.services.InstantInventoryLiteApplication;
import in.dorberia.instantinventory.util.Utils;

public class ProductChooserActivity extends Activity {

    @Override
    public void onCreate(Bundle savedInstanceState) {

        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_product_chooser);
        // Writes the static position field shared with the drawer activities;
        // ProfitLossReportActivity writes the same value 21.
        NavigationDrawerWithBaseActivity.ACTIVITY_POSITION = 21;
        // Obtain the shared Tracker instance.
        InstantInventoryLiteApplication application = (InstantInventoryLiteApplication) getApplication();
        application.getTracker(InstantInventoryLiteApplication.TrackerName.APP_TRACKER);
    }

    @Override
    protected void onStart()
    {
        super.onStart();
        // Paired with reportActivityStop in onStop, so analytics sees one start and one stop for
        // each visible period.
        GoogleAnalytics.getInstance(this).reportActivityStart(this);
    }

    @Override
    protected void onStop()
    {
        super.onStop();
        GoogleAnalytics.getInstance(this).reportActivityStop(this);
    }

    public void tryInstantInventory(View v) {

        try {

            // When the flag is already true, the preferences are left as they are and only the
            // navigation runs.
            if (Utils.getBooleanFalseFromSharedPreferences(InstantInventoryLiteApplication.from(this), "new_instant_user") == true) {
                // Calling finish() before startActivity removes the chooser from the back stack,
                // so Back from MainActivity does not return here.
                finish();
                Intent mainActivityIntent = new Intent(this, MainActivity.class);
                mainActivityIntent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                startActivity(mainActivityIntent);
            } else {
                // First choice of the instant path: mark it chosen, clear the pro and old-instant
                // flags, hide the selection screen and record that every flag has been set.
                Utils.setOnSharedPreference(InstantInventoryLiteApplication.from(this),
                        "new_instant_user", true);
                Utils.setOnSharedPreference(InstantInventoryLiteApplication.from(this),
                        "new_pro_user", false);
                Utils.setOnSharedPreference(InstantInventoryLiteApplication.from(this),
                        "show_selection_screen", false);
                Utils.setOnSharedPreference(InstantInventoryLiteApplication.from(this),
                        "old_instant_user", false);
                Utils.setOnSharedPreference(InstantInventoryLiteApplication.from(this),
                        "all_flag_set", true);
                finish();
                Intent mainActivityIntent = new Intent(this, MainActivity.class);
                mainActivityIntent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                startActivity(mainActivityIntent);

            }
        } catch (Exception e) {
            // Exceptions are only printed, so a failure before finish() leaves the user on the
            // chooser.
            e.printStackTrace();
        }
    }

    public void tryInventoryPro(View v) {

        try {

            if (Utils.getBooleanFalseFromSharedPreferences(InstantInventoryLiteApplication.from(this), "new_pro_user") == true) {
                finish();
                Intent proWebviewActivityIntent = new Intent(this, ProWebviewActivity.class);
                proWebviewActivityIntent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                startActivity(proWebviewActivityIntent);
            } else {
                // Mirrors the instant branch with the pro and instant flags swapped.
                Utils.setOnSharedPreference(InstantInventoryLiteApplication.from(this),
                        "new_pro_user", true);
                Utils.setOnSharedPreference(InstantInventoryLiteApplication.from(this),
                        "new_instant_user", false);
                Utils.setOnSharedPreference(InstantInventoryLiteApplication.from(this),
                        "show_selection_screen", false);
                Utils.setOnSharedPreference(InstantInventoryLiteApplication.from(this),
                        "old_instant_user", false);
                Utils.setOnSharedPreference(InstantInventoryLiteApplication.from(this),
                        "all_flag_set", true);
                finish();
                Intent proWebviewActivityIntent = new Intent(this, ProWebviewActivity.class);
                proWebviewActivityIntent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                startActivity(proWebviewActivityIntent);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public void migrateSteps(View v) {

        try {

            // Unlike the other two choices, this one does not call finish, so Back from the
            // migration screen returns to the chooser.
            Intent migrateDataActivityIntent = new Intent(this, MigrateDataActivity.class);
            migrateDataActivityIntent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
            startActivity(migrateDataActivityIntent);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }
}
