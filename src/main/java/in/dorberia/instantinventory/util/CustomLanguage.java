package in.dorberia.instantinventory.util;

import android.content.Context;
import android.content.res.Configuration;
import android.content.res.Resources;

import java.util.Locale;

/**
 * Applies a language chosen in the settings (a LanguageList code) to the app's resources.
 */
public class CustomLanguage {

    /**
     * An empty or null code means the device language. With alsoApplication the application
     * context's resources change too, so texts shown through it follow.
     */
    public static void setLanguage(Context context, String language, boolean alsoApplication) {
        Locale locale;
        if (language == null || language.isEmpty()) {
            locale = Resources.getSystem().getConfiguration().locale;
        } else {
            String[] parts = language.split("_");
            locale = new Locale(parts[0], parts.length > 1 ? parts[1] : "");
        }
        Locale.setDefault(locale);
        update(context.getResources(), locale);
        if (alsoApplication) {
            update(context.getApplicationContext().getResources(), locale);
        }
    }

    private static void update(Resources resources, Locale locale) {
        Configuration config = new Configuration(resources.getConfiguration());
        config.setLocale(locale);
        resources.updateConfiguration(config, resources.getDisplayMetrics());
    }
}
