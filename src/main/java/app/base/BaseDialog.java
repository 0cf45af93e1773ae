package app.base;

import android.app.Dialog;
import android.os.Bundle;
import android.view.WindowManager;

import androidx.appcompat.app.AppCompatDialog;

/**
 * A dialog card in the middle of the screen (not a sheet). Subclasses build their whole view in
 * onCreateView; the width and gravity come from getDialogWidth and getDialogGravity, the
 * keyboard behaviour from getSoftInputMode.
 */
public abstract class BaseDialog extends BaseDialogFragment {

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        AppCompatDialog dialog = new AppCompatDialog(requireContext(), getTheme());
        dialog.getWindow().setSoftInputMode(getSoftInputMode());
        return dialog;
    }

    /**
     * The window's soft-input mode (WindowManager.LayoutParams.SOFT_INPUT_* flags).
     */
    protected int getSoftInputMode() {
        return WindowManager.LayoutParams.SOFT_INPUT_STATE_UNSPECIFIED;
    }
}
