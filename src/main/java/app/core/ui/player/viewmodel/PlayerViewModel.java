/*
 * Holds the observable player state that the player view binds to: one ObservableField per
 * displayed value, the current item, and references to the player, its state listener and the
 * view. The view fills these fields from a MediaItem, and setPlayer stores the player objects so
 * later calls can reach them. Fields start null unless given an initial value, so readers must
 * expect null before the first item arrives.
 */
package app.core.ui.player.viewmodel;

import android.content.SharedPreferences;
import android.net.Uri;

import androidx.databinding.ObservableField;

import com.google.android.exoplayer2.SimpleExoPlayer;
import com.selnevan.ui.player.views.TubiExoPlayerView;

import app.core.data.model.media.MediaItem;
import app.core.ui.player.controller.PlayerController;
import app.core.ui.player.controller.PlayerStateListener;
import app.core.ui.player.helper.PlayerHelper;

public class PlayerViewModel implements PlayerController {
    public final ObservableField<Boolean> isAd = new ObservableField<>();
    public final ObservableField<String> adLink = new ObservableField<>();
    public final ObservableField<String> subtitle = new ObservableField<>();
    public final ObservableField<Boolean> hasNext = new ObservableField<>();
    /**
     * Starts as an empty string, so getMediaCategory returns "" rather than null before any type
     * is set.
     */
    public final ObservableField<String> mediaType = new ObservableField<>("");
    public final ObservableField<Boolean> isLive = new ObservableField<>();
    public final ObservableField<String> listLabel = new ObservableField<>();
    /**
     * Starts false, so the watch-list label reads as not added until something sets it to true.
     */
    public final ObservableField<Boolean> inWatchList = new ObservableField<>(false);
    public final ObservableField<String> watchListLabel = new ObservableField<>();
    public final ObservableField<String> title = new ObservableField<>();
    public final ObservableField<String> episodeName = new ObservableField<>();
    public final ObservableField<Boolean> hasEpisodeName = new ObservableField<>();
    public final ObservableField<Integer> episodeNumber = new ObservableField<>();
    public final ObservableField<String> overview = new ObservableField<>();
    public final ObservableField<String> genre = new ObservableField<>();
    public final ObservableField<String> imageUrl = new ObservableField<>();
    public final ObservableField<String> quality = new ObservableField<>();
    public final ObservableField<Uri> mediaUri = new ObservableField<>();
    public final ObservableField<String> artworkUrl = new ObservableField<>();
    public final ObservableField<MediaItem> nextMedia = new ObservableField<>();
    public final ObservableField<String> posterPath = new ObservableField<>();
    public final ObservableField<String> backdropPath = new ObservableField<>();
    public final ObservableField<String> mediaId = new ObservableField<>();
    public final ObservableField<String> seriesId = new ObservableField<>();
    public final ObservableField<String> seasonId = new ObservableField<>();
    public final ObservableField<String> episodeId = new ObservableField<>();
    public final ObservableField<Integer> position = new ObservableField<>();
    public final ObservableField<String> seriesName = new ObservableField<>();
    public final ObservableField<Boolean> autoPlayEnabled = new ObservableField<>();
    public final ObservableField<Boolean> autoPlayNext = new ObservableField<>();
    public final ObservableField<Boolean> usesDefaultPreference = new ObservableField<>();
    /**
     * Remaining ad count; the view's setAvailableAdLeft writes it, and the view test shows those
     * writes stop once the view leaves its window.
     */
    public final ObservableField<Integer> availableAdLeft = new ObservableField<>();

    public SharedPreferences preferences;
    public MediaItem mediaModel;
    public PlayerHelper playerHelper;
    public TubiExoPlayerView playerView;
    private SimpleExoPlayer player;
    private PlayerStateListener playerStateListener;
    private boolean nextAvailable;

    /**
     * Stores the player, its state listener and the view together, replacing earlier references
     * without releasing the previous player.
     */
    public void setPlayer(SimpleExoPlayer player, PlayerStateListener playerStateListener, TubiExoPlayerView playerView) {
        this.player = player;
        this.playerStateListener = playerStateListener;
        this.playerView = playerView;
    }

    /**
     * Reads mediaType directly, so it returns whatever was last set, or "" initially.
     */
    public String getMediaCategory() {
        return mediaType.get();
    }

    public void setNextAvailable(boolean nextAvailable) {
        this.nextAvailable = nextAvailable;
    }
}
