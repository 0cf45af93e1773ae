package app.artwork;

/**
 * Posted when the fade duration (and so gapless playback) changed, so the settings screen shows
 * the new values.
 */
public class PlaybackSettingsEvent {
}
