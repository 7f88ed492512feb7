/*
 * Drives the Pro web view activity through Robolectric shadows and checks its page loading, its
 * offline and error handling, the calls the page makes on its JavaScript bridge (scans, mails,
 * print, file pickers, uploads, downloads) and how plan menu items and subscription flags follow
 * the login details. Each test opens a fresh activity with open() and reaches the web view and the
 * "Android" bridge through webView() and bridge(). Results of started activities are fed back with
 * receiveResult, and queued work runs on idle(). StandInServer records the uploads and purchases
 * that tests read back. logIn keeps changeMenu and loggedIn across calls, so successive logins on
 * one activity alternate the menu-change argument.
 */
package in.dorberia.instantinventory;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static java.util.Arrays.asList;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.AlertDialog;
import android.app.DownloadManager;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.database.DatabaseUtils;
import android.net.ConnectivityManager;
import android.net.Uri;
import android.os.Environment;
import android.print.PrintAttributes;
import android.print.PrintDocumentAdapter;
import android.print.PrintJob;
import android.print.PrintJobInfo;
import android.print.PrintManager;
import android.provider.Settings;
import android.view.Menu;
import android.webkit.DownloadListener;
import android.webkit.WebView;
import android.widget.PopupMenu;

import com.android.billingclient.api.BillingClient;

import org.junit.Rule;
import org.junit.Test;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.util.ReflectionHelpers;
import org.robolectric.util.ReflectionHelpers.ClassParameter;

import java.io.File;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import in.dorberia.instantinventory.testing.AppTestCase;
import in.dorberia.instantinventory.testing.StandIn;
import in.dorberia.instantinventory.util.Utils;
import standin.StandInServer;

public class ProJobsTest extends AppTestCase {

	/**
	 * JUnit applies this instance rule around every test in the class.
	 */
	@Rule
	public StandIn standIn = new StandIn();

	/** Job 50: the chooser's Inventory Pro opens the web view on the login page, with the bridge the page calls. */
	@Test
	public void chooserOpensTheWebViewOnTheLoginPage() {
		// The chooser's item is pressed by its label, and the Pro activity it starts is picked up
		// next.
		press(start(ProductChooserActivity.class), "Inventory Pro");
		ProWebviewActivity pro = next(ProWebviewActivity.class);

		// The first load after creation is the login page, and the bridge is registered under
		// "Android" by then.
		assertEquals("https://app.example/login.php", shadowOf(webView(pro)).getLastLoadedUrl());
		assertNotNull(bridge(pro));
	}

	/** Job 50: offline, a failed load or a link followed offline shows the error page; online links carry the web view header; other sites open in the browser. */
	@Test
	public void offlineAndLoadErrorsShowTheErrorPage() {
		WebView web = webView(open());
		// An in-app link is loaded by the client itself, carrying the header webview: Yes.
		shadowOf(web).getWebViewClient().shouldOverrideUrlLoading(web, "https://app.example/items.php");
		assertEquals("https://app.example/items.php", shadowOf(web).getLastLoadedUrl());
		assertEquals("Yes", shadowOf(web).getLastAdditionalHttpHeaders().get("webview"));
		// A link to another host is not loaded: the last loaded URL stays items.php, and the link
		// leaves as a started activity instead.
		shadowOf(web).getWebViewClient().shouldOverrideUrlLoading(web, "https://other.example/page");
		assertEquals("https://app.example/items.php", shadowOf(web).getLastLoadedUrl());
		assertEquals("https://other.example/page", shadowOf(app()).getNextStartedActivity().getDataString());
		// A received error, here code -2, replaces the page with the bundled error asset.
		shadowOf(web).getWebViewClient().onReceivedError(web, -2, "host lookup", "https://app.example/items.php");
		assertEquals(ERROR_PAGE, shadowOf(web).getLastLoadedUrl());

		// From here on there is no active network. A newly opened activity starts on the error
		// page, and the web view opened earlier while online also turns an in-app link into the
		// error page, so connectivity is checked for each link rather than once at creation.
		offline();
		assertEquals(ERROR_PAGE, shadowOf(webView(open())).getLastLoadedUrl());
		shadowOf(web).getWebViewClient().shouldOverrideUrlLoading(web, "https://app.example/items.php");
		assertEquals(ERROR_PAGE, shadowOf(web).getLastLoadedUrl());
	}

