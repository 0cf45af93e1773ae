package app.bluetooth;

import android.bluetooth.BluetoothProfile;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import app.audio.AudioController;
import app.music.MusicPreferences;

/**
 * Bluetooth auto-start: when a Bluetooth audio device (A2DP) connects while the setting is on,
 * playback starts. Declared in the manifest, as the system lets these broadcasts start the app.
 */
public class BluetoothConnectReceiver extends BroadcastReceiver {

    @Override
    public void onReceive(Context context, Intent intent) {
        if (intent.getIntExtra(BluetoothProfile.EXTRA_STATE, -1) == BluetoothProfile.STATE_CONNECTED
                && MusicPreferences.getInstance().isBluetoothAutoStart()) {
            AudioController.getInstance().play();
        }
    }
}
