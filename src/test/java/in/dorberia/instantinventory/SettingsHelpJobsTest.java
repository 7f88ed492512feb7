package in.dorberia.instantinventory;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.accounts.Account;
import android.accounts.AccountManager;
import android.app.Activity;
import android.app.AlertDialog;
import android.app.Application;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.database.Cursor;
import android.net.ConnectivityManager;
import android.net.NetworkCapabilities;
import android.net.Uri;
import android.os.Looper;
import android.preference.EditTextPreference;
import android.preference.Preference;
import android.preference.PreferenceFragment;
import android.preference.PreferenceManager;
import android.view.View;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.TextView;

import androidx.work.Configuration;
import androidx.work.impl.WorkManagerImpl;
import androidx.work.impl.utils.taskexecutor.WorkManagerTaskExecutor;

import org.json.JSONObject;
import org.junit.Rule;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowNetworkCapabilities;
import org.robolectric.shadows.ShadowToast;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Locale;

import com.android.billingclient.api.BillingClient;

import in.dorberia.instantinventory.testing.AppTestCase;
import in.dorberia.instantinventory.testing.StandIn;
import in.dorberia.instantinventory.util.LanguageList;
import standin.StandInServer;

/** Jobs 44 to 49: settings, help, about, bug reports, subscriptions, rate/share/Pro. */
public class SettingsHelpJobsTest extends AppTestCase {

	@Rule
	public StandIn standIn = new StandIn();

	/** Job 44: what the user sets in the settings shows on the add-product and new-PO screens. */
	@Test
	public void settingsShowOnTheScreens() throws Exception {
		MainActivity main = dashboard();
		SettingsActivity settings = (SettingsActivity) open(tile(main, 11));
		enter(settings, "to_email_address", "owner@example.com");
		enter(settings, "currency", "€");
		enter(settings, "purchase_order_prefix", "PO/A");
		tap(settings, "custom_field");
		enter(settings, "custom_field_label", "Colour");
		tap(settings, "price_decimal_points");
		enter(settings, "price_decimal_points_value", "3");
		assertEquals("owner@example.com", prefs().getString("to_email_address", null));

		Activity add = open(addNew(main, 0));
		assertEquals("Colour :", text(add, R.id.userDefinedTxt));
		EditText price = add.findViewById(R.id.avgPriceEdtx);
		price.append("1.234");
		price.append("5");
		assertEquals("1.234", price.getText().toString());
		Activity order = open(addNew(main, 3));
		assertEquals("PO/A00001", text(order, R.id.purchaseOrderNoTxt));
		assertEquals("€ 0", text(order, R.id.totalAmtTxt));
	}

	/** Job 44's checks: each refused value keeps the stored one and says why. */
	@Test
	public void settingsRefuseBadValues() throws Exception {
		SettingsActivity settings = (SettingsActivity) open(tile(dashboard(), 11));
		enter(settings, "to_email_address", "owner@example.com");
		enter(settings, "to_email_address", "owner@example.com, nobody");
		assertEquals("owner@example.com", prefs().getString("to_email_address", null));
		assertRefused(R.string.invalidEmailError);

		tap(settings, "quantity_decimal_points");
		enter(settings, "quantity_decimal_points_value", "7");
		assertRefused(R.string.invalidValueError);
		tap(settings, "price_decimal_points");
		enter(settings, "price_decimal_points_value", "");
		assertRefused(R.string.invalidValueError);
		assertEquals("2", prefs().getString("quantity_decimal_points_value", null));
		assertEquals("2", prefs().getString("price_decimal_points_value", null));

		enter(settings, "purchase_order_prefix", "PO-1");
		assertRefused(R.string.invalidPrefixError);
		enter(settings, "sales_order_prefix", "SO 7");
		assertRefused(R.string.invalidPrefixError);
		assertNull(prefs().getString("purchase_order_prefix", null));
		assertNull(prefs().getString("sales_order_prefix", null));

		tap(settings, "auto_backup_mail");
		assertFalse(prefs().getBoolean("auto_backup_mail", false));
		assertEquals(settings.getString(R.string.noSubscribtion), ShadowToast.getTextOfLatestToast());
		subscribe();
		settings = (SettingsActivity) open(tile(dashboard(), 11));
		tap(settings, "auto_backup_mail");
		assertTrue(prefs().getBoolean("auto_backup_mail", false));
	}

