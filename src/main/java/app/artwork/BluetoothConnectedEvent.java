package app.artwork;

/**
 * Posted when a Bluetooth device connected and started playback, so the settings screen shows
 * Bluetooth auto-start as on.
 */
public class BluetoothConnectedEvent {
}
