/*
 * Shows ExoPlayer video inside a custom player view. The constructor inflates a layout and adds a
 * SurfaceView or TextureView to the content frame. It also styles the subtitle view from shared
 * preferences. attachPlayer moves that surface and one inner listener from any previous player to
 * the new one, and passes the player to a PlayerViewModel. setMediaModel then fills that view
 * model with a media item's fields and with autoplay and preference flags. The inner listener
 * hides the shutter on the first rendered frame, forwards cues to the subtitle view and sizes the
 * content frame to the video's aspect ratio.
 */
package com.selnevan.ui.player.views;

import android.annotation.TargetApi;
import android.content.Context;
import android.content.SharedPreferences;
import android.content.res.Resources;
import android.content.res.TypedArray;
import android.graphics.Color;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.SurfaceView;
import android.view.TextureView;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import com.google.android.exoplayer2.ExoPlaybackException;
import com.google.android.exoplayer2.PlaybackParameters;
import com.google.android.exoplayer2.Player;
import com.google.android.exoplayer2.SimpleExoPlayer;
import com.google.android.exoplayer2.Timeline;
import com.google.android.exoplayer2.source.TrackGroupArray;
import com.google.android.exoplayer2.ui.CaptionStyleCompat;
import com.google.android.exoplayer2.text.Cue;
import com.google.android.exoplayer2.text.TextOutput;
import com.google.android.exoplayer2.trackselection.TrackSelectionArray;
import com.google.android.exoplayer2.ui.AspectRatioFrameLayout;
import com.google.android.exoplayer2.ui.PlayerView;
import com.google.android.exoplayer2.ui.SubtitleView;
import com.google.android.exoplayer2.util.Assertions;
import com.google.android.exoplayer2.util.Util;
import com.google.android.exoplayer2.video.VideoListener;
import com.selnevan.EasyPlexApp;
import com.selnevan.R;
import com.tubitv.ui.VaudTextView;

import java.util.List;

import app.core.constants.Urls;
import app.core.data.model.media.MediaItem;
import app.core.ui.player.controller.PlayerController;
import app.core.ui.player.controller.PlayerStateListener;
import app.core.ui.player.helper.PlayerHelper;
import app.core.ui.player.settings.prefs.PreferenceKeys;
import app.core.ui.player.util.NetworkUtils;
import app.core.ui.player.viewmodel.PlayerViewModel;

@TargetApi(16)
public class TubiExoPlayerView extends PlayerView {
    public static final String TAG = TubiExoPlayerView.class.getSimpleName();
    /**
     * Holds a TextureView, a SurfaceView or null. It is null in edit mode, when the layout has no
     * content frame, or when the surface type is 0. attachPlayer picks its set and clear calls by
     * this runtime type.
     */
    public final View surfaceView;
    public final AspectRatioFrameLayout contentFrame;
    /**
     * Made visible on each attachPlayer call and hidden again by onRenderedFirstFrame, so it
     * covers the frame until the new player draws video.
     */
    public final View shutterView;
    /**
     * One instance serves as the event, text and video listener, so it is the object added to and
     * removed from each player.
     */
    public final PlayerListener playerListener;
    public final SubtitleView subtitleView;
    public View controlView;
    public SimpleExoPlayer player;
    /**
     * Created in the constructor outside edit mode and set to null in onDetachedFromWindow.
     * setMediaModel and setAvailableAdLeft check it before use.
     */
    public PlayerViewModel viewModel;


