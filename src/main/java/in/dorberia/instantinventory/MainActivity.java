/*
 * Serves as the app's home screen. It adds its own layout to the drawer supplied by the base
 * activity and fills an eighteen-tile grid, where the tapped position picks the screen or chooser
 * to open. Start-up checks read shared preferences to decide whether to blink the free-trial label
 * or start the auto-backup service, whether to show the disclosure popup, and whether to post a
 * one-time pro notification, and they also run an update check when online. Report and chart
 * choices open dialogs whose item index selects the target. Several paths read the shared static
 * dc connection, and the back key asks for confirmation before ending the process.
 */
package in.dorberia.instantinventory;

import android.annotation.SuppressLint;
import android.app.AlertDialog;
import android.app.NotificationManager;
import android.app.TaskStackBuilder;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.database.Cursor;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.os.Process;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.animation.AlphaAnimation;
import android.view.animation.Animation;
import android.widget.AdapterView;
import android.widget.TextView;

import androidx.drawerlayout.widget.DrawerLayout;

import com.google.android.gms.analytics.GoogleAnalytics;
import com.winsontan520.wversionmanager.library.WVersionManager;

import in.dorberia.instantinventory.services.AutoBackupService;
import in.dorberia.instantinventory.services.InstantInventoryLiteApplication;
import in.dorberia.instantinventory.util.ExpandableHeightGridView;
import in.dorberia.instantinventory.util.LineChart;
import in.dorberia.instantinventory.util.PieChart;
import in.dorberia.instantinventory.util.Utils;

import java.io.File;
import java.text.DateFormat;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.Locale;
import java.util.concurrent.TimeUnit;

public class MainActivity extends NavigationDrawerWithBaseActivity {
    // Database Connection
    public static DatabaseConnector dc;
    /**
     * Holds the last cursor returned by dc.getInfo(). Only its row count is read, by the
     * inventory-item and stock-taking paths.
     */
    Cursor c;
    /**
     * This folder sits under the external storage root and its path is fixed when the object is
     * built. onCreate creates it with a single mkdir if it is missing, and mkdir does not create
     * missing parent folders.
     */
    File sdCard = new File(Environment.getExternalStorageDirectory(), "/InstantInventory");
    /**
     * Icons and labels are parallel lists filled by prepareList. Index i of each describes the
     * tile at grid position i, which redirectUser maps to an action.
     */
    private ArrayList<Integer> listIcons;
    private ArrayList<String> listIconNames;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The base activity supplies drawer_layout. The home content goes in at child index 0
        // because DrawerLayout expects the main content before the drawer panels, so it is drawn
        // beneath the drawer.
        DrawerLayout drawer = (DrawerLayout) findViewById(R.id.drawer_layout);
        LayoutInflater inflater = (LayoutInflater) getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        View contentView = inflater.inflate(R.layout.activity_main, null, false);
        drawer.addView(contentView, 0);
        // Marks this screen as drawer entry 1. onResume sets the same value again whenever the
        // screen comes back to the front.
        NavigationDrawerWithBaseActivity.ACTIVITY_POSITION = 1;

        InstantInventoryLiteApplication application = (InstantInventoryLiteApplication) getApplication();
        application.getTracker(InstantInventoryLiteApplication.TrackerName.APP_TRACKER);

        TextView freeTrial = findViewById(R.id.freeTrial);

        if (!sdCard.exists()) {
            sdCard.mkdir();
        }

        // This must run before the adapter is built, because the adapter takes the two lists that
        // prepareList creates.
        prepareList();

