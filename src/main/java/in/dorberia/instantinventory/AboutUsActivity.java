/*
 * Shows an about screen inside its base activity's navigation drawer layout. It inserts its own
 * content view, shows the app's version name and, when online, fetches a like count from a remote
 * JSON query on a background thread, then posts it to a text view on the UI thread. Two click
 * handlers open web pages or toast a no-internet message. Analytics start and stop follow the
 * lifecycle, and the menu hides its share item.
 */
package in.dorberia.instantinventory;

import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.TextView;

import androidx.drawerlayout.widget.DrawerLayout;

import com.google.android.gms.analytics.GoogleAnalytics;

import in.dorberia.instantinventory.services.InstantInventoryLiteApplication;
import in.dorberia.instantinventory.util.JSONParser;
import in.dorberia.instantinventory.util.Utils;

import org.apache.http.client.HttpClient;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.params.BasicHttpParams;
import org.apache.http.params.HttpParams;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class AboutUsActivity extends
        NavigationDrawerWithBaseActivity {

    /**
     * The query asks for several link statistics, but only the like_count field of each row in the
     * data array is read below.
     */
    private static String url = "https://graph.facebook.com/fql?q=SELECT%20url," +
            "%20normalized_url,%20share_count,%20like_count,%20comment_count," +
            "%20total_count,%20commentsbox_count,%20comments_fbid,%20click_count" +
            "%20FROM%20link_stat%20WHERE%20url=%27https://www.facebook.com/VendorPage%27"
            + "&format=json";
    private static final String TAG_DATA = "data";
    HttpParams httpParams = new BasicHttpParams();
    HttpClient httpclient = new DefaultHttpClient();
    private static final String TAG_LIKE = "like_count";
    public String like;
    private TextView LikeTv;
    private DrawerLayout mDrawerLayout;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        mDrawerLayout = (DrawerLayout) findViewById(R.id.drawer_layout);
        LayoutInflater inflater = (LayoutInflater) this
                .getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        View contentView = inflater.inflate(R.layout.activity_about_us, null,
                false);
        // Index 0 makes the inflated content the first child of the drawer layout, where
        // DrawerLayout expects the main content, so the drawer stays drawn above it.
        mDrawerLayout.addView(contentView, 0);

        // The position is a static on the base class, not scoped to this screen, so it is written
        // here and again in onResume.
        NavigationDrawerWithBaseActivity.ACTIVITY_POSITION = 19;
        ((InstantInventoryLiteApplication) getApplication()).getTracker(
                InstantInventoryLiteApplication.TrackerName.APP_TRACKER);
        LikeTv = (TextView) findViewById(R.id.tvLike);
        versionNo = (TextView) findViewById(R.id.textView1);

        try {
            // The label reads the Tv_fb string, a space, then the versionName from the package
            // manager; if the lookup throws, the label keeps its layout text.
            versionNo.setText(getString(R.string.Tv_fb) + " " + getPackageManager().getPackageInfo(
                    getPackageName(), 0).versionName);
        } catch (PackageManager.NameNotFoundException e1) {
            e1.printStackTrace();
        }
        if (Utils.isOnline(InstantInventoryLiteApplication.from(this))) {
            // The fetch runs off the UI thread; the count is shown once it arrives.
            new Thread(new Runnable() {
                @Override
                public void run() {
                    // Creating JSON Parser instance
                    JSONParser jParser = new JSONParser();

                    // getting JSON object from URL

                    JSONObject json = jParser.getJSONFromUrl(url);
                    JSONArray dataArray;
                    try {
                        dataArray = json.getJSONArray(TAG_DATA);
                        // With several rows, like ends up holding the last row's value; an empty
                        // array or a JSON error leaves like as it was, which is null on first
                        // creation.
                        for (int i = 0; i < dataArray.length(); i++) {
                            JSONObject c = dataArray.getJSONObject(i);
                            like = c.getString(TAG_LIKE);
                        }
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                    // Views may only be changed on the UI thread, so setText is posted back there
                    // once the background fetch has finished.
                    runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            LikeTv.setText(like);
                        }
                    });
                }
            }).start();
        }
    }

    @Override
    protected void onStart() {
        super.onStart();
        // Paired with reportActivityStop in onStop so analytics records the span in which this
        // screen is visible.
        GoogleAnalytics.getInstance(this).reportActivityStart(this);
    }

    @Override
    protected void onStop() {
        super.onStop();
        GoogleAnalytics.getInstance(this).reportActivityStop(this);
    }

    /**
     * The single View parameter suits a layout onClick handler; it opens the page in whichever app
     * handles ACTION_VIEW, or toasts when the device is offline.
     */
    public void sendFB(View view) {
        if(Utils.isOnline(InstantInventoryLiteApplication.from(this))) {
            Uri uri = Uri.parse("https://www.facebook.com/VendorPage");
            startActivity(new Intent(Intent.ACTION_VIEW, uri));
        } else {
            Utils.toast(InstantInventoryLiteApplication.from(this), getString(R.string.noInternet));
        }
    }

    /**
     * Same pattern as sendFB, with a different web address.
     */
    public void sendBHT(View view) {
        if(Utils.isOnline(InstantInventoryLiteApplication.from(this))) {
            Uri uri = Uri.parse("https://www.vendor.example");
            startActivity(new Intent(Intent.ACTION_VIEW, uri));
        } else {
            Utils.toast(InstantInventoryLiteApplication.from(this), getString(R.string.noInternet));
        }
    }

    private TextView versionNo;

    @Override
    protected void onResume() {
        super.onResume();
        // Set again on every resume, because the static outlives this screen, and before
        // refreshTitle runs.
        NavigationDrawerWithBaseActivity.ACTIVITY_POSITION = 19;
        refreshTitle();
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // Inflate the menu; this adds items to the action bar if it is present.
        getMenuInflater().inflate(R.menu.activity_main, menu);
        MenuItem shareMenuItem = menu.findItem(R.id.share_menu);
        // The shared activity_main menu carries a share item that this screen hides; the other
        // items stay visible.
        shareMenuItem.setVisible(false);
        return super.onCreateOptionsMenu(menu);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // Handle item selection
        switch (item.getItemId()) {
            // Search starts the activity's search request, add opens the chooser from Utils, and
            // any other id falls through to the base class.
            case R.id.itemSearch:
                onSearchRequested();
                return true;
            case R.id.itemAdd:
                Utils.addNewChooser(this);
                return true;
            default:
                return super.onOptionsItemSelected(item);
        }
    }
}
