package in.dorberia.instantinventory.util;

import java.util.Locale;

/**
 * The languages offered by LanguagePreference: codes for CustomLanguage, and their names, each in
 * its own language. The empty code is the device language.
 */
public class LanguageList {

    private static final String[] CODES = {"", "en", "es", "fr", "de", "it", "pt", "nl", "ru", "tr", "ar", "hi", "id", "ja", "zh"};

    public static CharSequence[] getHumanReadable() {
        CharSequence[] names = new CharSequence[CODES.length];
        names[0] = "System default";
        for (int i = 1; i < CODES.length; i++) {
            Locale locale = new Locale(CODES[i]);
            String name = locale.getDisplayLanguage(locale);
            names[i] = name.substring(0, 1).toUpperCase(locale) + name.substring(1);
        }
        return names;
    }

    public static CharSequence[] getMachineReadable() {
        return CODES.clone();
    }
}
