/*
 * Hosts the web-based inventory service inside a WebView and connects it to native features: file
 * and camera pickers, barcode scanning, downloads, printing, file uploads and subscription
 * billing. onCreate sets up the billing client, the WebView with its page, download and chrome
 * clients and the JavaScript bridge, then loads the login page or a bundled error page. Activities
 * started from here report back through onActivityResult, keyed by request code, which feeds
 * picked files to pending WebView callbacks, loads scan results into pages or starts an UploadFile
 * task. The page reports the signed-in user through the bridge. Those values go into shared
 * preferences, where setMembershipPlanMenu reads them to decide which single subscription menu
 * item is visible. Purchases arrive through purchasesUpdatedListener, are acknowledged, stored
 * locally through dc and synced later by a WorkManager job that waits for a network.
 */
package in.dorberia.instantinventory;

import android.annotation.SuppressLint;
import android.annotation.TargetApi;
import android.app.Activity;
import android.app.AlertDialog;
import android.app.DownloadManager;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.res.Configuration;
import android.net.Uri;
import android.net.http.SslError;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.print.PrintAttributes;
import android.print.PrintDocumentAdapter;
import android.print.PrintJob;
import android.print.PrintManager;
import android.provider.MediaStore;
import android.provider.Settings;
import android.view.Menu;
import android.view.MenuItem;
import android.view.Window;
import android.webkit.CookieManager;
import android.webkit.DownloadListener;
import android.webkit.JavascriptInterface;
import android.webkit.SslErrorHandler;
import android.webkit.URLUtil;
import android.webkit.ValueCallback;
import android.webkit.WebChromeClient;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;
import androidx.core.content.ContextCompat;
import androidx.work.Constraints;
import androidx.work.NetworkType;
import androidx.work.OneTimeWorkRequest;
import androidx.work.WorkManager;

import com.android.billingclient.api.AcknowledgePurchaseParams;
import com.android.billingclient.api.AcknowledgePurchaseResponseListener;
import com.android.billingclient.api.BillingClient;
import com.android.billingclient.api.BillingClientStateListener;
import com.android.billingclient.api.BillingFlowParams;
import com.android.billingclient.api.BillingResult;
import com.android.billingclient.api.ProductDetails;
import com.android.billingclient.api.Purchase;
import com.android.billingclient.api.PurchasesResponseListener;
import com.android.billingclient.api.PurchasesUpdatedListener;
import com.android.billingclient.api.QueryProductDetailsParams;
import com.google.common.collect.ImmutableList;
import com.winsontan520.wversionmanager.library.WVersionManager;

import in.dorberia.instantinventory.services.InstantInventoryLiteApplication;
import in.dorberia.instantinventory.services.SyncPurchaseInfoService;
import in.dorberia.instantinventory.util.ProUtils;

import java.io.File;
import java.net.MalformedURLException;
import java.net.URL;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;

/**
 * Activity that owns the WebView, the billing connection and all pending picker callbacks; every
 * field below is per-instance state except dc and importFilePath, which are static and so shared
 * by any instance of this activity.
 */
public class ProWebviewActivity extends AppCompatActivity{
	/**
	 * Progress dialog created by UploadFile before each upload and handed on to the upload
	 * helpers; it lives on the activity so the task and the helpers work with the same dialog
	 * object.
	 */
	private ProgressDialog progress;
	
	/**
	 * Static database connector used by insertAndSendDetails to record purchases; this class only
	 * reads it, so it has to be assigned before a purchase completes, otherwise the insert throws,
	 * the exception is caught, and neither the local row nor the sync job is created.
	 */
	public static ProDatabaseConnector dc;
	
	/**
	 * Single-result callback from the older openFileChooser hooks; it is non-null while a picker
	 * is open and is set back to null once onActivityResult has delivered a value to it.
	 */
	private ValueCallback<Uri> mUploadMessage;

	/**
	 * Request code handled in onActivityResult by delivering intent.getData() to mUploadMessage;
	 * it differs from every other code used here (0 to 3, 11 to 17, 21, 1234 and 12341), so the
	 * switch cases cannot collide.
	 */
	private final static int FILE_CHOOSER_RESULT_CODE = 123;

	/** WebView to show the WebPage */
	WebView myWebView;

	//A null value for it means that user has not picked image either using camera or file picker.
	private ValueCallback<Uri[]> mFilePathCallback;
	/**
	 * Path of the last temporary photo file created for the camera option; onShowFileChooser
	 * stores it with a file: prefix so it parses straight into a Uri, while the older hooks store
	 * the bare path that MediaStore insertion takes.
	 */
	private String mCameraPhotoPath;

	//constant variable to know the request code of file chooser
	public static final int INPUT_FILE_REQUEST_CODE = 1234;
	/**
	 * INPUT_FILE_REQUEST_CODE pairs with onShowFileChooser and mFilePathCallback,
	 * UPLOAD_MESSAGE_REQUEST_CODE with the older openFileChooser hooks and mUploadMessage.
	 */
	public static final int UPLOAD_MESSAGE_REQUEST_CODE = 12341;

	//for billing integration
	BillingClient mBillingClient;

	/**
	 * Set to true by onProductPurchased when the matching older product id is bought, alongside a
	 * shared-preference write; the New flags below do the same for the newer product ids.
	 */
	boolean mBasicMonthlySubscription = false;
	boolean mBasicYearlySubscription = false;
	boolean mStarterMonthlySubscription = false;
	boolean mStarterYearlySubscription = false;
	boolean mProfessionalMonthlySubscription = false;
	boolean mUltimateMonthlySubscription = false;

	boolean mBasicMonthlySubscriptionNew = false;
	boolean mBasicYearlySubscriptionNew = false;
	boolean mStarterMonthlySubscriptionNew = false;
	boolean mStarterYearlySubscriptionNew = false;
	boolean mProfessionalMonthlySubscriptionNew = false;
	boolean mProfessionalYearlySubscriptionNew = false;
	boolean mSuperValueMonthlySubscriptionNew = false;
	boolean mSuperValueYearlySubscriptionNew = false;
	boolean mMegaMonthlySubscriptionNew = false;
	boolean mUltimateMonthlySubscriptionNew = false;

	/**
	 * Visibility of each subscription menu item, read by onCreateOptionsMenu;
	 * setMembershipPlanMenu sets at most one of all twenty to true and then invalidates the menu
	 * so the change is redrawn.
	 */
	boolean showBasicMonthlyMenu = false;
	boolean showBasicYearlyMenu = false;
	boolean showStarterMonthlyMenu = false;
	boolean showStarterYearlyMenu = false;
	boolean showProfessionalMonthlyMenu = false;
	boolean showProfessionalYearlyMenu = false;
	boolean showUltimateMonthlyMenu = false;
	boolean showUltimateYearlyMenu = false;

	boolean showBasicMonthlyMenuNew = false;
	boolean showBasicYearlyMenuNew = false;
	boolean showStarterMonthlyMenuNew = false;
	boolean showStarterYearlyMenuNew = false;
	boolean showProfessionalMonthlyMenuNew = false;
	boolean showProfessionalYearlyMenuNew = false;
	boolean showSuperValueMonthlyMenuNew = false;
	boolean showSuperValueYearlyMenuNew = false;
	boolean showMegaMonthlyMenuNew = false;
	boolean showMegaYearlyMenuNew = false;
	boolean showUltimateMonthlyMenuNew = false;
	boolean showUltimateYearlyMenuNew = false;

	/**
	 * Guards the menu refresh started from getLoggedInUserInfo: set true after the first refresh
	 * triggered with changeMenu true, and reset to false by a later call with changeMenu false, so
	 * each transition runs the refresh only once.
	 */
	boolean alreadyExecuted = false;

	//old subscriptions
	static final String SKU_2USERS_MONTHLY_SUB = "two_users_monthly_sub";
	/**
	 * Older subscription product ids, bought from the non-New menu items; the professional and
	 * ultimate yearly items have no id here, and those items show a support message instead.
	 */
	static final String SKU_2USERS_YEARLY_SUB = "two_users_yearly_sub";
	static final String SKU_5USERS_MONTHLY_SUB = "five_users_monthly_sub";
	static final String SKU_5USERS_YEARLY_SUB = "five_users_yearly_sub";
	static final String SKU_10USERS_MONTHLY_SUB = "ten_users_monthly_sub";
	static final String SKU_25USERS_MONTHLY_SUB = "twenty_five_users_monthly_sub";

	//new subscriptions
	static final String SKU_1USER_MONTHLY_SUB_NEW = "one_user_monthly_sub_new";
	/**
	 * Newer product ids, bought from the New menu items; the fifteen- and twenty-five-user plans
	 * have no yearly id, and their yearly items show a support message instead.
	 */
	static final String SKU_1USER_YEARLY_SUB_NEW = "one_user_yearly_sub_new";
	static final String SKU_3USERS_MONTHLY_SUB_NEW = "three_users_monthly_sub_new";
	static final String SKU_3USERS_YEARLY_SUB_NEW = "three_users_yearly_sub_new";
	static final String SKU_5USERS_MONTHLY_SUB_NEW = "five_users_monthly_sub_new";
	static final String SKU_5USERS_YEARLY_SUB_NEW = "five_users_yearly_sub_new";
	static final String SKU_10USERS_MONTHLY_SUB_NEW = "ten_users_monthly_sub_new";
	static final String SKU_10USERS_YEARLY_SUB_NEW = "ten_users_yearly_sub_new";
	static final String SKU_15USERS_MONTHLY_SUB_NEW = "fifteen_users_monthly_sub_new";
	static final String SKU_25USERS_MONTHLY_SUB_NEW = "twenty_five_users_monthly_sub_new";
	
	/**
	 * Static path of the file chosen for an import; the import cases in onActivityResult start an
	 * upload only when it is non-empty after ProUtils.getFileURI, and UploadFile reads it on its
	 * background thread.
	 */
	public static String importFilePath = "";

