/*
 * Shows a splash layout, starts the sample-asset copy, and seeds three number-series preferences
 * that have not been set yet. After a 1.5 second delay it closes itself and opens the next screen.
 * The choice of screen depends on shared-preference flags that redirect writes first, based on
 * whether the package's first-install time equals its last-update time. Routing then reads those
 * flags in a fixed priority. The timer is created in onCreate and cancelled in onDestroy.
 */
package in.dorberia.instantinventory;

import android.app.Activity;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.view.Window;

import in.dorberia.instantinventory.services.InstantInventoryLiteApplication;
import in.dorberia.instantinventory.util.Utils;

import java.util.Timer;
import java.util.TimerTask;

public class WelcomeActivity extends Activity {
	
	/**
	 * Splash delay in milliseconds; the timer task fires once after 1.5 s.
	 */
	private static final long DELAY = 1500l;
	private Timer splashTimer;
	/**
	 * Set true only after the task is scheduled, so onDestroy knows there is a pending task to
	 * cancel.
	 */
	private boolean scheduled = false;
	
	@SuppressWarnings("deprecation")
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		
		
		/* Hide the action bar, in order to show only the splash screen. */
		requestWindowFeature(Window.FEATURE_NO_TITLE);

		// The no-title request comes before super.onCreate and setContentView because Android
		// rejects window feature requests once content has been added.
		super.onCreate(savedInstanceState);   
		setContentView(R.layout.activity_welcome);
		
		// The sample copier gets this activity and its AssetManager; nothing below waits on it or
		// reads its result.
		CopySample sample = new CopySample(this, getAssets());
		sample.execute();

		// Each of the three blocks runs once per install: while the temp flag reads false the
		// counter is reset to "00001", then the flag is set true. Example: first launch writes
		// "00001" and sets tempPOSeries true; later launches skip the block and keep whatever
		// value the series has reached since.
		if (!Utils.getBooleanFalseFromSharedPreferences(InstantInventoryLiteApplication.from(this), "tempPOSeries")) {
			Utils.setOnSharedPreference(InstantInventoryLiteApplication.from(this), "purchase_order_series", "00001");
			Utils.setOnSharedPreference(InstantInventoryLiteApplication.from(this),"tempPOSeries", true);
		}
		if (!Utils.getBooleanFalseFromSharedPreferences(InstantInventoryLiteApplication.from(this), "tempSOSeries")) {
			Utils.setOnSharedPreference(InstantInventoryLiteApplication.from(this), "sales_order_series", "00001");
			Utils.setOnSharedPreference(InstantInventoryLiteApplication.from(this),"tempSOSeries", true);
		}
		if (!Utils.getBooleanFalseFromSharedPreferences(InstantInventoryLiteApplication.from(this),"tempAutoPIDSeries")) {
			Utils.setOnSharedPreference(InstantInventoryLiteApplication.from(this), "auto_populate_pid_value", "00001");
			Utils.setOnSharedPreference(InstantInventoryLiteApplication.from(this),"tempAutoPIDSeries", true);
		}
		// java.util.Timer runs its task on its own background thread, so finish() and redirect()
		// run off the UI thread.
		splashTimer = new Timer();
		splashTimer.schedule(new TimerTask() {
            @Override
            public void run() {
            	finish();
            	redirect();
            }
        }, DELAY);
		