	/** Job 50: each scan of the page opens the scanner and loads its form with the code; without a scanner it offers the install. */
	@Test
	public void pageScansLoadTheirFormsWithTheCode() {
		ProWebviewActivity pro = open();
		ProWebviewActivity.WebAppInterface page = bridge(pro);
		// The scans are paired by index with forms, so the two arrays must stay in the same order.
		Runnable[] scans = {page::scanBarcodeForInventoryItem, page::scanBarcodeForStockTaking, page::scanBarcodeForStockIn, page::scanBarcodeForStockOut};
		String[] forms = {"inventoryadd", "stock_taking_barcodeadd", "stock_in_barcodeadd", "stock_out_barcodeadd"};
		for (int i = 0; i < scans.length; i++) {
			scans[i].run();
			Intent scan = shadowOf(pro).getNextStartedActivity();
			assertEquals("com.google.zxing.client.android.SCAN", scan.getAction());
			assertEquals("com.srowen.bs.android", scan.getPackage());
			shadowOf(pro).receiveResult(scan, Activity.RESULT_OK, new Intent().putExtra("SCAN_RESULT", "code=4711"));
			assertEquals("https://app.example/" + forms[i] + ".php?code=4711", shadowOf(webView(pro)).getLastLoadedUrl());
		}

		// With checkActivities(true), the shadow app refuses intents that no installed activity
		// resolves, so the scan falls back to the install offer. The check is turned off again so
		// that the market intent from the dialog's button can start and be recorded.
		shadowOf(app()).checkActivities(true);
		page.scanBarcodeForStockIn();
		shadowOf(app()).checkActivities(false);
		AlertDialog offer = dialog();
		assertEquals(pro.getString(R.string.scanErrorMsg), shadowOf(offer).getMessage().toString());
		offer.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
		idle();
		assertEquals("market://details?id=com.srowen.bs.android", shadowOf(pro).getNextStartedActivity().getDataString());
	}

	/** Job 50: the page's mails, help video, toast and print. */
	@Test
	@Config(shadows = PrintSpooler.class)
	public void pageSendsMailsPlaysTheVideoToastsAndPrints() {
		ProWebviewActivity pro = open();
		ProWebviewActivity.WebAppInterface page = bridge(pro);
		page.initiateGetLinkEmail();
		// The mail is wrapped in a chooser, and the send intent itself is the chooser's
		// EXTRA_INTENT.
		Intent mail = shadowOf(pro).getNextStartedActivity().getParcelableExtra(Intent.EXTRA_INTENT);
		assertEquals(Intent.ACTION_SEND, mail.getAction());
		assertEquals(pro.getString(R.string.util_pro_link_body), mail.getStringExtra(Intent.EXTRA_TEXT));
		page.initiateContactUsEmail();
		mail = shadowOf(pro).getNextStartedActivity().getParcelableExtra(Intent.EXTRA_INTENT);
		assertEquals("support@app.example", mail.getStringArrayExtra(Intent.EXTRA_EMAIL)[0]);

		// Letting the view go back makes the back step of watchHelpVideo countable; exactly one
		// goBack is expected alongside the video intent.
		shadowOf(webView(pro)).setCanGoBack(true);
		page.watchHelpVideo();
		idle();
		assertTrue(shadowOf(pro).getNextStartedActivity().getDataString().startsWith("vnd.youtube:"));
		assertEquals(1, shadowOf(webView(pro)).getGoBackInvocations());

		page.showToast("Saved");
		assertEquals("Saved", toast());

		// Printing goes to the PrintSpooler shadow enabled by @Config. The job name is the app
		// name plus " Document", followed by the media size id, which is expected to be ISO_A4.
		page.printWebPage();
		idle();
		assertEquals(pro.getString(R.string.app_name) + " Document ISO_A4", PrintSpooler.job);
		// The completion toast appears because the shadow returns a job that is already in
		// STATE_COMPLETED.
		assertEquals(pro.getString(R.string.print_complete), toast());
	}

