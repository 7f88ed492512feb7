package in.dorberia.instantinventory.util;

import org.json.JSONObject;

import java.io.BufferedReader;
import java.io.InputStreamReader;
import java.net.HttpURLConnection;
import java.net.URL;

/**
 * Fetches a URL and parses the answer as a JSON object. Blocking, so callers on the UI thread
 * must allow network there.
 */
public class JSONParser {

    /**
     * The parsed answer; an empty object when the fetch or the parse fails.
     */
    public JSONObject getJSONFromUrl(String url) {
        try {
            HttpURLConnection connection = (HttpURLConnection) new URL(url).openConnection();
            BufferedReader reader = new BufferedReader(new InputStreamReader(connection.getInputStream(), "UTF-8"));
            StringBuilder text = new StringBuilder();
            String line;
            while ((line = reader.readLine()) != null) {
                text.append(line).append('\n');
            }
            reader.close();
            connection.disconnect();
            return new JSONObject(text.toString());
        } catch (Exception e) {
            e.printStackTrace();
            return new JSONObject();
        }
    }
}
