/*
 * Immutable pairing of an ArtworkRequest with a String key, both fixed at construction and
 * returned unchanged by the getters.
 */
package app.artwork;

import com.prisario.music.model.image.artwork.ArtworkRequest;

public class ArtworkTarget {
    private final ArtworkRequest request;
    private final String key;

    public ArtworkTarget(ArtworkRequest request, String key) {
        this.request = request;
        this.key = key;
    }

    public ArtworkRequest getRequest() {
        return request;
    }

    public String getKey() {
        return key;
    }
}
