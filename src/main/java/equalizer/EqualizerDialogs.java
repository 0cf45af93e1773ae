/*
 * Builds the equalizer screen's list and confirm dialogs through DialogBuilder and hands each
 * choice to the EqualizerManager singleton, which stores it, applies it to the effects and tells
 * the screens. The list dialogs close all open dialogs through PlaylistLoader.dismissAll before
 * acting. Saving and renaming share one name dialog, which checks the text itself and only then
 * calls back, so a rejected name leaves the dialog open. Rename and delete take a preset's index
 * in the manager's list, as the preset popup passes it.
 */
package equalizer;

import android.app.Activity;
import android.text.TextUtils;
import android.view.View;
import android.view.WindowManager;
import android.widget.EditText;

import com.prisario.music.activity.ActivityEqualizer;

import java.util.Arrays;

import app.alert.ListDialog;
import app.music.DialogBuilder;
import app.util.EditTextUtils;
import app.util.ToastUtil;
import dialog.ConfirmDialog;
import dialog.PlaylistLoader;
import media.adfree.music.mp3player.R;

/**
 * The equalizer screen's dialogs: the band type, the reverb, reset, and saving, renaming and
 * deleting the user's presets.
 */
public final class EqualizerDialogs {
    /**
     * Longest preset name the name field takes, set through EditTextUtils.setMaxLength in
     * showNameDialog.
     */
    private static final int MAX_NAME_LENGTH = 30;

    private EqualizerDialogs() {
    }

    /**
     * Told the reverb picked, an index into R.array.equalizer_free_verb.
     */
    public interface OnReverbSelectListener {
        void onReverbSelected(int position);
    }

    /**
     * Five or ten bands; picking the other type switches the equalizer to it and runs onChanged.
     */
    public static void showTypeDialog(Activity activity, Runnable onChanged) {
        BandEqualizer equalizer = EqualizerManager.getInstance().getEqualizer();
        ListDialog.ListDialogBuilder builder = DialogBuilder.createListBuilder(activity);
        builder.title = activity.getString(R.string.equalizer_type);
        builder.items = Arrays.asList(activity.getString(R.string.equalizer_type_five_bands),
                activity.getString(R.string.equalizer_type_ten_bands));
        // The band mode (0 for five bands, 1 for ten) doubles as the checked row, so the two items
        // must stay in this order.
        builder.checkedIndex = equalizer.getSettings().getBandMode();
        builder.onItemClickListener = (parent, view, position, id) -> {
            PlaylistLoader.dismissAll();
            // toggleBandMode flips the mode whatever was tapped, so it must only run when the pick
            // differs; tapping the current type just closes the dialog.
            if (position != equalizer.getSettings().getBandMode()) {
                equalizer.toggleBandMode();
                onChanged.run();
            }
        };
        ListDialog.show(activity, builder);
    }

    /**
     * Picks the reverb from R.array.equalizer_free_verb; the pick is stored and told to listener.
     */
    public static void showReverbDialog(Activity activity, OnReverbSelectListener listener) {
        ListDialog.ListDialogBuilder builder = DialogBuilder.createListBuilder(activity);
        builder.title = activity.getString(R.string.equalizer_reverb);
        builder.items = Arrays.asList(activity.getResources().getStringArray(R.array.equalizer_free_verb));
        // The stored reverb preset is also its row index, so the array order has to follow the
        // PresetReverb presets.
        builder.checkedIndex = EqualizerManager.getInstance().getReverb();
        builder.onItemClickListener = (parent, view, position, id) -> {
            PlaylistLoader.dismissAll();
            // Passing true stores the pick; setReverb also clears the sound effect in use, so
            // getCurrentEffect reports none afterwards.
            EqualizerManager.getInstance().setReverb(position, true);
            listener.onReverbSelected(position);
        };
        ListDialog.show(activity, builder);
    }

