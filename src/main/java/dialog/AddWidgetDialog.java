package dialog;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import app.base.BaseDialog;
import media.adfree.music.mp3player.R;

/**
 * Tells how to place a widget by hand from the launcher's widget list, for launchers that cannot
 * take a pin request from the app.
 */
public class AddWidgetDialog extends BaseDialog {

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View root = inflater.inflate(R.layout.dialog_add_widget, container, false);
        root.findViewById(R.id.dialog_button_ok).setOnClickListener(v -> dismiss());
        return root;
    }
}
