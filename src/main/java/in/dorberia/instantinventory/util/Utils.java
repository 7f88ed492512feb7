package in.dorberia.instantinventory.util;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;
import android.os.Build;
import android.os.Environment;
import android.os.Parcelable;
import android.preference.PreferenceManager;
import android.util.Base64;
import android.util.Log;
import android.util.Patterns;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.Toast;

import androidx.core.content.FileProvider;

import com.opencsv.CSVReader;
import com.opencsv.CSVReaderBuilder;
import com.opencsv.RFC4180Parser;

import org.json.JSONArray;
import org.json.JSONObject;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.FileWriter;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.math.BigDecimal;
import java.math.RoundingMode;
import java.net.HttpURLConnection;
import java.net.URL;
import java.text.DecimalFormat;
import java.text.DecimalFormatSymbols;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Currency;
import java.util.Date;
import java.util.List;
import java.util.Locale;
import java.util.concurrent.TimeUnit;

import in.dorberia.instantinventory.AddActivity;
import in.dorberia.instantinventory.AddCustomerActivity;
import in.dorberia.instantinventory.AddPurchaseOrderActivity;
import in.dorberia.instantinventory.AddSalesOrderActivity;
import in.dorberia.instantinventory.AddSupplierActivity;
import in.dorberia.instantinventory.ExpenseManagementActivity;
import in.dorberia.instantinventory.ExportBuyerSellerToExcel;
import in.dorberia.instantinventory.ExportCategoryReportToExcel;
import in.dorberia.instantinventory.ExportDetailedProfitLossReportToExcel;
import in.dorberia.instantinventory.ExportIncomeExpenseReportToExcel;
import in.dorberia.instantinventory.ExportInventoryTransactionToExcel;
import in.dorberia.instantinventory.ExportInventoryValuationToExcel;
import in.dorberia.instantinventory.ExportLocationReportToExcel;
import in.dorberia.instantinventory.ExportLowStockReportToExcel;
import in.dorberia.instantinventory.ExportPurchaseOrderReportToExcel;
import in.dorberia.instantinventory.ExportSalesOrderReportToExcel;
import in.dorberia.instantinventory.ExportStockTakingReportToExcel;
import in.dorberia.instantinventory.ExportSupplierCustomerToExcel;
import in.dorberia.instantinventory.LowStockActivity;
import in.dorberia.instantinventory.MainActivity;
import in.dorberia.instantinventory.R;
import in.dorberia.instantinventory.SendMailAsycTask;

/**
 * Static helpers shared by the screens: preferences (the default SharedPreferences, which the
 * settings screen also writes), number formats, dialogs, notifications, files and mail.
 */
public class Utils {

    private static final String TAG = "Utils";

    /**
     * Takes a JSON mail (to, subject, body, mail_type, attachments) and sends it.
     */
    public static final String SEND_MAIL_URL = "https://reports.example/sendMailWithAttachments.php";

    public static final int LOW_STOCK_NOTIFICATION_ID = 1;
    private static final String LOW_STOCK_CHANNEL_ID = "low_stock";

    // preferences

    private static SharedPreferences prefs(Context context) {
        return PreferenceManager.getDefaultSharedPreferences(context);
    }

    public static boolean getBooleanFalseFromSharedPreferences(Context context, String key) {
        return prefs(context).getBoolean(key, false);
    }

    public static String getStringFromSharedPreferences(Context context, String key) {
        return prefs(context).getString(key, "");
    }

    public static String getZeroStringFromSharedPreferences(Context context, String key) {
        return prefs(context).getString(key, "0");
    }

    public static float getFloatFromSharedPreferences(Context context, String key) {
        return prefs(context).getFloat(key, 0f);
    }

    /**
     * A zero-padded series such as "00001"; the callers keep its width when they advance it.
     */
    public static String getSeriesFromSharedPreferences(Context context, String key) {
        return prefs(context).getString(key, "00001");
    }

    public static String getPurchaseOrderPrefixFromSharedPreferences(Context context, String key) {
        return prefs(context).getString(key, "PO");
    }

    public static String getSalesOrderPrefixFromSharedPreferences(Context context, String key) {
        return prefs(context).getString(key, "SO");
    }

    public static String getStockTakingPrefixFromSharedPreferences(Context context, String key) {
        return prefs(context).getString(key, "ST");
    }

    public static String getStockTakingSeriesFromSharedPreferences(Context context, String key) {
        return prefs(context).getString(key, "1");
    }

