/*
 * Sets a chosen track as the phone's default ringtone. requestRingtone applies it at once when the
 * app may write system settings, otherwise remembers the track id and opens the system screen for
 * that permission; resumeRingtoneRequest later applies the remembered id if the permission has
 * since been granted. The actual change runs on the shared thread pool.
 */
package app.music;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.Application;
import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.media.RingtoneManager;
import android.net.Uri;
import android.provider.MediaStore;
import android.provider.Settings;
import android.util.Log;

import com.prisario.music.entity.Music;

import media.adfree.music.mp3player.R;

import app.thread.ThreadPool;
import util.AppHolder;
import util.AppLog;
import app.util.DeviceUtil;
import app.util.ToastUtil;

public class RingtoneHelper {
    @SuppressLint("NewApi")
    public static void requestRingtone(Activity activity, Music music) {
        if (DeviceUtil.isMarshmallowOrAbove() && !Settings.System.canWrite(activity)) {
            try {
                // Stored before opening the settings screen so resumeRingtoneRequest can finish
                // the request; 0 means nothing is pending, so a track with id 0 cannot wait here.
                pendingRingtoneId = music.getId();
                Intent intent = new Intent(Settings.ACTION_MANAGE_WRITE_SETTINGS);
                intent.setData(Uri.parse("package:" + activity.getPackageName()));
                intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                activity.startActivityForResult(intent, 19263);
            } catch (Exception e) {
                if (AppLog.debug) e.printStackTrace();
                // If the screen cannot be opened the pending id is cleared, so a later resume does
                // nothing.
                pendingRingtoneId = 0;
                ToastUtil.show(activity, R.string.dlg_ringtone_failed);
            }
        } else {
            setRingtone(music.getId());
        }
    }

    private static void setRingtone(int ringId) {
        // Cleared first so a pending request is applied once even if resume is called again.
        pendingRingtoneId = 0;
        final Context context = AppHolder.getInstance().getApplication();
        if (context == null) return;
        Runnable runnable = new Runnable() {
            @Override
            public void run() {
                try {
                    // Marks the MediaStore row with this _ID as a ringtone, then points the
                    // default ringtone at that row's content URI; any exception shows the failure
                    // toast instead.
                    ContentValues values = new ContentValues();
                    values.put(MediaStore.Audio.Media.IS_RINGTONE, true);
                    context.getContentResolver().update(MediaStore.Audio.Media.EXTERNAL_CONTENT_URI, values, MediaStore.Audio.Media._ID + "=?", new String[]{String.valueOf(ringId)});
                    Uri newUri = Uri.withAppendedPath(MediaStore.Audio.Media.EXTERNAL_CONTENT_URI, String.valueOf(ringId));
                    RingtoneManager.setActualDefaultRingtoneUri(context, RingtoneManager.TYPE_RINGTONE, newUri);
                    ToastUtil.show(context, R.string.dlg_ringtone_success);
                } catch (Exception e) {
                    if (AppLog.debug) e.printStackTrace();
                    ToastUtil.show(context, R.string.dlg_ringtone_failed);
                }
            }

        };
        ThreadPool.getExecutor().execute(runnable);
    }

    // Music id waiting for the write-settings permission
    private static int pendingRingtoneId = 0;

    @SuppressLint("NewApi")
    public static void resumeRingtoneRequest() {
        if (AppLog.debug) Log.i("RingtoneHelper", "handleRingtoneRequest");
        Application app = AppHolder.getInstance().getApplication();
        if (pendingRingtoneId != 0 && DeviceUtil.isMarshmallowOrAbove() && app != null) {
            // Still without permission, the id stays pending for a later call.
            if (Settings.System.canWrite(app)) {
                setRingtone(pendingRingtoneId);
            }
        }
    }
}
