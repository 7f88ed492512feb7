/*
 * Shows the results of a search query passed in the launching intent and lets the user open a
 * result or add a new product. onCreate trims and lowercases the query, clears the shared
 * Dictionary word list, refills it from the performSearch cursor and lists Dictionary's matches
 * for the query through WordAdapter. Tapping a row opens UpdateActivity with that word's
 * definition; when nothing matched, the add-product layout is shown and addProduct opens
 * AddActivity with the query kept in shared preferences.
 */
package in.dorberia.instantinventory;

import android.app.SearchManager;
import android.content.Intent;
import android.database.Cursor;
import android.graphics.Color;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.TwoLineListItem;

import androidx.appcompat.app.AppCompatActivity;

import com.google.android.gms.analytics.GoogleAnalytics;

import in.dorberia.instantinventory.services.InstantInventoryLiteApplication;
import in.dorberia.instantinventory.util.Utils;

import java.util.List;

public class SearchActivity extends AppCompatActivity {

    /**
     * Holds the trimmed, lowercased query once onCreate has run; addProduct stores this value.
     */
    private String query = "";

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        this.setContentView(R.layout.search);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        getSupportActionBar().setHomeButtonEnabled(true);

        // Google Analytics
        ((InstantInventoryLiteApplication) getApplication()).getTracker(InstantInventoryLiteApplication.TrackerName.APP_TRACKER);

        final Intent intent = getIntent();
        final TextView textField = (TextView) this.findViewById(R.id.textField);
        final ListView list = (ListView) this.findViewById(R.id.list);
        final LinearLayout addProductLayout = (LinearLayout) this.findViewById(R.id.addProductLayout);
        // The query extra must be present; the trimmed text is what the header shows, and it is
        // lowercased only after that for searching and matching.
        query = intent.getStringExtra(SearchManager.QUERY).trim();
        textField.setText(getString(R.string.search_results, query));
        query = query.toLowerCase();
        // The Dictionary instance is shared, so it is cleared before this search's rows are added;
        // otherwise words from earlier searches would stay in the list.
        Dictionary.getInstance().mDict.clear();
        Cursor cursor = MainActivity.dc.performSearch(query);

        // The add-product layout is visible only when the search returned no rows.
        if (cursor.getCount() == 0) {
            addProductLayout.setVisibility(View.VISIBLE);
        } else {
            addProductLayout.setVisibility(View.GONE);
        }

        if (cursor.moveToFirst()) {
            do {
                Dictionary.getInstance().inputedWord = query.toLowerCase();
                // Each entry shows column 2 labelled as the product id and column 1 as the product
                // name; column 0 is passed to addWord alongside this text.
                String description = getString(R.string.headerProductID) + " :       " + cursor.getString(2) + "\n" + getString(R.string.headerProductName) + " : " + cursor.getString(1);
                Dictionary.getInstance().addWord(description, cursor.getString(0));
            } while (cursor.moveToNext());
        }
        // The cursor is closed once every row has been copied into the Dictionary, so nothing
        // below reads from it.
        if (!cursor.isClosed()) {
            cursor.close();
        }
        // Only the words returned by getMatches for the query are listed, and the same adapter
        // handles row clicks.
        WordAdapter adapter = new WordAdapter(Dictionary.getInstance().getMatches(query));
        list.setAdapter(adapter);
        list.setOnItemClickListener(adapter);
    }

    @Override
    protected void onStart() {
        super.onStart();
        // Google Analytics
        GoogleAnalytics.getInstance(this).reportActivityStart(this);
    }

    @Override
    protected void onStop() {
        super.onStop();
        // Google Analytics
        GoogleAnalytics.getInstance(this).reportActivityStop(this);
    }

    public void addProduct(View v) {
        // remember that the add screen is opened from search, with the searched text
        Utils.setOnSharedPreference(InstantInventoryLiteApplication.from(this), "from_search", true);
        Utils.setOnSharedPreference(InstantInventoryLiteApplication.from(this), "from_search_value", query);
        Intent intent = new Intent(this, AddActivity.class);
        // CLEAR_TOP reuses an AddActivity already in the task and removes the activities above it
        // instead of stacking a new copy.
        intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
        startActivity(intent);
    }

    /**
     * Opens UpdateActivity with the word's definition and the fixed extras flag true and fromHint
     * false.
     */
    private void launchWord(Dictionary.Word word) {
        Intent intent = new Intent();
        intent.setClass(getApplicationContext(), UpdateActivity.class);
        intent.putExtra("definition", word.definition);
        intent.putExtra("flag", true);
        intent.putExtra("fromHint", false);
        startActivity(intent);
    }


    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        switch (item.getItemId()) {

            case android.R.id.home:
                onBackPressed();
                return true;
            default:
                return super.onOptionsItemSelected(item);
        }
    }

    /**
     * Lists the matched words and opens the tapped one; getItem returns the index itself rather
     * than the word.
     */
    class WordAdapter extends BaseAdapter implements AdapterView.OnItemClickListener {
        private final LayoutInflater mInflater;
        private final List<Dictionary.Word> mWords;

        public WordAdapter(List<Dictionary.Word> words) {
            mWords = words;
            mInflater = (LayoutInflater) getSystemService(LAYOUT_INFLATER_SERVICE);
        }

        @Override
        public int getCount() {
            return mWords.size();
        }

        @Override
        public Object getItem(int index) {
            return index;
        }

        @Override
        public long getItemId(int position) {
            return position;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            // A recycled row is reused as is and only rebound; a new row comes from createView.
            TwoLineListItem view;
            if (convertView != null) {
                view = (TwoLineListItem) convertView;
            } else {
                view = createView(parent);
            }
            bindView(view, mWords.get(position));
            return view;
        }

        private TwoLineListItem createView(ViewGroup parent) {
            // The second line is limited to one line with an ellipsis, although bindView always
            // leaves it empty.
            TwoLineListItem twoLineListItem = (TwoLineListItem) mInflater.inflate(
                    android.R.layout.simple_list_item_2, parent, false);
            twoLineListItem.getText2().setSingleLine();
            twoLineListItem.getText2().setEllipsize(TextUtils.TruncateAt.END);
            return twoLineListItem;
        }

        private void bindView(TwoLineListItem view, Dictionary.Word word) {
            // Only the first line carries the text, in white; the second is cleared so a recycled
            // row shows no leftover text.
            view.getText1().setText(word.word);
            view.getText2().setText("");
            view.getText1().setTextColor(Color.WHITE);
        }

        @Override
        public void onItemClick(AdapterView<?> parent, View view, int position,
                                long id) {
            launchWord(mWords.get(position));
        }
    }
}
