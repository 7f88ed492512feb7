// Stand-in for WVersionManager (com.winsontan520.wversionmanager): fetches {"version_code":N,"content":"..."}
// from the given URL off the main thread and, when N is above the app's versionCode, offers the update in a
// dialog with the given labels, honouring the reminder timer and "ignore this version".
package com.winsontan520.wversionmanager.library;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.net.Uri;
import android.text.Html;
import android.util.Log;

import org.json.JSONObject;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;

public class WVersionManager {

    private static final String TAG = "WVersionManager";
    private static final String PREFS = "w.versionmanager";
    private static final String REMINDER_TIME = "reminder_time";
    private static final String IGNORED_VERSION = "ignored_version_code";

    private final Activity activity;
    private String versionContentUrl;
    private String updateNowLabel = "Update now";
    private String remindMeLaterLabel = "Remind me later";
    private String ignoreThisVersionLabel = "Ignore this version";
    private int reminderTimer = 60;

    public WVersionManager(Activity activity) {
        this.activity = activity;
    }

    public void setVersionContentUrl(String versionContentUrl) {
        this.versionContentUrl = versionContentUrl;
    }

    public void setUpdateNowLabel(String updateNowLabel) {
        this.updateNowLabel = updateNowLabel;
    }

    public void setRemindMeLaterLabel(String remindMeLaterLabel) {
        this.remindMeLaterLabel = remindMeLaterLabel;
    }

    public void setIgnoreThisVersionLabel(String ignoreThisVersionLabel) {
        this.ignoreThisVersionLabel = ignoreThisVersionLabel;
    }

    /** Minutes to wait after "remind me later" before asking again. */
    public void setReminderTimer(int minutes) {
        this.reminderTimer = minutes;
    }

    public void checkVersion() {
        final SharedPreferences prefs = activity.getSharedPreferences(PREFS, Context.MODE_PRIVATE);
        if (System.currentTimeMillis() < prefs.getLong(REMINDER_TIME, 0)) {
            return;
        }
        new Thread(() -> {
            try {
                HttpURLConnection con = (HttpURLConnection) new URL(versionContentUrl).openConnection();
                ByteArrayOutputStream out = new ByteArrayOutputStream();
                try (InputStream in = con.getInputStream()) {
                    byte[] buf = new byte[4096];
                    for (int n; (n = in.read(buf)) > 0; ) {
                        out.write(buf, 0, n);
                    }
                }
                JSONObject json = new JSONObject(out.toString("UTF-8"));
                int versionCode = json.getInt("version_code");
                String content = json.optString("content");
                int current = activity.getPackageManager().getPackageInfo(activity.getPackageName(), 0).versionCode;
                if (versionCode > current && versionCode != prefs.getInt(IGNORED_VERSION, -1)) {
                    activity.runOnUiThread(() -> showDialog(prefs, versionCode, content));
                }
            } catch (Exception e) {
                Log.w(TAG, "Version check failed: " + e);
            }
        }).start();
    }

    private void showDialog(SharedPreferences prefs, int versionCode, String content) {
        if (activity.isFinishing()) {
            return;
        }
        new AlertDialog.Builder(activity)
                .setTitle(activity.getApplicationInfo().loadLabel(activity.getPackageManager()))
                .setMessage(Html.fromHtml(content))
                .setPositiveButton(updateNowLabel, (dialog, which) -> activity.startActivity(new Intent(Intent.ACTION_VIEW,
                        Uri.parse("market://details?id=" + activity.getPackageName()))))
                .setNeutralButton(remindMeLaterLabel, (dialog, which) -> prefs.edit()
                        .putLong(REMINDER_TIME, System.currentTimeMillis() + reminderTimer * 60000L).apply())
                .setNegativeButton(ignoreThisVersionLabel, (dialog, which) -> prefs.edit()
                        .putInt(IGNORED_VERSION, versionCode).apply())
                .show();
    }
}