        GridviewAdapter adapter = new GridviewAdapter(MainActivity.this, listIconNames, listIcons);
        ExpandableHeightGridView gridView = (ExpandableHeightGridView) findViewById(R.id.gridView1);
        gridView.setExpanded(true);
        gridView.setAdapter(adapter);
        adapter.notifyDataSetChanged();
        // The tapped position goes straight to redirectUser, so the tile order and the switch
        // cases must stay in step.
        gridView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                redirectUser(position);
            }
        });

        // Both the monthly and yearly preference flags reading false counts as unsubscribed. Then
        // the free-trial label blinks and auto-backup mail is forced off. Otherwise the label is
        // hidden, and the backup service starts only if auto_backup_mail is true.
        if (!(Utils.getBooleanFalseFromSharedPreferences(InstantInventoryLiteApplication.from(this), "inventory_monthly_sub") || Utils.getBooleanFalseFromSharedPreferences(InstantInventoryLiteApplication.from(this), "inventory_yearly_sub"))) {
            freeTrial.setVisibility(View.VISIBLE);
            // Alpha runs from 0 to 1 in 500 ms and then reverses, endlessly, after a 20 ms start
            // offset. One full fade-in and fade-out therefore takes about one second.
            Animation anim = new AlphaAnimation(0.0f, 1.0f);
            anim.setDuration(500);
            anim.setStartOffset(20);
            anim.setRepeatMode(Animation.REVERSE);
            anim.setRepeatCount(Animation.INFINITE);
            freeTrial.startAnimation(anim);
            // Forcing the flag to false on every unsubscribed launch keeps the else branch from
            // starting backups until the flag is set true again.
            Utils.setOnSharedPreference(InstantInventoryLiteApplication.from(this), "auto_backup_mail", false);
        } else {
            freeTrial.setVisibility(View.GONE);
            if (Utils.getBooleanFalseFromSharedPreferences(InstantInventoryLiteApplication.from(this), "auto_backup_mail")) {
                startService(new Intent(InstantInventoryLiteApplication.from(this), AutoBackupService.class));
            }
        }
        // Called on every creation, whatever the subscription state.
        Utils.showLowStockNotificationIfRequired(InstantInventoryLiteApplication.from(this));

        // For Disclosure Popup
        if (Utils.isOnline(InstantInventoryLiteApplication.from(this))) {
            // The update check and the disclosure logic below both run only when Utils.isOnline
            // reports a connection. Offline launches skip them entirely.
            try {
                // for checking app updates
                WVersionManager versionManager = new WVersionManager(this);
                // The current locale string is appended as a query parameter to the
                // version-content request.
                versionManager.setVersionContentUrl("https://updates.example/getLatestUpdate.php?locale=" + Locale.getDefault().toString());
                versionManager.setUpdateNowLabel(getString(R.string.updateNow));
                versionManager.setRemindMeLaterLabel(getString(R.string.remindLater));
                versionManager.setIgnoreThisVersionLabel(getString(R.string.igonoreVersion));
                // 24 * 60 = 1440 minutes, so choosing remind-me-later postpones the prompt by one
                // day.
                versionManager.setReminderTimer(24 * 60); // in minutes
                versionManager.checkVersion();
            } catch (Exception e) {
                // Any failure while setting up or running the update check is only printed, so
                // start-up carries on.
                e.printStackTrace();
            }
            // dont_show_again being true suppresses the popup for good. Otherwise, with
            // dont_show_seven_days set, the popup shows only once at least seven days have passed
            // since last_shown_seven_days. With neither flag set, it shows on every online launch.
            if (!Utils.getBooleanFalseFromSharedPreferences(InstantInventoryLiteApplication.from(this), "dont_show_again"))
                if (Utils.getBooleanFalseFromSharedPreferences(InstantInventoryLiteApplication.from(this), "dont_show_seven_days")) {
                    // Both dates go through the same yyyy-MM-dd format. Each becomes midnight of
                    // its day, so the time of day drops out of the difference.
                    DateFormat dateFormat = new SimpleDateFormat("yyyy-MM-dd");
                    Date date = new Date();
                    String currentDate = dateFormat.format(date);
                    int daysSinceShown;
                    try {
                        // days elapsed since the popup was last shown
                        Date lastShown = dateFormat.parse(Utils.getStringFromSharedPreferences(InstantInventoryLiteApplication.from(this), "last_shown_seven_days"));
                        // For example, a stored day seven calendar days before today gives 7 ×
                        // 86,400,000 ms, which toDays turns into 7, so the popup shows. Six days
                        // gives 6 and the popup stays hidden.
                        daysSinceShown = (int) TimeUnit.MILLISECONDS.toDays(dateFormat.parse(currentDate).getTime() - lastShown.getTime());
                    } catch (ParseException e) {
                        // A stored value that cannot be parsed counts as zero days, which keeps
                        // the popup hidden.
                        daysSinceShown = 0;
                    }
                    if (daysSinceShown >= 7) {
                        showDisclosureMsg();
                        // After showing the popup, the seven-day window restarts from today.
                        Utils.setOnSharedPreference(InstantInventoryLiteApplication.from(this), "dont_show_seven_days", true);
                        Utils.setOnSharedPreference(InstantInventoryLiteApplication.from(this), "last_shown_seven_days", currentDate);
                    }
                } else
                    showDisclosureMsg();
        }
        // For Disclosure Popup

        // Inventory Pro Notification
        try {
            // Runs only while first_install_app is true and no pro-notification time is stored
            // yet. Once a time is stored, this block does nothing on later launches.
            if (Utils.getBooleanFalseFromSharedPreferences(InstantInventoryLiteApplication.from(this), "first_install_app")) {
                if (Utils.getStringFromSharedPreferences(InstantInventoryLiteApplication.from(this), "last_pro_notification_time").isEmpty()) {
                    // The notification is posted only when the companion pro package is not
                    // installed on the device.
                    if (!Utils.isAppInstalled(InstantInventoryLiteApplication.from(this), "in.dorberia.inventorypro")) {
                        InventoryProNotificationHelper proNotification = new InventoryProNotificationHelper(InstantInventoryLiteApplication.from(this));
                        proNotification.createNotification();
                    }
                    // The timestamp is saved even when the pro package is present, so that case
                    // also stops later attempts.
                    Utils.setOnSharedPreference(InstantInventoryLiteApplication.from(this), "last_pro_notification_time", Utils.getCurrentTimeStamp());
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        // Inventory Pro Notification
    }

    /**
     * Charts up to five items with the largest stock value, computed as avg_price times
     * quantity_new divided by 100 and rounded to two places. For example, avg_price 1250 with
     * quantity 4 gives 50.0. The two queries pick the same rows in the same order and differ only
     * in whether the name or the valuation is the second column, so the name list and the value
     * list pair up by index.
     */
    private void createTopInventoryItemsByValuationPieChart() {
        try {
            String topInventoryItemsByValuationNames = "SELECT _id,name,ROUND((avg_price * quantity_new)/100,2) as valuation FROM inventory WHERE valuation > 0 ORDER BY valuation DESC LIMIT 5";  // for names
            String topInventoryItemsByValuationValues = "SELECT _id,ROUND((avg_price * quantity_new)/100,2) as valuation,name FROM inventory WHERE valuation > 0 ORDER BY valuation DESC LIMIT 5"; // for values
            ArrayList<String> topInventoryItemsByValuationNameList = MainActivity.dc.getPieChartData(topInventoryItemsByValuationNames);
            ArrayList<String> topInventoryItemsByValuationValueList = MainActivity.dc.getPieChartData(topInventoryItemsByValuationValues);
            String itemNames[] = topInventoryItemsByValuationNameList.toArray(new String[topInventoryItemsByValuationNameList.size()]);
            String itemValuations[] = new String[topInventoryItemsByValuationValueList.size()];
            double topInventoryItemsByValuationList[] = new double[topInventoryItemsByValuationValueList.size()];
            itemValuations = topInventoryItemsByValuationValueList.toArray(itemValuations);
            // Each value string is parsed with Double.parseDouble. A value that is not numeric
            // throws, the exception is caught below, and no chart is built.
            for (int i = 0; i < itemValuations.length; i++)
                topInventoryItemsByValuationList[i] = Double.parseDouble(itemValuations[i]);
            // PieChart receives this activity as context, a fixed title, and the name and value
            // arrays, which are matched by index.
            PieChart pieChart = new PieChart(MainActivity.this, "Top Inventory Items by Valuation", itemNames, topInventoryItemsByValuationList);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Follows the same pattern as the valuation chart, but over inventory_txn rows joined to
     * inventory where product_id equals pid. Quantities of IN transactions are summed per product,
     * and the five largest totals are charted. For example, IN rows of 3 and 7 for one product
     * give a slice of 10.
     */
    private void createMaxOrderedItemPieChart() {
        try {
            String maxOrderedItemNames = "SELECT product_id,inventory.name as productName,SUM(inventory_txn.quantity) as maxOrderedItems FROM inventory_txn, inventory WHERE inventory_txn.product_id = inventory.pid AND in_out = 'IN' GROUP BY product_id ORDER BY maxOrderedItems DESC LIMIT 5;";  // for names
            String maxOrderedItemValues = "SELECT product_id,SUM(inventory_txn.quantity) as maxOrderedItems,inventory.name as productName FROM inventory_txn, inventory WHERE inventory_txn.product_id = inventory.pid AND in_out = 'IN' GROUP BY product_id ORDER BY maxOrderedItems DESC LIMIT 5;"; // for values
            ArrayList<String> maxOrderedItemNameList = MainActivity.dc.getPieChartData(maxOrderedItemNames);
            ArrayList<String> maxOrderedItemValueList = MainActivity.dc.getPieChartData(maxOrderedItemValues);
            // Product names become the slice labels, and the summed quantities, parsed to doubles,
            // become the slice sizes.
            String itemNames[] = maxOrderedItemNameList.toArray(new String[maxOrderedItemNameList.size()]);
            String itemQuantities[] = new String[maxOrderedItemValueList.size()];
            double maxOrderedItemList[] = new double[maxOrderedItemValueList.size()];
            itemQuantities = maxOrderedItemValueList.toArray(itemQuantities);
            for (int i = 0; i < itemQuantities.length; i++)
                maxOrderedItemList[i] = Double.parseDouble(itemQuantities[i]);
            PieChart pieChart = new PieChart(MainActivity.this, "Max Ordered Items", itemNames, maxOrderedItemList);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Mirrors the ordered-items chart with in_out set to 'OUT', so the slices are the five
     * products with the largest total outgoing quantity.
     */
    private void createMaxSoldItemPieChart() {
        try {
            String maxSoldItemNames = "SELECT product_id,inventory.name as productName,SUM(inventory_txn.quantity) as maxSoldItems FROM inventory_txn, inventory WHERE inventory_txn.product_id = inventory.pid AND in_out = 'OUT' GROUP BY product_id ORDER BY maxSoldItems DESC LIMIT 5;";  // for names
            String maxSoldItemValues = "SELECT product_id,SUM(inventory_txn.quantity) as maxSoldItems,inventory.name as productName FROM inventory_txn, inventory WHERE inventory_txn.product_id = inventory.pid AND in_out = 'OUT' GROUP BY product_id ORDER BY maxSoldItems DESC LIMIT 5;"; // for values
            ArrayList<String> maxSoldItemNameList = MainActivity.dc.getPieChartData(maxSoldItemNames);
            ArrayList<String> maxSoldItemValueList = MainActivity.dc.getPieChartData(maxSoldItemValues);
            String itemNames[] = maxSoldItemNameList.toArray(new String[maxSoldItemNameList.size()]);
            String itemQuantities[] = new String[maxSoldItemValueList.size()];
            double maxSoldItemList[] = new double[maxSoldItemValueList.size()];
            itemQuantities = maxSoldItemValueList.toArray(itemQuantities);
            for (int i = 0; i < itemQuantities.length; i++)
                maxSoldItemList[i] = Double.parseDouble(itemQuantities[i]);
            PieChart pieChart = new PieChart(MainActivity.this, "Max Sold Items", itemNames, maxSoldItemList);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    // Prepare list of Icons and Titles
    private void prepareList() {
        // Fresh lists are created on each call, so calling it again does not append duplicates.
        // Labels and icons are added in matching order in groups of three, giving eighteen entries
        // at indexes 0 to 17. Inserting or reordering an entry shifts every later tile and needs
        // the same change in redirectUser.
        listIconNames = new ArrayList<String>();
        listIcons = new ArrayList<Integer>();

        //adding basic options
        listIconNames.add(getString(R.string.inventoryItem));
        listIconNames.add(getString(R.string.supplier));
        listIconNames.add(getString(R.string.customer_lbl));
        listIcons.add(R.drawable.inventory);
        listIcons.add(R.drawable.supplier);
        listIcons.add(R.drawable.customer);

        //adding order options
        listIconNames.add(getString(R.string.inventory_reports));
        listIconNames.add(getString(R.string.addPurchaseOrderLbl));
        listIconNames.add(getString(R.string.sale_order));
        listIcons.add(R.drawable.report_new);
        listIcons.add(R.drawable.purchase_order);
        listIcons.add(R.drawable.sales_order);

        //adding stock taking, import and export
        listIconNames.add(getString(R.string.stockTakingActivity));
        listIconNames.add(getString(R.string.importActivity));
        listIconNames.add(getString(R.string.exportActivity));
        listIcons.add(R.drawable.stock_taking);
        listIcons.add(R.drawable.import_data);
        listIcons.add(R.drawable.export_data);

        listIconNames.add(getString(R.string.expenseManagementActivity));
        listIconNames.add(getString(R.string.accountingReports));
        listIconNames.add(getString(R.string.settingsActivity));
        listIcons.add(R.drawable.expense_management);
        // The report_new icon is used for three tiles: reports, accounting reports and graphical
        // reports. Only the label tells them apart.
        listIcons.add(R.drawable.report_new);
        listIcons.add(R.drawable.setting);

        //adding subscription options
        listIconNames.add(getString(R.string.subscription));
        listIconNames.add(getString(R.string.graphicalReports));
        listIconNames.add(getString(R.string.help));
        listIcons.add(R.drawable.subscription);
        listIcons.add(R.drawable.report_new);
        listIcons.add(R.drawable.help);

        //adding help options
        listIconNames.add(getString(R.string.requestFeature));
        listIconNames.add(getString(R.string.rateUs));
        listIconNames.add(getString(R.string.share_menu));
        listIcons.add(R.drawable.feature_request);
        listIcons.add(R.drawable.rate_us);
        listIcons.add(R.drawable.share);

    }

    /**
     * Maps a grid position to its action, following prepareList's order. Positions 10, 12 and 13
     * open choosers rather than screens. A position outside 0 to 17 matches no case and does
     * nothing.
     */
    private void redirectUser(int position) {

        switch (position) {

            case 0:
                sendInventoryItem();
                break;
            case 1:
                sendSupplier();
                break;
            case 2:
                sendCustomer();
                break;
            case 3:
                sendReport();
                break;
            case 4:
                sendPurchaseOrder();
                break;
            case 5:
                sendSalesOrder();
                break;
            case 6:
                sendStockTaking();
                break;
            case 7:
                sendImport();
                break;
            case 8:
                sendExport();
                break;
            case 9:
                sendIncomeExpense();
                break;
            case 10:
                reportChooser();
                break;
            case 11:
                sendSettings();
                break;
            case 12:
                subscriptionChooser();
                break;
            case 13:
                graphReportChooser();
                break;
            case 14:
                sendHelp();
                break;
            case 15:
                sendFeature();
                break;
            case 16:
                sendRateUs();
                break;

            case 17:
                sendShare();
                break;
        }
    }

    /**
     * Public and takes a View, so it can serve as a click handler. With FLAG_ACTIVITY_CLEAR_TOP,
     * if the target is already in the task, the activities above it are closed so it comes back to
     * the top instead of a second entry being stacked. Every navigation helper in this class uses
     * the same flag.
     */
    public void freeTrial(View v) {
        Intent myintent = new Intent(MainActivity.this, FreeTrialActivity.class);
        myintent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
        startActivity(myintent);
    }

    private void sendIncomeExpense() {
        Intent myintent = new Intent(MainActivity.this, IncomeExpenseListActivity.class);
        myintent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
        startActivity(myintent);
    }

    private void sendIncomeExpenseReport() {
        Intent myintent = new Intent(MainActivity.this, IncomeExpenseReportActivity.class);
        myintent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
        startActivity(myintent);
    }

    private void sendIncomeReport() {
        Intent myintent = new Intent(MainActivity.this, IncomeReportActivity.class);
        myintent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
        startActivity(myintent);
    }

    private void sendExpenseReport() {
        Intent myintent = new Intent(MainActivity.this, ExpenseReportActivity.class);
        myintent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
        startActivity(myintent);
    }

    private void sendProfitLoss() {
        Intent myintent = new Intent(MainActivity.this, ProfitLossReportActivity.class);
        myintent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
        startActivity(myintent);
    }

    private void sendDetailedProfitLoss() {
        Intent myintent = new Intent(MainActivity.this, DetailedProfitLossReportActivity.class);
        myintent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
        startActivity(myintent);
    }

    private void sendSupplier() {
        Intent myintent = new Intent(MainActivity.this, SupplierListActivity.class);
        myintent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
        startActivity(myintent);
    }

    private void sendCustomer() {
        Intent myintent = new Intent(MainActivity.this, CustomerListActivity.class);
        myintent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
        startActivity(myintent);
    }

    /**
     * Opens the item list only when dc.getInfo() returns at least one row. With zero rows it shows
     * the noProducts toast instead. The cursor is kept in c, and only its count is used.
     */
    private void sendInventoryItem() {
        c = MainActivity.dc.getInfo();
        if (c.getCount() == 0) {
            Utils.toast(InstantInventoryLiteApplication.from(this), MainActivity.this.getString(R.string.noProducts));
        } else {
            Intent myintent = new Intent(MainActivity.this, InvListActivity.class);
            myintent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
            startActivity(myintent);
        }
    }

    // chooser for accounting reports
    @SuppressLint("ShowToast")
    private void reportChooser() {
        // The dialog item index selects the report: 0 profit and loss, 1 detailed profit and loss,
        // 2 income, 3 expense, 4 income versus expense. The label array order and the switch cases
        // must match.
        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        builder.setItems(new String[]{getString(R.string.profitLossActivity), getString(R.string.detailedProfitLossActivity), getString(R.string.incomeReportActivity), getString(R.string.expenseReportActivity), getString(R.string.incomeExpenseReportActivity)}, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface selecteditem, int number) {
                selecteditem.dismiss();
                switch (number) {
                    case 0:
                        sendProfitLoss();
                        break;
                    case 1:
                        sendDetailedProfitLoss();
                        break;
                    case 2:
                        sendIncomeReport();
                        break;
                    case 3:
                        sendExpenseReport();
                        break;
                    case 4:
                        sendIncomeExpenseReport();
                        break;
                }
            }
        });
        builder.show();
    }

    // chooser for graphical reports
    @SuppressLint("ShowToast")
    private void graphReportChooser() {
        // Index 0 builds the purchase and sales line chart, and indexes 1 to 3 build the three pie
        // charts, in the order of the label array. Each case has its own try, so a failure in one
        // chart is printed and the click handler still returns normally.
        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        builder.setItems(new String[]{getString(R.string.purchaseSalesLineChart), getString(R.string.topItemsByValuationPieChart), getString(R.string.maxOrderedItemsPieChart), getString(R.string.maxSoldItemsPieChart)}, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface selecteditem, int number) {
                selecteditem.dismiss();
                switch (number) {
                    case 0:
                        try {
                            LineChart lineChart = new LineChart(MainActivity.this);
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                        break;

                    case 1:
                        try {
                            createTopInventoryItemsByValuationPieChart();
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                        break;

                    case 2:
                        try {
                            createMaxOrderedItemPieChart();
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                        break;

                    case 3:
                        try {
                            createMaxSoldItemPieChart();
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                        break;
                }
            }
        });
        builder.show();
    }

    @Override
    protected void onStart() {
        // Analytics start and stop reports are paired across onStart and onStop, so the period
        // this screen is visible is what gets tracked.
        super.onStart();
        // Report the activity start to Analytics
        GoogleAnalytics.getInstance(this).reportActivityStart(this);
    }

    @Override
    protected void onStop() {
        super.onStop();
        // Stop the analytics tracking
        GoogleAnalytics.getInstance(this).reportActivityStop(this);
    }

    // check if no low stock products
    @SuppressLint("ShowToast")
    private void sendLow() {
        if (Integer.parseInt(MainActivity.dc.getLowCount()) == 0) {
            Utils.toast(InstantInventoryLiteApplication.from(this), MainActivity.this.getString(R.string.noProducts));
        } else {
            Intent myintent = new Intent(MainActivity.this, LowStockActivity.class);
            myintent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
            startActivity(myintent);
        }
    }

    private void sendReport() {
        Intent myintent = new Intent(MainActivity.this, ReportActivity.class);
        myintent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
        startActivity(myintent);
    }

    @SuppressLint("ShowToast")
    private void sendStockTaking() {
        // Uses the same empty-inventory guard as sendInventoryItem: stock taking opens only if
        // dc.getInfo() returns rows.
        c = MainActivity.dc.getInfo();
        if (c.getCount() == 0) {
            Utils.toast(InstantInventoryLiteApplication.from(this), MainActivity.this.getString(R.string.noProducts));
        } else {
            Intent myintent = new Intent(MainActivity.this, StockTakingReportActivity.class);
            myintent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
            startActivity(myintent);
        }
    }

    private void sendSalesOrder() {
        Intent myintent = new Intent(MainActivity.this, SalesOrderListActivity.class);
        myintent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
        startActivity(myintent);
    }

    private void sendPurchaseOrder() {
        Intent myintent = new Intent(MainActivity.this, PurchaseOrderListActivity.class);
        myintent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
        startActivity(myintent);
    }

    private void sendSettings() {
        Intent myintent = new Intent(MainActivity.this, SettingsActivity.class);
        myintent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
        startActivity(myintent);
    }

    // Opens the bug report screen as a feature request
    private void sendFeature() {
        Intent myintent = new Intent(MainActivity.this, BugReportActivity.class);
        myintent.putExtra("isFeature", true);
        myintent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
        startActivity(myintent);
    }

    @SuppressLint("ShowToast")
    private void sendRateUs() {
        if (Utils.isOnline(InstantInventoryLiteApplication.from(this))) {
            try {
                Intent rate = new Intent(Intent.ACTION_VIEW, Uri.parse("market://details?id=in.dorberia.instantinventory"));
                startActivity(rate);
            } catch (Exception e) {
                Utils.toast(InstantInventoryLiteApplication.from(this), getString(R.string.noGooglePlay));
            }
        } else {
            Utils.toast(InstantInventoryLiteApplication.from(this), MainActivity.this.getString(R.string.noInternet));
        }
    }

    @SuppressLint("ShowToast")
    private void sendImport() {
        // Gated by the monthly and yearly subscription fields inherited from the base activity,
        // not by the preference flags read in onCreate. Without either subscription, a
        // noSubscribtion toast is shown instead of the import chooser.
        if (mMonthlySubscription || mYearlySubscription) {
            startActivity(new Intent(InstantInventoryLiteApplication.from(this), ImportChooserActivity.class).addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP));
        } else {
            Utils.toast(InstantInventoryLiteApplication.from(this), getString(R.string.noSubscribtion));
        }
    }

    @SuppressLint("ShowToast")
    private void sendExport() {
        // Applies the same subscription gate as sendImport, leading to the export screen.
        if (mMonthlySubscription || mYearlySubscription) {
            startActivity(new Intent(InstantInventoryLiteApplication.from(this), ExportActivity.class).addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP));
        } else {
            Utils.toast(InstantInventoryLiteApplication.from(this), getString(R.string.noSubscribtion));
        }
    }

    private void sendShare() {
        // package names handed to the custom chooser
        String[] disabledApps = {"com.box.android", "com.dropbox.android", "com.google.android.apps.docs", "com.android.bluetooth", "com.google.zxing.client.android", "com.srowen.bs.android"};
        // A plain-text send intent carrying the share subject and body is passed to
        // Utils.generateCustomChooserIntent together with the package list and the chooser title.
        // The returned intent, not the raw one, is the one started.
        Intent sendIntent = new Intent(Intent.ACTION_SEND);
        sendIntent.setType("text/plain");
        sendIntent.putExtra(Intent.EXTRA_SUBJECT, getString(R.string.shareSubject));
        sendIntent.putExtra(Intent.EXTRA_TEXT, getString(R.string.shareBody));
        sendIntent = Utils.generateCustomChooserIntent(this, sendIntent, disabledApps, getString(R.string.shareAppTitle));
        startActivity(sendIntent);
    }

    private void sendHelp() {
        Intent myintent = new Intent(MainActivity.this, HelpActivity.class);
        myintent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
        startActivity(myintent);
    }

    private void showDisclosureMsg() {
        // Back presses and outside taps cannot dismiss this dialog, so one of its three buttons
        // must close it. The negative button starts the seven-day window from today. The neutral
        // button sets dont_show_again, so onCreate never shows the popup again. The positive
        // button only closes it, leaving the popup due on the next online launch.
        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        builder.setCancelable(false);
        builder.setMessage(getString(R.string.disclosureMsg1));
        builder.setNegativeButton(getString(R.string.dont_show_seven_days), (dialog, which) -> {
            // Writes today in the same yyyy-MM-dd form that onCreate parses when counting elapsed
            // days.
            DateFormat dateFormat = new SimpleDateFormat("yyyy-MM-dd");
            Date date = new Date();
            String currentDate = dateFormat.format(date);
            Utils.setOnSharedPreference(InstantInventoryLiteApplication.from(this), "dont_show_seven_days", true);
            Utils.setOnSharedPreference(InstantInventoryLiteApplication.from(this), "last_shown_seven_days", currentDate);
        });
        builder.setNeutralButton(getString(R.string.dont_show_again), (dialog, which) -> Utils.setOnSharedPreference(InstantInventoryLiteApplication.from(this), "dont_show_again", true));
        builder.setPositiveButton(getString(R.string.errorButton), null);
        builder.show();
    }

    @Override
    public void onCreateNavigateUpTaskStack(TaskStackBuilder builder) {
        super.onCreateNavigateUpTaskStack(builder);
    }

    @Override
    protected void onResume() {
        // Each time the screen returns to the front, this resets the drawer position to 1 and then
        // calls the inherited refreshTitle.
        super.onResume();
        // Used in the navigation drawer
        NavigationDrawerWithBaseActivity.ACTIVITY_POSITION = 1;
        refreshTitle();
    }

    @SuppressLint("RestrictedApi")
    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // Inflates activity_main_pro into the menu, then returns the base implementation's result,
        // which decides whether the menu is displayed.
        getMenuInflater().inflate(R.menu.activity_main_pro, menu);
        return super.onCreateOptionsMenu(menu);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // Handle item selection
        switch (item.getItemId()) {
            // Each handled id returns true to mark the selection as consumed. Any other id goes to
            // the base class.
            case R.id.itemAdd:
                Utils.addNewChooser(MainActivity.this);
                return true;
            case R.id.itemSearch:
                onSearchRequested();
                return true;
            case R.id.itemPro:
                // Opening the pro screen is wrapped so that a launch failure is printed instead of
                // ending the app.
                try {
                    Intent myintent = new Intent(MainActivity.this, InventoryProActivity.class);
                    myintent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                    startActivity(myintent);
                } catch (Exception e) {
                    e.printStackTrace();
                }
                return true;
            case R.id.share_menu:
                sendShare();
                return true;
            default:
                return super.onOptionsItemSelected(item);
        }
    }

    @Override
    public boolean onKeyDown(final int keyCode, final KeyEvent event) {
        // The back key is consumed by returning true, and a confirm dialog that cannot be
        // cancelled appears instead. Choosing yes cancels the low-stock notification, finishes
        // this activity, moves the task to the background and kills the process. Other keys go to
        // the base handling.
        if ((keyCode == KeyEvent.KEYCODE_BACK)) {
            final AlertDialog.Builder adb = new AlertDialog.Builder(this);
            adb.setMessage(getString(R.string.confirmExit));
            adb.setCancelable(false);
            adb.setPositiveButton(getString(R.string.yes), new DialogInterface.OnClickListener() {
                public void onClick(DialogInterface dialog, int id) {
                    NotificationManager notifManager = (NotificationManager) getSystemService(Context.NOTIFICATION_SERVICE);
                    notifManager.cancel(Utils.LOW_STOCK_NOTIFICATION_ID);
                    MainActivity.this.finish();
                    MainActivity.this.moveTaskToBack(true);
                    Process.killProcess(Process.myPid());
                }
            }).setNegativeButton(getString(R.string.cancel_btn), null).show();
            return true;
        }
        return super.onKeyDown(keyCode, event);
    }
}
