package app.util;

import android.content.Context;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;

/**
 * Shows and hides the soft keyboard for a text field.
 */
public final class KeyboardHelper {

    private KeyboardHelper() {
    }

    /**
     * Focuses the field and opens the keyboard for it. The request is posted, so it also works on a
     * field that was just inflated and is not attached to a window yet.
     */
    public static void showSoftInput(final EditText editText, Context context) {
        final InputMethodManager imm = (InputMethodManager) context.getSystemService(Context.INPUT_METHOD_SERVICE);
        editText.requestFocus();
        editText.post(() -> imm.showSoftInput(editText, InputMethodManager.SHOW_IMPLICIT));
    }

    /** Closes the keyboard opened for the field; a null field (a view never created) is ignored. */
    public static void hideSoftInput(EditText editText, Context context) {
        if (editText == null) {
            return;
        }
        InputMethodManager imm = (InputMethodManager) context.getSystemService(Context.INPUT_METHOD_SERVICE);
        imm.hideSoftInputFromWindow(editText.getWindowToken(), 0);
    }
}