	/**
	 * Job 44's language change: stored at once, the restart asked for, and the language applied when
	 * the app starts again. Pressing OK sets the restart alarm and then calls System.exit, so the test
	 * stops at the restart dialog and starts the application itself.
	 */
	@Test
	public void languageChangeIsAppliedAtTheNextStart() throws Exception {
		Locale before = Locale.getDefault();
		try {
			SettingsActivity settings = (SettingsActivity) open(tile(dashboard(), 11));
			tap(settings, "language");
			shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(Arrays.asList(LanguageList.getMachineReadable()).indexOf("de"));
			idle();
			assertEquals("de", prefs().getString("language", null));
			assertEquals(settings.getString(R.string.applicationRestart), shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage());

			app().onCreate();
			assertEquals("de", Locale.getDefault().getLanguage());
			assertEquals("de", app().getResources().getConfiguration().getLocales().get(0).getLanguage());
		} finally {
			Locale.setDefault(before);
		}
	}

	/** Job 45: help's video tab hands the video on to the video app; read-me opens the tapped answer. */
	@Test
	public void helpPlaysVideosAndAnswersQuestions() throws Exception {
		HelpActivity help = (HelpActivity) open(tile(dashboard(), 14));
		press(help, "Overview");
		assertEquals(Uri.parse("vnd.youtube:8GLavKetKr4"), started().getData());

		help.getSupportActionBar().getTabAt(1).select();
		idle();
		assertEquals(1, help.viewpager.getCurrentItem());
		press(help, "How do I record stock in?");
		assertEquals(View.VISIBLE, help.findViewById(R.id.secondAnsLayout).getVisibility());
		assertEquals(View.GONE, help.findViewById(R.id.firstAnsLayout).getVisibility());
	}

	/** Job 46: about shows the version and the like count that the server gives. */
	@Test
	public void aboutShowsVersionAndLikeCount() throws Exception {
		StandInServer.setLikeCount("https://www.facebook.com/VendorPage", 1234);
		Activity about = open(drawer(dashboard(), 19));

		assertEquals("1234", text(about, R.id.tvLike));
		assertTrue(text(about, R.id.textView1).endsWith(app().getPackageManager().getPackageInfo(app().getPackageName(), 0).versionName));
		press(about, "Facebook");
		assertEquals(Uri.parse("https://www.facebook.com/VendorPage"), started().getData());
	}

	/** Job 47: a feature request from the dashboard is stored, sent to the server and marked synced. */
	@Test
	public void featureRequestIsSentAndMarkedSynced() throws Exception {
		shadowOf(AccountManager.get(app())).addAccount(new Account("owner@example.com", "com.google"));
		ConnectivityManager network = app().getSystemService(ConnectivityManager.class);
		NetworkCapabilities validated = ShadowNetworkCapabilities.newInstance();
		shadowOf(validated).addCapability(NetworkCapabilities.NET_CAPABILITY_VALIDATED);
		shadowOf(network).setNetworkCapabilities(network.getActiveNetwork(), validated);
		Configuration configuration = new Configuration.Builder().setExecutor(Runnable::run).setTaskExecutor(Runnable::run).build();
		WorkManagerImpl.setDelegate(new WorkManagerImpl(app(), configuration, new WorkManagerTaskExecutor(configuration.getTaskExecutor()), true));
		try {
			Activity report = open(tile(dashboard(), 15));
			assertEquals(report.getString(R.string.requestFeature), report.getTitle().toString());
			((EditText) report.findViewById(R.id.bugReportEdtx)).setText("Export to PDF");
			press(report, report.getString(R.string.sendReport));
			idle();

			List<JSONObject> sent = StandInServer.bugReports();
			assertEquals(1, sent.size());
			assertEquals("Request a Feature: Export to PDF", sent.get(0).getString("bug"));
			assertEquals("owner@example.com", sent.get(0).getString("email_id"));
			Cursor unsynced = MainActivity.dc.getBugReports();
			assertEquals(0, unsynced.getCount());
			unsynced.close();
		} finally {
			WorkManagerImpl.setDelegate(null);
		}
	}

