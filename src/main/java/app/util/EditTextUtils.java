package app.util;

import android.content.res.ColorStateList;
import android.text.InputFilter;
import android.widget.EditText;

/**
 * Reads, limits and colors text fields.
 */
public final class EditTextUtils {

    private EditTextUtils() {
    }

    /** The field's text as typed; with nullIfEmpty an empty field gives null instead of "". */
    public static String getText(EditText editText, boolean nullIfEmpty) {
        String text = editText.getText().toString();
        return nullIfEmpty && text.isEmpty() ? null : text;
    }

    /** The field's text without leading and trailing blanks, so an all-blank field reads as empty. */
    public static String getTrimmedText(EditText editText, boolean nullIfEmpty) {
        String text = editText.getText().toString().trim();
        return nullIfEmpty && text.isEmpty() ? null : text;
    }

    /** Limits the input to maxLength characters; this replaces any other input filters. */
    public static void setMaxLength(EditText editText, int maxLength) {
        editText.setFilters(new InputFilter[]{new InputFilter.LengthFilter(maxLength)});
    }

    /** Text in textColor; the selection highlight and the underline in highlightColor. */
    public static void applyTheme(EditText editText, int textColor, int highlightColor) {
        editText.setTextColor(textColor);
        editText.setHighlightColor(highlightColor);
        editText.setBackgroundTintList(ColorStateList.valueOf(highlightColor));
    }
}