	/** Job 50: a file the page asks for is uploaded to the import URL of its code, with the user's company. */
	@Test
	public void pickedImportFilesAreUploadedToTheirUrls() throws Exception {
		ProWebviewActivity pro = open();
		// The arguments are company id, reports-to id, membership, payment status, user level and
		// the menu flag; company_id "42" is what each upload must carry.
		bridge(pro).getLoggedInUserInfo("42", "7", "19", "1", "1", false);
		File file = new File(pro.getExternalFilesDir(null), "items.xls");
		Files.write(file.toPath(), "item sheet".getBytes());
		// Codes and endpoints are paired by index. Code 21 goes through the image chooser to
		// customInventoryImgUploadProcess, and the other codes go through the file chooser to the
		// import endpoints.
		int[] codes = {11, 12, 13, 14, 15, 16, 17, 21};
		String[] urls = {"importInventoryItemsFromAndroid", "importInventoryTxnsFromAndroid", "importCustomerFromAndroid",
				"importSupplierFromAndroid", "importIncomeFromAndroid", "importExpenseFromAndroid",
				"importInventoryItemsWithSellingPriceFromAndroid", "customInventoryImgUploadProcess"};
		for (int i = 0; i < codes.length; i++) {
			if (codes[i] == 21) {
				bridge(pro).openImageFileChooser(21);
			} else {
				bridge(pro).openFileChooser(codes[i]);
			}
			ShadowActivity.IntentForResult picker = shadowOf(pro).getNextStartedActivityForResult();
			assertEquals(codes[i], picker.requestCode);
			// Toasts are cleared before each pick, so toast() reads only this round's message.
			ShadowToast.reset();
			shadowOf(pro).receiveResult(picker.intent, Activity.RESULT_OK, new Intent().setData(Uri.fromFile(file)));
			idle();
			assertEquals(pro.getString(R.string.importingFileSuccessMsg), toast());
			// Once the upload finishes, the latest dialog must no longer be showing.
			assertFalse(ShadowDialog.getLatestDialog().isShowing());
			// Uploads accumulate across rounds, so round i reads entry i; this holds only while
			// uploads finish in the order the files were picked.
			StandInServer.Upload upload = StandInServer.uploads().get(i);
			assertEquals("service.example", upload.host);
			assertEquals("/" + urls[i] + ".php", upload.path);
			assertEquals("42", upload.fields.get("company_id"));
			assertEquals("item sheet", new String(upload.files.get("file")));
		}
	}

	/** Job 50: a file input of the page gets the file picked in the chooser. */
	@Test
	public void pageFileInputGetsThePickedFile() {
		ProWebviewActivity pro = open();
		WebView web = webView(pro);
		// A one-slot array lets the callback lambda hand the picked URIs back to the test.
		Uri[][] given = new Uri[1][];
		// The chooser is shown with null params; the activity starts a chooser and passes the
		// picked URI to the given callback.
		shadowOf(web).getWebChromeClient().onShowFileChooser(web, uris -> given[0] = uris, null);
		ShadowActivity.IntentForResult chooser = shadowOf(pro).getNextStartedActivityForResult();
		assertEquals(Intent.ACTION_CHOOSER, chooser.intent.getAction());
		Uri picked = Uri.parse("content://media/external/images/media/7");
		shadowOf(pro).receiveResult(chooser.intent, Activity.RESULT_OK, new Intent().setData(picked));
		assertEquals(picked, given[0][0]);
	}