	/**
	 * Job 48: the drawer's chooser and the free-trial screen start the purchase; unpaid, nothing
	 * changes; once bought, the plan is confirmed and the gated screens open.
	 */
	@Test
	public void subscriptionsAreBoughtFromTheChooserAndTheFreeTrialScreen() throws Exception {
		MainActivity main = dashboard();
		choosePlan(main, 0);
		assertFalse(prefs().getBoolean("inventory_monthly_sub", false));
		tile(main, 7);
		assertEquals(main.getString(R.string.noSubscribtion), ShadowToast.getTextOfLatestToast());

		subscribe();
		choosePlan(main, 0);
		assertEquals(main.getString(R.string.monthlySubSuccessMsg), shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage());
		assertTrue(prefs().getBoolean("inventory_monthly_sub", false));
		assertEquals(ImportChooserActivity.class.getName(), tile(main, 7).getComponent().getClassName());

		BillingClient.givePurchaseForTest();
		main = dashboard();
		main.findViewById(R.id.freeTrial).performClick();
		Activity trial = open(started());
		press(trial, trial.getString(R.string.yearlyPlan));
		assertFalse(prefs().getBoolean("inventory_yearly_sub", false));
		BillingClient.givePurchaseForTest("yearly_sub_new");
		press(trial, trial.getString(R.string.yearlyPlan));
		assertEquals(trial.getString(R.string.annualSubSuccessMsg), shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage());
		assertTrue(prefs().getBoolean("inventory_yearly_sub", false));
	}

	/** Job 48's history check: a purchase sets the subscription flags, none clears them. */
	@Test
	public void historyCheckSetsAndClearsTheSubscriptionFlags() throws Exception {
		prefs().edit().putBoolean("inventory_monthly_sub", true).putBoolean("inventory_yearly_sub", true).commit();
		MainActivity main = dashboard();
		assertFalse(prefs().getBoolean("inventory_monthly_sub", true));
		assertFalse(prefs().getBoolean("inventory_yearly_sub", true));
		assertFalse(main.mMonthlySubscription || main.mYearlySubscription);
		assertEquals(View.VISIBLE, main.findViewById(R.id.freeTrial).getVisibility());

		for (String sku : new String[]{"monthly_sub", "monthly_sub_new", "yearly_sub", "yearly_sub_new"}) {
			BillingClient.givePurchaseForTest(sku);
			main = dashboard();
			assertTrue(sku, main.mMonthlySubscription || main.mYearlySubscription);
			assertTrue(sku, prefs().getBoolean("inventory_monthly_sub", false) || prefs().getBoolean("inventory_yearly_sub", false));
			assertEquals(sku, View.GONE, main.findViewById(R.id.freeTrial).getVisibility());
			prefs().edit().clear().commit();
		}
	}

	/** Job 49: rate us and the Pro screen hand on to the store, share to a chooser of apps. */
	@Test
	public void rateShareAndProHandOnToOtherApps() throws Exception {
		MainActivity main = dashboard();
		assertEquals(Uri.parse("market://details?id=in.dorberia.instantinventory"), tile(main, 16).getData());

		Intent share = tile(main, 17);
		assertEquals(Intent.ACTION_CHOOSER, share.getAction());
		Intent send = share.getParcelableExtra(Intent.EXTRA_INTENT);
		assertEquals(Intent.ACTION_SEND, send.getAction());
		assertEquals(main.getString(R.string.shareSubject), send.getStringExtra(Intent.EXTRA_SUBJECT));
		assertEquals(main.getString(R.string.shareBody), send.getStringExtra(Intent.EXTRA_TEXT));

		shadowOf(main).clickMenuItem(R.id.itemPro);
		Activity pro = open(started());
		assertEquals(InventoryProActivity.class, pro.getClass());
		press(pro, pro.getString(R.string.button_install));
		assertEquals(Uri.parse("market://details?id=in.dorberia.inventorypro"), started().getData());
	}