    /**
     * Defaults to the currency symbol of the device locale, or "" when the locale has none.
     */
    public static String getCurrencyStringFromSharedPreferences(Context context, String key) {
        String symbol = "";
        try {
            symbol = Currency.getInstance(Locale.getDefault()).getSymbol();
        } catch (Exception e) {
            Log.i(TAG, "No currency for " + Locale.getDefault());
        }
        return prefs(context).getString(key, symbol);
    }

    public static void setOnSharedPreference(Context context, String key, boolean value) {
        prefs(context).edit().putBoolean(key, value).apply();
    }

    public static void setOnSharedPreference(Context context, String key, String value) {
        prefs(context).edit().putString(key, value).apply();
    }

    public static void setOnSharedPreference(Context context, String key, float value) {
        prefs(context).edit().putFloat(key, value).apply();
    }

    public static void removeDataFromSharedPreference(Context context, String key) {
        prefs(context).edit().remove(key).apply();
    }

    public static String getStringResourceByName(Context context, String name) {
        return context.getString(context.getResources().getIdentifier(name, "string", context.getPackageName()));
    }

    public static String getStringResourceByNameWithDynamicData(Context context, String name, String data) {
        return context.getString(context.getResources().getIdentifier(name, "string", context.getPackageName()), data);
    }

    // number formats: the settings allow 2 to 5 decimals, so decimal values show at least 2 and at
    // most 5. The NoComma variants have no grouping and always use '.', so parseFloat reads them.

    public static String doubleToStringNoDecimal(double value) {
        return format("#,##0", value);
    }

    public static String doubleToStringWithDecimal(double value) {
        return format("#,##0.00###", value);
    }

    public static String doubleToStringNoDecimalNoComma(double value) {
        return format("0", value);
    }

    public static String doubleToStringWithDecimalNoComma(double value) {
        return format("0.00###", value);
    }

    private static String format(String pattern, double value) {
        DecimalFormat decimalFormat = new DecimalFormat(pattern, DecimalFormatSymbols.getInstance(Locale.ENGLISH));
        decimalFormat.setRoundingMode(RoundingMode.HALF_UP);
        // Callers mostly pass floats: those are formatted from the float's own shortest decimal
        // form, so 1234.1f shows as 1,234.10 rather than 1,234.09998.
        float asFloat = (float) value;
        if (asFloat == value && !Float.isNaN(asFloat) && !Float.isInfinite(asFloat)) {
            return decimalFormat.format(new BigDecimal(Float.toString(asFloat)));
        }
        return decimalFormat.format(value);
    }

    // dates