		// Marks the timer as holding a pending task so onDestroy cancels it.
		scheduled = true;
	}

	/**
	 * Works in two passes: it may first rewrite the user-type flags, then it starts exactly one
	 * activity chosen from those flags. Exceptions in the first pass are only printed, so routing
	 * still happens with whatever flags are stored.
	 */
	private void redirect() {
		try{
			// Upgrade branch: the install and update times differ and all_flag_set is not yet
			// true. Setting all_flag_set true keeps this branch from running again on later
			// launches.
			if(isInstallFromUpdate() && !Utils.getBooleanFalseFromSharedPreferences(InstantInventoryLiteApplication.from(this), "all_flag_set")) {
				Utils.setOnSharedPreference(InstantInventoryLiteApplication.from(this),"old_instant_user",true);
				Utils.setOnSharedPreference(InstantInventoryLiteApplication.from(this),"new_instant_user",false);
				Utils.setOnSharedPreference(InstantInventoryLiteApplication.from(this),"new_pro_user",false);
				Utils.setOnSharedPreference(InstantInventoryLiteApplication.from(this),"show_selection_screen",false);
				Utils.setOnSharedPreference(InstantInventoryLiteApplication.from(this),"all_flag_set",true);
			}
			else if(isFirstInstall() && !Utils.getBooleanFalseFromSharedPreferences(InstantInventoryLiteApplication.from(this), "new_pro_user") && !Utils.getBooleanFalseFromSharedPreferences(InstantInventoryLiteApplication.from(this), "new_instant_user")){
				// Fresh-install branch, taken when neither new-user flag reads true. It does not
				// check all_flag_set, so it runs on every launch until one of those two flags
				// becomes true, each time turning show_selection_screen back on.
				Utils.setOnSharedPreference(InstantInventoryLiteApplication.from(this),"show_selection_screen",true);
				Utils.setOnSharedPreference(InstantInventoryLiteApplication.from(this),"new_instant_user",false);
				Utils.setOnSharedPreference(InstantInventoryLiteApplication.from(this),"new_pro_user",false);
				Utils.setOnSharedPreference(InstantInventoryLiteApplication.from(this),"old_instant_user",false);
				Utils.setOnSharedPreference(InstantInventoryLiteApplication.from(this),"all_flag_set",true);
				Utils.setOnSharedPreference(InstantInventoryLiteApplication.from(this),"first_install_app",true);
			} 
		}
		catch(NullPointerException e){
			e.printStackTrace();
		}
		catch(Exception e){
			e.printStackTrace();
		}
		// The checks run in priority order: old instant user, new instant user, new pro user,
		// chooser, then MainActivity as fallback. Example: an upgraded install sets
		// old_instant_user and lands on MainActivity; a fresh install sets show_selection_screen
		// and opens ProductChooserActivity.
		if(Utils.getBooleanFalseFromSharedPreferences(InstantInventoryLiteApplication.from(this),"old_instant_user")){
			startActivity(new Intent(this,MainActivity.class));
		}else if (Utils.getBooleanFalseFromSharedPreferences(InstantInventoryLiteApplication.from(this), "new_instant_user")){
			startActivity(new Intent(this,MainActivity.class));
		} else if (Utils.getBooleanFalseFromSharedPreferences(InstantInventoryLiteApplication.from(this), "new_pro_user")){
			startActivity(new Intent(this,ProWebviewActivity.class));
		} else if (Utils.getBooleanFalseFromSharedPreferences(InstantInventoryLiteApplication.from(this), "show_selection_screen")){
			startActivity(new Intent(this,ProductChooserActivity.class));
		}else{
			startActivity(new Intent(this,MainActivity.class));
		}
	}
	
	/**
	 * True when the package's firstInstallTime equals its lastUpdateTime, meaning it has never
	 * been updated. A failed package lookup also yields true.
	 */
	private boolean isFirstInstall(){
		try {
			if (InstantInventoryLiteApplication.from(this).getPackageManager().getPackageInfo(getPackageName(), 0).firstInstallTime
					== InstantInventoryLiteApplication.from(this).getPackageManager().getPackageInfo(getPackageName(), 0).lastUpdateTime) {
				return true;
			} else {
				return false;
			}
		} catch (PackageManager.NameNotFoundException e) {
			e.printStackTrace();
		}
		return true;
	}
	
	/**
	 * The inverse test, except that a failed lookup yields false. On lookup failure both methods
	 * therefore report a first install.
	 */
	private boolean isInstallFromUpdate() {
		
		try {
			if (InstantInventoryLiteApplication.from(this).getPackageManager().getPackageInfo(getPackageName(), 0).firstInstallTime
					!= InstantInventoryLiteApplication.from(this).getPackageManager().getPackageInfo(getPackageName(), 0).lastUpdateTime) {
		        return true;
		    } else {
		        return false;
		    }
		} catch (PackageManager.NameNotFoundException e) {
			e.printStackTrace();
		}
		return false;
	}
	
	@Override
	protected void onDestroy() {

		super.onDestroy();
		// The timer is cancelled only when a task was scheduled; purge then drops cancelled tasks
		// from its queue.
		if (scheduled) {
			splashTimer.cancel();
		}
		splashTimer.purge();
	}
}