    /**
     * Asks first, then resets every value (EqualizerManager.reset) and shows them on the screen.
     */
    public static void showResetDialog(ActivityEqualizer activity) {
        ConfirmDialog.ConfirmDialogBuilder builder = DialogBuilder.create(activity);
        builder.title = activity.getString(R.string.equalizer_reset);
        builder.message = activity.getString(R.string.equalizer_reset_message);
        builder.positiveListener = (dialog, which) -> {
            dialog.dismiss();
            EqualizerManager.getInstance().reset();
            // Refreshed after reset so the screen shows the flat preset and the cleared values.
            activity.refreshViews();
        };
        ConfirmDialog.show(activity, builder);
    }

    /**
     * Keeps the sound playing now as a new preset under the name typed in.
     */
    public static void showSaveDialog(Activity activity) {
        // Starts from an empty name; savePreset copies the bands playing now and chooses the new
        // preset.
        showNameDialog(activity, R.string.equalizer_save_preset, "", name -> EqualizerManager.getInstance().savePreset(name));
    }

    static void showRenameDialog(Activity activity, int presetIndex) {
        // The old name, read in this activity's language, fills the field and is the one taken
        // name that may be confirmed unchanged.
        String oldName = EqualizerManager.getInstance().getPreset(presetIndex).getName(activity);
        showNameDialog(activity, R.string.equalizer_rename_preset, oldName, name -> {
            EqualizerManager.getInstance().renamePreset(presetIndex, name);
            ToastUtil.show(activity, R.string.rename_success);
        });
    }

    static void showDeleteDialog(Activity activity, int presetIndex) {
        ConfirmDialog.ConfirmDialogBuilder builder = DialogBuilder.create(activity);
        builder.title = activity.getString(R.string.equalizer_delete_preset);
        // The preset's name goes into the message as a format argument.
        builder.message = activity.getString(R.string.equalizer_delete_preset_message,
                EqualizerManager.getInstance().getPreset(presetIndex).getName(activity));
        builder.positiveListener = (dialog, which) -> {
            dialog.dismiss();
            // Later presets move down one place; deletePreset moves the chosen index to match or
            // falls back to the custom sound.
            EqualizerManager.getInstance().deletePreset(presetIndex);
        };
        ConfirmDialog.show(activity, builder);
    }

    /**
     * A preset name: an empty name or one a preset already has keeps the dialog open with a hint.
     */
    private static void showNameDialog(Activity activity, int titleRes, String name, OnNameListener listener) {
        View content = activity.getLayoutInflater().inflate(R.layout.dialog_equalizer_name, null);
        EditText editText = content.findViewById(R.id.equalizer_name_edit);
        EditTextUtils.setMaxLength(editText, MAX_NAME_LENGTH);
        editText.setText(name);
        editText.setSelection(editText.length());
        ConfirmDialog.ConfirmDialogBuilder builder = DialogBuilder.create(activity);
        builder.title = activity.getString(titleRes);
        builder.contentView = content;
        // Opens the keyboard together with the dialog.
        builder.softInputMode = WindowManager.LayoutParams.SOFT_INPUT_STATE_VISIBLE;
        builder.positiveListener = (dialog, which) -> {
            // The trimmed text is what gets checked and passed to the listener.
            String text = EditTextUtils.getTrimmedText(editText, false);
            if (TextUtils.isEmpty(text)) {
                ToastUtil.show(activity, R.string.equalizer_edit_input_error);
            } else if (!text.equals(name) && EqualizerManager.getInstance().hasPreset(activity, text)) {
                ToastUtil.show(activity, R.string.name_exist);
            } else {
                // Only a valid name closes the dialog; the other branches leave it open for
                // another try.
                dialog.dismiss();
                listener.onName(text);
            }
        };
        ConfirmDialog.show(activity, builder);
    }

    /**
     * Called only with a name that passed the checks.
     */
    private interface OnNameListener {
        void onName(String name);
    }
}
