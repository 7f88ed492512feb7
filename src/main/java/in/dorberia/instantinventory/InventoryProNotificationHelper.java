/*
 * Posts a single notification whose tap opens a store listing through a market: URI. It always
 * uses ID 11, so each post replaces the previous one. createNotification must run first, because
 * it sets the manager, builder, title and tap intent that progressUpdate reuses and the manager
 * that completed needs. Calling those before it leaves those fields null. completed removes the
 * notification by the same ID.
 */
package in.dorberia.instantinventory;

import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;

import in.dorberia.instantinventory.util.Utils;

/**
 * Android Notifications
 */
public class InventoryProNotificationHelper
{
    private Context mContext;
    private Notification mNotification;
    private NotificationManager mNotificationManager;
    private PendingIntent mContentIntent;
    private CharSequence mContentTitle;
    private Notification.Builder builder;
    /**
     * The same ID is used for every notify and for cancel, so at most one of these notifications
     * is shown at a time.
     */
    private int NOTIFICATION_ID = 11;
    /**
     * Passed to Utils.notificationBuilder together with the manager.
     */
    private static final String CHANNEL_ID = "inventory_pro";

    public InventoryProNotificationHelper(Context ctx)
    {
        mContext = ctx;
    }

    public void createNotification()
    {
        String ns = Context.NOTIFICATION_SERVICE;
        mNotificationManager = (NotificationManager) mContext.getSystemService(ns);

        int icon = R.drawable.ic_launcher;
        CharSequence tickerText = mContext.getString(R.string.inventoryProNotificationTitle);
        long when = System.currentTimeMillis();

        mNotification = new Notification(icon, tickerText, when);
        mContentTitle = mContext.getString(R.string.inventoryProNotificationTitle);
        String mContentText = mContext.getString(R.string.inventoryProNotificationDesc);

        // If building the intent fails, mContentIntent stays null and the notification is posted
        // with no tap action.
        try {
            Intent notificationIntent = new Intent(Intent.ACTION_VIEW,
                    Uri.parse("market://details?id=in.dorberia.inventorypro"));
            notificationIntent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
            // FLAG_IMMUTABLE sets the mutability flag that newer Android targets require.
            // FLAG_UPDATE_CURRENT reuses any matching PendingIntent with updated extras.
            mContentIntent = PendingIntent.getActivity(mContext, 0, notificationIntent,
                    PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_IMMUTABLE);
        } catch (Exception e) {
            e.printStackTrace();
        }

        builder = Utils.notificationBuilder(mContext, mNotificationManager, CHANNEL_ID, mContentTitle);

        builder.setAutoCancel(true);
        builder.setTicker(tickerText);
        builder.setContentTitle(mContentTitle);
        builder.setContentText(mContentText);
        builder.setSmallIcon(R.drawable.ic_launcher);
        builder.setContentIntent(mContentIntent);
        builder.setNumber(1);
        builder.build();
        mNotification = builder.getNotification();
        // Posting under the fixed ID replaces any earlier notification from this helper.
        mNotificationManager.notify(NOTIFICATION_ID, mNotification);
    }

    /**
     * Rebuilds the same title, text and intent on the builder from createNotification and posts
     * again under the same ID.
     */
    public void progressUpdate(int percentageComplete)
    {
        String mContentText = mContext.getString(R.string.inventoryProNotificationDesc);

        builder.setAutoCancel(true);
        builder.setContentTitle(mContentTitle);
        builder.setContentText(mContentText);
        builder.setSmallIcon(R.drawable.ic_launcher);
        builder.setContentIntent(mContentIntent);
        builder.setNumber(1);
        builder.build();
        mNotification = builder.getNotification();
        mNotificationManager.notify(NOTIFICATION_ID, mNotification);
    }

    public void completed()
    {
        // Removes the notification posted under NOTIFICATION_ID.
        mNotificationManager.cancel(NOTIFICATION_ID);
    }
}
