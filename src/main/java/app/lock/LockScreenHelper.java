package app.lock;

import android.app.ActivityManager;
import android.content.Context;

import util.AppHolder;

/**
 * The last task of quitting the app (from the drawer or the lock screen): the lock screen runs in
 * a task of its own, so every task of the app is finished and removed, and no screen of the app
 * stays up after the quit.
 */
public class LockScreenHelper {

    public void finishAllTasks() {
        ActivityManager manager = (ActivityManager) AppHolder.getInstance().getContext()
                .getSystemService(Context.ACTIVITY_SERVICE);
        for (ActivityManager.AppTask task : manager.getAppTasks()) {
            task.finishAndRemoveTask();
        }
    }
}