	/** Job 50: a download is saved to Downloads with the extension of its kind, once storage may be written. */
	@Test
	public void downloadsAreSavedWithTheirExtension() {
		ProWebviewActivity pro = open();
		DownloadListener listener = shadowOf(webView(pro)).getDownloadListener();
		DownloadManager downloads = (DownloadManager) pro.getSystemService(Context.DOWNLOAD_SERVICE);
		// Before storage permission is granted, no download request is queued, and the app's
		// details settings screen opens instead.
		listener.onDownloadStart("https://app.example/report.pdf", "agent", null, "application/pdf", 10);
		assertEquals(0, shadowOf(downloads).getRequestCount());
		assertEquals(Settings.ACTION_APPLICATION_DETAILS_SETTINGS, shadowOf(pro).getNextStartedActivity().getAction());

		shadowOf(app()).grantPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE);
		// The MIME type is null in the loop, so the extension comes from the URL: the path's .pdf
		// or .xls, or the export query, where csv saves as ".csv" and xlsx saves as ".xls".
		String[][] files = {{"https://app.example/report.pdf", ".pdf"}, {"https://app.example/items.xls", ".xls"},
				{"https://app.example/export.php?export=csv", ".csv"}, {"https://app.example/export.php?export=xlsx", ".xls"}};
		for (int i = 0; i < files.length; i++) {
			listener.onDownloadStart(files[i][0], "agent", null, null, 10);
			// The request index is i because the refused first attempt queued none.
			DownloadManager.Request request = shadowOf(downloads).getRequest(i);
			assertEquals(files[i][0], shadowOf(request).getUri().toString());
			String saved = shadowOf(request).getDestination().getPath();
			assertTrue(saved, saved.contains("/" + Environment.DIRECTORY_DOWNLOADS + "/") && saved.endsWith(files[i][1]));
		}
	}

	/** Job 50: the options menu refreshes, opens the privacy page, shares, switches to the chooser and exits. */
	@Test
	public void optionsMenuRefreshesSharesSwitchesAndExits() {
		ProWebviewActivity pro = open();
		WebView web = webView(pro);
		// Refresh reloads the current page with the webview header.
		shadowOf(pro).clickMenuItem(R.id.refresh);
		assertEquals("https://app.example/login.php", shadowOf(web).getLastLoadedUrl());
		assertEquals("Yes", shadowOf(web).getLastAdditionalHttpHeaders().get("webview"));
		// After a load error, refresh goes to index.php instead of reloading the error asset.
		shadowOf(web).getWebViewClient().onReceivedError(web, -2, "host lookup", "https://app.example/login.php");
		shadowOf(pro).clickMenuItem(R.id.refresh);
		assertEquals("https://app.example/index.php", shadowOf(web).getLastLoadedUrl());
		shadowOf(pro).clickMenuItem(R.id.privacyPolicy);
		assertEquals("https://app.example/privacy.html", shadowOf(web).getLastLoadedUrl());

		shadowOf(pro).clickMenuItem(R.id.shareThis);
		Intent share = shadowOf(pro).getNextStartedActivity().getParcelableExtra(Intent.EXTRA_INTENT);
		assertEquals(pro.getString(R.string.shareBody), share.getStringExtra(Intent.EXTRA_TEXT));

		// Exit asks for confirmation first, and only the positive button finishes the activity.
		shadowOf(pro).clickMenuItem(R.id.exit);
		AlertDialog confirm = dialog();
		assertEquals(pro.getString(R.string.confirmExit), shadowOf(confirm).getMessage().toString());
		confirm.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
		idle();
		assertTrue(pro.isFinishing());

		// A new activity is needed because the first one is finishing.
		ProWebviewActivity other = open();
		shadowOf(other).clickMenuItem(R.id.instantSwicth);
		assertTrue(other.isFinishing());
		assertEquals(ProductChooserActivity.class.getName(), shadowOf(other).getNextStartedActivity().getComponent().getClassName());
	}

	/**
	 * Jobs 50 and 51: the login hands the user's details over and the menu offers the user's plan;
	 * buying it logs the purchase in inventorypro.db and the sync job sends it to the server.
	 */
	@Test
	public void loginOffersThePlanWhosePurchaseIsLoggedAndSynced() {
		// The network is marked validated before opening, because this test expects the purchase
		// to reach the server.
		validatedNetwork();
		ProWebviewActivity pro = open();
		// Membership 19 for a paying admin (payment "1", level "0") maps to
		// professionalYearlySubNew in the plan table of the next test.
		bridge(pro).getLoggedInUserInfo("42", "7", "19", "1", "0", true);
		idle();
		assertEquals("42", pref("company_id"));
		assertEquals("7", pref("reports_to_id"));
		assertTrue(menu(pro).findItem(R.id.professionalYearlySubNew).isVisible());

		// The billing client will report this SKU as purchased when the item is tapped.
		BillingClient.givePurchaseForTest("five_users_yearly_sub_new");
		shadowOf(pro).clickMenuItem(R.id.professionalYearlySubNew);
		idle();

		assertEquals(pro.getString(R.string.annualSubSuccessMsgPro, "Professional Package"),
				shadowOf(dialog()).getMessage().toString());
		Map<String, String> sent = StandInServer.purchases().get(0);
		assertEquals("42", sent.get("companyID"));
		assertEquals("five_users_yearly_sub_new", sent.get("productID"));
		// Exactly one row must exist, with purchase_state "1" and sync_status 1 after sending. Its
		// _id is what was sent as sqlLiteID, which ties the local row to the server record.
		try (Cursor row = ProWebviewActivity.dc.db.rawQuery("SELECT company_id, product_id, purchase_state, sync_status, _id FROM purchase_details", null)) {
			assertTrue(row.moveToFirst());
			assertEquals("42", row.getString(0));
			assertEquals("five_users_yearly_sub_new", row.getString(1));
			assertEquals("1", row.getString(2));
			assertEquals(1, row.getInt(3));
			assertEquals(row.getString(4), sent.get("sqlLiteID"));
			assertFalse(row.moveToNext());
		}
	}

	/** Rule: a login shows the plan item of the membership, and none unless the user is a paying admin (user_level 0, payment_status 1). */
	@Test
	public void eachMembershipOffersItsOwnPlanOnlyToAPayingAdmin() {
		ProWebviewActivity pro = open();
		// The array is indexed by membership number, and 0 means no plan item. For example,
		// membership 12 shows only starterMonthlySubNew, while memberships 0, 9, 10 and 23 show
		// none.
		int[] plans = {0, R.id.basicMonthlySub, R.id.starterMonthlySub, R.id.professionalMonthlySub, R.id.ultimateMonthlySub,
				R.id.basicYearlySub, R.id.starterYearlySub, R.id.professionalYearlySub, R.id.ultimateYearlySub, 0, 0,
				R.id.basicMonthlySubNew, R.id.starterMonthlySubNew, R.id.professionalMonthlySubNew, R.id.superValueMonthlySubNew,
				R.id.megaMonthlySubNew, R.id.ultimateMonthlySubNew, R.id.basicYearlySubNew, R.id.starterYearlySubNew,
				R.id.professionalYearlySubNew, R.id.superValueYearlySubNew, R.id.megaYearlySubNew, R.id.ultimateYearlySubNew, 0};
		for (int membership = 0; membership < plans.length; membership++) {
			logIn(pro, membership, "1", "0");
			assertEquals("membership " + membership, plans[membership] == 0 ? asList() : asList(plans[membership]), offeredPlans(pro));
		}
		// Each unpaid or non-admin login follows a paying-admin login for membership 19, so an
		// empty list shows that the item was hidden rather than never shown.
		logIn(pro, 19, "1", "0");
		logIn(pro, 19, "0", "0");
		assertEquals(asList(), offeredPlans(pro));
		logIn(pro, 19, "1", "0");
		logIn(pro, 19, "1", "1");
		assertEquals(asList(), offeredPlans(pro));
	}

	/** Rule: a purchase sets the flag of its term and is logged; unpaid or unsupported plans set none; the login check keeps the flags to the purchases held. */
	@Test
	public void aPurchaseSetsTheFlagOfItsTerm() {
		ProWebviewActivity pro = open();
		// The monthly and yearly tables list only plans whose SKU the store sells; after each
		// purchase, only the flag of that plan's term may be set.
		Object[][] monthly = {{R.id.basicMonthlySub, "two_users_monthly_sub"}, {R.id.starterMonthlySub, "five_users_monthly_sub"},
				{R.id.professionalMonthlySub, "ten_users_monthly_sub"}, {R.id.ultimateMonthlySub, "twenty_five_users_monthly_sub"},
				{R.id.basicMonthlySubNew, "one_user_monthly_sub_new"}, {R.id.starterMonthlySubNew, "three_users_monthly_sub_new"},
				{R.id.professionalMonthlySubNew, "five_users_monthly_sub_new"}, {R.id.superValueMonthlySubNew, "ten_users_monthly_sub_new"},
				{R.id.megaMonthlySubNew, "fifteen_users_monthly_sub_new"}, {R.id.ultimateMonthlySubNew, "twenty_five_users_monthly_sub_new"}};
		Object[][] yearly = {{R.id.basicYearlySub, "two_users_yearly_sub"}, {R.id.starterYearlySub, "five_users_yearly_sub"},
				{R.id.basicYearlySubNew, "one_user_yearly_sub_new"}, {R.id.starterYearlySubNew, "three_users_yearly_sub_new"},
				{R.id.professionalYearlySubNew, "five_users_yearly_sub_new"}, {R.id.superValueYearlySubNew, "ten_users_yearly_sub_new"}};
		// term is compared by identity with monthly and yearly to decide which flag must be true.
		for (Object[][] term : new Object[][][]{monthly, yearly}) {
			for (Object[] plan : term) {
				buy(pro, (Integer) plan[0], (String) plan[1]);
				assertEquals(plan[1] + " monthly", term == monthly, flag("inventory_monthly_sub"));
				assertEquals(plan[1] + " yearly", term == yearly, flag("inventory_yearly_sub"));
			}
		}
		// These four items show a "not supported" dialog and set neither flag, even with no
		// purchase given.
		for (int unsupported : new int[]{R.id.professionalYearlySub, R.id.ultimateYearlySub, R.id.megaYearlySubNew, R.id.ultimateYearlySubNew}) {
			buy(pro, unsupported, null);
			assertTrue(shadowOf(dialog()).getMessage().toString().contains("not supported by Google"));
			assertFalse(flag("inventory_monthly_sub") || flag("inventory_yearly_sub"));
		}
		// An unpaid tap on a supported plan leaves the monthly flag off.
		buy(pro, R.id.basicMonthlySubNew, null);
		assertFalse(flag("inventory_monthly_sub"));
		// Only the paid purchases are logged (10 monthly plus 6 yearly gives 16); unsupported and
		// unpaid taps add no rows.
		assertEquals(monthly.length + yearly.length, DatabaseUtils.queryNumEntries(ProWebviewActivity.dc.db, "purchase_details"));

		// The login check reads the purchases the store holds. With one held, the flag asserted
		// here is set; with none held, both flags end up cleared even though the yearly flag was
		// set by hand.
		BillingClient.givePurchaseForTest("one_user_yearly_sub_new");
		logIn(open(), 17, "1", "0");
		assertTrue(flag("inventory_monthly_sub"));
		Utils.setOnSharedPreference(app(), "inventory_yearly_sub", true);
		BillingClient.givePurchaseForTest();
		logIn(open(), 17, "1", "0");
		assertFalse(flag("inventory_monthly_sub") || flag("inventory_yearly_sub"));
	}

	/**
	 * The bundled asset that the activity loads on errors and while offline.
	 */
	private static final String ERROR_PAGE = "file:///android_asset/www/error.html";

	private static ProWebviewActivity open() {
		return start(ProWebviewActivity.class);
	}

	/**
	 * A null active network is how this test class goes offline.
	 */
	private static void offline() {
		shadowOf((ConnectivityManager) app().getSystemService(Context.CONNECTIVITY_SERVICE)).setActiveNetworkInfo(null);
	}

	/** The page hands over the login; it asks for the plan menu on every other call, as alreadyExecuted expects. */
	private void logIn(ProWebviewActivity pro, int membership, String paymentStatus, String userLevel) {
		// The flag flips on each call for the same activity and restarts at true for a new one,
		// giving true, false, true for three logins on one activity.
		changeMenu = !changeMenu || pro != loggedIn;
		loggedIn = pro;
		bridge(pro).getLoggedInUserInfo("42", "7", String.valueOf(membership), paymentStatus, userLevel, changeMenu);
		idle();
	}

	/**
	 * Per-test state for logIn: JUnit creates a new instance for each test, so this starts false
	 * and null.
	 */
	private boolean changeMenu;
	private Activity loggedIn;

	/** The plan items that the options menu shows. */
	private static List<Integer> offeredPlans(Activity pro) {
		// These items are present whatever the login, so they are left out and only plan items
		// remain, in menu order.
		List<Integer> always = asList(R.id.refresh, R.id.shareThis, R.id.privacyPolicy, R.id.instantSwicth, R.id.exit);
		List<Integer> shown = new ArrayList<>();
		Menu menu = menu(pro);
		for (int i = 0; i < menu.size(); i++) {
			if (menu.getItem(i).isVisible() && !always.contains(menu.getItem(i).getItemId())) {
				shown.add(menu.getItem(i).getItemId());
			}
		}
		return shown;
	}

	/** Taps the plan item with no flag set; the store has the given plan for sale (null: the user does not pay). */
	private static void buy(Activity pro, int item, String sku) {
		// Both flags are cleared first, so each assertion sees only what this tap did.
		Utils.setOnSharedPreference(app(), "inventory_monthly_sub", false);
		Utils.setOnSharedPreference(app(), "inventory_yearly_sub", false);
		if (sku == null) {
			// Calling with no SKU leaves the store holding no purchase.
			BillingClient.givePurchaseForTest();
		} else {
			BillingClient.givePurchaseForTest(sku);
		}
		shadowOf(pro).clickMenuItem(item);
		idle();
	}

	private static Menu menu(Activity pro) {
		// A PopupMenu supplies an empty Menu that the activity fills, so visibility reflects the
		// activity's state at the moment of the call.
		Menu menu = new PopupMenu(pro, webView(pro)).getMenu();
		pro.onCreateOptionsMenu(menu);
		return menu;
	}

	/** Stands in for the system print service: it records the job and completes it. */
	@Implements(PrintManager.class)
	public static class PrintSpooler {
		/**
		 * Static and shared by tests; it holds the name of the last print job.
		 */
		static String job;

		@Implementation
		protected PrintJob print(String name, PrintDocumentAdapter adapter, PrintAttributes attributes) {
			// For example, the app name followed by " Document ISO_A4".
			job = name + " " + attributes.getMediaSize().getId();
			PrintJobInfo info = new PrintJobInfo();
			info.setState(PrintJobInfo.STATE_COMPLETED);
			// The PrintJob is built reflectively from the completed info, with a null manager.
			return ReflectionHelpers.callConstructor(PrintJob.class, ClassParameter.from(PrintJobInfo.class, info),
					ClassParameter.from(PrintManager.class, null));
		}
	}

	private static WebView webView(Activity pro) {
		return pro.findViewById(R.id.webview);
	}

	private static ProWebviewActivity.WebAppInterface bridge(Activity pro) {
		// "Android" is the name under which the page reaches the bridge.
		return (ProWebviewActivity.WebAppInterface) shadowOf(webView(pro)).getJavascriptInterface("Android");
	}
}
