/*
 * Shows a small menu for one color theme and removes that theme from the host activity when its
 * delete entry is tapped. The theme is passed through CacheStore under a fixed key rather than
 * through arguments, and is read back when the content view is built.
 */
package app.dialog;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.prisario.music.activity.ActivityTheme;
import com.prisario.music.model.theme.DefaultColorTheme;

import app.base.BaseDialogFragment;
import app.util.CacheStore;

import media.adfree.music.mp3player.R;

public class SkinDeleteDialog extends BaseDialogFragment implements View.OnClickListener {
    private DefaultColorTheme themeItem;

    public static SkinDeleteDialog newInstance(DefaultColorTheme item) {
        SkinDeleteDialog dialog = new SkinDeleteDialog();
        CacheStore.put("colorTheme", item);
        return dialog;
    }


    @Override
    public void onClick(View v) {
        // Every click dismisses the dialog. The theme is removed only for the delete view, and
        // only if an item was read back.
        dismiss();
        if (v.getId() == R.id.skin_delete && themeItem != null) {
            ((ActivityTheme) c).removeSkinTheme(themeItem);
        }
    }

    @Override
    public View onCreateContentView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        themeItem = (DefaultColorTheme) CacheStore.get("colorTheme", true);
        View view = inflater.inflate(R.layout.dialog_skin_menu, null);
        // Only the delete entry gets this listener. The host context must be an ActivityTheme,
        // because onClick casts it.
        view.findViewById(R.id.skin_delete).setOnClickListener(this);
        return view;
    }
}
