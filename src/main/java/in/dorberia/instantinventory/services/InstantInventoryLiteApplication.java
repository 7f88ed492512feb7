package in.dorberia.instantinventory.services;

import android.app.Application;
import android.content.Context;

import com.google.android.gms.analytics.GoogleAnalytics;
import com.google.android.gms.analytics.Tracker;

import java.io.IOException;
import java.util.HashMap;

import in.dorberia.instantinventory.DatabaseConnector;
import in.dorberia.instantinventory.MainActivity;
import in.dorberia.instantinventory.ProDatabaseConnector;
import in.dorberia.instantinventory.ProWebviewActivity;
import in.dorberia.instantinventory.util.CustomLanguage;
import in.dorberia.instantinventory.util.Utils;

public class InstantInventoryLiteApplication extends Application {

	public enum TrackerName {
		APP_TRACKER
	}

	private final HashMap<TrackerName, Tracker> mTrackers = new HashMap<TrackerName, Tracker>();

	public static InstantInventoryLiteApplication from(Context context) {
		return (InstantInventoryLiteApplication) context.getApplicationContext();
	}

	@Override
	public void onCreate() {
		super.onCreate();
		CustomLanguage.setLanguage(this, Utils.getStringFromSharedPreferences(this, "language"), false);
		MainActivity.dc = new DatabaseConnector(this);
		MainActivity.dc.open();
		ProWebviewActivity.dc = new ProDatabaseConnector(this);
		try {
			ProWebviewActivity.dc.createDataBase();
		} catch (IOException e) {
			e.printStackTrace();
		}
		ProWebviewActivity.dc.openDataBase();
	}

	public synchronized Tracker getTracker(TrackerName trackerId) {
		if (!mTrackers.containsKey(trackerId)) {
			mTrackers.put(trackerId, GoogleAnalytics.getInstance(this).newTracker(getPackageName()));
		}
		return mTrackers.get(trackerId);
	}
}
