/*
 * Shows the app's preference screen and guards the values the user enters. The activity places one
 * static PreferenceFragment in its content area; the fragment loads the settings XML and attaches
 * a change listener to several keys. Each listener shows a dialog or toast and returns false to
 * refuse a value, which leaves the stored value unchanged. A language change relaunches the app
 * through a delayed alarm and a process exit, and onPause passes the stored language to
 * CustomLanguage whenever the screen is left. Analytics visibility is reported in onStart and
 * onStop.
 */
package in.dorberia.instantinventory;

import android.app.AlarmManager;
import android.app.AlertDialog;
import android.app.PendingIntent;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.preference.EditTextPreference;
import android.preference.Preference;
import android.preference.PreferenceFragment;
import android.text.InputFilter;
import android.view.MenuItem;

import androidx.appcompat.app.AppCompatActivity;

import com.google.android.gms.analytics.GoogleAnalytics;

import in.dorberia.instantinventory.services.InstantInventoryLiteApplication;
import in.dorberia.instantinventory.util.CustomLanguage;
import in.dorberia.instantinventory.util.InputFilterMinMax;
import in.dorberia.instantinventory.util.Utils;

public class SettingsActivity extends AppCompatActivity  implements SharedPreferences.OnSharedPreferenceChangeListener  {
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The fragment fills the root content view, so no layout file is needed; the framework
        // fragment manager is used because PreferenceFragment is a framework fragment, not a
        // support one.
        getFragmentManager().beginTransaction().replace(android.R.id.content, new MyPreferenceFragment()).commit();
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        getSupportActionBar().setHomeButtonEnabled(true);