	/** Called when the activity is first created. */
	@SuppressLint({ "SetJavaScriptEnabled", "ResourceAsColor", "NewApi" })
	@TargetApi(Build.VERSION_CODES.JELLY_BEAN)
	@Override
	protected void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);

		// The window feature has to be requested before setContentView, otherwise the framework
		// throws; this progress feature is what onProgressChanged drives through setProgress.
		getWindow().requestFeature(Window.FEATURE_PROGRESS);
		setContentView(R.layout.activity_main_pro);

		try{
			int currentVersionCode = getPackageManager().getPackageInfo(
					getPackageName(), 0 ).versionCode;

			// Runs the cache trim once per install: the flag read here is stored as true right
			// after trimming, so later launches skip the trim. The trim also needs the app's own
			// version code to be at least 21, and a failed package lookup skips the whole step.
			boolean wasCached = ProUtils.getBooleanFalseFromSharedPreferences(
					InstantInventoryLiteApplication.from(ProWebviewActivity.this),
					"clear_cache_status");

			//perform trim only once.
			if (currentVersionCode >= 21 && wasCached == false) {
				ProUtils.trimCache(
						InstantInventoryLiteApplication.from(ProWebviewActivity.this));
				//mark clear cache status.
				ProUtils.setOnSharedPreference(
						InstantInventoryLiteApplication.from(ProWebviewActivity.this),
						"clear_cache_status",
						true
				);
			}
		} catch (PackageManager.NameNotFoundException e) {
			e.printStackTrace();
		}

		// The client is built with purchasesUpdatedListener, a field set during construction, so
		// it is already non-null here. If building throws, mBillingClient stays null; onDestroy
		// checks for that, and the later billing calls catch the resulting exceptions.
		try{
			// Set up the BillingClient
			mBillingClient = BillingClient.newBuilder(InstantInventoryLiteApplication.from(ProWebviewActivity.this))
					.setListener(purchasesUpdatedListener)
					.enablePendingPurchases()
					.build();
			// Setup and disconnect results are not acted on; checkHistory tests isReady before
			// querying, while onSubButtonClicked queries without that check.
			mBillingClient.startConnection(new BillingClientStateListener() {
				@Override
				public void onBillingSetupFinished(BillingResult billingResult) {
				}

				@Override
				public void onBillingServiceDisconnected() {
				}
			});
		}catch(Exception e){
			e.printStackTrace();
		}
		
		try{
			// The up arrow arrives as android.R.id.home in onOptionsItemSelected, where it steps
			// back in WebView history.
			if(getSupportActionBar()!=null)
				getSupportActionBar().setDisplayHomeAsUpEnabled(true);

			// Get reference to WebView in the layout file
			myWebView = (WebView) findViewById(R.id.webview);

			//enable javascript for this WebView
			myWebView.getSettings().setJavaScriptEnabled(true);

			//set a custom Android WebView interface to communicate between JS and Android
			myWebView.addJavascriptInterface(new WebAppInterface(), "Android");

			// Defaults are skipped on API 19 only. setUpWebViewDefaults installs a plain
			// WebViewClient, and the custom client set just below replaces it, so this call has to
			// stay before setWebViewClient.
			if (Build.VERSION.SDK_INT != Build.VERSION_CODES.KITKAT) {
				//set custom WebView defaults settings
				setUpWebViewDefaults(myWebView);
			}

			//the app's own pages open in the webview itself, links to other sites in the browser.
			myWebView.setWebViewClient(new WebViewClient(){

				// A load error replaces the page with the bundled error page; the refresh menu
				// item recognises that page by its file name and goes to the service's index page
				// instead of reloading it.
				@TargetApi(Build.VERSION_CODES.M)
				@Override
				public void onReceivedError(WebView view, int errorCode, String description, String failingUrl) {
					//handle loading error here
					myWebView.loadUrl("file:///android_asset/www/error.html");
				}

				@Override
				public boolean shouldOverrideUrlLoading(WebView view, String url) {
					// Only URLs whose host is exactly the service's own host stay inside the
					// WebView. Any other host, including a subdomain, is handed to an external
					// viewer through ACTION_VIEW. Inside the app, navigation while offline shows
					// the error page instead.
					if(!"app.example".equals(Uri.parse(url).getHost())){
						startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(url)));
					}else if(ProUtils.isOnline(InstantInventoryLiteApplication.from(ProWebviewActivity.this))==true){
						// Every in-app navigation carries the header webview: Yes, the same header
						// the refresh menu item sends, so all requests from this WebView are
						// marked alike.
						Map<String,String> extraHeaders = new HashMap<String, String>();
						extraHeaders.put("webview", "Yes");

						view.loadUrl(url, extraHeaders);
					}else{
						view.loadUrl("file:///android_asset/www/error.html");
					}

					// Returning true stops the WebView from loading the URL itself, since each
					// branch above has already loaded it, shown the error page or handed it off.
					return true;
				}

				@Override
				public void onReceivedSslError(WebView view, SslErrorHandler handler, SslError error) {
				}
			});

			// Downloads go to the system DownloadManager rather than through the WebView. Without
			// storage permission the user is sent to this app's settings screen and the download
			// is dropped, so it must be started again after granting.
			myWebView.setDownloadListener(new DownloadListener() {

				@Override
				public void onDownloadStart(String url, String userAgent,
											String contentDisposition, String mimetype,
											long contentLength) {
					//for downloading file
					if(ContextCompat.checkSelfPermission(ProWebviewActivity.this, android.Manifest.permission.WRITE_EXTERNAL_STORAGE) != PackageManager.PERMISSION_GRANTED){
						ProUtils.toast(ProWebviewActivity.this, "Please grant Storage Permission to continue downloading file!");

						Intent intent = new Intent(Settings.ACTION_APPLICATION_DETAILS_SETTINGS, Uri.parse("package:" + getPackageName()));
						intent.addCategory(Intent.CATEGORY_DEFAULT);
						intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
						startActivity(intent);
					} else{
						try{
							//Start download
							String filename = URLUtil.guessFileName(url, null, null);
							// The extension is whatever follows the last dot of the guessed name.
							// For example, report.pdf splits into report and pdf, giving pdf,
							// which matches the first branch ignoring case. A name with no dot
							// yields the whole name and falls through to the later checks.
							String[] parts = filename.split("\\.");
							String extension = parts[parts.length - 1];

							if(extension.equalsIgnoreCase("PDF")){
								// Create request for android download manager
								DownloadManager.Request request = new DownloadManager.Request(Uri.parse(url));

								//adding cookies for HTTPS downloads
								String cookies = getCookieFromAppCookieManager(Uri.parse(url).toString());
								// The DownloadManager request runs outside the WebView, so the
								// WebView's cookies for this host are copied into it to carry the
								// same session onto the download.
								request.addRequestHeader("Cookie", cookies);

								request.allowScanningByMediaScanner();
								request.setNotificationVisibility(DownloadManager.Request.VISIBILITY_VISIBLE_NOTIFY_COMPLETED);
								// Files land in the public Downloads folder named by the current
								// time in milliseconds plus the extension, so repeated downloads
								// of the same document get distinct names.
								request.setDestinationInExternalPublicDir(Environment.DIRECTORY_DOWNLOADS, System.currentTimeMillis()+".pdf");
								DownloadManager dm = (DownloadManager) getSystemService(DOWNLOAD_SERVICE);
								if(dm!=null)
									dm.enqueue(request);
							}else if(extension.equalsIgnoreCase("XLS")){
								// Create request for android download manager
								DownloadManager.Request request = new DownloadManager.Request(Uri.parse(url));

								String cookies = getCookieFromAppCookieManager(Uri.parse(url).toString());
								request.addRequestHeader("Cookie", cookies);

								request.allowScanningByMediaScanner();
								request.setNotificationVisibility(DownloadManager.Request.VISIBILITY_VISIBLE_NOTIFY_COMPLETED);
								request.setDestinationInExternalPublicDir(Environment.DIRECTORY_DOWNLOADS, System.currentTimeMillis()+".xls");
								DownloadManager dm = (DownloadManager) getSystemService(DOWNLOAD_SERVICE);
								if(dm!=null)
									dm.enqueue(request);
							}else if(url.split("\\?").length > 1 && (url.split("\\?")[1]).equalsIgnoreCase("export=csv")){
								// Create request for android download manager
								DownloadManager.Request request = new DownloadManager.Request(Uri.parse(url));

								// Reached when the extension is neither pdf nor xls and the text
								// between the first and second question mark equals export=csv,
								// ignoring case. A URL ending in ?export=csv matches, but
								// ?export=csv&page=2 does not and falls to the last branch.
								String cookies = getCookieFromAppCookieManager(Uri.parse(url).toString());
								request.addRequestHeader("Cookie", cookies);

								request.allowScanningByMediaScanner();
								request.setNotificationVisibility(DownloadManager.Request.VISIBILITY_VISIBLE_NOTIFY_COMPLETED);
								request.setDestinationInExternalPublicDir(Environment.DIRECTORY_DOWNLOADS, System.currentTimeMillis()+".csv");
								DownloadManager dm = (DownloadManager) getSystemService(DOWNLOAD_SERVICE);
								if(dm!=null)
									dm.enqueue(request);
							}else{
								//everything else
								// Create request for android download manager
								DownloadManager.Request request = new DownloadManager.Request(Uri.parse(url));

								// Any other download gets the same .xls suffix as the spreadsheet
								// branch.
								String cookies = getCookieFromAppCookieManager(Uri.parse(url).toString());
								request.addRequestHeader("Cookie", cookies);

								request.allowScanningByMediaScanner();
								request.setNotificationVisibility(DownloadManager.Request.VISIBILITY_VISIBLE_NOTIFY_COMPLETED);
								request.setDestinationInExternalPublicDir(Environment.DIRECTORY_DOWNLOADS, System.currentTimeMillis()+".xls");
								DownloadManager dm = (DownloadManager) getSystemService(DOWNLOAD_SERVICE);
								if(dm!=null)
									dm.enqueue(request);
							}
						}catch (Exception e){
							e.printStackTrace();
						}
					}
				}
			});

			//enable custom WebChromeClient
			myWebView.setWebChromeClient(new WebChromeClient() {
				
		    	@Override
		    	public void onProgressChanged(WebView view, int newProgress)   // Update the progress bar with page loading progress
		    	{
		    		ProWebviewActivity.this.setTitle("Loading...");
		    		// The window progress bar spans 0 to 10000, so the WebView's 0 to 100 percent
		    		// is scaled by 100. For example, 45 percent becomes 4500, and 100 percent
		    		// becomes 10000, where the bar hides and the title switches back to the app
		    		// name.
		    		ProWebviewActivity.this.setProgress(newProgress * 100); //Make the bar disappear after URL is loaded, and changes string to Loading...
		    		if(newProgress == 100)
		    			ProWebviewActivity.this.setTitle(R.string.app_name);
		    	}
				
				 // These openFileChooser overloads carry no @Override because they are looked up
				 // by name by older WebView builds, while newer ones call onShowFileChooser. All
				 // three offer the camera and an image picker and report to mUploadMessage under
				 // UPLOAD_MESSAGE_REQUEST_CODE.
				 public void openFileChooser(ValueCallback<Uri> uploadMsg) {
		                try{
						// A previous callback that is still open is answered with null before
						// being replaced, so the earlier file input is released rather than left
						// waiting.
						if (mUploadMessage != null) {
							mUploadMessage.onReceiveValue(null);
						}

			            mUploadMessage = uploadMsg;
			            Intent imageStorageIntent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);

			            // The camera option is offered only when some app handles image capture
			            // and a temp file could be created; otherwise intentArray stays empty and
			            // the chooser shows the content picker alone.
			            if (imageStorageIntent.resolveActivity(getPackageManager()) != null) {
			                // Create the File where the photo should go
			                File photoFile = null;
			                try {
			                    photoFile = createImageFile();
			                    imageStorageIntent.putExtra("PhotoPath", mCameraPhotoPath);
			                } catch (Exception ex) {
			                    // Error occurred while creating the File
								ex.printStackTrace();
			                }

			                // Continue only if the File was successfully created
			                if (photoFile != null) {
			                    // Stored without a file: prefix because the
			                    // UPLOAD_MESSAGE_REQUEST_CODE case passes this path to MediaStore
			                    // as a plain file path.
			                    mCameraPhotoPath = photoFile.getAbsolutePath();
			                    imageStorageIntent.putExtra(MediaStore.EXTRA_OUTPUT, Uri.fromFile(photoFile));
			                } else {
			                	imageStorageIntent = null;
			                }
			            }

			            // The content picker is the chooser's main intent and the camera intent
			            // rides along as an initial extra choice, so one dialog offers both.
			            Intent contentSelectionIntent = new Intent(Intent.ACTION_GET_CONTENT);
			            contentSelectionIntent.addCategory(Intent.CATEGORY_OPENABLE);
			            contentSelectionIntent.setType("image/*");

			            Intent[] intentArray;
			            if(imageStorageIntent != null){
			                intentArray = new Intent[]{imageStorageIntent};
			            }else{
			                intentArray = new Intent[0];
			            }

			            Intent chooserIntent = new Intent(Intent.ACTION_CHOOSER);
			            chooserIntent.putExtra(Intent.EXTRA_INTENT, contentSelectionIntent);
			            chooserIntent.putExtra(Intent.EXTRA_TITLE, "File Chooser");
			            chooserIntent.putExtra(Intent.EXTRA_INITIAL_INTENTS, intentArray);

			            startActivityForResult(chooserIntent, UPLOAD_MESSAGE_REQUEST_CODE);
			        }catch (Exception e){
						e.printStackTrace();
					}
		        }

		        // Same flow as the one-argument overload; acceptType is not used, and the picker
		        // is always limited to images.
		        public void openFileChooser(ValueCallback<Uri> uploadMsg, String acceptType) {
					try{
						if (mUploadMessage != null) {
							mUploadMessage.onReceiveValue(null);
						}

						mUploadMessage = uploadMsg;
						Intent imageStorageIntent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);

						if (imageStorageIntent.resolveActivity(getPackageManager()) != null) {
							// Create the File where the photo should go
							File photoFile = null;
							try {
								photoFile = createImageFile();
								imageStorageIntent.putExtra("PhotoPath", mCameraPhotoPath);
							} catch (Exception ex) {
								// Error occurred while creating the File
								ex.printStackTrace();
							}

							// Continue only if the File was successfully created
							if (photoFile != null) {
								mCameraPhotoPath = photoFile.getAbsolutePath();
								imageStorageIntent.putExtra(MediaStore.EXTRA_OUTPUT, Uri.fromFile(photoFile));
							} else {
								imageStorageIntent = null;
							}
						}

						Intent contentSelectionIntent = new Intent(Intent.ACTION_GET_CONTENT);
						contentSelectionIntent.addCategory(Intent.CATEGORY_OPENABLE);
						contentSelectionIntent.setType("image/*");

						Intent[] intentArray;
						if(imageStorageIntent != null){
							intentArray = new Intent[]{imageStorageIntent};
						}else{
							intentArray = new Intent[0];
						}

						Intent chooserIntent = new Intent(Intent.ACTION_CHOOSER);
						chooserIntent.putExtra(Intent.EXTRA_INTENT, contentSelectionIntent);
						chooserIntent.putExtra(Intent.EXTRA_TITLE, "File Chooser");
						chooserIntent.putExtra(Intent.EXTRA_INITIAL_INTENTS, intentArray);

						startActivityForResult(chooserIntent, UPLOAD_MESSAGE_REQUEST_CODE);
					}catch (Exception e){
						e.printStackTrace();
					}
		        }

		        // Same flow again; acceptType and capture are not used.
		        public void openFileChooser(ValueCallback<Uri> uploadMsg, String acceptType, String capture){
		        	try{
						if (mUploadMessage != null) {
							mUploadMessage.onReceiveValue(null);
						}

						mUploadMessage = uploadMsg;
						Intent imageStorageIntent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);

						if (imageStorageIntent.resolveActivity(getPackageManager()) != null) {
							// Create the File where the photo should go
							File photoFile = null;
							try {
								photoFile = createImageFile();
								imageStorageIntent.putExtra("PhotoPath", mCameraPhotoPath);
							} catch (Exception ex) {
								// Error occurred while creating the File
								ex.printStackTrace();
							}

							// Continue only if the File was successfully created
							if (photoFile != null) {
								mCameraPhotoPath = photoFile.getAbsolutePath();
								imageStorageIntent.putExtra(MediaStore.EXTRA_OUTPUT, Uri.fromFile(photoFile));
							} else {
								imageStorageIntent = null;
							}
						}

						Intent contentSelectionIntent = new Intent(Intent.ACTION_GET_CONTENT);
						contentSelectionIntent.addCategory(Intent.CATEGORY_OPENABLE);
						contentSelectionIntent.setType("image/*");

						Intent[] intentArray;
						if(imageStorageIntent != null){
							intentArray = new Intent[]{imageStorageIntent};
						}else{
							intentArray = new Intent[0];
						}

						Intent chooserIntent = new Intent(Intent.ACTION_CHOOSER);
						chooserIntent.putExtra(Intent.EXTRA_INTENT, contentSelectionIntent);
						chooserIntent.putExtra(Intent.EXTRA_TITLE, "File Chooser");
						chooserIntent.putExtra(Intent.EXTRA_INITIAL_INTENTS, intentArray);

						startActivityForResult(chooserIntent, UPLOAD_MESSAGE_REQUEST_CODE);
					}catch (Exception e){
						e.printStackTrace();
					}
		        }
		        
		        // Called by newer WebViews for a file input. The callback is kept in
		        // mFilePathCallback until onActivityResult answers it under
		        // INPUT_FILE_REQUEST_CODE; unlike the older hooks, this picker also accepts
		        // spreadsheets.
		        @Override
		        public boolean onShowFileChooser(
		                WebView webView, ValueCallback<Uri[]> filePathCallback,
		                FileChooserParams fileChooserParams) {
		            // Double check that we don't have any existing callbacks
		            if (mFilePathCallback != null) {
		                mFilePathCallback.onReceiveValue(null);
		            }
		            mFilePathCallback = filePathCallback;

		            Intent imageStorageIntent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);

		            if (imageStorageIntent.resolveActivity(getPackageManager()) != null) {
		                // Create the File where the photo should go
		                File photoFile = null;
		                try {
		                    photoFile = createImageFile();
		                    imageStorageIntent.putExtra("PhotoPath", mCameraPhotoPath);
		                } catch (Exception ex) {
		                    // Error occurred while creating the File
							ex.printStackTrace();
		                }

		                // Continue only if the File was successfully created
		                if (photoFile != null) {
		                    // The file: prefix lets onActivityResult turn this string straight
		                    // into a Uri when the camera returns no data intent.
		                    mCameraPhotoPath = "file:" + photoFile.getAbsolutePath();
		                    imageStorageIntent.putExtra(MediaStore.EXTRA_OUTPUT, Uri.fromFile(photoFile));
		                } else {
		                    imageStorageIntent = null;
		                }
		            }
		            
		            // Sent as EXTRA_MIME_TYPES on top of a wildcard base type, so pickers that
		            // honour the extra show only images and the two spreadsheet formats; below API
		            // 19 the extra is not sent and any file can be picked.
		            String[] mimeTypes = {
		            	    "image/*",
		            	    "application/vnd.ms-excel",
		            	    "application/vnd.openxmlformats-officedocument.spreadsheetml.sheet"
		            	};

		            Intent contentSelectionIntent = new Intent(Intent.ACTION_GET_CONTENT);
		            contentSelectionIntent.addCategory(Intent.CATEGORY_OPENABLE);
		            contentSelectionIntent.setType("*/*");
					if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
						contentSelectionIntent.putExtra(Intent.EXTRA_MIME_TYPES, mimeTypes);
					}

		            Intent[] intentArray;
		            if(imageStorageIntent != null){
		                intentArray = new Intent[]{imageStorageIntent};
		            }else{
		                intentArray = new Intent[0];
		            }

		            Intent chooserIntent = new Intent(Intent.ACTION_CHOOSER);
		            chooserIntent.putExtra(Intent.EXTRA_INTENT, contentSelectionIntent);
		            chooserIntent.putExtra(Intent.EXTRA_TITLE, "File Chooser");
		            chooserIntent.putExtra(Intent.EXTRA_INITIAL_INTENTS, intentArray);

		            // The result is matched in onActivityResult's INPUT_FILE_REQUEST_CODE case.
		            startActivityForResult(chooserIntent, INPUT_FILE_REQUEST_CODE);

		            // Returning true tells the WebView that this activity now holds the callback
		            // and will call it.
		            return true;
		        }
		        
		    });

			//Load a webPage
			if(ProUtils.isOnline(InstantInventoryLiteApplication.from(ProWebviewActivity.this))==true){
				// The first page is the login page when a network is available, and otherwise the
				// bundled error page, from which the refresh item can retry.
				myWebView.loadUrl("https://app.example/login.php");
			}else{
				myWebView.loadUrl("file:///android_asset/www/error.html");
			}
		}catch(Exception e){
			e.printStackTrace();
		}
		
		// The update check runs only when online; it fetches the latest version info with the
		// device locale appended as a query value and lets the library prompt the user with the
		// three labelled buttons.
		if(ProUtils.isOnline(InstantInventoryLiteApplication.from(ProWebviewActivity.this))==true){
			try{
				WVersionManager ver = new WVersionManager(this);
				ver.setVersionContentUrl("https://app.example/inventoryproWebServices/getLatestUpdate.php?locale="+Locale.getDefault());
				ver.setUpdateNowLabel(getString(R.string.updateNow)); // text of the update button
				ver.setRemindMeLaterLabel(getString(R.string.remindLater)); // text of the remind me later button
				ver.setIgnoreThisVersionLabel(getString(R.string.igonoreVersion)); // text of the ignore button
				// Reminder period handed to the version manager library, used for the remind-later
				// choice.
				ver.setReminderTimer(1440); // checking period
				ver.checkVersion(); // checking the new version
			}catch (Exception e){
				e.printStackTrace();
			}
		}
	}

	/**
	 * Creates an empty temporary .jpg in the app-specific pictures folder for the camera to write
	 * into. The name starts with a yyyyMMdd_HHmmss timestamp, and createTempFile adds a unique
	 * suffix, so two photos taken in the same second do not clash.
	 */
	@TargetApi(Build.VERSION_CODES.KITKAT)
	private File createImageFile() {
		// Create an image file name
		String timeStamp = new SimpleDateFormat("yyyyMMdd_HHmmss").format(new Date());
		File image = null;

		try{
			File storageDir = getExternalFilesDir(Environment.DIRECTORY_PICTURES);

			image = File.createTempFile(
					timeStamp,  /* prefix */
					".jpg",         /* suffix */
					storageDir      /* directory */
			);
		}catch (Exception e){
			e.printStackTrace();
		}

		// Returns null only when file creation throws; the chooser builders treat null as no
		// camera option.
		return image;
	}

	/**
	 * Applies the viewport, zoom and storage settings. It runs before the custom clients are set
	 * in onCreate, and the plain WebViewClient it installs is replaced there.
	 */
	@SuppressLint({ "SetJavaScriptEnabled", "NewApi" })
	@TargetApi(Build.VERSION_CODES.LOLLIPOP)
	private void setUpWebViewDefaults(WebView webView) {
		WebSettings settings = webView.getSettings();

		// Enable Javascript
		settings.setJavaScriptEnabled(true);

		// Use WideViewport and Zoom out if there is no viewport defined
		settings.setUseWideViewPort(true);
		// With a wide viewport and overview mode, pages lacking a viewport tag are laid out at
		// desktop width and zoomed out to fit the screen.
		settings.setLoadWithOverviewMode(true);

		// Enable pinch to zoom without the zoom buttons
		settings.setBuiltInZoomControls(true);

		// Pinch zoom stays enabled while the on-screen zoom buttons are hidden.
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB) {
			// Hide the zoom controls for HONEYCOMB+
			settings.setDisplayZoomControls(false);
		}

		// We set the WebViewClient to ensure links are consumed by the WebView rather
		// than passed to a browser if it can
		myWebView.setWebViewClient(new WebViewClient());

		//allow file access
		settings.setAllowFileAccess(true);
		// Content URIs and DOM storage are allowed, so the page can read picked content and use
		// web storage.
		settings.setAllowContentAccess(true);
		settings.setDomStorageEnabled(true);
	}

	//reads the cookies the WebView holds for the host of the given url.
	private static String getCookieFromAppCookieManager(String url){
		// Returns the cookie string the WebView holds for the URL's host, or null when there is no
		// cookie manager, no cookie, or the URL cannot be parsed.
		String cookies = null;
		try{
			CookieManager cookieManager = CookieManager.getInstance();
			if(cookieManager == null)
				return null;

			cookies = cookieManager.getCookie(new URL(url).getHost());
			if(cookies == null)
				return null;
		}catch (MalformedURLException e){
			e.printStackTrace();
		}catch (Exception e){
			e.printStackTrace();
		}
		return cookies;
	}
	
	/** JavaScript Interface for Android */
	public class WebAppInterface {

		@JavascriptInterface
		public void scanBarcodeForInventoryItem(){
			try{
				Intent intent = new Intent("com.google.zxing.client.android.SCAN");
				// The scan intent is bound to one scanner package, so when that app is absent
				// startActivityForResult throws and the catch shows an install prompt instead.
				intent.setPackage("com.srowen.bs.android");
				intent.putExtra("com.google.zxing.client.android.SCAN.SCAN_MODE", "QR_CODE_MODE");
				startActivityForResult(intent, 0);
			}catch(Exception e){
				// The prompt offers to open that scanner's store listing; if no store app can open
				// it, a toast says so, and declining just closes the dialog.
				AlertDialog.Builder alert = new AlertDialog.Builder(ProWebviewActivity.this);  
			    alert.setIcon(R.drawable.ic_launcher);  
			    alert.setTitle(getString(R.string.scanErrorTitle));  
			    alert.setMessage(getString(R.string.scanErrorMsg));  
			    alert.setPositiveButton(getString(R.string.button_install), new DialogInterface.OnClickListener() {  
			        
			        @Override  
			        public void onClick(DialogInterface dialog, int which) {  
			            Uri marketUri = Uri.parse("market://details?id=com.srowen.bs.android");  
			            Intent myIntent = new Intent(Intent.ACTION_VIEW, marketUri);  
			            try {
			                startActivity(myIntent);
			            } catch (Exception e) {
			                ProUtils.toast(ProWebviewActivity.this, getString(R.string.noGooglePlay));
			            }
			        }  
			    });  
			    alert.setNegativeButton(getString(R.string.no), null);
			    alert.show();
			}
		}

		/**
		 * Request code 1 routes the result to the stock-taking page.
		 */
		@JavascriptInterface
		public void scanBarcodeForStockTaking(){
			try{
				Intent intent = new Intent("com.google.zxing.client.android.SCAN");  
				intent.setPackage("com.srowen.bs.android");
				intent.putExtra("com.google.zxing.client.android.SCAN.SCAN_MODE", "QR_CODE_MODE");
				startActivityForResult(intent, 1);
			}catch(Exception e){
				AlertDialog.Builder alert = new AlertDialog.Builder(ProWebviewActivity.this);  
			    alert.setIcon(R.drawable.ic_launcher);  
			    alert.setTitle(getString(R.string.scanErrorTitle));  
			    alert.setMessage(getString(R.string.scanErrorMsg));  
			    alert.setPositiveButton(getString(R.string.button_install), new DialogInterface.OnClickListener() {  
			        
			        @Override  
			        public void onClick(DialogInterface dialog, int which) {  
			            Uri marketUri = Uri.parse("market://details?id=com.srowen.bs.android");  
			            Intent myIntent = new Intent(Intent.ACTION_VIEW, marketUri);  
			            try {
			                startActivity(myIntent);
			            } catch (Exception e) {
			                ProUtils.toast(ProWebviewActivity.this, getString(R.string.noGooglePlay));
			            }
			        }  
			    });  
			    alert.setNegativeButton(getString(R.string.no), null);
			    alert.show();
			}
		}

		/**
		 * Request code 2 routes the result to the stock-in page.
		 */
		@JavascriptInterface
		public void scanBarcodeForStockIn(){
			try{
				Intent intent = new Intent("com.google.zxing.client.android.SCAN");  
				intent.setPackage("com.srowen.bs.android");
				intent.putExtra("com.google.zxing.client.android.SCAN.SCAN_MODE", "QR_CODE_MODE");
				startActivityForResult(intent, 2);
			}catch(Exception e){
				AlertDialog.Builder alert = new AlertDialog.Builder(ProWebviewActivity.this);  
			    alert.setIcon(R.drawable.ic_launcher);  
			    alert.setTitle(getString(R.string.scanErrorTitle));  
			    alert.setMessage(getString(R.string.scanErrorMsg));  
			    alert.setPositiveButton(getString(R.string.button_install), new DialogInterface.OnClickListener() {  
			        
			        @Override  
			        public void onClick(DialogInterface dialog, int which) {  
			            Uri marketUri = Uri.parse("market://details?id=com.srowen.bs.android");  
			            Intent myIntent = new Intent(Intent.ACTION_VIEW, marketUri);  
			            try {
			                startActivity(myIntent);
			            } catch (Exception e) {
			                ProUtils.toast(ProWebviewActivity.this, getString(R.string.noGooglePlay));
			            }
			        }  
			    });  
			    alert.setNegativeButton(getString(R.string.no), null);
			    alert.show();
			}
		}

		/**
		 * Request code 3 routes the result to the stock-out page.
		 */
		@JavascriptInterface
		public void scanBarcodeForStockOut(){
			try{
				Intent intent = new Intent("com.google.zxing.client.android.SCAN");  
				intent.setPackage("com.srowen.bs.android");
				intent.putExtra("com.google.zxing.client.android.SCAN.SCAN_MODE", "QR_CODE_MODE");
				startActivityForResult(intent, 3);
			}catch(Exception e){
				AlertDialog.Builder alert = new AlertDialog.Builder(ProWebviewActivity.this);  
			    alert.setIcon(R.drawable.ic_launcher);  
			    alert.setTitle(getString(R.string.scanErrorTitle));  
			    alert.setMessage(getString(R.string.scanErrorMsg));  
			    alert.setPositiveButton(getString(R.string.button_install), new DialogInterface.OnClickListener() {  
			        
			        @Override  
			        public void onClick(DialogInterface dialog, int which) {  
			            Uri marketUri = Uri.parse("market://details?id=com.srowen.bs.android");  
			            Intent myIntent = new Intent(Intent.ACTION_VIEW, marketUri);  
			            try {
			                startActivity(myIntent);
			            } catch (Exception e) {
			                ProUtils.toast(ProWebviewActivity.this, getString(R.string.noGooglePlay));
			            }
			        }  
			    });  
			    alert.setNegativeButton(getString(R.string.no), null);
			    alert.show();
			}
		}

		/**
		 * Both mail bridge methods share ProUtils.initiateSendMail; this one passes false and
		 * initiateContactUsEmail passes true.
		 */
		@JavascriptInterface
		public void initiateGetLinkEmail(){
			ProUtils.initiateSendMail(ProWebviewActivity.this, false);
		}
		
		@JavascriptInterface
		public void initiateContactUsEmail(){
			ProUtils.initiateSendMail(ProWebviewActivity.this, true);
		}
		
		/**
		 * After the help video helper is called, the WebView steps back one history entry through
		 * customGoBack, which runs on the UI thread.
		 */
		@JavascriptInterface
		public void watchHelpVideo(){
			ProUtils.watchYoutubeVideo(ProWebviewActivity.this);
			
			//go back
			customGoBack();
		}
		
		@JavascriptInterface
		public void openFileChooser(int requestCode) {
			String[] mimeTypes = {
	        	    "file/*",
	        	    "application/vnd.ms-excel",
	        	    "application/vnd.openxmlformats-officedocument.spreadsheetml.sheet"
	        	};
		    Intent intent = new Intent(Intent.ACTION_GET_CONTENT);
                intent.addCategory(Intent.CATEGORY_OPENABLE);
		    intent.setType("file/*");
			if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
				intent.putExtra(Intent.EXTRA_MIME_TYPES, mimeTypes);
			}
		    startActivityForResult(Intent.createChooser(intent,"File Chooser"), requestCode);
		}

		/**
		 * Image-only picker for the page; 21 is the request code that onActivityResult sends to
		 * the image upload path.
		 */
		@JavascriptInterface
		public void openImageFileChooser(int requestCode) {
			Intent intent = new Intent(Intent.ACTION_GET_CONTENT);
			intent.setType("image/*");
			intent.addCategory(Intent.CATEGORY_OPENABLE);
			startActivityForResult(Intent.createChooser(intent,"File Chooser"), requestCode);
		}
		
		/**
		 * Shows the page's text as a long toast.
		 */
		@JavascriptInterface
		public void showToast(String toastText){
			Toast.makeText(ProWebviewActivity.this, toastText, Toast.LENGTH_LONG).show();
		}

		/**
		 * Called by the page with the signed-in user's details. All five values are stored as
		 * shared-preference strings first, because setMembershipPlanMenu reads them back from
		 * there. Bridge calls run off the UI thread, so the menu work is posted with
		 * runOnUiThread.
		 */
		@JavascriptInterface
		public void getLoggedInUserInfo(String companyId, String reportsToId, final String membershipId, final String paymentStatus, final String userLevel, final boolean changeMenu){
			ProUtils.setOnSharedPreference(InstantInventoryLiteApplication.from(ProWebviewActivity.this), "company_id", companyId);
			ProUtils.setOnSharedPreference(InstantInventoryLiteApplication.from(ProWebviewActivity.this), "reports_to_id", reportsToId);
			ProUtils.setOnSharedPreference(InstantInventoryLiteApplication.from(ProWebviewActivity.this), "membership_id", membershipId);
			ProUtils.setOnSharedPreference(InstantInventoryLiteApplication.from(ProWebviewActivity.this), "payment_status", paymentStatus);
			ProUtils.setOnSharedPreference(InstantInventoryLiteApplication.from(ProWebviewActivity.this), "user_level", userLevel);

			// The first call with changeMenu true refreshes the menu, checks subscription history
			// and sets alreadyExecuted. Further true calls do nothing until a call with changeMenu
			// false refreshes the menu again and clears the flag. A false call while the flag is
			// already false does nothing.
			if(alreadyExecuted==false && changeMenu==true){
				runOnUiThread(new Runnable() {

					@Override
					public void run() {
						setMembershipPlanMenu();
						checkHistory();
						alreadyExecuted = true;
					}
				});
			}else if(alreadyExecuted==true && changeMenu==false){
				runOnUiThread(new Runnable() {

					@Override
					public void run() {
						setMembershipPlanMenu();
						alreadyExecuted = false;
					}
				});
			}
		}

		/**
		 * Prints the current page as an A4 document through the system print service on API 19 and
		 * above; older versions get a not-available toast.
		 */
		@JavascriptInterface
		public void printWebPage(){
			try {
				if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
					// Posted to the WebView because bridge methods run on a background thread,
					// while the print adapter has to be created on the UI thread.
					myWebView.post(new Runnable() {
						@Override
						public void run() {
							// Get a PrintManager instance
							PrintManager printManager = (PrintManager) getSystemService(Context.PRINT_SERVICE);

							// Get a print adapter instance
							PrintDocumentAdapter printAdapter
									= myWebView.createPrintDocumentAdapter();

							// Create a print job with name and adapter instance
							String jobName = getString(R.string.app_name) + " Document";
							PrintAttributes.Builder builder = new PrintAttributes.Builder();
							builder.setMediaSize(PrintAttributes.MediaSize.ISO_A4);
							// The job state is read right after print returns, so a toast appears
							// only if the job has already completed or failed at that moment;
							// otherwise no status is shown.
							PrintJob printJob = printManager.print(
									jobName, printAdapter, builder.build());

							// Report the job status
							if (printJob.isCompleted()) {
								ProUtils.toast(ProWebviewActivity.this, getString(R.string.print_complete));
							} else if (printJob.isFailed()) {
								ProUtils.toast(ProWebviewActivity.this, getString(R.string.print_failed));
							}
						}
					});
				}else{
					ProUtils.toast(ProWebviewActivity.this, getString(R.string.print_not_available));
				}
			}catch (Exception e){
				e.printStackTrace();
			}
		}
	}
	
	/**
	 * Routes each returning activity by request code. Cases that return early skip the final super
	 * call, while cases that break, including those whose exception was caught, fall through to
	 * it.
	 */
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent intent) {	    
		switch (requestCode) {
        case INPUT_FILE_REQUEST_CODE:
        	try{
                // With no pending WebView callback there is nothing to answer, so the result goes
                // to the superclass.
                if (mFilePathCallback == null) {
                    super.onActivityResult(requestCode, resultCode, intent);
                    return;
                }

                Uri[] results = null;

                //Check if response is positive
                if(resultCode== Activity.RESULT_OK){
                    // A camera capture comes back with no data intent or no data string, so the
                    // photo path saved when the chooser opened is used. A gallery pick returns a
                    // data string, which takes precedence. On cancel results stays null, and it is
                    // still delivered.
                    if(intent == null || intent.getDataString() == null){
                        if(mCameraPhotoPath != null){
                            results = new Uri[]{Uri.parse(mCameraPhotoPath)};
                        }
                    }else{
                    	String dataString = intent.getDataString();
                        if(dataString != null){
                            results = new Uri[]{Uri.parse(dataString)};
                        }
                    }
                }

                // The callback is answered exactly once and then cleared, so the next file input
                // starts fresh.
                mFilePathCallback.onReceiveValue(results);
                mFilePathCallback = null;
                return;
           }catch(Exception e){
        	   e.printStackTrace();
           }
            break;
        case UPLOAD_MESSAGE_REQUEST_CODE:    
        	try{
        		if(mUploadMessage == null){
    	        	super.onActivityResult(requestCode, resultCode, intent);
    	            return;
    	        }
    	        
    	        Uri result = null;

                if (resultCode == Activity.RESULT_OK) {
                    if (intent != null && intent.getDataString() != null) {
                        result = Uri.parse(intent.getDataString());
                    }else if(mCameraPhotoPath != null){
						getContentResolver().notifyChange(
								Uri.parse(mCameraPhotoPath), null);
						result = Uri.parse(MediaStore.Images.Media.insertImage(
								this.getContentResolver(), mCameraPhotoPath, null, null));
                    }
                }
    	        
    	        // A null result is delivered on cancel so the older file input is released; the
    	        // field is then cleared.
    	        mUploadMessage.onReceiveValue(result);
    	        mUploadMessage = null;
    	        return;
        	}catch(Exception e){
    	       e.printStackTrace();
    	    }
            break;
        // Delivers intent.getData() to mUploadMessage when the result is OK and null otherwise;
        // nothing is done if no callback is pending.
        case FILE_CHOOSER_RESULT_CODE:
        	try{
        		if(mUploadMessage == null){
        			return;
        		}

        		Uri result = (intent != null && resultCode == Activity.RESULT_OK) ? intent.getData() : null;
        		mUploadMessage.onReceiveValue(result);
        		mUploadMessage = null;
        	}catch(Exception e){
        		e.printStackTrace();
        	}
        	break;
        //barcode scan results.
		case 0:
			// Barcode results come back under 0 to 3 from the scan methods, and only a successful
			// scan loads a page.
			if (resultCode == Activity.RESULT_OK) {
				try{
					String contents = intent.getStringExtra("SCAN_RESULT");
                    // The scanned text is appended as-is after the question mark; for example, a
                    // scan of sku=42 loads the inventory add page with query string sku=42.
                    myWebView.loadUrl("https://app.example/inventoryadd.php?" + contents);
				}catch(Exception e){
					e.printStackTrace();
				}
			}
			break;
		case 1:
			if (resultCode == Activity.RESULT_OK) {
				try{
					String contents = intent.getStringExtra("SCAN_RESULT");
                    myWebView.loadUrl("https://app.example/stock_taking_barcodeadd.php?" + contents);
				}catch(Exception e){
					e.printStackTrace();
				}
			}
			break;
		case 2:
			if (resultCode == Activity.RESULT_OK) {
				try{
					String contents = intent.getStringExtra("SCAN_RESULT");
                    myWebView.loadUrl("https://app.example/stock_in_barcodeadd.php?" + contents);
				}catch(Exception e){
					e.printStackTrace();
				}
			}
			break;
		case 3:
			if (resultCode == Activity.RESULT_OK) {
				try{
					String contents = intent.getStringExtra("SCAN_RESULT");
                    myWebView.loadUrl("https://app.example/stock_out_barcodeadd.php?" + contents);
				}catch(Exception e){
					e.printStackTrace();
				}
			}
			break;
		// Import codes 11 to 17 and logo code 21 all follow one pattern: resolve the picked file
		// with ProUtils.getFileURI, then start an UploadFile task carrying the same code.
		case 11:			//stock in import
			if(resultCode == RESULT_OK){
				try {
					ProUtils.getFileURI(intent, this, 2);
					
					// The upload starts only when importFilePath is non-empty after resolving;
					// otherwise the pick is dropped without a message.
					if(!importFilePath.isEmpty()){
						try{
							new UploadFile(11, this).execute();
						}catch (Exception e){
							e.printStackTrace();
						}
					}
				} catch (Exception e) {
					e.printStackTrace();
				}
			}
			
			break;
		case 12:			//stock out import
			if(resultCode == RESULT_OK){
				try {
					ProUtils.getFileURI(intent, this, 2);
					
					if(!importFilePath.isEmpty()){
						try{
							new UploadFile(12, this).execute();
						}catch (Exception e){
							e.printStackTrace();
						}
					}
				} catch (Exception e) {
					e.printStackTrace();
				}
			}
			
			break;
		case 13:			//product import
			if(resultCode == RESULT_OK){
				try {
					ProUtils.getFileURI(intent, this, 2);
					
					if(!importFilePath.isEmpty()){
						try{
							new UploadFile(13, this).execute();
						}catch (Exception e){
							e.printStackTrace();
						}
					}
				} catch (Exception e) {
					e.printStackTrace();
				}
			}
			
			break;
		case 14:			//stock transfer import
			if(resultCode == RESULT_OK){
				try {
					ProUtils.getFileURI(intent, this, 2);
					
					if(!importFilePath.isEmpty()){
						try{
							new UploadFile(14, this).execute();
						}catch (Exception e){
							e.printStackTrace();
						}
					}
				} catch (Exception e) {
					e.printStackTrace();
				}
			}
			
			break;
		case 15:			//location import
			if(resultCode == RESULT_OK){
				try {
					ProUtils.getFileURI(intent, this, 2);
					
					if(!importFilePath.isEmpty()){
						try{
							new UploadFile(15, this).execute();
						}catch (Exception e){
							e.printStackTrace();
						}
					}
				} catch (Exception e) {
					e.printStackTrace();
				}
			}
			
			break;
		case 16:			//category import
			if(resultCode == RESULT_OK){
				try {
					ProUtils.getFileURI(intent, this, 2);
					
					if(!importFilePath.isEmpty()){
						try{
							new UploadFile(16, this).execute();
						}catch (Exception e){
							e.printStackTrace();
						}
					}
				} catch (Exception e) {
					e.printStackTrace();
				}
			}
			
			break;
		case 17:			//stake holder import
			if(resultCode == RESULT_OK){
				try {
					ProUtils.getFileURI(intent, this, 2);
					
					if(!importFilePath.isEmpty()){
						try{
							new UploadFile(17, this).execute();
						}catch (Exception e){
							e.printStackTrace();
						}
					}
				} catch (Exception e) {
					e.printStackTrace();
				}
			}
			
			break;
		// Code 21 leads UploadFile to the image upload helper instead of the file upload helper.
		case 21:			//company logo import
			if(resultCode == RESULT_OK){
				try {
					ProUtils.getFileURI(intent, this, 2);
					
					if(!importFilePath.isEmpty()){
						try{
							new UploadFile(21, this).execute();
						}catch (Exception e){
							e.printStackTrace();
						}
					}
				} catch (Exception e) {
					e.printStackTrace();
				}
			}
	        
	        break;
        }

        // Reached by every case that breaks rather than returns; an exception from the superclass
        // is caught here.
        try{
        	super.onActivityResult(requestCode, resultCode, intent);
        }catch(Exception e){
        	e.printStackTrace();
        }
    }
	
	/**
	 * Runs one import or logo upload off the UI thread. execute() takes no parameters, because the
	 * file path comes from importFilePath and the target from whichPageCode.
	 */
	public class UploadFile extends AsyncTask<String, Void, Boolean>{
		
		private int whichPageCode;
		private ProWebviewActivity parent;
		
		public UploadFile(int whichPageCode, ProWebviewActivity parent){
			this.whichPageCode = whichPageCode;
			this.parent = parent;
		}
		
		@Override		
		protected void onPreExecute() {
			// A non-cancelable dialog stays up while the upload runs. The task has no post-execute
			// step, so the dialog is passed on, together with the activity, to the upload helper.
			progress = new ProgressDialog(ProWebviewActivity.this);
	        progress.setMessage("Please wait...");
            progress.setCancelable(false);
            progress.show();
		}
		
		@Override
		protected Boolean doInBackground(String... params) {
			try{
				// Code 21 sends the file through the image upload helper, and any other code goes
				// to the file upload helper together with that code. The result is true unless the
				// helper throws.
				if(whichPageCode == 21){
					ProUtils.uploadImageFile(importFilePath, ProWebviewActivity.this, progress, parent);
				}else{
					ProUtils.uploadFile(importFilePath, ProWebviewActivity.this, progress, whichPageCode, parent);
				}
				
				return true;
			}catch(Exception e){
				e.printStackTrace();
				return false;
			}
		}
	}
	
	/**
	 * Only passes the change to the superclass; the WebView is not rebuilt here.
	 */
	@Override
	public void onConfigurationChanged(Configuration newConfig) {
	   //this is to handle orientation change of the device.
		super.onConfigurationChanged(newConfig);
	}

	/**
	 * Saves the WebView's history and page state into the same bundle that onRestoreInstanceState
	 * later hands back.
	 */
	@Override  
    protected void onSaveInstanceState(Bundle outState) {  
        super.onSaveInstanceState(outState);
        
        //save the WebView's current state.
        try{
        	myWebView.saveState(outState);
        }catch(Exception e){
        	e.printStackTrace();
        }
    }  

	@Override  
    protected void onRestoreInstanceState(Bundle savedInstanceState) {  
        super.onRestoreInstanceState(savedInstanceState);  

        //restore the WebView's saved state.
        try{
        	myWebView.restoreState(savedInstanceState);
        }catch(Exception e){
        	e.printStackTrace();
        }
    }  
	
    //initialize the menu.  
    @Override  
    public boolean onCreateOptionsMenu(Menu menu) {  
        // Each subscription item is shown or hidden from the flags set by setMembershipPlanMenu;
        // all twenty items have to exist in the menu resource, since findItem returns null for an
        // absent id.
        getMenuInflater().inflate(R.menu.main, menu);
        //set plans
        menu.findItem(R.id.basicMonthlySub).setVisible(showBasicMonthlyMenu);
        menu.findItem(R.id.basicYearlySub).setVisible(showBasicYearlyMenu);
        menu.findItem(R.id.starterMonthlySub).setVisible(showStarterMonthlyMenu);
        menu.findItem(R.id.starterYearlySub).setVisible(showStarterYearlyMenu);
        menu.findItem(R.id.professionalMonthlySub).setVisible(showProfessionalMonthlyMenu);
        menu.findItem(R.id.professionalYearlySub).setVisible(showProfessionalYearlyMenu);
        menu.findItem(R.id.ultimateMonthlySub).setVisible(showUltimateMonthlyMenu);
        menu.findItem(R.id.ultimateYearlySub).setVisible(showUltimateYearlyMenu);

        //new
		menu.findItem(R.id.basicMonthlySubNew).setVisible(showBasicMonthlyMenuNew);
		menu.findItem(R.id.basicYearlySubNew).setVisible(showBasicYearlyMenuNew);
		menu.findItem(R.id.starterMonthlySubNew).setVisible(showStarterMonthlyMenuNew);
		menu.findItem(R.id.starterYearlySubNew).setVisible(showStarterYearlyMenuNew);
		menu.findItem(R.id.professionalMonthlySubNew).setVisible(showProfessionalMonthlyMenuNew);
		menu.findItem(R.id.professionalYearlySubNew).setVisible(showProfessionalYearlyMenuNew);
		menu.findItem(R.id.superValueMonthlySubNew).setVisible(showSuperValueMonthlyMenuNew);
		menu.findItem(R.id.superValueYearlySubNew).setVisible(showSuperValueYearlyMenuNew);
		menu.findItem(R.id.megaMonthlySubNew).setVisible(showMegaMonthlyMenuNew);
		menu.findItem(R.id.megaYearlySubNew).setVisible(showMegaYearlyMenuNew);
		menu.findItem(R.id.ultimateMonthlySubNew).setVisible(showUltimateMonthlyMenuNew);
		menu.findItem(R.id.ultimateYearlySubNew).setVisible(showUltimateYearlyMenuNew);

        return true;  
    }  
      
    //handle menu selection.
    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
    	// Each subscription item maps to one product id and starts the billing flow, while four
    	// yearly items with no product id show a support message instead. Branches that throw fall
    	// through to the superclass.
    	int id = item.getItemId();
    	
    	if (id == R.id.refresh) {
    		try{
	        	// From the error page, refresh goes to the service's index page when online, since
	        	// reloading the error page would only show it again. From any other page, the
	        	// current URL is reloaded with the webview header.
	        	if(myWebView.getUrl().contains("error.html")==true){
					if(ProUtils.isOnline(InstantInventoryLiteApplication.from(ProWebviewActivity.this))==true){
						Map<String,String> extraHeaders = new HashMap<String, String>();
						extraHeaders.put("webview", "Yes");

						myWebView.loadUrl("https://app.example/index.php", extraHeaders);
					}else{
						myWebView.loadUrl("file:///android_asset/www/error.html");
					}
	        	}else{
					Map<String,String> extraHeaders = new HashMap<String, String>();
					extraHeaders.put("webview", "Yes");

					myWebView.loadUrl(myWebView.getUrl(), extraHeaders);
	        	}
	        	return true;
        	}catch(Exception e){
        		e.printStackTrace();
        	}
        } else if(id == android.R.id.home) {
        	try{
				// Steps back only when the WebView has focus and history. The event is consumed
				// either way, so the up arrow never closes the activity.
				if (myWebView.isFocused() && myWebView.canGoBack()) {
					myWebView.goBack();
				}
				return true;
        	}catch(Exception e){
        		e.printStackTrace();
        	}
        }else if(id==R.id.exit){
        	try{
        		confirmExit();
        		return true;
        	}catch(Exception e){
        		e.printStackTrace();
        	}
        }else if(id==R.id.basicMonthlySub){
			try{
				// Old-plan items map to the older ids: basic to two users, starter to five users,
				// professional monthly to ten users and ultimate monthly to twenty-five users.
				onSubButtonClicked(SKU_2USERS_MONTHLY_SUB);
				return true;
			}catch (Exception e){
				e.printStackTrace();
			}
		}else if(id==R.id.basicYearlySub){
			try{
				onSubButtonClicked(SKU_2USERS_YEARLY_SUB);
				return true;
			}catch (Exception e){
				e.printStackTrace();
			}
		}else if(id==R.id.starterMonthlySub){
			try{
				onSubButtonClicked(SKU_5USERS_MONTHLY_SUB);
				return true;
			}catch (Exception e){
				e.printStackTrace();
			}
		}else if(id==R.id.starterYearlySub){
			try{
				onSubButtonClicked(SKU_5USERS_YEARLY_SUB);
				return true;
			}catch (Exception e){
				e.printStackTrace();
			}
		}else if(id==R.id.professionalMonthlySub){
			try{
				onSubButtonClicked(SKU_10USERS_MONTHLY_SUB);
				return true;
			}catch (Exception e){
				e.printStackTrace();
			}

		}else if(id==R.id.professionalYearlySub){
			try{
                // Plans with no purchasable id show this support message instead of a billing
                // flow.
                alert("This subscription is not supported by Google. Kindly email us on support@app.example for further assistant.");
                return true;
			}catch (Exception e){
				e.printStackTrace();
			}
		}else if(id==R.id.ultimateMonthlySub){
			try{
				onSubButtonClicked(SKU_25USERS_MONTHLY_SUB);
				return true;
			}catch (Exception e){
				e.printStackTrace();
			}
		}else if(id==R.id.ultimateYearlySub){
			try{
                alert("This subscription is not supported by Google. Kindly email us on support@app.example for further assistant.");
                return true;
			}catch (Exception e){
				e.printStackTrace();
			}
		} else if(id==R.id.basicMonthlySubNew){
			try{
				// New-plan items map to the newer ids: basic to one user, starter to three,
				// professional to five, super value to ten, mega monthly to fifteen and ultimate
				// monthly to twenty-five.
				onSubButtonClicked(SKU_1USER_MONTHLY_SUB_NEW);
				return true;
			}catch (Exception e){
				e.printStackTrace();
			}
		}else if(id==R.id.basicYearlySubNew){
			try{
				onSubButtonClicked(SKU_1USER_YEARLY_SUB_NEW);
				return true;
			}catch (Exception e){
				e.printStackTrace();
			}
		}else if(id==R.id.starterMonthlySubNew){
			try{
				onSubButtonClicked(SKU_3USERS_MONTHLY_SUB_NEW);
				return true;
			}catch (Exception e){
				e.printStackTrace();
			}
		}else if(id==R.id.starterYearlySubNew){
			try{
				onSubButtonClicked(SKU_3USERS_YEARLY_SUB_NEW);
				return true;
			}catch (Exception e){
				e.printStackTrace();
			}
		}else if(id==R.id.professionalMonthlySubNew){
			try{
				onSubButtonClicked(SKU_5USERS_MONTHLY_SUB_NEW);
				return true;
			}catch (Exception e){
				e.printStackTrace();
			}

		}else if(id==R.id.professionalYearlySubNew){
			try{
				onSubButtonClicked(SKU_5USERS_YEARLY_SUB_NEW);
				return true;
			}catch (Exception e){
				e.printStackTrace();
			}
		}else if(id==R.id.superValueMonthlySubNew){
			try{
				onSubButtonClicked(SKU_10USERS_MONTHLY_SUB_NEW);
				return true;
			}catch (Exception e){
				e.printStackTrace();
			}
		}else if(id==R.id.superValueYearlySubNew){
			try{
				onSubButtonClicked(SKU_10USERS_YEARLY_SUB_NEW);
				return true;
			}catch (Exception e){
				e.printStackTrace();
			}
		}else if(id==R.id.megaMonthlySubNew){
			try{
				onSubButtonClicked(SKU_15USERS_MONTHLY_SUB_NEW);
				return true;
			}catch (Exception e){
				e.printStackTrace();
			}
		}else if(id==R.id.megaYearlySubNew){
			try{
				alert("This subscription is not supported by Google. Kindly email us on support@app.example for further assistant.");
				return true;
			}catch (Exception e){
				e.printStackTrace();
			}
		}else if(id==R.id.ultimateMonthlySubNew){
			try{
				onSubButtonClicked(SKU_25USERS_MONTHLY_SUB_NEW);
				return true;
			}catch (Exception e){
				e.printStackTrace();
			}
		}else if(id==R.id.ultimateYearlySubNew){
			try{
				alert("This subscription is not supported by Google. Kindly email us on support@app.example for further assistant.");
				return true;
			}catch (Exception e){
				e.printStackTrace();
			}
		}else if(id==R.id.shareThis){
        	try{
				// Shares fixed subject and body strings through the system chooser.
				Intent share = new Intent(android.content.Intent.ACTION_SEND);
				share.setType("text/plain");
				share.putExtra(android.content.Intent.EXTRA_SUBJECT, getString(R.string.shareSubject));
				share.putExtra(android.content.Intent.EXTRA_TEXT, getString(R.string.shareBody));
				
				startActivity(Intent.createChooser(share, getString(R.string.shareAppTitle)));
				return true;
			}catch(Exception e){
        		e.printStackTrace();
        	}
        }else if(id==R.id.privacyPolicy){
			try{
				// When offline, a toast is shown and the current page stays.
				if(ProUtils.isOnline(InstantInventoryLiteApplication.from(ProWebviewActivity.this))==true){
					try{
						myWebView.loadUrl("https://app.example/privacy.html");
					}catch(Exception e){
						e.printStackTrace();
					}
				}else{
					ProUtils.toast(InstantInventoryLiteApplication.from(ProWebviewActivity.this),
							getString(R.string.noInternet));
				}
				return true;
			}catch(Exception e){
				e.printStackTrace();
			}
        }else if(id==R.id.instantSwicth){
        	try{
        		// Returns to the product chooser. CLEAR_TOP removes activities above an existing
        		// chooser instance, and this activity finishes before the start call.
        		Intent productChooserIntent = new Intent(ProWebviewActivity.this, ProductChooserActivity.class);
				productChooserIntent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
				finish();
			    startActivity(productChooserIntent);
			    
			    return true;
        	}catch (Exception e){
				e.printStackTrace();
			}
		}

        // Reached by unmatched ids and by branches whose code threw.
        return super.onOptionsItemSelected(item);  
    }  
    
	/**
	 * On the login page, back asks to confirm exit. Elsewhere it steps back in WebView history
	 * when the WebView is focused and has history, and otherwise closes the activity.
	 */
	@Override
	public void onBackPressed() {
		if(myWebView.getUrl().contains("login.php")==true) {
			confirmExit();
		}else if(myWebView.isFocused() && myWebView.canGoBack()){
			myWebView.goBack();
		}else{
			super.onBackPressed();
		    super.finish();
		}
	}

	/**
	 * Decides which single subscription menu item to show. The stored user_level, payment_status
	 * and membership_id have to parse as integers; an absent or non-numeric value throws
	 * NumberFormatException.
	 */
	private void setMembershipPlanMenu(){
		int userLevel = Integer.parseInt(ProUtils.getStringFromSharedPreferences(
				InstantInventoryLiteApplication.from(ProWebviewActivity.this),
				"user_level"));

		// Items appear only for user level 0 with payment status 1; in every other case all items
		// are hidden.
		if(userLevel==0 && Integer.parseInt(ProUtils.getStringFromSharedPreferences(
				InstantInventoryLiteApplication.from(ProWebviewActivity.this),
				"payment_status"))==1){
			switch (Integer.parseInt(
					ProUtils.getStringFromSharedPreferences(
							InstantInventoryLiteApplication.from(ProWebviewActivity.this),
							"membership_id"))) {
				// Old membership ids: 1 to 4 show the monthly basic, starter, professional and
				// ultimate items, and 5 to 8 show the yearly ones in the same order.
				case 1:
					showBasicMonthlyMenu = true;
					showBasicYearlyMenu = false;
					showStarterMonthlyMenu = false;
					showStarterYearlyMenu = false;
					showProfessionalMonthlyMenu = false;
					showProfessionalYearlyMenu = false;
					showUltimateMonthlyMenu = false;
					showUltimateYearlyMenu = false;

					showBasicMonthlyMenuNew = false;
					showBasicYearlyMenuNew = false;
					showStarterMonthlyMenuNew = false;
					showStarterYearlyMenuNew = false;
					showProfessionalMonthlyMenuNew = false;
					showProfessionalYearlyMenuNew = false;
					showSuperValueMonthlyMenuNew = false;
					showSuperValueYearlyMenuNew = false;
					showMegaMonthlyMenuNew = false;
					showMegaYearlyMenuNew = false;
					showUltimateMonthlyMenuNew = false;
					showUltimateYearlyMenuNew = false;

					// Makes onCreateOptionsMenu run again so the new flags take effect.
					invalidateOptionsMenu();
					break;

				case 2:
					showBasicMonthlyMenu = false;
					showBasicYearlyMenu = false;
					showStarterMonthlyMenu = true;
					showStarterYearlyMenu = false;
					showProfessionalMonthlyMenu = false;
					showProfessionalYearlyMenu = false;
					showUltimateMonthlyMenu = false;
					showUltimateYearlyMenu = false;

					showBasicMonthlyMenuNew = false;
					showBasicYearlyMenuNew = false;
					showStarterMonthlyMenuNew = false;
					showStarterYearlyMenuNew = false;
					showProfessionalMonthlyMenuNew = false;
					showProfessionalYearlyMenuNew = false;
					showSuperValueMonthlyMenuNew = false;
					showSuperValueYearlyMenuNew = false;
					showMegaMonthlyMenuNew = false;
					showMegaYearlyMenuNew = false;
					showUltimateMonthlyMenuNew = false;
					showUltimateYearlyMenuNew = false;

					invalidateOptionsMenu();
					break;

				case 3:
					showBasicMonthlyMenu = false;
					showBasicYearlyMenu = false;
					showStarterMonthlyMenu = false;
					showStarterYearlyMenu = false;
					showProfessionalMonthlyMenu = true;
					showProfessionalYearlyMenu = false;
					showUltimateMonthlyMenu = false;
					showUltimateYearlyMenu = false;

					showBasicMonthlyMenuNew = false;
					showBasicYearlyMenuNew = false;
					showStarterMonthlyMenuNew = false;
					showStarterYearlyMenuNew = false;
					showProfessionalMonthlyMenuNew = false;
					showProfessionalYearlyMenuNew = false;
					showSuperValueMonthlyMenuNew = false;
					showSuperValueYearlyMenuNew = false;
					showMegaMonthlyMenuNew = false;
					showMegaYearlyMenuNew = false;
					showUltimateMonthlyMenuNew = false;
					showUltimateYearlyMenuNew = false;

					invalidateOptionsMenu();
					break;

				case 4:
					showBasicMonthlyMenu = false;
					showBasicYearlyMenu = false;
					showStarterMonthlyMenu = false;
					showStarterYearlyMenu = false;
					showProfessionalMonthlyMenu = false;
					showProfessionalYearlyMenu = false;
					showUltimateMonthlyMenu = true;
					showUltimateYearlyMenu = false;

					showBasicMonthlyMenuNew = false;
					showBasicYearlyMenuNew = false;
					showStarterMonthlyMenuNew = false;
					showStarterYearlyMenuNew = false;
					showProfessionalMonthlyMenuNew = false;
					showProfessionalYearlyMenuNew = false;
					showSuperValueMonthlyMenuNew = false;
					showSuperValueYearlyMenuNew = false;
					showMegaMonthlyMenuNew = false;
					showMegaYearlyMenuNew = false;
					showUltimateMonthlyMenuNew = false;
					showUltimateYearlyMenuNew = false;

					invalidateOptionsMenu();
					break;

				case 5:
					showBasicMonthlyMenu = false;
					showBasicYearlyMenu = true;
					showStarterMonthlyMenu = false;
					showStarterYearlyMenu = false;
					showProfessionalMonthlyMenu = false;
					showProfessionalYearlyMenu = false;
					showUltimateMonthlyMenu = false;
					showUltimateYearlyMenu = false;

					showBasicMonthlyMenuNew = false;
					showBasicYearlyMenuNew = false;
					showStarterMonthlyMenuNew = false;
					showStarterYearlyMenuNew = false;
					showProfessionalMonthlyMenuNew = false;
					showProfessionalYearlyMenuNew = false;
					showSuperValueMonthlyMenuNew = false;
					showSuperValueYearlyMenuNew = false;
					showMegaMonthlyMenuNew = false;
					showMegaYearlyMenuNew = false;
					showUltimateMonthlyMenuNew = false;
					showUltimateYearlyMenuNew = false;

					invalidateOptionsMenu();
					break;

				case 6:
					showBasicMonthlyMenu = false;
					showBasicYearlyMenu = false;
					showStarterMonthlyMenu = false;
					showStarterYearlyMenu = true;
					showProfessionalMonthlyMenu = false;
					showProfessionalYearlyMenu = false;
					showUltimateMonthlyMenu = false;
					showUltimateYearlyMenu = false;

					showBasicMonthlyMenuNew = false;
					showBasicYearlyMenuNew = false;
					showStarterMonthlyMenuNew = false;
					showStarterYearlyMenuNew = false;
					showProfessionalMonthlyMenuNew = false;
					showProfessionalYearlyMenuNew = false;
					showSuperValueMonthlyMenuNew = false;
					showSuperValueYearlyMenuNew = false;
					showMegaMonthlyMenuNew = false;
					showMegaYearlyMenuNew = false;
					showUltimateMonthlyMenuNew = false;
					showUltimateYearlyMenuNew = false;

					invalidateOptionsMenu();
					break;

				case 7:
					showBasicMonthlyMenu = false;
					showBasicYearlyMenu = false;
					showStarterMonthlyMenu = false;
					showStarterYearlyMenu = false;
					showProfessionalMonthlyMenu = false;
					showProfessionalYearlyMenu = true;
					showUltimateMonthlyMenu = false;
					showUltimateYearlyMenu = false;

					showBasicMonthlyMenuNew = false;
					showBasicYearlyMenuNew = false;
					showStarterMonthlyMenuNew = false;
					showStarterYearlyMenuNew = false;
					showProfessionalMonthlyMenuNew = false;
					showProfessionalYearlyMenuNew = false;
					showSuperValueMonthlyMenuNew = false;
					showSuperValueYearlyMenuNew = false;
					showMegaMonthlyMenuNew = false;
					showMegaYearlyMenuNew = false;
					showUltimateMonthlyMenuNew = false;
					showUltimateYearlyMenuNew = false;

					invalidateOptionsMenu();
					break;

				case 8:
					showBasicMonthlyMenu = false;
					showBasicYearlyMenu = false;
					showStarterMonthlyMenu = false;
					showStarterYearlyMenu = false;
					showProfessionalMonthlyMenu = false;
					showProfessionalYearlyMenu = false;
					showUltimateMonthlyMenu = false;
					showUltimateYearlyMenu = true;

					showBasicMonthlyMenuNew = false;
					showBasicYearlyMenuNew = false;
					showStarterMonthlyMenuNew = false;
					showStarterYearlyMenuNew = false;
					showProfessionalMonthlyMenuNew = false;
					showProfessionalYearlyMenuNew = false;
					showSuperValueMonthlyMenuNew = false;
					showSuperValueYearlyMenuNew = false;
					showMegaMonthlyMenuNew = false;
					showMegaYearlyMenuNew = false;
					showUltimateMonthlyMenuNew = false;
					showUltimateYearlyMenuNew = false;

					invalidateOptionsMenu();
					break;

				//new ones
				case 11:
					// New membership ids: 11 to 16 show the monthly basic, starter, professional,
					// super value, mega and ultimate New items, and 17 to 22 show their yearly
					// counterparts in the same order. For example, id 19 shows professional yearly
					// New.
					showBasicMonthlyMenu = false;
					showBasicYearlyMenu = false;
					showStarterMonthlyMenu = false;
					showStarterYearlyMenu = false;
					showProfessionalMonthlyMenu = false;
					showProfessionalYearlyMenu = false;
					showUltimateMonthlyMenu = false;
					showUltimateYearlyMenu = false;

					showBasicMonthlyMenuNew = true;
					showBasicYearlyMenuNew = false;
					showStarterMonthlyMenuNew = false;
					showStarterYearlyMenuNew = false;
					showProfessionalMonthlyMenuNew = false;
					showProfessionalYearlyMenuNew = false;
					showSuperValueMonthlyMenuNew = false;
					showSuperValueYearlyMenuNew = false;
					showMegaMonthlyMenuNew = false;
					showMegaYearlyMenuNew = false;
					showUltimateMonthlyMenuNew = false;
					showUltimateYearlyMenuNew = false;

					invalidateOptionsMenu();
					break;

				case 12:
					showBasicMonthlyMenu = false;
					showBasicYearlyMenu = false;
					showStarterMonthlyMenu = false;
					showStarterYearlyMenu = false;
					showProfessionalMonthlyMenu = false;
					showProfessionalYearlyMenu = false;
					showUltimateMonthlyMenu = false;
					showUltimateYearlyMenu = false;

					showBasicMonthlyMenuNew = false;
					showBasicYearlyMenuNew = false;
					showStarterMonthlyMenuNew = true;
					showStarterYearlyMenuNew = false;
					showProfessionalMonthlyMenuNew = false;
					showProfessionalYearlyMenuNew = false;
					showSuperValueMonthlyMenuNew = false;
					showSuperValueYearlyMenuNew = false;
					showMegaMonthlyMenuNew = false;
					showMegaYearlyMenuNew = false;
					showUltimateMonthlyMenuNew = false;
					showUltimateYearlyMenuNew = false;

					invalidateOptionsMenu();
					break;

				case 13:
					showBasicMonthlyMenu = false;
					showBasicYearlyMenu = false;
					showStarterMonthlyMenu = false;
					showStarterYearlyMenu = false;
					showProfessionalMonthlyMenu = false;
					showProfessionalYearlyMenu = false;
					showUltimateMonthlyMenu = false;
					showUltimateYearlyMenu = false;

					showBasicMonthlyMenuNew = false;
					showBasicYearlyMenuNew = false;
					showStarterMonthlyMenuNew = false;
					showStarterYearlyMenuNew = false;
					showProfessionalMonthlyMenuNew = true;
					showProfessionalYearlyMenuNew = false;
					showSuperValueMonthlyMenuNew = false;
					showSuperValueYearlyMenuNew = false;
					showMegaMonthlyMenuNew = false;
					showMegaYearlyMenuNew = false;
					showUltimateMonthlyMenuNew = false;
					showUltimateYearlyMenuNew = false;

					invalidateOptionsMenu();
					break;

				case 14:
					showBasicMonthlyMenu = false;
					showBasicYearlyMenu = false;
					showStarterMonthlyMenu = false;
					showStarterYearlyMenu = false;
					showProfessionalMonthlyMenu = false;
					showProfessionalYearlyMenu = false;
					showUltimateMonthlyMenu = false;
					showUltimateYearlyMenu = false;

					showBasicMonthlyMenuNew = false;
					showBasicYearlyMenuNew = false;
					showStarterMonthlyMenuNew = false;
					showStarterYearlyMenuNew = false;
					showProfessionalMonthlyMenuNew = false;
					showProfessionalYearlyMenuNew = false;
					showSuperValueMonthlyMenuNew = true;
					showSuperValueYearlyMenuNew = false;
					showMegaMonthlyMenuNew = false;
					showMegaYearlyMenuNew = false;
					showUltimateMonthlyMenuNew = false;
					showUltimateYearlyMenuNew = false;

					invalidateOptionsMenu();
					break;

				case 15:
					showBasicMonthlyMenu = false;
					showBasicYearlyMenu = false;
					showStarterMonthlyMenu = false;
					showStarterYearlyMenu = false;
					showProfessionalMonthlyMenu = false;
					showProfessionalYearlyMenu = false;
					showUltimateMonthlyMenu = false;
					showUltimateYearlyMenu = false;

					showBasicMonthlyMenuNew = false;
					showBasicYearlyMenuNew = false;
					showStarterMonthlyMenuNew = false;
					showStarterYearlyMenuNew = false;
					showProfessionalMonthlyMenuNew = false;
					showProfessionalYearlyMenuNew = false;
					showSuperValueMonthlyMenuNew = false;
					showSuperValueYearlyMenuNew = false;
					showMegaMonthlyMenuNew = true;
					showMegaYearlyMenuNew = false;
					showUltimateMonthlyMenuNew = false;
					showUltimateYearlyMenuNew = false;

					invalidateOptionsMenu();
					break;

				case 16:
					showBasicMonthlyMenu = false;
					showBasicYearlyMenu = false;
					showStarterMonthlyMenu = false;
					showStarterYearlyMenu = false;
					showProfessionalMonthlyMenu = false;
					showProfessionalYearlyMenu = false;
					showUltimateMonthlyMenu = false;
					showUltimateYearlyMenu = false;

					showBasicMonthlyMenuNew = false;
					showBasicYearlyMenuNew = false;
					showStarterMonthlyMenuNew = false;
					showStarterYearlyMenuNew = false;
					showProfessionalMonthlyMenuNew = false;
					showProfessionalYearlyMenuNew = false;
					showSuperValueMonthlyMenuNew = false;
					showSuperValueYearlyMenuNew = false;
					showMegaMonthlyMenuNew = false;
					showMegaYearlyMenuNew = false;
					showUltimateMonthlyMenuNew = true;
					showUltimateYearlyMenuNew = false;

					invalidateOptionsMenu();
					break;

				case 17:
					showBasicMonthlyMenu = false;
					showBasicYearlyMenu = false;
					showStarterMonthlyMenu = false;
					showStarterYearlyMenu = false;
					showProfessionalMonthlyMenu = false;
					showProfessionalYearlyMenu = false;
					showUltimateMonthlyMenu = false;
					showUltimateYearlyMenu = false;

					showBasicMonthlyMenuNew = false;
					showBasicYearlyMenuNew = true;
					showStarterMonthlyMenuNew = false;
					showStarterYearlyMenuNew = false;
					showProfessionalMonthlyMenuNew = false;
					showProfessionalYearlyMenuNew = false;
					showSuperValueMonthlyMenuNew = false;
					showSuperValueYearlyMenuNew = false;
					showMegaMonthlyMenuNew = false;
					showMegaYearlyMenuNew = false;
					showUltimateMonthlyMenuNew = false;
					showUltimateYearlyMenuNew = false;

					invalidateOptionsMenu();
					break;

				case 18:
					showBasicMonthlyMenu = false;
					showBasicYearlyMenu = false;
					showStarterMonthlyMenu = false;
					showStarterYearlyMenu = false;
					showProfessionalMonthlyMenu = false;
					showProfessionalYearlyMenu = false;
					showUltimateMonthlyMenu = false;
					showUltimateYearlyMenu = false;

					showBasicMonthlyMenuNew = false;
					showBasicYearlyMenuNew = false;
					showStarterMonthlyMenuNew = false;
					showStarterYearlyMenuNew = true;
					showProfessionalMonthlyMenuNew = false;
					showProfessionalYearlyMenuNew = false;
					showSuperValueMonthlyMenuNew = false;
					showSuperValueYearlyMenuNew = false;
					showMegaMonthlyMenuNew = false;
					showMegaYearlyMenuNew = false;
					showUltimateMonthlyMenuNew = false;
					showUltimateYearlyMenuNew = false;

					invalidateOptionsMenu();
					break;

				case 19:
					showBasicMonthlyMenu = false;
					showBasicYearlyMenu = false;
					showStarterMonthlyMenu = false;
					showStarterYearlyMenu = false;
					showProfessionalMonthlyMenu = false;
					showProfessionalYearlyMenu = false;
					showUltimateMonthlyMenu = false;
					showUltimateYearlyMenu = false;

					showBasicMonthlyMenuNew = false;
					showBasicYearlyMenuNew = false;
					showStarterMonthlyMenuNew = false;
					showStarterYearlyMenuNew = false;
					showProfessionalMonthlyMenuNew = false;
					showProfessionalYearlyMenuNew = true;
					showSuperValueMonthlyMenuNew = false;
					showSuperValueYearlyMenuNew = false;
					showMegaMonthlyMenuNew = false;
					showMegaYearlyMenuNew = false;
					showUltimateMonthlyMenuNew = false;
					showUltimateYearlyMenuNew = false;

					invalidateOptionsMenu();
					break;

				case 20:
					showBasicMonthlyMenu = false;
					showBasicYearlyMenu = false;
					showStarterMonthlyMenu = false;
					showStarterYearlyMenu = false;
					showProfessionalMonthlyMenu = false;
					showProfessionalYearlyMenu = false;
					showUltimateMonthlyMenu = false;
					showUltimateYearlyMenu = false;

					showBasicMonthlyMenuNew = false;
					showBasicYearlyMenuNew = false;
					showStarterMonthlyMenuNew = false;
					showStarterYearlyMenuNew = false;
					showProfessionalMonthlyMenuNew = false;
					showProfessionalYearlyMenuNew = false;
					showSuperValueMonthlyMenuNew = false;
					showSuperValueYearlyMenuNew = true;
					showMegaMonthlyMenuNew = false;
					showMegaYearlyMenuNew = false;
					showUltimateMonthlyMenuNew = false;
					showUltimateYearlyMenuNew = false;

					invalidateOptionsMenu();
					break;

				case 21:
					showBasicMonthlyMenu = false;
					showBasicYearlyMenu = false;
					showStarterMonthlyMenu = false;
					showStarterYearlyMenu = false;
					showProfessionalMonthlyMenu = false;
					showProfessionalYearlyMenu = false;
					showUltimateMonthlyMenu = false;
					showUltimateYearlyMenu = false;

					showBasicMonthlyMenuNew = false;
					showBasicYearlyMenuNew = false;
					showStarterMonthlyMenuNew = false;
					showStarterYearlyMenuNew = false;
					showProfessionalMonthlyMenuNew = false;
					showProfessionalYearlyMenuNew = false;
					showSuperValueMonthlyMenuNew = false;
					showSuperValueYearlyMenuNew = false;
					showMegaMonthlyMenuNew = false;
					showMegaYearlyMenuNew = true;
					showUltimateMonthlyMenuNew = false;
					showUltimateYearlyMenuNew = false;

					invalidateOptionsMenu();
					break;

				case 22:
					showBasicMonthlyMenu = false;
					showBasicYearlyMenu = false;
					showStarterMonthlyMenu = false;
					showStarterYearlyMenu = false;
					showProfessionalMonthlyMenu = false;
					showProfessionalYearlyMenu = false;
					showUltimateMonthlyMenu = false;
					showUltimateYearlyMenu = false;

					showBasicMonthlyMenuNew = false;
					showBasicYearlyMenuNew = false;
					showStarterMonthlyMenuNew = false;
					showStarterYearlyMenuNew = false;
					showProfessionalMonthlyMenuNew = false;
					showProfessionalYearlyMenuNew = false;
					showSuperValueMonthlyMenuNew = false;
					showSuperValueYearlyMenuNew = false;
					showMegaMonthlyMenuNew = false;
					showMegaYearlyMenuNew = false;
					showUltimateMonthlyMenuNew = false;
					showUltimateYearlyMenuNew = true;

					invalidateOptionsMenu();
					break;

				// Unknown membership ids, such as 9 or 10, hide every item.
				default:
					showBasicMonthlyMenu = false;
					showBasicYearlyMenu = false;
					showStarterMonthlyMenu = false;
					showStarterYearlyMenu = false;
					showProfessionalMonthlyMenu = false;
					showProfessionalYearlyMenu = false;
					showUltimateMonthlyMenu = false;
					showUltimateYearlyMenu = false;

					showBasicMonthlyMenuNew = false;
					showBasicYearlyMenuNew = false;
					showStarterMonthlyMenuNew = false;
					showStarterYearlyMenuNew = false;
					showProfessionalMonthlyMenuNew = false;
					showProfessionalYearlyMenuNew = false;
					showSuperValueMonthlyMenuNew = false;
					showSuperValueYearlyMenuNew = false;
					showMegaMonthlyMenuNew = false;
					showMegaYearlyMenuNew = false;
					showUltimateMonthlyMenuNew = false;
					showUltimateYearlyMenuNew = false;

					invalidateOptionsMenu();
					break;
			}
		}else{
			showBasicMonthlyMenu = false;
			showBasicYearlyMenu = false;
			showStarterMonthlyMenu = false;
			showStarterYearlyMenu = false;
			showProfessionalMonthlyMenu = false;
			showProfessionalYearlyMenu = false;
			showUltimateMonthlyMenu = false;
			showUltimateYearlyMenu = false;

			showBasicMonthlyMenuNew = false;
			showBasicYearlyMenuNew = false;
			showStarterMonthlyMenuNew = false;
			showStarterYearlyMenuNew = false;
			showProfessionalMonthlyMenuNew = false;
			showProfessionalYearlyMenuNew = false;
			showSuperValueMonthlyMenuNew = false;
			showSuperValueYearlyMenuNew = false;
			showMegaMonthlyMenuNew = false;
			showMegaYearlyMenuNew = false;
			showUltimateMonthlyMenuNew = false;
			showUltimateYearlyMenuNew = false;

			invalidateOptionsMenu();
		}
	}
	
	/**
	 * Exit confirmation. Because it is not cancelable, only the two buttons close it, and only yes
	 * finishes the activity.
	 */
	private void confirmExit(){
		try{
            AlertDialog.Builder confirmation = new AlertDialog.Builder(ProWebviewActivity.this);
		    confirmation.setMessage(getString(R.string.confirmExit));
		    confirmation.setCancelable(false);
		    confirmation.setPositiveButton(getString(R.string.yes), new DialogInterface.OnClickListener() {
		         
		        @Override
				public void onClick(DialogInterface dialog, int which) {
		             ProWebviewActivity.this.finish();
		        }
		     });
		    confirmation.setNegativeButton(getString(R.string.no), null).show();
		}catch(Exception e){
			e.printStackTrace();
		}
	}
			
	/**
	 * Posted to the UI thread because it is called from a bridge method on a background thread;
	 * with no history it does nothing.
	 */
	private void customGoBack(){
		try{
			runOnUiThread(new Runnable() {
				  @Override
				  public void run() {
				    if(myWebView.canGoBack()){
				    	myWebView.goBack();
				    }
				  }
			});
		}catch(Exception e){
			e.printStackTrace();
		}
	}

	/**
	 * Receives the results of every billing flow launched through this client. Only an OK result
	 * with a purchase list is processed, and each product id in each purchase is handed to
	 * onProductPurchased, so a cancelled or failed flow changes nothing.
	 */
	private final PurchasesUpdatedListener purchasesUpdatedListener = (billingResult, purchases) -> {
		if (billingResult.getResponseCode() == BillingClient.BillingResponseCode.OK
				&& purchases != null) {
			for (Purchase purchase : purchases) {
				for(String sku : purchase.getSkus()){
					onProductPurchased(sku, purchase);
				}
			}
		}
	};

	/**
	 * Handles one purchased product; only the PURCHASED state counts, so a pending purchase does
	 * nothing here. It acknowledges the purchase, shows a success message, records the
	 * entitlement, then stores the purchase and schedules its sync.
	 */
	private void onProductPurchased(String productId, Purchase purchase) {
		try {
			// update UI with new entitlement
			if(purchase.getPurchaseState() == Purchase.PurchaseState.PURCHASED){
				// Unacknowledged purchases are acknowledged with their token, and the response is
				// ignored.
				if (!purchase.isAcknowledged()) {
					//acknowledge if not already done.
					AcknowledgePurchaseParams acknowledgeParams = AcknowledgePurchaseParams.newBuilder()
							.setPurchaseToken(purchase.getPurchaseToken())
							.build();

					mBillingClient.acknowledgePurchase(acknowledgeParams, new AcknowledgePurchaseResponseListener() {
						@Override
						public void onAcknowledgePurchaseResponse(BillingResult billingResult) {
							//dont care
						}
					});
				}

				// Each product id shows a monthly or annual success message with its package name,
				// sets its in-memory flag and writes inventory_monthly_sub or inventory_yearly_sub
				// as true. An id not listed here still reaches the storing step below.
				switch (productId) {
					case SKU_2USERS_MONTHLY_SUB:
						alert(getString(R.string.monthlySubSuccessMsgPro, "Basic Package"));
						mBasicMonthlySubscription = true;
						ProUtils.setOnSharedPreference(InstantInventoryLiteApplication.from(ProWebviewActivity.this),
								"inventory_monthly_sub", mBasicMonthlySubscription);
						break;
					case SKU_2USERS_YEARLY_SUB:
						alert(getString(R.string.annualSubSuccessMsgPro, "Basic Package"));
						mBasicYearlySubscription = true;
						ProUtils.setOnSharedPreference(InstantInventoryLiteApplication.from(ProWebviewActivity.this),
								"inventory_yearly_sub", mBasicYearlySubscription);
						break;
					case SKU_5USERS_MONTHLY_SUB:
						alert(getString(R.string.monthlySubSuccessMsgPro, "Starter Package"));
						mStarterMonthlySubscription = true;
						ProUtils.setOnSharedPreference(InstantInventoryLiteApplication.from(ProWebviewActivity.this),
								"inventory_monthly_sub", mStarterMonthlySubscription);
						break;
					case SKU_5USERS_YEARLY_SUB:
						alert(getString(R.string.annualSubSuccessMsgPro, "Starter Package"));
						mStarterYearlySubscription = true;
						ProUtils.setOnSharedPreference(InstantInventoryLiteApplication.from(ProWebviewActivity.this),
								"inventory_yearly_sub", mStarterYearlySubscription);
						break;
					case SKU_10USERS_MONTHLY_SUB:
						alert(getString(R.string.monthlySubSuccessMsgPro, "Professional Package"));
						mProfessionalMonthlySubscription = true;
						ProUtils.setOnSharedPreference(InstantInventoryLiteApplication.from(ProWebviewActivity.this),
								"inventory_monthly_sub", mProfessionalMonthlySubscription);
						break;
					case SKU_25USERS_MONTHLY_SUB:
						alert(getString(R.string.monthlySubSuccessMsgPro, "Ultimate Package"));
						mUltimateMonthlySubscription = true;
						ProUtils.setOnSharedPreference(InstantInventoryLiteApplication.from(ProWebviewActivity.this),
								"inventory_monthly_sub", mUltimateMonthlySubscription);
						break;

					//new ones
					case SKU_1USER_MONTHLY_SUB_NEW:
						alert(getString(R.string.monthlySubSuccessMsgPro, "Basic Package"));
						mBasicMonthlySubscriptionNew = true;
						ProUtils.setOnSharedPreference(InstantInventoryLiteApplication.from(ProWebviewActivity.this),
								"inventory_monthly_sub", mBasicMonthlySubscriptionNew);
						break;
					case SKU_1USER_YEARLY_SUB_NEW:
						alert(getString(R.string.annualSubSuccessMsgPro, "Basic Package"));
						mBasicYearlySubscriptionNew = true;
						ProUtils.setOnSharedPreference(InstantInventoryLiteApplication.from(ProWebviewActivity.this),
								"inventory_yearly_sub", mBasicYearlySubscriptionNew);
						break;
					case SKU_3USERS_MONTHLY_SUB_NEW:
						alert(getString(R.string.monthlySubSuccessMsgPro, "Starter Package"));
						mStarterMonthlySubscriptionNew = true;
						ProUtils.setOnSharedPreference(InstantInventoryLiteApplication.from(ProWebviewActivity.this),
								"inventory_monthly_sub", mStarterMonthlySubscriptionNew);
						break;
					case SKU_3USERS_YEARLY_SUB_NEW:
						alert(getString(R.string.annualSubSuccessMsgPro, "Starter Package"));
						mStarterYearlySubscriptionNew = true;
						ProUtils.setOnSharedPreference(InstantInventoryLiteApplication.from(ProWebviewActivity.this),
								"inventory_yearly_sub", mStarterYearlySubscriptionNew);
						break;
					case SKU_5USERS_MONTHLY_SUB_NEW:
						alert(getString(R.string.monthlySubSuccessMsgPro, "Professional Package"));
						mProfessionalMonthlySubscriptionNew = true;
						ProUtils.setOnSharedPreference(InstantInventoryLiteApplication.from(ProWebviewActivity.this),
								"inventory_monthly_sub", mProfessionalMonthlySubscriptionNew);
						break;
					case SKU_5USERS_YEARLY_SUB_NEW:
						alert(getString(R.string.annualSubSuccessMsgPro, "Professional Package"));
						mProfessionalYearlySubscriptionNew = true;
						ProUtils.setOnSharedPreference(InstantInventoryLiteApplication.from(ProWebviewActivity.this),
								"inventory_yearly_sub", mProfessionalYearlySubscriptionNew);
						break;
					case SKU_10USERS_MONTHLY_SUB_NEW:
						alert(getString(R.string.monthlySubSuccessMsgPro, "Super Value Package"));
						mSuperValueMonthlySubscriptionNew = true;
						ProUtils.setOnSharedPreference(InstantInventoryLiteApplication.from(ProWebviewActivity.this),
								"inventory_monthly_sub", mSuperValueMonthlySubscriptionNew);
						break;
					case SKU_10USERS_YEARLY_SUB_NEW:
						alert(getString(R.string.annualSubSuccessMsgPro, "Super Value Package"));
						mSuperValueYearlySubscriptionNew = true;
						ProUtils.setOnSharedPreference(InstantInventoryLiteApplication.from(ProWebviewActivity.this),
								"inventory_yearly_sub", mSuperValueYearlySubscriptionNew);
						break;
					case SKU_15USERS_MONTHLY_SUB_NEW:
						alert(getString(R.string.monthlySubSuccessMsgPro, "Mega Package"));
						mMegaMonthlySubscriptionNew = true;
						ProUtils.setOnSharedPreference(InstantInventoryLiteApplication.from(ProWebviewActivity.this),
								"inventory_monthly_sub", mMegaMonthlySubscriptionNew);
						break;
					case SKU_25USERS_MONTHLY_SUB_NEW:
						alert(getString(R.string.monthlySubSuccessMsgPro, "Ultimate Package"));
						mUltimateMonthlySubscriptionNew = true;
						ProUtils.setOnSharedPreference(InstantInventoryLiteApplication.from(ProWebviewActivity.this),
								"inventory_monthly_sub", mUltimateMonthlySubscriptionNew);
						break;
				}

				// The company id saved by getLoggedInUserInfo is stored with the purchase row; a
				// failure here does not undo the message or preferences set above.
				try{
					String companyId = ProUtils.getStringFromSharedPreferences(
							InstantInventoryLiteApplication.from(ProWebviewActivity.this),
							"company_id");
					insertAndSendDetails(companyId, purchase);
				}catch (Exception e){
					e.printStackTrace();
				}
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * Asks the billing service for current subscription purchases and mirrors the answer into
	 * shared preferences; nothing happens if the client is not connected yet.
	 */
	private void checkHistory() {
		try {
			if (mBillingClient.isReady()) {
				mBillingClient.queryPurchasesAsync(BillingClient.SkuType.SUBS,
						new PurchasesResponseListener() {
							@Override
							public void onQueryPurchasesResponse(BillingResult billingResult, List<Purchase> list) {
								// Any subscription found sets inventory_monthly_sub true, whatever
								// its period. One that no longer auto-renews also triggers the
								// expiry warning, once for each such purchase.
								if (list.size() != 0) {
									for (Purchase purchase : list) {
										if (!purchase.isAutoRenewing()) {
											alert("Seems like you have recently unsubscribed. Inventory Pro is a subscription based service and therefore you will not be able to access it after the expiry of your current subscription. " +
													"Please make sure to subscribe again to continue using it. For any assistance kindly contact us on support@app.example");
										}
										ProUtils.setOnSharedPreference(
												InstantInventoryLiteApplication.from(ProWebviewActivity.this),
												"inventory_monthly_sub",
												true
										);
									}
								}else{
									// With no subscriptions, both the monthly and yearly
									// preferences are cleared.
									ProUtils.setOnSharedPreference(InstantInventoryLiteApplication.from(ProWebviewActivity.this),
											"inventory_monthly_sub", false);
									ProUtils.setOnSharedPreference(InstantInventoryLiteApplication.from(ProWebviewActivity.this),
											"inventory_yearly_sub", false);
								}
							}
						});
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * Looks up the subscription product with this id and launches the purchase screen for each
	 * result; the outcome arrives later through purchasesUpdatedListener. A non-OK lookup does
	 * nothing.
	 */
	public void onSubButtonClicked(String ids) {
		try{
			QueryProductDetailsParams queryProductDetailsParams =
					QueryProductDetailsParams.newBuilder()
							.setProductList(
									ImmutableList.of(
											QueryProductDetailsParams.Product.newBuilder()
													.setProductId(ids)
													.setProductType(BillingClient.ProductType.SUBS)
													.build()
									)
							)
							.build();

			mBillingClient.queryProductDetailsAsync(
					queryProductDetailsParams,
					(billingResult, productDetailsList) -> {
						if(billingResult.getResponseCode() == BillingClient.BillingResponseCode.OK){
							// Process the result.
							for(ProductDetails productDetails : productDetailsList){
								ImmutableList productDetailsParamsList =
										ImmutableList.of(
												BillingFlowParams.ProductDetailsParams.newBuilder()
														.setProductDetails(productDetails)
														.build()
										);

								BillingFlowParams billingFlowParams = BillingFlowParams.newBuilder()
										.setProductDetailsParamsList(productDetailsParamsList)
										.build();

								// Launch the billing flow
								mBillingClient.launchBillingFlow(ProWebviewActivity.this, billingFlowParams);
							}
						}
					}
			);
		}catch(Exception e){
			e.printStackTrace();
		}
	}
	
	/**
	 * Records a completed purchase locally and schedules its upload. The local insert comes first,
	 * and the sync job is enqueued only if that insert does not throw.
	 */
	private void insertAndSendDetails(String companyId, Purchase purchase){
		try{
			//insert into local database first of all.
			String orderId = purchase.getOrderId();
			// Only the first product id of the purchase is stored; the purchase time goes in as
			// milliseconds and the state as its numeric code, both converted to strings.
			String productId = purchase.getSkus().get(0);
			String transactionTime = String.valueOf(purchase.getPurchaseTime());
			String purchaseState = String.valueOf(purchase.getPurchaseState());
			String transactionId = purchase.getPurchaseToken();

			ProWebviewActivity.dc.insertPurchaseDetails(
					companyId,
					"",
					orderId,
					"in.dorberia.instantinventory",
					productId,
					transactionTime,
					purchaseState,
					transactionId,
					"",
					""
			);

			//schedule the sync of the purchase details once the network is connected.
			try{
				// The one-time job waits until any network is connected, then runs
				// SyncPurchaseInfoService once.
				Constraints constraints = new Constraints.Builder()
						.setRequiredNetworkType(NetworkType.CONNECTED)
						.build();

				OneTimeWorkRequest syncJob = new OneTimeWorkRequest.Builder(SyncPurchaseInfoService.class)
						.setConstraints(constraints)
						.build();

				WorkManager.getInstance(InstantInventoryLiteApplication.from(ProWebviewActivity.this))
						.enqueue(syncJob);
			}catch(Exception e){
				e.printStackTrace();
			}
		}catch(Exception e){
			e.printStackTrace();
		}
	}
	
	/**
	 * Plain message dialog whose single OK button only dismisses it.
	 */
	void alert(String msg) {
	    AlertDialog.Builder bld = new AlertDialog.Builder(this);
	    bld.setMessage(msg);
	    bld.setNeutralButton("OK", null);
	    bld.create().show();
	}
	
	/**
	 * Ends the billing connection before the activity is destroyed; the null check covers a client
	 * that failed to build in onCreate.
	 */
	@Override
	public void onDestroy() {
		if(mBillingClient!=null){
			mBillingClient.endConnection();
		}

	    super.onDestroy();
	}
}
