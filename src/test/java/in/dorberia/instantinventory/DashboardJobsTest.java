/*
 * Follows the app's way in and its main screen: the splash and its timer, the product chooser, the
 * data migration screen and the dashboard. The splash's route depends on shared preferences and on
 * the package's install and update times, which a test sets before calling splash(). The route is
 * read as the next started activity. Dashboard checks act through tiles, drawer positions, menus
 * and keys, then read the intents, dialogs, toasts, notifications and preferences these leave
 * behind.
 */
package in.dorberia.instantinventory;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Notification;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.database.Cursor;
import android.net.Uri;
import android.os.Environment;
import android.os.Process;
import android.provider.OpenableColumns;
import android.view.KeyEvent;
import android.view.View;
import android.widget.GridView;

import org.junit.Rule;
import org.junit.Test;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowProcess;

import java.io.File;
import java.nio.file.Files;
import java.text.SimpleDateFormat;
import java.util.Calendar;

import in.dorberia.instantinventory.testing.AppTestCase;
import in.dorberia.instantinventory.testing.StandIn;
import in.dorberia.instantinventory.util.Utils;
import standin.StandInServer;

/**
 * Jobs 1 to 3: the splash and its routes, the product chooser and the data migration, and the
 * dashboard with its tiles, drawer, menus, banner, notifications, popups and exit.
 */
public class DashboardJobsTest extends AppTestCase {

	@Rule
	public StandIn standIn = new StandIn();

	/** Launches the app as the home screen does and waits for the splash's timer to open the next screen. */
	private static Intent splash() throws InterruptedException {
		// The package's launcher intent starts the splash as the home screen would.
		Activity splash = start(WelcomeActivity.class, app().getPackageManager().getLaunchIntentForPackage(app().getPackageName()));
		// peekNextStartedActivity leaves the intent queued, so this only waits for the timer to
		// fire and the caller still gets the intent.
		await(() -> shadowOf(app()).peekNextStartedActivity() != null);
		assertTrue(splash.isFinishing());
		return shadowOf(app()).peekNextStartedActivity();
	}

	/**
	 * Moves today's date back by that many days and formats it as "yyyy-MM-dd", so daysAgo(0) is
	 * today and daysAgo(8) is eight days earlier.
	 */
	private static String daysAgo(int days) {
		Calendar day = Calendar.getInstance();
		day.add(Calendar.DAY_OF_MONTH, -days);
		return new SimpleDateFormat("yyyy-MM-dd").format(day.getTime());
	}

	@Test
	public void freshInstallSeedsSeriesCopiesSamplesAndReachesTheDashboardWithTheProNotification() throws Exception {
		// On a fresh install the splash opens the chooser, having already set all three numbering
		// series to "00001" and copied the four sample workbooks.
		assertEquals(ProductChooserActivity.class, screen(splash()));
		assertEquals("00001", pref("purchase_order_series"));
		assertEquals("00001", pref("sales_order_series"));
		assertEquals("00001", pref("auto_populate_pid_value"));
		for (String sample : new String[] { "InventoryItem", "InventoryMovement", "Suppliers", "Customers" }) {
			assertTrue(sample, new File(appFolder(), sample + "_Sample.xls").length() > 0);
		}
		press(next(ProductChooserActivity.class), "Instant Inventory");
		// Choosing the plain app reaches a dashboard with 18 tiles.
		assertEquals(18, ((GridView) next(MainActivity.class).findViewById(R.id.gridView1)).getAdapter().getCount());

		// Notification 11 advertises the pro app on a registered channel, and its content intent
		// opens the pro app's store page.
		Notification pro = shadowOf(notifications()).getNotification(11);
		assertNotNull(pro);
		assertNotNull(pro.getChannelId());
		assertNotNull(notifications().getNotificationChannel(pro.getChannelId()));
		assertEquals(app().getString(R.string.inventoryProNotificationTitle), pro.extras.getString(Notification.EXTRA_TITLE));
		assertEquals("market://details?id=in.dorberia.inventorypro", shadowOf(pro.contentIntent).getSavedIntent().getDataString());
		// Once it is dismissed, reaching the dashboard again does not post it anew.
		notifications().cancel(11);
		dashboard();
		assertNull(shadowOf(notifications()).getNotification(11));
	}

