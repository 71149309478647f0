/*
 * Mutable data holder for one playable item, content or ad, with its display text, artwork paths,
 * series and episode identifiers, and a link to the item that follows it.
 */
package app.core.data.model.media;

import android.net.Uri;

public class MediaItem {
    public boolean isAd;
    public String link;
    public String title;
    public String subtitle;
    public String episodeName;
    public String overview;
    public String genre;
    public String type;
    public String quality;
    public String posterPath;
    public String backdropPath;
    public String mediaId;
    public String seriesId;
    public String episodeId;
    public String seriesName;
    public String imageUrl;
    public Integer episodeNumber;
    public Integer seasonId;
    public Integer position;
    public Uri mediaUri;
    /**
     * May be null; the player view reads it to decide whether a next item exists.
     */
    public MediaItem nextMedia;

    public Uri getMediaUri() {
        return mediaUri;
    }

    public MediaItem getNextMedia() {
        return nextMedia;
    }

    public String getImageUrl() {
        return imageUrl;
    }
}
