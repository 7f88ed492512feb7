/*
 * Sets up each test's device and gives tests one-line steps for what a user does. device() runs
 * before every test. It empties the shared storage folder, resets the purchase state and clears
 * FileProvider's cached roots. It also makes AsyncTasks run on the calling thread and installs a
 * WorkManager whose executors run work at once, which dropWorkManager removes afterward. Screens
 * are built through start(), which idles the main looper so posted work is done before a test
 * reads views. Many helpers read the latest dialog, toast or started intent Robolectric recorded,
 * so they belong right after the action that produced it.
 */
package in.dorberia.instantinventory.testing;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Application;
import android.app.DatePickerDialog;
import android.app.NotificationManager;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Color;
import android.net.ConnectivityManager;
import android.net.NetworkCapabilities;
import android.os.Looper;
import android.preference.PreferenceManager;
import android.view.View;
import android.widget.AdapterView;
import android.widget.AutoCompleteTextView;
import android.widget.ListAdapter;
import android.widget.TextView;

import androidx.core.content.FileProvider;
import androidx.work.Configuration;
import androidx.work.impl.WorkManagerImpl;
import androidx.work.impl.constraints.trackers.Trackers;
import androidx.work.impl.utils.taskexecutor.WorkManagerTaskExecutor;

import com.android.billingclient.api.BillingClient;

import org.junit.After;
import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowNetworkCapabilities;
import org.robolectric.shadows.ShadowPausedAsyncTask;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.lang.reflect.Field;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.Map;
import java.util.function.BooleanSupplier;

import in.dorberia.instantinventory.MainActivity;
import in.dorberia.instantinventory.R;
import in.dorberia.instantinventory.util.Utils;

/**
 * Base of the app's tests: a device with an empty shared storage volume, AsyncTasks and WorkManager
 * jobs run at once, and no subscription until a test gives the billing stand-in a purchase through
 * subscribe(); then the steps a user takes on the screens.
 */
@RunWith(RobolectricTestRunner.class)
public abstract class AppTestCase {

	@Before
	public void device() throws Exception {
		// Robolectric keeps the volume's folder from test to test: each test starts with it empty.
		delete(ShadowEnvironment.addExternalDir("storage"), false);
		// Called before every test, ahead of any subscribe() the test makes.
		BillingClient.givePurchaseForTest();
		// FileProvider keeps its roots in a static cache, while each test gets new storage folders.
		Field cache = FileProvider.class.getDeclaredField("sCache");
		// sCache is private and static, so it is opened through reflection and read with
		// get(null), then cleared in place.
		cache.setAccessible(true);
		((Map<?, ?>) cache.get(null)).clear();
		// AsyncTasks run inline, so their work is done when execute returns.
		ShadowPausedAsyncTask.overrideExecutor(Runnable::run);
		// WorkManager's initializer and its constraint trackers keep the first test's context: each test gets its own.
		Trackers.setInstance(null);
		// Both executors run on the calling thread instead of a pool.
		Configuration configuration = new Configuration.Builder().setExecutor(Runnable::run).setTaskExecutor(Runnable::run).build();
		WorkManagerImpl.setDelegate(new WorkManagerImpl(app(), configuration, new WorkManagerTaskExecutor(Runnable::run), true));
	}

	@After
	public void dropWorkManager() {
		// Clearing the delegate keeps this test's WorkManager out of the next test, which installs
		// its own in device().
		WorkManagerImpl.setDelegate(null);
	}

	private static void delete(File file, boolean self) {
		File[] children = file.listFiles();
		// Children go first, since a folder must be empty before it can be deleted. self is false
		// for the root, so the volume folder itself stays.
		for (int i = 0; children != null && i < children.length; i++) {
			delete(children[i], true);
		}
		if (self) {
			file.delete();
		}
	}

	/** The user has bought the monthly plan: the next history check of a screen finds it. */
	protected static void subscribe() {
		BillingClient.givePurchaseForTest("monthly_sub_new");
	}

	/** The network is validated, as WorkManager's network constraint needs. */
	protected static void validatedNetwork() {
		// Marks the active network as validated in Robolectric's connectivity shadow.
		ConnectivityManager network = app().getSystemService(ConnectivityManager.class);
		NetworkCapabilities validated = ShadowNetworkCapabilities.newInstance();
		shadowOf(validated).addCapability(NetworkCapabilities.NET_CAPABILITY_VALIDATED);
		shadowOf(network).setNetworkCapabilities(network.getActiveNetwork(), validated);
	}

