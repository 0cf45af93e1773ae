/*
 * Turns a tap in the lock screen's menu into either opening LockPasswordSetter or leaving through
 * AppExitHelper. The popup is dismissed before either action starts.
 */
package app.popup;

import com.prisario.music.activity.LockActivity;

import java.util.ArrayList;
import java.util.List;

import app.music.AppExitHelper;
import app.widget.PopupItem;
import app.widget.PopupMenuHelper;
import app.lock.LockScreenHelper;
import app.security.LockPasswordSetter;

import media.adfree.music.mp3player.R;

/**
 * Lock screen menu with two items: the lock-screen settings, or quit.
 */
public class LockMorePopup extends PopupMenuHelper<LockActivity> {

    public LockMorePopup(LockActivity activity) {
        super(activity, true);
    }

    @Override
    protected void onItemSelected(PopupItem item) {
        dismiss();
        switch (item.getId()) {
            case R.string.adv_quit:
                // The runnable handed to exit finishes the app's tasks. When it runs is decided by
                // AppExitHelper.exit.
                AppExitHelper.exit(activity, new Runnable() {
                    @Override
                    public void run() {
                        // Each quit builds a new LockScreenHelper just for this call; the popup
                        // keeps no instance.
                        new LockScreenHelper().finishAllTasks();
                    }
                });
                break;
            case R.string.lock_dialog_title:
                LockPasswordSetter.launch(activity);
                break;
        }
    }

    @Override
    protected List<PopupItem> buildItems() {
        // The capacity matches the two entries added below, and their order here is the order on
        // screen.
        List<PopupItem> list = new ArrayList<>(2);
        list.add(PopupItem.create(R.string.lock_dialog_title));
        list.add(PopupItem.create(R.string.adv_quit));
        return list;
    }
}
