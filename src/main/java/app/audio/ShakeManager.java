package app.audio;

import android.content.Context;
import android.hardware.Sensor;
import android.hardware.SensorEvent;
import android.hardware.SensorEventListener;
import android.hardware.SensorManager;
import android.os.SystemClock;

import app.music.MusicPreferences;
import util.AppHolder;

/**
 * Shake to change songs: while on (the shake-change-music preference), a shake of the device
 * plays the next song. The level (0..1, from the preferences) is the sensitivity: the higher, the
 * lighter a shake that counts.
 */
public class ShakeManager implements SensorEventListener {
    // the least time between two shakes that change songs
    private static final long SHAKE_INTERVAL_MS = 1000L;

    private static ShakeManager instance;

    private final SensorManager sensorManager;
    private float level;
    private boolean enabled;
    private long lastShake;

    private ShakeManager() {
        sensorManager = (SensorManager) AppHolder.getInstance().getContext().getSystemService(Context.SENSOR_SERVICE);
        level = MusicPreferences.getInstance().getShakeLevel();
        setEnabled(MusicPreferences.getInstance().isShakeChangeMusic());
    }

    public static synchronized ShakeManager getInstance() {
        if (instance == null) {
            instance = new ShakeManager();
        }
        return instance;
    }

    public void updateLevel(float level) {
        this.level = level;
    }

    public void setEnabled(boolean enabled) {
        if (enabled == this.enabled) {
            return;
        }
        this.enabled = enabled;
        Sensor sensor = sensorManager.getDefaultSensor(Sensor.TYPE_ACCELEROMETER);
        if (enabled && sensor != null) {
            sensorManager.registerListener(this, sensor, SensorManager.SENSOR_DELAY_GAME);
        } else {
            sensorManager.unregisterListener(this);
        }
    }

    @Override
    public void onSensorChanged(SensorEvent event) {
        float x = event.values[0];
        float y = event.values[1];
        float z = event.values[2];
        // acceleration beyond gravity, in m/s²: from 25 at level 0 down to 5 at level 1
        double force = Math.abs(Math.sqrt(x * x + y * y + z * z) - SensorManager.GRAVITY_EARTH);
        long now = SystemClock.elapsedRealtime();
        if (force > 25 - 20 * level && now - lastShake > SHAKE_INTERVAL_MS) {
            lastShake = now;
            AudioController.getInstance().playNext();
        }
    }

    @Override
    public void onAccuracyChanged(Sensor sensor, int accuracy) {
    }
}