	@Test
	public void splashFollowsTheChoiceAnUpgradeAndKeepsTheSeries() throws Exception {
		// With tempPOSeries set, the existing series "00007" is kept through the splash instead of
		// being reset to "00001".
		Utils.setOnSharedPreference(app(), "purchase_order_series", "00007");
		Utils.setOnSharedPreference(app(), "tempPOSeries", true);
		press(start(ProductChooserActivity.class), "Inventory Pro");
		// Choosing the pro app opens ProWebviewActivity, and from then on the splash goes there
		// itself, without the chooser.
		assertEquals(ProWebviewActivity.class, screen(shadowOf(app()).getNextStartedActivity()));
		assertEquals(ProWebviewActivity.class, screen(splash()));
		assertEquals("00007", pref("purchase_order_series"));
		assertFalse(flag("first_install_app"));

		// Takes the intent that splash() only peeked. Otherwise the next splash() would find that
		// old intent and return at once.
		shadowOf(app()).getNextStartedActivity();
		Utils.setOnSharedPreference(app(), "new_pro_user", false);
		Utils.setOnSharedPreference(app(), "all_flag_set", false);
		PackageInfo info = shadowOf(app().getPackageManager()).getInternalMutablePackageInfo(app().getPackageName());
		// An update time 60000 ms, one minute, after the install time makes the install look like
		// an upgrade. With the pro flags cleared, the splash marks an old user, goes to the
		// dashboard and stops showing the chooser.
		info.lastUpdateTime = info.firstInstallTime + 60000;
		assertEquals(MainActivity.class, screen(splash()));
		assertTrue(flag("old_instant_user"));
		assertFalse(flag("show_selection_screen"));
	}

	@Test
	public void migrationMailsTheDatabaseBackupThroughTheFileProvider() throws Exception {
		product("Bolt", "B1", "10", "4", "5");
		press(start(ProductChooserActivity.class), "Migrate data");
		MigrateDataActivity migrate = next(MigrateDataActivity.class);
		press(migrate, "Send backup");

		// The backup leaves through a chooser wrapping a mail to the support address.
		Intent chooser = shadowOf(app()).getNextStartedActivity();
		assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
		Intent mail = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
		assertArrayEquals(new String[] { app().getString(R.string.inventoryProSupportEmail) }, mail.getStringArrayExtra(Intent.EXTRA_EMAIL));
		// The attachment is a content URI with read permission granted, so the receiving app can
		// open it. Querying it gives the backup's file name and the database file's size.
		Uri backup = mail.getParcelableExtra(Intent.EXTRA_STREAM);
		assertEquals("content", backup.getScheme());
		assertTrue((mail.getFlags() & Intent.FLAG_GRANT_READ_URI_PERMISSION) != 0);
		File db = new File(MainActivity.dc.db.getPath());
		try (Cursor file = app().getContentResolver().query(backup, null, null, null, null)) {
			assertTrue(file.moveToFirst());
			assertEquals("InstantInventory_backup.db", file.getString(file.getColumnIndex(OpenableColumns.DISPLAY_NAME)));
			assertEquals(db.length(), file.getLong(file.getColumnIndex(OpenableColumns.SIZE)));
		}
		// The attached file is a byte-for-byte copy of the database, kept in the app's folder on
		// external storage.
		File copy = new File(Environment.getExternalStorageDirectory(), "InstantInventory/InstantInventory_backup.db");
		assertArrayEquals(Files.readAllBytes(db.toPath()), Files.readAllBytes(copy.toPath()));

		// Going on to the pro app from the migrate screen marks the user as a new pro user.
		press(migrate, "Inventory Pro");
		assertEquals(ProWebviewActivity.class, screen(shadowOf(app()).getNextStartedActivity()));
		assertTrue(flag("new_pro_user"));
	}

	@Test
	public void dashboardTilesOpenTheirScreens() throws Exception {
		product("Bolt", "B1", "10", "4", "5");
		subscribe();
		MainActivity main = dashboard();
		// The array index is the tile position, and null marks a tile checked elsewhere.
		Class<?>[] screens = { InvListActivity.class, SupplierListActivity.class, CustomerListActivity.class,
				ReportActivity.class, PurchaseOrderListActivity.class, SalesOrderListActivity.class,
				StockTakingReportActivity.class, ImportChooserActivity.class, ExportActivity.class,
				IncomeExpenseListActivity.class, null, SettingsActivity.class, null, null, HelpActivity.class };
		for (int i = 0; i < screens.length; i++) {
			if (screens[i] != null) {
				tile(main, i);
				Intent intent = shadowOf(app()).getNextStartedActivity();
				assertEquals("tile " + i, screens[i], screen(intent));
				// open() starts the screen from the intent, and a screen that is not finishing has
				// stayed up.
				assertFalse(screens[i].getName(), open(intent).isFinishing());
			}
		}
		// Tiles 10, 13, 15, 16 and 17 are tested with the jobs they open (accounting, charts, feature request, rate, share).
		tile(main, 12);
		// Tile 12 shows a two-item list and starts nothing until an item is chosen.
		assertEquals(2, dialog().getListView().getCount());
		assertNull(shadowOf(app()).getNextStartedActivity());
	}