	// --- steps

	private static Application app() {
		return RuntimeEnvironment.getApplication();
	}

	private static SharedPreferences prefs() {
		return PreferenceManager.getDefaultSharedPreferences(app());
	}

	private static void idle() {
		shadowOf(Looper.getMainLooper()).idle();
	}

	/** The dashboard, as the splash screen starts it. */
	private static MainActivity dashboard() {
		MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
		idle();
		started();
		return main;
	}

	/** Taps a dashboard tile; returns the screen it starts, if any. */
	private static Intent tile(MainActivity main, int position) {
		((GridView) main.findViewById(R.id.gridView1)).performItemClick(null, position, position);
		idle();
		return started();
	}

	/** Taps a drawer entry; returns the screen it starts, if any. */
	private static Intent drawer(MainActivity main, int position) {
		((ListView) main.findViewById(R.id.left_drawer)).performItemClick(null, position, position);
		idle();
		return started();
	}

	/** The dashboard's Add menu, then the chooser's entry. */
	private static Intent addNew(MainActivity main, int which) {
		shadowOf(main).clickMenuItem(R.id.itemAdd);
		shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(which);
		idle();
		return started();
	}

	/** The drawer's subscription chooser, then a plan (0 monthly, 1 yearly). */
	private static void choosePlan(MainActivity main, int plan) {
		drawer(main, 15);
		shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(plan);
		idle();
	}

	/** The screen last started (null if none), forgetting the others. */
	private static Intent started() {
		Intent last = null;
		for (Intent next; (next = shadowOf(app()).getNextStartedActivity()) != null; ) {
			last = next;
		}
		return last;
	}

	private static Activity open(Intent intent) throws Exception {
		Class<? extends Activity> type = Class.forName(intent.getComponent().getClassName()).asSubclass(Activity.class);
		Activity activity = Robolectric.buildActivity(type, intent).setup().get();
		idle();
		return activity;
	}

	private static String text(Activity activity, int id) {
		return ((TextView) activity.findViewById(id)).getText().toString();
	}

	/** Presses the view that shows the text. */
	private static void press(Activity activity, String text) {
		ArrayList<View> views = new ArrayList<>();
		activity.getWindow().getDecorView().findViewsWithText(views, text, View.FIND_VIEWS_WITH_TEXT);
		for (View view : views) {
			if (text.contentEquals(((TextView) view).getText())) {
				view.performClick();
				idle();
				return;
			}
		}
		throw new AssertionError("no " + text);
	}

	/** Taps a setting in the list. */
	private static void tap(SettingsActivity settings, String key) {
		PreferenceFragment fragment = (PreferenceFragment) settings.getFragmentManager().findFragmentById(android.R.id.content);
		Preference preference = fragment.findPreference(key);
		ListAdapter items = fragment.getPreferenceScreen().getRootAdapter();
		for (int i = 0; i < items.getCount(); i++) {
			if (items.getItem(i) == preference) {
				((ListView) fragment.getView().findViewById(android.R.id.list)).performItemClick(null, i, i);
			}
		}
		idle();
	}

	/** Taps a text setting, types the value and presses OK. */
	private static void enter(SettingsActivity settings, String key, String value) {
		tap(settings, key);
		PreferenceFragment fragment = (PreferenceFragment) settings.getFragmentManager().findFragmentById(android.R.id.content);
		((EditTextPreference) fragment.findPreference(key)).getEditText().setText(value);
		((AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		idle();
	}

	private static void assertRefused(int message) {
		AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
		assertEquals(app().getString(message), shadowOf(dialog).getMessage());
		dialog.dismiss();
		idle();
	}
}
