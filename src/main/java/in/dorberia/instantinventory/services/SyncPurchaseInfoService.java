/*
 * Sends locally stored, unsynced purchase records to a payment server. It then confirms each one
 * and flags it synced in the local database. Rows come from, and sync updates go to, the static
 * ProWebviewActivity.dc helper. For each row, while online, the worker posts seven form fields,
 * then posts the company and row id to a status endpoint. Every outcome returns success, so
 * unconfirmed rows are picked up again only on a later run.
 */
package in.dorberia.instantinventory.services;

import android.content.Context;
import android.database.Cursor;

import androidx.annotation.NonNull;
import androidx.work.Worker;
import androidx.work.WorkerParameters;

import in.dorberia.instantinventory.ProWebviewActivity;
import in.dorberia.instantinventory.util.ProUtils;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

import org.apache.http.NameValuePair;
import org.apache.http.client.ClientProtocolException;
import org.apache.http.client.HttpClient;
import org.apache.http.client.entity.UrlEncodedFormEntity;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.impl.client.BasicResponseHandler;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.message.BasicNameValuePair;
import org.json.JSONObject;

public class SyncPurchaseInfoService extends Worker {

    public SyncPurchaseInfoService(@NonNull Context context, @NonNull WorkerParameters workerParams) {
        super(context, workerParams);
    }

    @NonNull
    @Override
    public Result doWork() {
        try {
            Context context = getApplicationContext();
            Cursor cur = ProWebviewActivity.dc.getUnsyncedPurchaseDetails();
            // Every row present in the cursor is visited; rows reached while offline are skipped.
            if (cur.getCount() > 0) {
                if (cur.moveToFirst()) {
                    do {
                        InstantInventoryLiteApplication app = InstantInventoryLiteApplication.from(context);
                        if (ProUtils.isOnline(app)) {
                            // Column order fixes the meaning: 0 local id, 1 company, 2 order, 3
                            // product, 4 time, 5 state, 6 token.
                            String sqlLiteId = cur.getString(0);
                            String companyId = cur.getString(1);
                            String orderId = cur.getString(2);
                            String productId = cur.getString(3);
                            String purchaseTime = cur.getString(4);
                            String purchaseState = cur.getString(5);
                            String purchaseToken = cur.getString(6);

                            sendDataToServer(sqlLiteId, companyId, orderId, productId, purchaseTime, purchaseState, purchaseToken);
                        }
                    } while (cur.moveToNext());
                }
            }
        } catch (Exception e) {
            // Any exception stops processing the remaining rows and is only printed.
            e.printStackTrace();
        }
        return Result.success();
    }

    private void sendDataToServer(String sqlLiteId, String companyId, String orderId, String productId, String purchaseTime, String purchaseState, String purchaseToken) {

        try {
            List<NameValuePair> nameValuePairs = new ArrayList<NameValuePair>();

            // These form field names are what the server receives; changing one changes the
            // request.
            nameValuePairs.add(new BasicNameValuePair("sqlLiteID", sqlLiteId));
            nameValuePairs.add(new BasicNameValuePair("companyID", companyId));
            nameValuePairs.add(new BasicNameValuePair("orderID", orderId));
            nameValuePairs.add(new BasicNameValuePair("productID", productId));
            nameValuePairs.add(new BasicNameValuePair("purchaseTime", purchaseTime));
            nameValuePairs.add(new BasicNameValuePair("purchaseState", purchaseState));
            nameValuePairs.add(new BasicNameValuePair("purchaseToken", purchaseToken));

            HttpClient httpClient = new DefaultHttpClient();
            String postURL = "https://payments.example/inventorypro-paypal/google_ipn.php";
            HttpPost httppost = new HttpPost(postURL);
            try {
                httppost.setEntity(new UrlEncodedFormEntity(nameValuePairs, "UTF-8"));
                // The server's reply is discarded. The status check runs even if this post fails,
                // so a row stored by an earlier run can still be marked.
                httpClient.execute(httppost);
            } catch (Exception e) {
                e.printStackTrace();
            }
            try {
                isUpdated(companyId, sqlLiteId);
            } catch (Exception e) {
                e.printStackTrace();
            }
        } catch (Throwable t) {
            t.printStackTrace();
        }

    }

    /**
     * Unlike the bug-report check, the ids go in a URL-encoded form body rather than the query
     * string.
     */
    private void isUpdated(String companyId, String sqlLiteID) {
        int statusValue = 0;
        String postURL = "https://payments.example/inventorypro-paypal/google_ipn_status.php";
        try {
            List<NameValuePair> nameValuePairs = new ArrayList<NameValuePair>();
            nameValuePairs.add(new BasicNameValuePair("companyID", companyId));
            nameValuePairs.add(new BasicNameValuePair("sqlLiteID", sqlLiteID));
            HttpClient httpClient = new DefaultHttpClient();
            HttpPost postMethod = new HttpPost(postURL);
            try {
                postMethod.setEntity(new UrlEncodedFormEntity(nameValuePairs, "UTF-8"));
                String responseText = httpClient.execute(postMethod,
                        new BasicResponseHandler());
                JSONObject rootJsonObject = new JSONObject(responseText);
                // The reply is a flat object whose sync_status is a numeric string. Example:
                // {"sync_status":"1"} parses to 1 and marks the row; anything that does not parse
                // is caught below and leaves the row unsynced.
                statusValue = Integer.parseInt(rootJsonObject.getString("sync_status"));
                if (statusValue == 1) {
                    // sqlLiteID must be numeric text; otherwise Long.parseLong throws and the
                    // outer catch prints it.
                    ProWebviewActivity.dc.updateSyncStatus(Long.parseLong(sqlLiteID));
                }

            } catch (ClientProtocolException e) {
                e.printStackTrace();
            } catch (IOException e) {
                e.printStackTrace();
            }
        } catch (Throwable t) {
            t.printStackTrace();
        }
    }
}