	@Test
	public void drawerAndMenusOpenTheirScreens() throws Exception {
		MainActivity main = dashboard();
		// Drawer position 2 opens the inventory list, 17 starts an intent with "isFeature" true,
		// 10 asks for a subscription and 1 starts nothing.
		drawer(main, 2);
		assertEquals(InvListActivity.class, screen(shadowOf(app()).getNextStartedActivity()));
		drawer(main, 17);
		assertTrue(shadowOf(app()).getNextStartedActivity().getBooleanExtra("isFeature", false));
		drawer(main, 10);
		assertEquals(app().getString(R.string.noSubscribtion), toast());
		drawer(main, 1);
		assertNull(shadowOf(app()).getNextStartedActivity());

		menu(main, R.id.itemAdd);
		// The add menu offers six kinds. Item 1 opens the add-supplier form with no extras, so
		// without a "row_id" and not filled from a stored contact.
		assertEquals(6, dialog().getListView().getCount());
		choose(1);
		Intent add = shadowOf(app()).getNextStartedActivity();
		assertEquals(AddSupplierActivity.class, screen(add));
		assertNull(add.getExtras());
		menu(main, R.id.share_menu);
		assertEquals(Intent.ACTION_CHOOSER, shadowOf(app()).getNextStartedActivity().getAction());
	}

	@Test
	public void dashboardShowsTrialBannerLowStockAndDisclosureAndExitsOnConfirm() throws Exception {
		// The product's quantity of 3 puts it in low stock, so notification 1 is posted on
		// reaching the dashboard.
		product("Bolt", "B1", "3", "4", "5");
		Utils.setOnSharedPreference(app(), "auto_backup_mail", true);
		MainActivity main = dashboard();

		assertEquals(View.VISIBLE, main.findViewById(R.id.freeTrial).getVisibility());
		// Without a subscription, the dashboard turns the automatic backup setting off.
		assertFalse(flag("auto_backup_mail"));
		assertNotNull(shadowOf(notifications()).getNotification(1));
		AlertDialog disclosure = dialog();
		assertEquals(app().getString(R.string.disclosureMsg1), shadowOf(disclosure).getMessage().toString());
		// The negative button stores today as the day the disclosure was last shown. Reaching the
		// dashboard the same day shows no dialog, while a date eight days back brings it again.
		button(DialogInterface.BUTTON_NEGATIVE);
		assertEquals(daysAgo(0), pref("last_shown_seven_days"));

		int shown = ShadowDialog.getShownDialogs().size();
		dashboard();
		assertEquals(shown, ShadowDialog.getShownDialogs().size());
		Utils.setOnSharedPreference(app(), "last_shown_seven_days", daysAgo(8));
		dashboard();
		assertEquals(app().getString(R.string.disclosureMsg1), shadowOf(dialog()).getMessage().toString());
		button(DialogInterface.BUTTON_NEUTRAL);
		// The neutral button sets dont_show_again.
		assertTrue(flag("dont_show_again"));

		// The back key asks to confirm the exit. Confirming finishes the screen, removes the
		// low-stock notification and kills the process.
		main.onKeyDown(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
		assertEquals(app().getString(R.string.confirmExit), shadowOf(dialog()).getMessage().toString());
		button(DialogInterface.BUTTON_POSITIVE);
		assertTrue(main.isFinishing());
		assertNull(shadowOf(notifications()).getNotification(1));
		assertTrue(ShadowProcess.wasKilled(Process.myPid()));
	}

	@Test
	public void subscribedDashboardHidesTheBannerAndOffersTheUpdateFromTheServer() throws Exception {
		// The server reports version 2 with the note "Faster search". The update dialog shows that
		// note, and its positive button opens this app's store page.
		StandInServer.setLatestVersion(2, "Faster search");
		// With dont_show_again set, the disclosure stays away and the next dialog is the update
		// offer.
		Utils.setOnSharedPreference(app(), "dont_show_again", true);
		subscribe();
		MainActivity main = dashboard();

		assertEquals(View.GONE, main.findViewById(R.id.freeTrial).getVisibility());
		await(() -> dialog() != null);
		assertEquals("Faster search", shadowOf(dialog()).getMessage().toString());
		button(DialogInterface.BUTTON_POSITIVE);
		assertEquals("market://details?id=in.dorberia.instantinventory", shadowOf(app()).getNextStartedActivity().getDataString());
	}
}