        // Obtain the shared Tracker instance.
        InstantInventoryLiteApplication application = (InstantInventoryLiteApplication) getApplication();
        application.getTracker(InstantInventoryLiteApplication.TrackerName.APP_TRACKER);

    }


    @Override
    public boolean onSupportNavigateUp() {

        // Up simply finishes this screen, returning to whichever activity opened it.
        finish();
        return true;

    }

    /**
     * Kept static so the system can recreate the fragment by class name without holding the outer
     * activity.
     */
    public static class MyPreferenceFragment extends PreferenceFragment {
        @Override
        public void onCreate(Bundle savedInstanceState) {
            super.onCreate(savedInstanceState);
            // Every key looked up below must exist in this XML, since findPreference returns null
            // for an unknown key and the casts and listener calls would then throw. Right after
            // inflating, both decimal-place editors get an InputFilterMinMax built with "2" and
            // "5".
            addPreferencesFromResource(R.xml.settings);
            ((EditTextPreference) findPreference("quantity_decimal_points_value")).getEditText().setFilters(new InputFilter[]{new InputFilterMinMax("2", "5")});
            ((EditTextPreference) findPreference("price_decimal_points_value")).getEditText().setFilters(new InputFilter[]{new InputFilterMinMax("2", "5")});

            Preference mailIdPreference = findPreference("to_email_address");
            mailIdPreference.setOnPreferenceChangeListener(new Preference.OnPreferenceChangeListener() {
                @Override
                public boolean onPreferenceChange(Preference preference, Object newValue) {
                    boolean noErrors = true;
                    // The dialog only informs; returning false is what keeps the previous address.
                    if (!Utils.isEmailValid((String) newValue)) {
                        noErrors = false;
                        new AlertDialog.Builder(getActivity())
                                .setTitle(getString(R.string.invalidEmailErrorTitle))
                                .setMessage(getString(R.string.invalidEmailError))
                                .setPositiveButton(android.R.string.ok, null)
                                .show();
                    }
                    return noErrors;
                }
            });

            Preference autoMailBackup = (Preference) findPreference("auto_backup_mail");
            autoMailBackup.setOnPreferenceChangeListener(new Preference.OnPreferenceChangeListener() {
                @Override
                public boolean onPreferenceChange(Preference preference, Object newValue) {
                    boolean noErrors = true;
                    final String val = newValue.toString();
                    // Only switching the backup on is checked, so turning it off is never blocked;
                    // switching on needs the monthly or the yearly subscription flag to be true,
                    // otherwise a toast explains the refusal.
                    if (val.equals(String.valueOf(true))) {
                        boolean monthlysubsription = Utils.getBooleanFalseFromSharedPreferences(InstantInventoryLiteApplication.from(getActivity()), "inventory_monthly_sub");
                        boolean yearlysubsription = Utils.getBooleanFalseFromSharedPreferences(InstantInventoryLiteApplication.from(getActivity()), "inventory_yearly_sub");
                        if (monthlysubsription || yearlysubsription) {
                            noErrors = true;
                        } else {
                            noErrors = false;
                            Utils.toast(getActivity(), getString(R.string.noSubscribtion));
                        }

                    }
                    return noErrors;
                }
            });

        /*
        decimal_places_quantity
         */
            Preference decimalPlacesQuantity = findPreference("quantity_decimal_points_value");
            decimalPlacesQuantity.setOnPreferenceChangeListener(new Preference.OnPreferenceChangeListener() {

                @Override
                public boolean onPreferenceChange(Preference preference, Object newValue) {
                    boolean noErrors = true;
                    final String val = newValue.toString();
                    // Only an empty entry is refused here and any other text is accepted, so the
                    // digit range rests on the input filter set in onCreate; the stock screens
                    // parse this stored value with Integer.parseInt.
                    if (val.equals("")) {
                        noErrors = false;
                        new AlertDialog.Builder(getActivity())
                                .setTitle(getString(R.string.invalidValueTitle))
                                .setMessage(getString(R.string.invalidValueError))
                                .setPositiveButton(android.R.string.ok, null)
                                .show();
                    }
                    return noErrors;
                }
            });

            /*
        decimal_places_price
         */
            Preference decimalPlacesPrice = findPreference("price_decimal_points_value");
            decimalPlacesPrice.setOnPreferenceChangeListener(new Preference.OnPreferenceChangeListener() {

                @Override
                public boolean onPreferenceChange(Preference preference, Object newValue) {
                    boolean noErrors = true;
                    final String val = newValue.toString();
                    // Same empty-entry rule as the quantity setting, applied to the price decimal
                    // places.
                    if (val.equals("")) {
                        noErrors = false;
                        new AlertDialog.Builder(getActivity())
                                .setTitle(getString(R.string.invalidValueTitle))
                                .setMessage(getString(R.string.invalidValueError))
                                .setPositiveButton(android.R.string.ok, null)
                                .show();
                    }
                    return noErrors;
                }
            });

            /*
            purchase_order_prefix
     */
            Preference purchaseOrderPrefix = findPreference("purchase_order_prefix");
            purchaseOrderPrefix.setOnPreferenceChangeListener(new Preference.OnPreferenceChangeListener() {

                @Override
                public boolean onPreferenceChange(Preference preference, Object newValue) {
                    boolean noErrors = true;
                    final String val = newValue.toString();
                    // The character class allows ASCII letters, hyphen, space, slash and
                    // backslash, and matches() must cover the whole text: "PO-" and "" pass, while
                    // "PO1" or "PO_" are refused.
                    if (!val.matches("^[-a-zA-Z - / \\\\ ]*")) {
                        noErrors = false;
                        new AlertDialog.Builder(getActivity())
                                .setMessage(getString(R.string.invalidPrefixError))
                                .setPositiveButton(android.R.string.ok, null)
                                .show();
                    }
                    return noErrors;
                }
            });

            // Sales order prefixes follow the same character rule as purchase order prefixes.
            Preference salesOrderPrefix = findPreference("sales_order_prefix");
            salesOrderPrefix.setOnPreferenceChangeListener(new Preference.OnPreferenceChangeListener() {

                @Override
                public boolean onPreferenceChange(Preference preference, Object newValue) {
                    boolean noErrors = true;
                    final String val = newValue.toString();
                    if (!val.matches("^[-a-zA-Z - / \\\\ ]*")) {
                        noErrors = false;
                        new AlertDialog.Builder(getActivity())
                                .setMessage(getString(R.string.invalidPrefixError))
                                .setPositiveButton(android.R.string.ok, null)
                                .show();
                    }
                    return noErrors;
                }
            });

            /*
            To change the language on selecting from localeListPreference
            */
            Preference languagePreference = findPreference("language");
            languagePreference.setOnPreferenceChangeListener(new Preference.OnPreferenceChangeListener() {
                @Override
                public boolean onPreferenceChange(Preference preference, Object newValue) {
                    // The listener returns true straight away, so the new language is saved even
                    // if the dialog is dismissed without OK; in that case no restart happens here,
                    // and onPause still applies the stored language on leaving.
                    new AlertDialog.Builder(getActivity())
                            .setMessage(getString(R.string.applicationRestart))
                            .setPositiveButton(android.R.string.ok, new DialogInterface.OnClickListener() {
                                public void onClick(DialogInterface dialog, int which) {

                                    // Restart sequence: build a PendingIntent for WelcomeActivity,
                                    // schedule it 500 ms ahead on the wall clock, then kill the
                                    // process so the relaunch starts from scratch with the new
                                    // language.
                                    Intent mStartActivity = new Intent(getActivity(), WelcomeActivity.class);
                                    // Fixed request code: with FLAG_CANCEL_CURRENT a second
                                    // language change replaces the pending relaunch instead of
                                    // adding another, and FLAG_IMMUTABLE is required for
                                    // PendingIntents on recent Android releases.
                                    int mPendingIntentId = 123456;
                                    PendingIntent mPendingIntent = PendingIntent.getActivity(getActivity(), mPendingIntentId, mStartActivity, PendingIntent.FLAG_CANCEL_CURRENT | PendingIntent.FLAG_IMMUTABLE);
                                    AlarmManager mgr = (AlarmManager) getActivity().getSystemService(Context.ALARM_SERVICE);
                                    mgr.set(AlarmManager.RTC, System.currentTimeMillis() + 500, mPendingIntent);
                                    // Must come after the alarm is set, because nothing in this
                                    // process runs after exit while the alarm is held by the
                                    // system.
                                    System.exit(0);
                                }
                            })
                            .show();
                    return true;
                }

            });

        }
    }

    @Override
    protected void onPause(){
        super.onPause();
        try {
            // Runs on every pause, including when the user goes back to the previous screen; an
            // exception from applying the language is only printed so it does not stop the pause.
            CustomLanguage.setLanguage(this, Utils.getStringFromSharedPreferences(this, "language"), true);
        } catch (Exception e){
            e.printStackTrace();
        }
    }
    public void onSharedPreferenceChanged(SharedPreferences sharedPreferences, String key) {
    }

    @Override
    protected void onStart() {
        super.onStart();
        // Paired with reportActivityStop in onStop so analytics sees when this screen is visible.
        GoogleAnalytics.getInstance(this).reportActivityStart(this);
    }

    @Override
    protected void onStop() {
        super.onStop();
        GoogleAnalytics.getInstance(this).reportActivityStop(this);
    }
    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        switch (item.getItemId()) {
            // AppCompat delivers the home button here first; because this case returns true,
            // onSupportNavigateUp is not reached through it.
            case android.R.id.home:
                this.onBackPressed();
                return true;
            default:
                return super.onOptionsItemSelected(item);
        }
    }
}
