/*
 * Exercises the settings, help, about, feedback, subscription and share screens reached from the
 * dashboard. It checks that settings values are validated and show up on other screens, that help
 * and about hand on to other apps, that a feature request is sent and marked synced, and that
 * billing purchases set the subscription flags gating screens. The private steps at the end drive
 * the preference list: tap finds a preference's row and clicks it, enter then types into the text
 * preference's dialog and presses OK, and assertRefused checks and dismisses the refusal dialog.
 * Shared preferences carry state between steps, so tests read them through prefs() after each
 * action.
 */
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
import android.content.DialogInterface;
import android.content.Intent;
import android.database.Cursor;
import android.net.Uri;
import android.preference.EditTextPreference;
import android.preference.Preference;
import android.preference.PreferenceFragment;
import android.view.View;
import android.widget.EditText;
import android.widget.ListAdapter;
import android.widget.ListView;

import org.json.JSONObject;
import org.junit.Rule;
import org.junit.Test;
import org.robolectric.shadows.ShadowDialog;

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

	/**
	 * JUnit applies this instance rule around every test.
	 */
	@Rule
	public StandIn standIn = new StandIn();

	/** Job 44: what the user sets in the settings shows on the add-product and new-PO screens. */
	@Test
	public void settingsShowOnTheScreens() throws Exception {
		MainActivity main = dashboard();
		tile(main, 11);
		SettingsActivity settings = next(SettingsActivity.class);
		enter(settings, "to_email_address", "owner@example.com");
		enter(settings, "currency", "€");
		enter(settings, "purchase_order_prefix", "PO/A");
		// The custom field and price decimal switches are tapped before their values are entered.
		tap(settings, "custom_field");
		enter(settings, "custom_field_label", "Colour");
		tap(settings, "price_decimal_points");
		enter(settings, "price_decimal_points_value", "3");
		assertEquals("owner@example.com", prefs().getString("to_email_address", null));

		Activity add = addNew(main, 0);
		assertEquals("Colour :", text(add, R.id.userDefinedTxt));
		EditText price = add.findViewById(R.id.avgPriceEdtx);
		// With three price decimals, "1.234" is accepted and the fourth decimal "5" is refused,
		// leaving "1.234".
		price.append("1.234");
		price.append("5");
		assertEquals("1.234", price.getText().toString());
		Activity order = addNew(main, 3);
		// The number is the prefix followed by five digits, "PO/A" then "00001", and the total
		// carries the currency symbol before the amount.
		assertEquals("PO/A00001", text(order, R.id.purchaseOrderNoTxt));
		assertEquals("€ 0", text(order, R.id.totalAmtTxt));
	}

	/** Job 44's checks: each refused value keeps the stored one and says why. */
	@Test
	public void settingsRefuseBadValues() throws Exception {
		SettingsActivity settings = settings();
		enter(settings, "to_email_address", "owner@example.com");
		// A list whose second address is invalid is refused as a whole, and the earlier address
		// stays stored.
		enter(settings, "to_email_address", "owner@example.com, nobody");
		assertEquals("owner@example.com", prefs().getString("to_email_address", null));
		assertRefused(R.string.invalidEmailError);

		tap(settings, "quantity_decimal_points");
		// "7" and then "" are both refused, and both decimal values keep their stored "2".
		enter(settings, "quantity_decimal_points_value", "7");
		assertRefused(R.string.invalidValueError);
		tap(settings, "price_decimal_points");
		enter(settings, "price_decimal_points_value", "");
		assertRefused(R.string.invalidValueError);
		assertEquals("2", prefs().getString("quantity_decimal_points_value", null));
		assertEquals("2", prefs().getString("price_decimal_points_value", null));

		// A prefix with a hyphen or a space is refused, and nothing is stored, so the lookups
		// return null.
		enter(settings, "purchase_order_prefix", "PO-1");
		assertRefused(R.string.invalidPrefixError);
		enter(settings, "sales_order_prefix", "SO 7");
		assertRefused(R.string.invalidPrefixError);
		assertNull(prefs().getString("purchase_order_prefix", null));
		assertNull(prefs().getString("sales_order_prefix", null));

		// Without a subscription, the tap leaves auto backup off and toasts noSubscribtion; after
		// subscribe(), a newly opened settings screen accepts it.
		tap(settings, "auto_backup_mail");
		assertFalse(prefs().getBoolean("auto_backup_mail", false));
		assertEquals(settings.getString(R.string.noSubscribtion), toast());
		subscribe();
		settings = settings();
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
		// The JVM default locale is saved and restored in finally, because applying the language
		// changes it.
		Locale before = Locale.getDefault();
		try {
			SettingsActivity settings = settings();
			tap(settings, "language");
			// The entry is picked by the position of "de" in the machine-readable list, so a
			// reordered list still picks German.
			shadowOf(dialog()).clickOnItem(Arrays.asList(LanguageList.getMachineReadable()).indexOf("de"));
			idle();
			assertEquals("de", prefs().getString("language", null));
			assertEquals(settings.getString(R.string.applicationRestart), shadowOf(dialog()).getMessage());

			// Calling onCreate directly stands for the next start of the app, since OK would end
			// the process.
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
		tile(dashboard(), 14);
		HelpActivity help = next(HelpActivity.class);
		press(help, "Overview");
		assertEquals(Uri.parse("vnd.youtube:8GLavKetKr4"), shadowOf(app()).getNextStartedActivity().getData());

		// Tab 1 is selected through the action bar, and the pager follows once queued work runs.
		help.getSupportActionBar().getTabAt(1).select();
		idle();
		assertEquals(1, help.viewpager.getCurrentItem());
		press(help, "How do I record stock in?");
		// Tapping the second question shows its answer and hides the first one.
		assertEquals(View.VISIBLE, help.findViewById(R.id.secondAnsLayout).getVisibility());
		assertEquals(View.GONE, help.findViewById(R.id.firstAnsLayout).getVisibility());
	}

	/** Job 46: about shows the version and the like count that the server gives. */
	@Test
	public void aboutShowsVersionAndLikeCount() throws Exception {
		StandInServer.setLikeCount("https://www.facebook.com/VendorPage", 1234);
		drawer(dashboard(), 19);
		Activity about = next();

		// The like count arrives asynchronously, so await polls until the text shows it.
		await(() -> "1234".equals(text(about, R.id.tvLike)));
		assertTrue(text(about, R.id.textView1).endsWith(app().getPackageManager().getPackageInfo(app().getPackageName(), 0).versionName));
		press(about, "Facebook");
		assertEquals(Uri.parse("https://www.facebook.com/VendorPage"), shadowOf(app()).getNextStartedActivity().getData());
	}

	/** Job 47: a feature request from the dashboard is stored, sent to the server and marked synced. */
	@Test
	public void featureRequestIsSentAndMarkedSynced() throws Exception {
		// The added account's name is what the report sends as email_id.
		shadowOf(AccountManager.get(app())).addAccount(new Account("owner@example.com", "com.google"));
		validatedNetwork();
		tile(dashboard(), 15);
		BugReportActivity report = next(BugReportActivity.class);
		assertEquals(report.getString(R.string.requestFeature), report.getTitle().toString());
		type(report, R.id.bugReportEdtx, "Export to PDF");
		press(report, report.getString(R.string.sendReport));

		List<JSONObject> sent = StandInServer.bugReports();
		assertEquals(1, sent.size());
		// The sent text is "Request a Feature: " followed by what was typed.
		assertEquals("Request a Feature: Export to PDF", sent.get(0).getString("bug"));
		assertEquals("owner@example.com", sent.get(0).getString("email_id"));
		// After the server accepts the report, getBugReports returns no rows.
		try (Cursor unsynced = MainActivity.dc.getBugReports()) {
			assertEquals(0, unsynced.getCount());
		}
	}

	/**
	 * Job 48: the drawer's chooser and the free-trial screen start the purchase; unpaid, nothing
	 * changes; once bought, the plan is confirmed and the gated screens open.
	 */
	@Test
	public void subscriptionsAreBoughtFromTheChooserAndTheFreeTrialScreen() throws Exception {
		MainActivity main = dashboard();
		// With no purchase given, plan 0 leaves the monthly flag off, and tile 7 only toasts and
		// starts nothing.
		choosePlan(main, 0);
		assertFalse(prefs().getBoolean("inventory_monthly_sub", false));
		tile(main, 7);
		assertEquals(main.getString(R.string.noSubscribtion), toast());
		assertNull(shadowOf(app()).getNextStartedActivity());

		subscribe();
		choosePlan(main, 0);
		assertEquals(main.getString(R.string.monthlySubSuccessMsg), shadowOf(dialog()).getMessage());
		assertTrue(prefs().getBoolean("inventory_monthly_sub", false));
		tile(main, 7);
		next(ImportChooserActivity.class);

		// No purchase is held now, so the first yearly press on the trial screen changes nothing.
		BillingClient.givePurchaseForTest();
		main = dashboard();
		main.findViewById(R.id.freeTrial).performClick();
		Activity trial = next(FreeTrialActivity.class);
		press(trial, trial.getString(R.string.yearlyPlan));
		assertFalse(prefs().getBoolean("inventory_yearly_sub", false));
		BillingClient.givePurchaseForTest("yearly_sub_new");
		press(trial, trial.getString(R.string.yearlyPlan));
		assertEquals(trial.getString(R.string.annualSubSuccessMsg), shadowOf(dialog()).getMessage());
		assertTrue(prefs().getBoolean("inventory_yearly_sub", false));
	}

	/** Job 48's history check: a purchase sets the subscription flags, none clears them. */
	@Test
	public void historyCheckSetsAndClearsTheSubscriptionFlags() throws Exception {
		// Stale true flags are stored first. With no purchase held, the dashboard's history check
		// clears them; the reads default to true, so a missing key would fail the assertion.
		prefs().edit().putBoolean("inventory_monthly_sub", true).putBoolean("inventory_yearly_sub", true).commit();
		MainActivity main = dashboard();
		assertFalse(prefs().getBoolean("inventory_monthly_sub", true));
		assertFalse(prefs().getBoolean("inventory_yearly_sub", true));
		assertFalse(main.mMonthlySubscription || main.mYearlySubscription);
		assertEquals(View.VISIBLE, main.findViewById(R.id.freeTrial).getVisibility());

		// Each SKU gets its own dashboard, and prefs are cleared between rounds so one round's
		// flags don't carry into the next.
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
		tile(main, 16);
		assertEquals(Uri.parse("market://details?id=in.dorberia.instantinventory"), shadowOf(app()).getNextStartedActivity().getData());

		tile(main, 17);
		Intent share = shadowOf(app()).getNextStartedActivity();
		assertEquals(Intent.ACTION_CHOOSER, share.getAction());
		Intent send = share.getParcelableExtra(Intent.EXTRA_INTENT);
		assertEquals(Intent.ACTION_SEND, send.getAction());
		assertEquals(main.getString(R.string.shareSubject), send.getStringExtra(Intent.EXTRA_SUBJECT));
		assertEquals(main.getString(R.string.shareBody), send.getStringExtra(Intent.EXTRA_TEXT));

		menu(main, R.id.itemPro);
		Activity pro = next(InventoryProActivity.class);
		press(pro, pro.getString(R.string.button_install));
		assertEquals(Uri.parse("market://details?id=in.dorberia.inventorypro"), shadowOf(app()).getNextStartedActivity().getData());
	}

	// --- steps

	/** The settings screen, from its dashboard tile. */
	private static SettingsActivity settings() {
		tile(dashboard(), 11);
		return next(SettingsActivity.class);
	}

	/** The dashboard's Add menu, then the chooser's entry. */
	private static Activity addNew(MainActivity main, int which) throws Exception {
		menu(main, R.id.itemAdd);
		choose(which);
		return next();
	}

	/** The drawer's subscription chooser, then a plan (0 monthly, 1 yearly). */
	private static void choosePlan(MainActivity main, int plan) {
		// Plan 0 is monthly and 1 is yearly in the drawer chooser.
		drawer(main, 15);
		choose(plan);
	}

	/** Taps a setting in the list. */
	private static void tap(SettingsActivity settings, String key) {
		// The preference is matched to its row by identity in the root adapter, and the list is
		// clicked at that position with the position as id; a key not in the list clicks nothing.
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
		// This relies on tap having opened the preference's dialog: the text goes into its
		// EditText, and the latest dialog's OK button confirms it.
		PreferenceFragment fragment = (PreferenceFragment) settings.getFragmentManager().findFragmentById(android.R.id.content);
		((EditTextPreference) fragment.findPreference(key)).getEditText().setText(value);
		((AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		idle();
	}

	private static void assertRefused(int message) {
		assertEquals(app().getString(message), shadowOf(dialog()).getMessage());
		// The refusal dialog is dismissed so the next dialog() returns a later one.
		dialog().dismiss();
		idle();
	}
}
