/*
 * Uploads stored bug reports from the local database to a reporting server. For each row it posts
 * a JSON payload, then asks the server whether that row was stored and marks it synced locally if
 * so. The worker reads and writes through the static MainActivity.dc helper. doWork returns
 * success even after errors, so WorkManager does not retry on its own.
 */
package in.dorberia.instantinventory.services;

import android.accounts.Account;
import android.accounts.AccountManager;
import android.content.Context;
import android.database.Cursor;
import android.util.Log;
import android.util.Patterns;

import androidx.annotation.NonNull;
import androidx.work.Worker;
import androidx.work.WorkerParameters;

import in.dorberia.instantinventory.MainActivity;
import in.dorberia.instantinventory.util.Utils;

import java.io.IOException;
import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.List;
import java.util.regex.Pattern;

import org.apache.http.NameValuePair;
import org.apache.http.client.ClientProtocolException;
import org.apache.http.client.HttpClient;
import org.apache.http.client.entity.UrlEncodedFormEntity;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.impl.client.BasicResponseHandler;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.message.BasicNameValuePair;
import org.json.JSONArray;
import org.json.JSONObject;

public class BugReportService extends Worker {

    private static final String TAG = "BugReportService";

    public BugReportService(@NonNull Context context, @NonNull WorkerParameters workerParams) {
        super(context, workerParams);
    }

    @NonNull
    @Override
    public Result doWork() {
        try{
            Context context = getApplicationContext();
            Cursor cur = MainActivity.dc.getBugReports();
            // Only rows present when the cursor is read are sent. The online check runs per row,
            // so rows reached while offline are skipped but still iterated.
            if(cur.getCount()>0){
                if(cur.moveToFirst()){
                    do{
                        InstantInventoryLiteApplication app = InstantInventoryLiteApplication.from(context);
                        if(Utils.isOnline(app)){
                            // Column 0 is the local row id, 1 the report text and 2 the app
                            // version.
                            String reportString = cur.getString(1);
                            String appVerNo = cur.getString(2);
                            createJSONAndSendToServer(reportString, cur.getInt(0), appVerNo);
                        }
                    }while(cur.moveToNext());
                }
            }
        }
        catch(Exception e){
            // Any exception ends the loop for the remaining rows; it is only logged.
            Log.e(TAG, "Error: "+e.getMessage());
        }
        return Result.success();
    }

    /**
     * Builds the payload from the first device account whose name matches the email pattern. If no
     * account matches, the JSON stays "{}" and the status check is sent with an empty email.
     */
    private void createJSONAndSendToServer(String bugReport, int sqlLiteID, String appVersionNo) {
        Context context = getApplicationContext();
        String email = "";
        Pattern pattern = Patterns.EMAIL_ADDRESS;
        Account[] accounts = AccountManager.get(InstantInventoryLiteApplication.from(context)).getAccounts();
        JSONObject jsonObject = new JSONObject();
        try {

            for (Account account : accounts) {
                if (pattern.matcher(account.name).matches()) {
                    email = account.name;
                    jsonObject.put("email_id", account.name);
                    jsonObject.put("bug", bugReport);
                    jsonObject.put("sqlLiteID", sqlLiteID);
                    jsonObject.put("versionNo", appVersionNo);
                    // Stops at the first matching account, so only one address is used.
                    break;
                }
            }

        } catch (Exception e1) {
            Log.e(TAG, "Error in creating JSON:  " + e1.toString());
        }

        List<NameValuePair> nvpList = new ArrayList<>();

        // The whole JSON travels as a single form field, URL-encoded as UTF-8.
        nvpList.add(new BasicNameValuePair("bugReportJson", jsonObject.toString()));
        HttpClient httpClient = new DefaultHttpClient();
        HttpPost postMethod = new HttpPost("https://reports.example/storeBugReportWithVersion.php");

        try {
            postMethod.setEntity(new UrlEncodedFormEntity(nvpList, "UTF-8"));
            // The response is ignored. If posting fails, the failure is logged and the status
            // check below still runs.
            httpClient.execute(postMethod);
        } catch (Exception e) {
            Log.e(TAG, "Error in http connection: " + e.toString());
        }
        try {
            isUpdated(email, String.valueOf(sqlLiteID));
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    private void isUpdated(String email, String sqlLiteID) {
        try {
            String query = "https://reports.example/isBugReportUpdated.php" + "?email=" + URLEncoder.encode(email, "UTF-8")
                    + "&sqlLiteID=" + URLEncoder.encode(sqlLiteID, "UTF-8");
            int statusValue = 0;
            HttpClient httpClient = new DefaultHttpClient();
            HttpPost postMethod = new HttpPost(query);
            try {
                String responseText = httpClient.execute(postMethod,
                        new BasicResponseHandler());
                JSONObject rootJsonObject = new JSONObject(responseText);
                JSONArray rootArray = rootJsonObject.getJSONArray("response");
                // Each "status" value is itself a JSON string and is parsed again. statusValue is
                // overwritten on each pass, so only the last element counts. Example:
                // [{"status":"{\"sync_status\":\"1\"}"}] yields 1.
                for (int i = 0; i < rootArray.length(); ++i) {
                    JSONObject jsonObject = rootArray.getJSONObject(i);
                    JSONObject statusObject = new JSONObject(jsonObject.getString("status"));
                    statusValue = Integer.parseInt(statusObject.getString("sync_status"));
                }
                // Only status 1 marks the row synced; an empty array leaves the value at 0 and the
                // row is retried on a later run.
                if (statusValue == 1) {
                    MainActivity.dc.updateBugReportSyncStatus(Long.parseLong(sqlLiteID));
                }

            } catch (ClientProtocolException e) {
                e.printStackTrace();
            } catch (IOException e) {
                e.printStackTrace();
            }
        } catch (Throwable t) {
            // Also catches JSON and number-parsing failures, which leave the row unsynced.
            Log.e(TAG, "Request failed :" + t.toString());
        }
    }

}