	protected static Application app() {
		return RuntimeEnvironment.getApplication();
	}

	protected static void idle() {
		// Runs the tasks due now on the main looper without advancing the clock.
		shadowOf(Looper.getMainLooper()).idle();
	}

	/** Idles the main looper until the work of another thread is done. */
	protected static void await(BooleanSupplier done) throws InterruptedException {
		// Polls every 20 ms for up to 60 seconds, idling the main looper each turn so callbacks
		// posted by the other thread can run. Running out of time throws an AssertionError.
		for (long end = System.currentTimeMillis() + 60000; System.currentTimeMillis() < end; Thread.sleep(20)) {
			idle();
			if (done.getAsBoolean()) {
				return;
			}
		}
		throw new AssertionError("timed out");
	}

	/** The app's folder on the shared volume, where it keeps samples, exports and reports. */
	protected static File appFolder() {
		// Uses the first external media folder.
		return new File(app().getExternalMediaDirs()[0], "InstantInventory");
	}

	protected static SharedPreferences prefs() {
		return PreferenceManager.getDefaultSharedPreferences(app());
	}

	protected static NotificationManager notifications() {
		return app().getSystemService(NotificationManager.class);
	}

	protected static boolean flag(String key) {
		return Utils.getBooleanFalseFromSharedPreferences(app(), key);
	}

	protected static String pref(String key) {
		return Utils.getStringFromSharedPreferences(app(), key);
	}

	// ---- screens

	protected static <T extends Activity> T start(Class<T> type) {
		return start(type, new Intent(app(), type));
	}

	protected static <T extends Activity> T start(Class<T> type, Intent intent) {
		// setup() takes the screen through create, start and resume and makes it visible. idle
		// then runs what those steps posted.
		T activity = Robolectric.buildActivity(type, intent).setup().get();
		idle();
		return activity;
	}

	/** The screen class the intent names. */
	protected static Class<? extends Activity> screen(Intent intent) {
		try {
			// An intent naming no loadable class fails the test with an AssertionError.
			return Class.forName(intent.getComponent().getClassName()).asSubclass(Activity.class);
		} catch (ClassNotFoundException e) {
			throw new AssertionError(e);
		}
	}

	/** Builds the screen the intent names. */
	protected static Activity open(Intent intent) {
		return start(screen(intent), intent);
	}

	/** Builds the screen the last action started. */
	protected static Activity next() {
		Intent intent = shadowOf(app()).getNextStartedActivity();
		assertNotNull("nothing started", intent);
		return open(intent);
	}

	/** Builds the screen the last action started, after checking it is the expected one. */
	protected static <T extends Activity> T next(Class<T> type) {
		Intent intent = shadowOf(app()).getNextStartedActivity();
		assertNotNull("nothing started", intent);
		// Compares class names, so a wrong screen fails before it is built.
		assertEquals(type.getName(), intent.getComponent().getClassName());
		return start(type, intent);
	}

	protected static MainActivity dashboard() {
		return start(MainActivity.class);
	}

	protected static void tile(Activity main, int position) {
		tap(main.findViewById(R.id.gridView1), position);
	}

	protected static void drawer(Activity screen, int entry) {
		tap(screen.findViewById(R.id.left_drawer), entry);
	}

	protected static void tap(AdapterView<?> list, int position) {
		// The adapter's row view is passed as the clicked view, so listeners that read it get a
		// real row.
		list.performItemClick(list.getAdapter().getView(position, null, list), position, position);
		idle();
	}

	protected static void menu(Activity activity, int id) {
		shadowOf(activity).clickMenuItem(id);
		idle();
	}

	/** Taps the shown view with the label, as a user taps a button: the nearest clickable view takes it. */
	protected static void press(Activity activity, String label) {
		View view = find(activity, label);
		// Climbs from the label to its first clickable ancestor, as a touch on a label inside a
		// row or card would.
		while (!view.isClickable()) {
			view = (View) view.getParent();
		}
		view.performClick();
		idle();
	}

