package app.artwork;

/**
 * Posted when songs were added to playlists, so the playlist screen reloads its song counts.
 */
public class CountUpdateEvent {
}