    /**
     * The superclass is built with a default style attribute of 0. The three locals below are
     * defaults that the XML attributes may override.
     */
    public TubiExoPlayerView(Context context, AttributeSet attrs) {
        super(context, attrs, 0);

        int playerLayoutId = R.layout.tubi_player_view;
        // The default of 1 falls through to the SurfaceView branch when the surface is created.
        int surfaceType = 1;
        int resizeMode = AspectRatioFrameLayout.RESIZE_MODE_FIT;


        // In the layout editor preview, every final field still has to be assigned exactly once.
        // So they are all null, and the only child is a logo image.
        if (isInEditMode()) {
            contentFrame = null;
            shutterView = null;
            surfaceView = null;
            subtitleView = null;
            controlView = null;
            playerListener = null;
            ImageView logo = new ImageView(context, attrs);
            // From API 23 the getDrawable and getColor overloads take a Theme argument, here null.
            // Older levels use the single-argument forms.
            if (Util.SDK_INT >= 23) {
                Resources resources = getResources();
                logo.setImageDrawable(resources.getDrawable(R.drawable.exo_edit_mode_logo, null));
                logo.setBackgroundColor(resources.getColor(R.color.exo_edit_mode_background_color, null));
            } else {
                Resources resources = getResources();
                logo.setImageDrawable(resources.getDrawable(R.drawable.exo_edit_mode_logo));
                logo.setBackgroundColor(resources.getColor(R.color.exo_edit_mode_background_color));
            }
            addView(logo);
        } else {


            if (attrs != null) {
                // Reads from the PlayerView styleable. Any attribute missing from the XML keeps
                // the default passed as the second argument.
                TypedArray a = context.getTheme().obtainStyledAttributes(attrs, R.styleable.PlayerView, 0, 0);
                try {
                    playerLayoutId = a.getResourceId(R.styleable.PlayerView_player_layout_id, playerLayoutId);
                    surfaceType = a.getInt(R.styleable.PlayerView_surface_type, surfaceType);
                    resizeMode = a.getInt(R.styleable.PlayerView_resize_mode, resizeMode);
                } finally {
                    // Recycling in finally returns the TypedArray even if one of the reads throws.
                    a.recycle();
                }
            }

            // Inflating with this view as root attaches the layout's children directly, so the
            // findViewById calls below can find them.
            LayoutInflater.from(context).inflate(playerLayoutId, this);
            playerListener = new PlayerListener();
            setDescendantFocusability(FOCUS_AFTER_DESCENDANTS);


            // Can be null if the chosen layout has no exo_content_frame. In that case no video
            // surface is made, and setResizeMode fails its assertion.
            contentFrame = findViewById(R.id.exo_content_frame);
            if (contentFrame != null) {
                contentFrame.setResizeMode(resizeMode);
            }

            shutterView = findViewById(R.id.exo_shutter);

            // surface type 0 means no video surface, 2 means a texture view
            if (contentFrame != null && surfaceType != 0) {
                ViewGroup.LayoutParams params = new ViewGroup.LayoutParams(
                        ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
                if (surfaceType == 2) {
                    surfaceView = new TextureView(context);
                } else {
                    surfaceView = new SurfaceView(context);
                }
                surfaceView.setLayoutParams(params);
                // Index 0 places the video surface beneath any other children of the content
                // frame.
                contentFrame.addView(surfaceView, 0);
            } else {
                surfaceView = null;
            }
            // Uses the same "Preferences" file that setMediaModel later reads through the
            // application context.
            SharedPreferences prefs = getContext().getSharedPreferences("Preferences", Context.MODE_PRIVATE);
            subtitleView = findViewById(R.id.exo_subtitles);
            if (subtitleView != null) {
                // Each branch reads subs_background with "Şeffaf" as the default, so a missing key
                // takes the first branch. A stored value that matches no branch leaves the
                // subtitle view's style unchanged. Every style uses white text, a transparent
                // window color, no edge, and the same typeface.
                if (prefs.getString("subs_background", "Şeffaf").equals("Şeffaf")) {
                    subtitleView.setStyle(new CaptionStyleCompat(Color.WHITE, getResources().getColor(R.color.transparent), Color.TRANSPARENT, CaptionStyleCompat.EDGE_TYPE_NONE, Color.WHITE, VaudTextView.a(context, "Vaud-Regular.otf")));
                } else if (prefs.getString("subs_background", "Şeffaf").equals("Siyah")) {
                    subtitleView.setStyle(new CaptionStyleCompat(Color.WHITE, getResources().getColor(R.color.black_subtitles_background), Color.TRANSPARENT, CaptionStyleCompat.EDGE_TYPE_NONE, Color.WHITE, VaudTextView.a(context, "Vaud-Regular.otf")));
                } else if (prefs.getString("subs_background", "Şeffaf").equals("Gri")) {
                    subtitleView.setStyle(new CaptionStyleCompat(Color.WHITE, getResources().getColor(R.color.transparent), Color.TRANSPARENT, CaptionStyleCompat.EDGE_TYPE_NONE, Color.WHITE, VaudTextView.a(context, "Vaud-Regular.otf")));
                } else if (prefs.getString("subs_background", "Şeffaf").equals("Kırmızı")) {
                    subtitleView.setStyle(new CaptionStyleCompat(Color.WHITE, getResources().getColor(R.color.red_subtitles_background), Color.TRANSPARENT, CaptionStyleCompat.EDGE_TYPE_NONE, Color.WHITE, VaudTextView.a(context, "Vaud-Regular.otf")));
                } else if (prefs.getString("subs_background", "Şeffaf").equals("Sarı")) {
                    subtitleView.setStyle(new CaptionStyleCompat(Color.WHITE, getResources().getColor(R.color.yellow_subtitles_background), Color.TRANSPARENT, CaptionStyleCompat.EDGE_TYPE_NONE, Color.WHITE, VaudTextView.a(context, "Vaud-Regular.otf")));
                } else if (prefs.getString("subs_background", "Şeffaf").equals("Yeşil")) {
                    subtitleView.setStyle(new CaptionStyleCompat(Color.WHITE, getResources().getColor(R.color.green_subtitles_background), Color.TRANSPARENT, CaptionStyleCompat.EDGE_TYPE_NONE, Color.WHITE, VaudTextView.a(context, "Vaud-Regular.otf")));
                }
                // The size is stored as a string and parsed as a float. For example, the default
                // "16f" parses to 16.0, because Float.parseFloat accepts the f suffix, giving 16
                // dp text. A non-numeric stored value makes parseFloat throw NumberFormatException
                // here.
                subtitleView.setFixedTextSize(TypedValue.COMPLEX_UNIT_DIP, Float.parseFloat(prefs.getString("subs_size", "16f")));
                // Turning off embedded styles keeps the cue's own styling from overriding the
                // preference style set above.
                subtitleView.setApplyEmbeddedStyles(false);
                // The view starts invisible. Cues forwarded by onCues reach it, but they are not
                // seen until other code makes it visible.
                subtitleView.setVisibility(View.INVISIBLE);
            }
            viewModel = new PlayerViewModel();
        }

    }

    /**
     * Rebinds the view to a new player, or unbinds it when given null. Passing the player already
     * held returns at once, so listeners are never added twice for the same instance. The old
     * player loses its listeners and surface before the field changes.
     */
    public void attachPlayer(SimpleExoPlayer newPlayer, PlayerStateListener playerStateListener) {
        if (this.player == newPlayer) {
            return;
        }
        if (this.player != null) {
            this.player.removeListener(playerListener);
            this.player.removeTextOutput(playerListener);
            this.player.removeVideoListener(playerListener);
            if (surfaceView instanceof TextureView) {
                this.player.clearVideoTextureView((TextureView) surfaceView);
            } else if (surfaceView instanceof SurfaceView) {
                this.player.clearVideoSurfaceView((SurfaceView) surfaceView);
            }
        }
        this.player = newPlayer;
        if (viewModel != null) {
            // The view model receives the new player even when it is null, along with the state
            // listener and this view.
            viewModel.setPlayer(this.player, playerStateListener, this);
        }
        // Showing the shutter on every switch hides any stale frame until the new player reports
        // its first rendered frame.
        shutterView.setVisibility(VISIBLE);
        if (newPlayer != null) {
            // The surface is handed over before the listeners are added.
            if (surfaceView instanceof TextureView) {
                newPlayer.setVideoTextureView((TextureView) surfaceView);
            } else if (surfaceView instanceof SurfaceView) {
                newPlayer.setVideoSurfaceView((SurfaceView) surfaceView);
            }
            newPlayer.addVideoListener(playerListener);
            newPlayer.addTextOutput(playerListener);
            newPlayer.addVideoListener(playerListener);
            newPlayer.addListener(playerListener);
        }
    }


    public View getControlView() {
        return controlView;
    }

    /**
     * Returns the view model as a PlayerController, so this is null in edit mode and after
     * detachment.
     */
    public PlayerController getPlayerController() {
        return viewModel;
    }

    @Override
    public SimpleExoPlayer getPlayer() {
        return player;
    }


    @Override
    public SubtitleView getSubtitleView() {
        return subtitleView;
    }


    /**
     * The player first loses this view's surface and listeners, as in attachPlayer. Dropping the
     * references means setMediaModel and setAvailableAdLeft become no-ops from here on, since
     * nothing in this class creates a new view model.
     */
    @Override
    public void onDetachedFromWindow() {
        super.onDetachedFromWindow();
        attachPlayer(null, null);
        viewModel = null;
        player = null;
    }

    public void setAspectRatio(float aspectRatio) {
        // A value set here lasts only until onVideoSizeChanged sets the ratio again from the next
        // reported video size.
        contentFrame.setAspectRatio(aspectRatio);
    }

    public void setAvailableAdLeft(int availableAdLeft) {
        // The call is ignored once the view model is gone, for example after detachment.
        if (viewModel != null)
            viewModel.availableAdLeft.set(availableAdLeft);
    }

    /**
     * Copies a media item's fields into the view model's fields. A null model skips the copying
     * but still refreshes the autoplay and preference flags at the end.
     */
    public void setMediaModel(MediaItem mediaModel) {
        if (viewModel != null) {
            Context context = getContext();
            viewModel.preferences = EasyPlexApp.context.getSharedPreferences("Preferences", Context.MODE_PRIVATE);
            if (mediaModel != null) {
                viewModel.mediaModel = mediaModel;
                viewModel.isAd.set(mediaModel.isAd);
                // A new PlayerHelper is built on every call that has a non-null model.
                viewModel.playerHelper = new PlayerHelper(viewModel.playerView.getContext(), viewModel);
                // For an ad, the ad link is set only when online and non-empty, the subtitle
                // becomes the commercial string, and the next flag is cleared.
                if (viewModel.mediaModel.isAd) {
                    if (!NetworkUtils.isOffline(context) && !TextUtils.isEmpty(viewModel.mediaModel.link)) {
                        viewModel.adLink.set(viewModel.mediaModel.link);
                    }
                    viewModel.subtitle.set(context.getString(R.string.commercial));
                    viewModel.hasNext.set(Boolean.FALSE);
                } else {
                    if (!TextUtils.isEmpty(viewModel.mediaModel.type)) {
                        viewModel.mediaType.set(viewModel.mediaModel.type);
                    }
                    // The live flag and the list label below follow this model's type; an empty
                    // type keeps the value already held. mediaType must hold a non-null value here.
                    if (viewModel.mediaType.get().equals("streaming")) {
                        viewModel.isLive.set(Boolean.TRUE);
                    } else {
                        viewModel.isLive.set(Boolean.FALSE);
                    }
                    // A missing image URL is replaced on the passed model itself with a path built
                    // from Urls.BASE_URL. The caller's object is changed in place.
                    if (mediaModel.getImageUrl() == null) {
                        mediaModel.imageUrl = Urls.BASE_URL + "image/episode";
                    }
                    // Category codes "0", "1" and "anime" pick the movies, series and animes
                    // labels. Any other value gets the streaming label.
                    if (viewModel.getMediaCategory().equals("0")) {
                        viewModel.listLabel.set(viewModel.playerView.getContext().getString(R.string.lists_movies));
                    } else if (viewModel.getMediaCategory().equals("1")) {
                        viewModel.listLabel.set(viewModel.playerView.getContext().getString(R.string.lists_series));
                    } else if (viewModel.getMediaCategory().equals("anime")) {
                        viewModel.listLabel.set(viewModel.playerView.getContext().getString(R.string.lists_animes));
                    } else {
                        viewModel.listLabel.set(viewModel.playerView.getContext().getString(R.string.lists_streaming));
                    }
                    // The label follows the view model's current watch-list flag, not any field of
                    // the media item.
                    if (viewModel.inWatchList.get()) {
                        viewModel.watchListLabel.set("Eklendi");
                    } else {
                        viewModel.watchListLabel.set("Listeme Ekle");
                    }
                    // Text fields are copied only when non-empty. An empty field keeps the value a
                    // previous item left; for example, an empty episodeName leaves both
                    // episodeName and hasEpisodeName as they were.
                    if (!TextUtils.isEmpty(viewModel.mediaModel.title)) {
                        viewModel.title.set(viewModel.mediaModel.title);
                    }
                    if (!TextUtils.isEmpty(viewModel.mediaModel.subtitle)) {
                        viewModel.subtitle.set(viewModel.mediaModel.subtitle);
                    }
                    if (!TextUtils.isEmpty(viewModel.mediaModel.subtitle)) {
                        viewModel.subtitle.set(viewModel.mediaModel.subtitle);
                    }
                    if (!TextUtils.isEmpty(viewModel.mediaModel.episodeName)) {
                        viewModel.episodeName.set(viewModel.mediaModel.episodeName);
                        viewModel.hasEpisodeName.set(Boolean.TRUE);
                    }
                    if (viewModel.mediaModel.episodeNumber != null) {
                        viewModel.episodeNumber.set(viewModel.mediaModel.episodeNumber);
                    }
                    if (!TextUtils.isEmpty(viewModel.mediaModel.overview)) {
                        viewModel.overview.set(viewModel.mediaModel.overview);
                    }
                    if (!TextUtils.isEmpty(viewModel.mediaModel.genre)) {
                        viewModel.genre.set(viewModel.mediaModel.genre);
                    }
                    if (!NetworkUtils.isOffline(context) && viewModel.mediaModel.getImageUrl() != null) {
                        viewModel.imageUrl.set(viewModel.mediaModel.getImageUrl());
                    }
                    if (!TextUtils.isEmpty(viewModel.mediaModel.quality)) {
                        viewModel.quality.set(viewModel.mediaModel.quality);
                    }
                    // The media URI is copied even when it is null, unlike the fields around it.
                    viewModel.mediaUri.set(mediaModel.getMediaUri());
                    // If the model has no image URL, the artwork falls back to the same
                    // Urls.BASE_URL path used earlier.
                    if (mediaModel.getImageUrl() != null) {
                        viewModel.artworkUrl.set(mediaModel.getImageUrl());
                    } else {
                        viewModel.artworkUrl.set(Urls.BASE_URL + "image/episode");
                    }
                    if (!NetworkUtils.isOffline(context) && viewModel.mediaModel.getImageUrl() != null) {
                        viewModel.imageUrl.set(viewModel.mediaModel.getImageUrl());
                    }
                    // The next flag is only ever set to true here. An item without next media does
                    // not clear a value set for an earlier item.
                    if (viewModel.mediaModel.getNextMedia() != null) {
                        viewModel.hasNext.set(Boolean.TRUE);
                        viewModel.nextMedia.set(viewModel.mediaModel.getNextMedia());
                        viewModel.setNextAvailable(true);
                    }
                    if (!TextUtils.isEmpty(viewModel.mediaModel.posterPath)) {
                        viewModel.posterPath.set(viewModel.mediaModel.posterPath);
                    }
                    if (!TextUtils.isEmpty(viewModel.mediaModel.backdropPath)) {
                        viewModel.backdropPath.set(viewModel.mediaModel.backdropPath);
                    }
                    if (!TextUtils.isEmpty(viewModel.mediaModel.mediaId)) {
                        viewModel.mediaId.set(viewModel.mediaModel.mediaId);
                    }
                    if (!TextUtils.isEmpty(viewModel.mediaModel.seriesId)) {
                        viewModel.seriesId.set(viewModel.mediaModel.seriesId);
                    }
                    // The season id is stored as text through String.valueOf, for example 3
                    // becomes "3".
                    if (viewModel.mediaModel.seasonId != null) {
                        viewModel.seasonId.set(String.valueOf(viewModel.mediaModel.seasonId));
                    }
                    if (!TextUtils.isEmpty(viewModel.mediaModel.episodeId)) {
                        viewModel.episodeId.set(viewModel.mediaModel.episodeId);
                    }
                    if (viewModel.mediaModel.position != null) {
                        viewModel.position.set(viewModel.mediaModel.position);
                    }
                    if (viewModel.mediaModel.seriesName != null) {
                        viewModel.seriesName.set(viewModel.mediaModel.seriesName);
                    }
                    if (viewModel.mediaModel.overview != null) {
                        viewModel.overview.set(viewModel.mediaModel.overview);
                    }
                }
            }
            // Both autoplay flags come from the autoplay_check key, which defaults to true when
            // the key is absent.
            if (viewModel.preferences.getBoolean("autoplay_check", true)) {
                viewModel.autoPlayEnabled.set(Boolean.TRUE);
            } else {
                viewModel.autoPlayEnabled.set(Boolean.FALSE);
            }
            if (viewModel.preferences.getBoolean("autoplay_check", true)) {
                viewModel.autoPlayNext.set(Boolean.TRUE);
            } else {
                viewModel.autoPlayNext.set(Boolean.FALSE);
            }
            // The flag is true when the stored value equals PreferenceKeys.defaultValue(). That
            // includes the case where the key was never written, because the default is then
            // returned.
            if (viewModel.preferences.getString(PreferenceKeys.key(), PreferenceKeys.defaultValue()).equals(PreferenceKeys.defaultValue())) {
                viewModel.usesDefaultPreference.set(Boolean.TRUE);
            } else {
                viewModel.usesDefaultPreference.set(Boolean.FALSE);
            }
        }
    }

    @Override
    public void setResizeMode(int resizeMode) {
        // Throws IllegalStateException when the inflated layout had no content frame.
        Assertions.checkState(contentFrame != null);
        contentFrame.setResizeMode(resizeMode);
    }



    /**
     * Only onRenderedFirstFrame, onCues and onVideoSizeChanged do any work. The other callbacks
     * have empty bodies.
     */
    public final class PlayerListener implements Player.EventListener, TextOutput, VideoListener {
        @Override
        public void onLoadingChanged(boolean isLoading) {

        }

        @Override
        public void onPlaybackParametersChanged(PlaybackParameters playbackParameters) {

        }

        @Override
        public void onPlayerError(ExoPlaybackException error) {

        }

        @Override
        public void onPlayerStateChanged(boolean playWhenReady, int playbackState) {

        }

        @Override
        public void onPositionDiscontinuity(int reason) {


        }

        @Override
        public void onRepeatModeChanged(int repeatMode) {

        }

        @Override
        public void onSeekProcessed() {

        }

        @Override
        public void onShuffleModeEnabledChanged(boolean shuffleModeEnabled) {

        }

        @Override
        public void onTracksChanged(TrackGroupArray trackGroups, TrackSelectionArray trackSelections) {

        }

        @Override
        public void onRenderedFirstFrame() {
            // Uncovers the video surface once real frames are being drawn.
            if (shutterView != null) {
                shutterView.setVisibility(INVISIBLE);
            }
        }

        @Override
        public void onTimelineChanged(Timeline timeline, int reason) {
        }


        @Override
        public void onCues(List<Cue> cues) {
            if (subtitleView != null) {
                // Forwards cues unchanged. The style and size chosen in the constructor apply
                // because embedded styles are off.
                subtitleView.onCues(cues);
            }
        }

        @Override
        public void onVideoSizeChanged(int width, int height, int unappliedRotationDegrees,
                float pixelWidthHeightRatio) {
            if (contentFrame != null) {
                // The ratio is display width over height. For example, 1920x1080 with square
                // pixels gives about 1.778. 1440x1080 with a pixel ratio of 1.333 gives the same,
                // about 1.778. A height of 0 gives 1, which avoids dividing by zero.
                float aspectRatio =
                        height == 0 ? 1 : (width * pixelWidthHeightRatio) / height;
                contentFrame.setAspectRatio(aspectRatio);
            }
        }
    }
}
