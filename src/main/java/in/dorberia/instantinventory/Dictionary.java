/*
 * Keeps one process-wide map from trimmed, lowercased keys to lists of Word entries. The map is
 * filled either from the inventory table or by search rows filed under the current query. Lookups
 * trim and lowercase the query the same way, so keys match whatever the case or surrounding
 * spaces. Every public method locks the single shared instance.
 */
package in.dorberia.instantinventory;

import android.content.res.Resources;
import android.database.Cursor;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * Shared word list behind the search screens. SearchActivity files its result rows (definition =
 * row id) under the typed query; ensureLoaded files every product (definition = product ID) under
 * its lowercased name and product ID, for suggestions opened with fromHint.
 */
public class Dictionary {

    public static class Word {
        public final String word;
        public final String definition;

        public Word(String word, String definition) {
            this.word = word;
            this.definition = definition;
        }
    }

    private static final Dictionary sInstance = new Dictionary();

    public final Map<String, List<Word>> mDict = new HashMap<String, List<Word>>();
    /**
     * The key addWord files under, in place of the word it is given, so callers set it to the
     * query before adding rows.
     */
    public String inputedWord = "";

    public static Dictionary getInstance() {
        return sInstance;
    }

    /**
     * Reloads the product words, replacing any search results, so every match carries a product ID.
     */
    public synchronized void ensureLoaded(Resources resources) {
        mDict.clear();
        Cursor cursor = MainActivity.dc.db.rawQuery("SELECT pid, name FROM inventory", null);
        while (cursor.moveToNext()) {
            // Column 1 is the name and column 0 the pid, so each Word's definition is the product
            // ID.
            Word word = new Word(cursor.getString(1), cursor.getString(0));
            // The same Word is filed twice, so typing either the name or the product ID finds it.
            addMatch(word.word, word);
            addMatch(word.definition, word);
        }
        cursor.close();
    }

    public synchronized void addWord(String word, String definition) {
        addMatch(inputedWord, new Word(word, definition));
    }

    public synchronized List<Word> getMatches(String query) {
        // Returns the list held in the map itself; a null query or an unknown key gives an empty
        // list instead.
        List<Word> list = query == null ? null : mDict.get(query.trim().toLowerCase());
        return list == null ? Collections.<Word>emptyList() : list;
    }

    private void addMatch(String key, Word word) {
        // A null key is dropped, so a product without a name can be found only by its ID.
        if (key == null) {
            return;
        }
        key = key.trim().toLowerCase();
        List<Word> list = mDict.get(key);
        if (list == null) {
            list = new ArrayList<Word>();
            mDict.put(key, list);
        }
        list.add(word);
    }
}