	protected static View find(Activity activity, String label) {
		return find(activity.getWindow().getDecorView(), label);
	}

	/** The shown text view with exactly the label. */
	protected static View find(View root, String label) {
		ArrayList<View> views = new ArrayList<>();
		// findViewsWithText matches contained text regardless of case, so the exact match is
		// checked below.
		root.findViewsWithText(views, label, View.FIND_VIEWS_WITH_TEXT);
		for (View view : views) {
			if (label.contentEquals(((TextView) view).getText())) {
				return view;
			}
		}
		throw new AssertionError("no " + label);
	}

	protected static String text(Activity activity, int id) {
		return text(activity.getWindow().getDecorView(), id);
	}

	protected static String text(View root, int id) {
		return ((TextView) root.findViewById(id)).getText().toString();
	}

	protected static void type(Activity activity, int id, String text) {
		type(activity.getWindow().getDecorView(), id, text);
	}

	protected static void type(View root, int id, String text) {
		((TextView) root.findViewById(id)).setText(text);
	}

	/** Text on a background at the 4.5:1 contrast that text needs to be read. */
	protected static void assertReadable(int text, int background) {
		// Contrast is the lighter luminance plus 0.05 over the darker plus 0.05. Black on white
		// gives 1.05 / 0.05 = 21. Anything under 4.5 fails and names both colors in hex.
		double lighter = Math.max(Color.luminance(text), Color.luminance(background)) + 0.05;
		double darker = Math.min(Color.luminance(text), Color.luminance(background)) + 0.05;
		assertTrue(Integer.toHexString(text) + " on " + Integer.toHexString(background), lighter / darker >= 4.5);
	}

	protected static AlertDialog dialog() {
		return ShadowAlertDialog.getLatestAlertDialog();
	}

	protected static void choose(int item) {
		// Clicks the item at that index in the latest alert dialog.
		shadowOf(dialog()).clickOnItem(item);
		idle();
	}

	protected static void button(int which) {
		dialog().getButton(which).performClick();
		idle();
	}

	/** Picks an entry of a dropdown as the user does: its text is put in the field, then the entry is clicked. */
	protected static void pick(AutoCompleteTextView field, String entry) {
		// setText with filter false fills the field without opening the filtered dropdown. The
		// listener is then called with the entry's adapter position, as a tap would.
		field.setText(entry, false);
		ListAdapter entries = field.getAdapter();
		for (int i = 0; i < entries.getCount(); i++) {
			if (entry.equals(entries.getItem(i))) {
				field.getOnItemClickListener().onItemClick(null, field, i, i);
				idle();
				return;
			}
		}
		// Reached only when the adapter doesn't offer the entry.
		throw new AssertionError(entry + " not offered");
	}

	protected static void pickDate(Activity screen, int id, int year, int month, int day) {
		pickDate(screen.findViewById(id), year, month, day);
	}

	/** Taps a date field and sets the picker's date (month 1-12). */
	protected static void pickDate(View field, int year, int month, int day) {
		field.performClick();
		DatePickerDialog picker = (DatePickerDialog) ShadowDialog.getLatestDialog();
		// The picker's months are 0-based, so month 3 is passed as 2.
		picker.updateDate(year, month - 1, day);
		picker.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		idle();
	}

	/** Gives the report-name dialog the name and presses OK; returns the workbook the export writes. */
	protected static File saveReportAs(String name) {
		((TextView) shadowOf(dialog()).getView()).setText(name);
		// The dialog's view is the text field that takes the name. OK starts the export, and the
		// returned path is name.xls in the app folder.
		button(DialogInterface.BUTTON_POSITIVE);
		return new File(appFolder(), name + ".xls");
	}

	protected static String toast() {
		return ShadowToast.getTextOfLatestToast();
	}

	/** A product as the add screen saves it, on Shelf A under Tools, added today; returns its row. */
	protected static long product(String name, String pid, String quantity, String alert, String price) {
		// Today's date in dd/MM/yyyy, the form the hub counts as added today.
		String today = new SimpleDateFormat("dd/MM/yyyy").format(new Date());
		MainActivity.dc.insertProduct(name, pid, quantity, alert, "Shelf A", "Tools", "", "", today, price, "pcs", "");
		return MainActivity.dc.getRowIDFromProductID(pid);
	}
}