    public static String getCurrentTimeStamp() {
        return new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.ENGLISH).format(new Date());
    }

    /**
     * Whole days from fromDate to toDate, both in the given format; 0 if either doesn't parse.
     */
    public static long getDateDiff(SimpleDateFormat format, String fromDate, String toDate) {
        try {
            return TimeUnit.MILLISECONDS.toDays(format.parse(toDate).getTime() - format.parse(fromDate).getTime());
        } catch (ParseException e) {
            e.printStackTrace();
            return 0;
        }
    }

    // device and UI

    public static void toast(Context context, String message) {
        Toast.makeText(context, message, Toast.LENGTH_LONG).show();
    }

    public static void showAlert(Context context, String message) {
        new AlertDialog.Builder(context)
                .setTitle(context.getString(R.string.errorTitle))
                .setMessage(message)
                .setPositiveButton(android.R.string.ok, null)
                .show();
    }

    public static void hideSoftInput(Context context, View view) {
        InputMethodManager imm = (InputMethodManager) context.getSystemService(Context.INPUT_METHOD_SERVICE);
        imm.hideSoftInputFromWindow(view.getWindowToken(), 0);
    }

    public static boolean isOnline(Context context) {
        ConnectivityManager cm = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo networkInfo = cm.getActiveNetworkInfo();
        return networkInfo != null && networkInfo.isConnected();
    }

    public static boolean isAppInstalled(Context context, String packageName) {
        try {
            context.getPackageManager().getPackageInfo(packageName, 0);
            return true;
        } catch (PackageManager.NameNotFoundException e) {
            return false;
        }
    }

    /**
     * One address or a comma-separated list of them; an empty value clears the setting.
     */
    public static boolean isEmailValid(String email) {
        if (email.trim().isEmpty()) {
            return true;
        }
        for (String address : email.split(",")) {
            if (!Patterns.EMAIL_ADDRESS.matcher(address.trim()).matches()) {
                return false;
            }
        }
        return true;
    }

    public static void watchYoutubeVideo(Context context, String videoId) {
        try {
            context.startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse("vnd.youtube:" + videoId)).addFlags(Intent.FLAG_ACTIVITY_NEW_TASK));
        } catch (Exception e) {
            context.startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse("https://www.youtube.com/watch?v=" + videoId)).addFlags(Intent.FLAG_ACTIVITY_NEW_TASK));
        }
    }

    /**
     * A chooser for the prototype intent that leaves out the apps of the given packages.
     */
    public static Intent generateCustomChooserIntent(Context context, Intent prototype, String[] excludedPackages, String title) {
        List<String> excluded = Arrays.asList(excludedPackages);
        List<Intent> targets = new ArrayList<Intent>();
        for (ResolveInfo info : context.getPackageManager().queryIntentActivities(prototype, 0)) {
            if (!excluded.contains(info.activityInfo.packageName)) {
                Intent target = new Intent(prototype);
                target.setComponent(new ComponentName(info.activityInfo.packageName, info.activityInfo.name));
                targets.add(target);
            }
        }
        if (targets.isEmpty()) {
            return Intent.createChooser(prototype, title);
        }
        Intent chooser = Intent.createChooser(targets.remove(0), title);
        chooser.putExtra(Intent.EXTRA_INITIAL_INTENTS, targets.toArray(new Parcelable[0]));
        return chooser;
    }

    /**
     * Lets the user pick what to add; each screen opens without extras, i.e. in add mode.
     */
    public static void addNewChooser(final Activity activity) {
        final Class<?>[] screens = {AddActivity.class, AddSupplierActivity.class, AddCustomerActivity.class,
                AddPurchaseOrderActivity.class, AddSalesOrderActivity.class, ExpenseManagementActivity.class};
        String[] labels = {activity.getString(R.string.inventoryItem), activity.getString(R.string.supplier),
                activity.getString(R.string.customer_lbl), activity.getString(R.string.addPurchaseOrderLbl),
                activity.getString(R.string.sale_order), activity.getString(R.string.expenseManagementActivity)};
        new AlertDialog.Builder(activity)
                .setTitle(activity.getString(R.string.util_add_new_title))
                .setItems(labels, (dialog, which) -> activity.startActivity(new Intent(activity, screens[which])))
                .show();
    }

    // low stock

    /**
     * Posts notification 1 while products are low on stock, and removes it when none are.
     */
    public static void showLowStockNotificationIfRequired(Context context) {
        NotificationManager manager = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
        int lowCount = Integer.parseInt(MainActivity.dc.getLowCount());
        if (lowCount == 0) {
            manager.cancel(LOW_STOCK_NOTIFICATION_ID);
            return;
        }
        Notification.Builder builder = notificationBuilder(context, manager, LOW_STOCK_CHANNEL_ID, context.getString(R.string.util_low_stock_title));
        Intent intent = new Intent(context, LowStockActivity.class).addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP);
        builder.setSmallIcon(R.drawable.ic_launcher)
                .setContentTitle(context.getString(R.string.util_low_stock_title))
                .setContentText(context.getString(R.string.util_low_stock_text, lowCount))
                .setAutoCancel(true)
                .setContentIntent(PendingIntent.getActivity(context, 0, intent, PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_IMMUTABLE));
        manager.notify(LOW_STOCK_NOTIFICATION_ID, builder.build());
    }

    /**
     * A builder posting to the given channel, which is created from API 26 on.
     */
    public static Notification.Builder notificationBuilder(Context context, NotificationManager manager, String channelId, CharSequence channelName) {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            manager.createNotificationChannel(new NotificationChannel(channelId, channelName, NotificationManager.IMPORTANCE_DEFAULT));
            return new Notification.Builder(context, channelId);
        }
        return new Notification.Builder(context);
    }

    // reports

    public static void showReportNameDialog(Context context, int reportCode, String reportQry, boolean sendMail) {
        askReportName(context, reportCode, reportQry, null, sendMail);
    }

    public static void showDetailedPLReportNameDialog(Context context, int reportCode, String[] reportQrys, boolean sendMail) {
        askReportName(context, reportCode, null, reportQrys, sendMail);
    }

    /**
     * Asks for the .xls file name, then starts the export of the given report code.
     */
    private static void askReportName(final Context context, final int reportCode, final String reportQry, final String[] reportQrys, final boolean sendMail) {
        final EditText nameEdtx = new EditText(context);
        nameEdtx.setSingleLine();
        nameEdtx.setHint(context.getString(R.string.util_report_name_hint));
        new AlertDialog.Builder(context)
                .setTitle(context.getString(R.string.exportReportToExcel))
                .setView(nameEdtx)
                .setPositiveButton(android.R.string.ok, (dialog, which) -> {
                    String fileName = nameEdtx.getText().toString().trim();
                    if (fileName.isEmpty()) {
                        toast(context, context.getString(R.string.requiredFieldError));
                    } else {
                        startExport(context, reportCode, reportQry, reportQrys, fileName, sendMail);
                    }
                })
                .setNegativeButton(context.getString(R.string.cancel_btn), null)
                .show();
    }

    /**
     * The report name names the temporary CSV and the sheet, and SendMailAsycTask turns it into
     * the mail subject ("Inv X" becomes "Inventory X Report").
     */
    private static void startExport(Context context, int reportCode, String qry, String[] qrys, String fileName, boolean sendMail) {
        switch (reportCode) {
            case 1:
                new ExportInventoryValuationToExcel(context, "Inventory Valuation", fileName, sendMail).execute();
                break;
            case 4:
                new ExportInventoryTransactionToExcel(context, "Inv Transactions", qry, fileName, sendMail).execute();
                break;
            case 5:
                new ExportBuyerSellerToExcel(context, "Inv Buyer Transactions", qry, fileName, sendMail).execute();
                break;
            case 6:
                new ExportBuyerSellerToExcel(context, "Inv Seller Transactions", qry, fileName, sendMail).execute();
                break;
            case 7:
                new ExportLocationReportToExcel(context, "Inv Location", qry, fileName, sendMail).execute();
                break;
            case 8:
                new ExportSupplierCustomerToExcel(context, "Supplier List", fileName, false, sendMail).execute();
                break;
            case 9:
                new ExportSupplierCustomerToExcel(context, "Customer List", fileName, true, sendMail).execute();
                break;
            case 12:
                new ExportPurchaseOrderReportToExcel(context, "Purchase Order Report", qry, fileName, sendMail).execute();
                break;
            case 13:
                new ExportSalesOrderReportToExcel(context, "Sales Order Report", qry, fileName, sendMail).execute();
                break;
            case 14:
                new ExportStockTakingReportToExcel(context, "Stock Taking Report", qry, fileName, sendMail).execute();
                break;
            case 15:
                new ExportCategoryReportToExcel(context, "Inv Category", qry, fileName, sendMail).execute();
                break;
            case 16:
                new ExportIncomeExpenseReportToExcel(context, "Income Expense Report", qry, fileName, sendMail).execute();
                break;
            case 17:
                new ExportDetailedProfitLossReportToExcel(context, "Detailed Profit Loss Report", qrys, fileName, sendMail).execute();
                break;
            case 18:
                new ExportLowStockReportToExcel(context, "Inv Low Stock", fileName, sendMail).execute();
                break;
            default:
                Log.e(TAG, "Unknown report code " + reportCode);
        }
    }

    /**
     * The condition of a report query: the text after its first WHERE, without a GROUP BY or
     * ORDER BY tail, ready to follow WHERE or AND in an export query.
     */
    public static String extractWhereClauseFromQry(String qry) {
        String condition = qry.substring(qry.toUpperCase(Locale.ENGLISH).indexOf(" WHERE ") + " WHERE ".length());
        return condition.replaceFirst("(?is)\\s+(GROUP|ORDER)\\s+BY\\s.*$", "");
    }

    public static void initiateSendMail(Context context, String reportName, String reportExcelFileName) {
        new SendMailAsycTask(context, reportName, reportExcelFileName).execute();
    }

    // files

    /**
     * The export folder: InstantInventory in shared storage below API 24, in the app's first
     * media directory from API 24 on (as in the Export* tasks).
     */
    public static File exportDir(Context context) {
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.N) {
            return new File(Environment.getExternalStorageDirectory(), "InstantInventory");
        }
        return new File(context.getExternalMediaDirs()[0], "InstantInventory");
    }

    /**
     * Reads back a CSV that CSVWriter wrote through a FileWriter: by its quoting, so a field holding
     * a comma or a line break stays one field, in the charset the FileWriter used.
     */
    public static CSVReader csvReader(InputStream in) {
        return new CSVReaderBuilder(new InputStreamReader(in)).withCSVParser(new RFC4180Parser()).build();
    }

    /**
     * Offers the two exported files (CSV or .xls) of the export folder to a sending app, addressed
     * to the report mail addresses.
     */
    public static void sendExport(Context context, String inventoryCSVFileName, String inventoryTxnCSVFileName) {
        ArrayList<Uri> uris = new ArrayList<Uri>();
        for (String fileName : new String[]{inventoryCSVFileName, inventoryTxnCSVFileName}) {
            uris.add(fileUri(context, new File(exportDir(context), fileName)));
        }
        Intent intent = new Intent(Intent.ACTION_SEND_MULTIPLE);
        intent.setType("*/*");
        intent.putExtra(Intent.EXTRA_EMAIL, getStringFromSharedPreferences(context, "to_email_address").split(","));
        intent.putExtra(Intent.EXTRA_SUBJECT, context.getString(R.string.exportActivity));
        intent.putParcelableArrayListExtra(Intent.EXTRA_STREAM, uris);
        intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
        context.startActivity(Intent.createChooser(intent, context.getString(R.string.exportActivity)).addFlags(Intent.FLAG_ACTIVITY_NEW_TASK));
    }

    /**
     * A Uri other apps can read the file by: a file Uri below API 24, the app's FileProvider from
     * API 24 on.
     */
    public static Uri fileUri(Context context, File file) {
        return Build.VERSION.SDK_INT < Build.VERSION_CODES.N ? Uri.fromFile(file)
                : FileProvider.getUriForFile(context, context.getPackageName() + ".provider", file);
    }

    /**
     * Writes the text to the named file in the export folder and tells where it went.
     */
    public static void generateNoteOnSD(Context context, String fileName, String body) {
        try {
            File dir = exportDir(context);
            dir.mkdirs();
            File file = new File(dir, fileName);
            FileWriter writer = new FileWriter(file);
            writer.append(body);
            writer.close();
            toast(context, context.getString(R.string.util_note_saved, file.getPath()));
        } catch (Exception e) {
            e.printStackTrace();
            toast(context, e.toString());
        }
    }

    /**
     * Copies the app database to InstantInventory/InstantInventory_backup.db in shared storage.
     */
    public static void copyDatabaseFileToSDCard(Context context) {
        try {
            File dir = new File(Environment.getExternalStorageDirectory(), "InstantInventory");
            dir.mkdirs();
            InputStream in = new FileInputStream(MainActivity.dc.db.getPath());
            OutputStream out = new FileOutputStream(new File(dir, "InstantInventory_backup.db"));
            copy(in, out);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Copies in to out, then closes both.
     */
    static void copy(InputStream in, OutputStream out) throws java.io.IOException {
        try {
            byte[] buffer = new byte[8192];
            int read;
            while ((read = in.read(buffer)) != -1) {
                out.write(buffer, 0, read);
            }
        } finally {
            in.close();
            out.close();
        }
    }

    /**
     * Posts a mail as JSON to SEND_MAIL_URL and waits for the answer, so it must run off the UI
     * thread: {"to":[..], "subject", "body", "mail_type" (1 report, 2 auto backup), "attachments":
     * [{"file_name", "content" (Base64)}]}, the files given by path and sent only if
     * attachFiles. True when the server answers 2xx.
     */
    public static boolean uploadJsonData(String[] to, String subject, String body, String[] filePaths, boolean attachFiles, int mailType) {
        try {
            JSONObject mail = new JSONObject();
            mail.put("to", new JSONArray(Arrays.asList(to)));
            mail.put("subject", subject);
            mail.put("body", body);
            mail.put("mail_type", mailType);
            JSONArray attachments = new JSONArray();
            if (attachFiles) {
                for (String path : filePaths) {
                    ByteArrayOutputStream content = new ByteArrayOutputStream();
                    copy(new FileInputStream(path), content);
                    attachments.put(new JSONObject()
                            .put("file_name", new File(path).getName())
                            .put("content", Base64.encodeToString(content.toByteArray(), Base64.NO_WRAP)));
                }
            }
            mail.put("attachments", attachments);

            HttpURLConnection connection = (HttpURLConnection) new URL(SEND_MAIL_URL).openConnection();
            connection.setRequestMethod("POST");
            connection.setDoOutput(true);
            connection.setRequestProperty("Content-Type", "application/json; charset=UTF-8");
            OutputStream out = connection.getOutputStream();
            out.write(mail.toString().getBytes("UTF-8"));
            out.close();
            int responseCode = connection.getResponseCode();
            connection.disconnect();
            return responseCode / 100 == 2;
        } catch (Exception e) {
            Log.e(TAG, "Mail not sent: " + e);
            return false;
        }
    }
}
