package in.dorberia.instantinventory.util;

import android.text.InputFilter;
import android.text.Spanned;

/**
 * Accepts an edit only if the result is a whole number from min to max.
 */
public class InputFilterMinMax implements InputFilter {

    private final int min;
    private final int max;

    public InputFilterMinMax(String min, String max) {
        this.min = Integer.parseInt(min);
        this.max = Integer.parseInt(max);
    }

    @Override
    public CharSequence filter(CharSequence source, int start, int end, Spanned dest, int dstart, int dend) {
        try {
            int input = Integer.parseInt(dest.subSequence(0, dstart).toString() + source.subSequence(start, end) + dest.subSequence(dend, dest.length()));
            return input >= min && input <= max ? null : "";
        } catch (NumberFormatException e) {
            return "";
        }
    }
}
