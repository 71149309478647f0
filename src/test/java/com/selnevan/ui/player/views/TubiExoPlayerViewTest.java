/*
 * Robolectric tests for TubiExoPlayerView: how it builds its surface, subtitles and content frame
 * from attributes and preferences, how it attaches and swaps ExoPlayer instances, and how
 * setMediaModel fills the PlayerViewModel. Helpers build views, attach real players and drive
 * playback by calling the player's internal listener directly, so renderer events arrive as if a
 * frame or size change had happened. Private fields are read by reflection where no getter exists.
 * Preferences must be written before a view is built, and every attached player is released after
 * each test.
 */
package com.selnevan.ui.player.views;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertThrows;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.Context;
import android.net.ConnectivityManager;
import android.view.SurfaceView;
import android.view.TextureView;
import android.view.View;
import android.widget.ImageView;

import com.google.android.exoplayer2.SimpleExoPlayer;
import com.google.android.exoplayer2.text.Cue;
import com.google.android.exoplayer2.text.TextOutput;
import com.google.android.exoplayer2.ui.AspectRatioFrameLayout;
import com.google.android.exoplayer2.ui.CaptionStyleCompat;
import com.google.android.exoplayer2.video.VideoRendererEventListener;
import com.google.android.exoplayer2.video.VideoSize;
import com.selnevan.R;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.util.ReflectionHelpers;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import app.core.data.model.media.MediaItem;
import app.core.ui.player.viewmodel.PlayerViewModel;

@RunWith(RobolectricTestRunner.class)
public class TubiExoPlayerViewTest {
    private final Application app = RuntimeEnvironment.getApplication();
    /**
     * Every player built by attach, kept so release can free them after each test.
     */
    private final List<SimpleExoPlayer> players = new ArrayList<>();

    @After
    public void release() {
        for (SimpleExoPlayer player : players) {
            player.release();
        }
    }

    /**
     * A null surface type builds the view with no attribute set at all, so every attribute takes
     * the view's default; otherwise resize mode is always zoom.
     */
    private TubiExoPlayerView view(String surfaceType) {
        return new TubiExoPlayerView(app, surfaceType == null ? null : Robolectric.buildAttributeSet()
                .addAttribute(R.attr.surface_type, surfaceType).addAttribute(R.attr.resize_mode, "zoom").build());
    }

    private SimpleExoPlayer attach(TubiExoPlayerView view) {
        SimpleExoPlayer player = new SimpleExoPlayer.Builder(app).build();
        players.add(player);
        view.attachPlayer(player, null);
        return player;
    }

    /** The player's own listener, through which it hands renderer events to its listeners. */
    private static VideoRendererEventListener events(SimpleExoPlayer player) {
        // Reads ExoPlayer's private componentListener by name, so these tests break if the library
        // renames that field.
        return ReflectionHelpers.getField(player, "componentListener");
    }

    private static float aspectRatio(TubiExoPlayerView view) {
        // Reads the frame's private videoAspectRatio, which both player size events and
        // setAspectRatio set.
        return ReflectionHelpers.getField(view.contentFrame, "videoAspectRatio");
    }

    private void offline() {
        // Clearing the shadow's active network makes getActiveNetworkInfo return null, so a check
        // like NetworkUtils.isOffline reports offline.
        shadowOf((ConnectivityManager) app.getSystemService(Context.CONNECTIVITY_SERVICE)).setActiveNetworkInfo(null);
    }

    private static MediaItem item(String type) {
        MediaItem item = new MediaItem();
        item.title = "Başlık";
        item.type = type;
        return item;
    }

    private void prefs(String background, String size) {
        // Uses commit rather than apply so the values are stored synchronously before the next
        // view is built and reads them.
        app.getSharedPreferences("Preferences", Context.MODE_PRIVATE).edit()
                .putString("subs_background", background).putString("subs_size", size).commit();
    }

    private static int subtitleBackground(TubiExoPlayerView view) {
        // Reads the CaptionStyleCompat that the subtitle view keeps privately, to compare its
        // background colour.
        return ((CaptionStyleCompat) ReflectionHelpers.getField(view.subtitleView, "style")).backgroundColor;
    }

    @Test
    public void buildsFromAttributesAttachesAPlayerAndFillsTheViewModel() {
        // texture_view must put a TextureView first in the content frame, and the helper's zoom
        // attribute must become RESIZE_MODE_ZOOM.
        TubiExoPlayerView view = view("texture_view");
        SimpleExoPlayer player = attach(view);
        assertTrue(view.contentFrame.getChildAt(0) instanceof TextureView);
        assertEquals(AspectRatioFrameLayout.RESIZE_MODE_ZOOM, view.contentFrame.getResizeMode());
        view.setMediaModel(item("0"));
        assertEquals("Başlık", view.viewModel.title.get());
        assertSame(player, view.getPlayer());
        assertSame(view.viewModel, view.getPlayerController());
        assertSame(view.subtitleView, view.getSubtitleView());
    }

    @Test
    public void surfaceTypeChoosesTheSurface() {
        // none leaves no surface at all, while an absent attribute gives a SurfaceView at index 0
        // of the content frame.
        assertNull(view("none").surfaceView);
        TubiExoPlayerView view = view(null);
        assertTrue(view.surfaceView instanceof SurfaceView);
        assertSame(view.surfaceView, view.contentFrame.getChildAt(0));
    }

    @Test
    public void subtitlesFollowThePreferencesAndStartHidden() {
        // Each view is built after its preferences are written; the second must show the red
        // background and a default text size of 20 from the string "20".
        prefs("Yeşil", "16f");
        assertEquals(app.getColor(R.color.green_subtitles_background), subtitleBackground(view(null)));
        prefs("Kırmızı", "20");
        TubiExoPlayerView view = view(null);
        assertEquals(app.getColor(R.color.red_subtitles_background), subtitleBackground(view));
        assertEquals(20f, (float) ReflectionHelpers.getField(view.subtitleView, "defaultTextSize"), 0.01f);
        // Subtitles start invisible until something shows them.
        assertEquals(View.INVISIBLE, view.subtitleView.getVisibility());
    }

    @Test
    public void editModeShowsOnlyThePlaceholderLogo() {
        // Overriding isInEditMode imitates a layout preview, where the view must add only a
        // placeholder ImageView as its last child and build none of its parts.
        TubiExoPlayerView view = new TubiExoPlayerView(app, null) {
            @Override
            public boolean isInEditMode() {
                return true;
            }
        };
        assertTrue(view.getChildAt(view.getChildCount() - 1) instanceof ImageView);
        assertNull(view.contentFrame);
        assertNull(view.surfaceView);
        assertNull(view.subtitleView);
        assertNull(view.viewModel);
        // With no content frame, setResizeMode must throw IllegalStateException rather than do
        // nothing.
        assertThrows(IllegalStateException.class, () -> view.setResizeMode(AspectRatioFrameLayout.RESIZE_MODE_FILL));
    }

    @Test
    public void attachPlayerMovesTheSurfaceAndListenersAndShowsTheShutter() {
        TubiExoPlayerView view = view("texture_view");
        SimpleExoPlayer first = attach(view);
        // A first frame from the first player hides the shutter.
        events(first).onRenderedFirstFrame(null, 0);
        // Attaching the same player again must change nothing, so the shutter stays hidden.
        view.attachPlayer(first, null);
        assertEquals(View.INVISIBLE, view.shutterView.getVisibility());
        // A new player brings the shutter back and takes over the texture listener; afterwards the
        // old player's events must not reach the view.
        SimpleExoPlayer second = attach(view);
        assertEquals(View.VISIBLE, view.shutterView.getVisibility());
        assertSame(events(second), ((TextureView) view.surfaceView).getSurfaceTextureListener());
        events(first).onRenderedFirstFrame(null, 0);
        assertEquals(View.VISIBLE, view.shutterView.getVisibility());
        // Detaching with null clears the player and the texture listener, and the detached
        // player's first frame must leave the shutter showing.
        view.attachPlayer(null, null);
        assertNull(view.getPlayer());
        assertNull(((TextureView) view.surfaceView).getSurfaceTextureListener());
        events(second).onRenderedFirstFrame(null, 0);
        assertEquals(View.VISIBLE, view.shutterView.getVisibility());
    }

    @Test
    public void playbackEventsReachTheView() {
        TubiExoPlayerView view = view("texture_view");
        SimpleExoPlayer player = attach(view);
        events(player).onRenderedFirstFrame(null, 0);
        assertEquals(View.INVISIBLE, view.shutterView.getVisibility());
        // The cast below works because the same listener also handles text; the cues must reach
        // the subtitle view unchanged.
        List<Cue> cues = Collections.singletonList(new Cue.Builder().setText("Merhaba").build());
        ((TextOutput) events(player)).onCues(cues);
        assertEquals(cues, ReflectionHelpers.getField(view.subtitleView, "cues"));
        // The expected 1.773 equals width times pixel ratio over height: 1440 × 1.33 / 1080 ≈
        // 1.7733.
        events(player).onVideoSizeChanged(new VideoSize(1440, 1080, 0, 1.33f));
        assertEquals(1.773f, aspectRatio(view), 0.001f);
        // A zero height must not divide by zero; the ratio is expected to be exactly 1.
        events(player).onVideoSizeChanged(new VideoSize(1440, 0, 0, 1f));
        assertEquals(1f, aspectRatio(view), 0f);
    }

    @Test
    public void mediaTypeSetsTheLiveFlagAndTheListLabel() {
        TubiExoPlayerView view = view(null);
        attach(view);
        // Only streaming is expected to set isLive; 0, 1 and anime pick the movies, series and
        // animes labels.
        view.setMediaModel(item("streaming"));
        assertTrue(view.viewModel.isLive.get());
        assertEquals(app.getString(R.string.lists_streaming), view.viewModel.listLabel.get());
        view.setMediaModel(item("0"));
        assertFalse(view.viewModel.isLive.get());
        assertEquals(app.getString(R.string.lists_movies), view.viewModel.listLabel.get());
        view.setMediaModel(item("1"));
        assertEquals(app.getString(R.string.lists_series), view.viewModel.listLabel.get());
        view.setMediaModel(item("anime"));
        assertEquals(app.getString(R.string.lists_animes), view.viewModel.listLabel.get());
    }

    @Test
    public void contentFillsImagesNextItemAndWatchListLabel() {
        TubiExoPlayerView view = view(null);
        attach(view);
        MediaItem item = item("0");
        // A next item must set hasNext and be handed on as the same object.
        item.nextMedia = item("1");
        view.setMediaModel(item);
        PlayerViewModel model = view.viewModel;
        assertEquals("http://localhost/image/episode", model.artworkUrl.get());
        assertEquals("http://localhost/image/episode", model.imageUrl.get());
        assertTrue(model.hasNext.get());
        assertSame(item.nextMedia, model.nextMedia.get());
        assertEquals("Listeme Ekle", model.watchListLabel.get());
        // Even in the watch list and offline, the next item must still be applied, showing Eklendi
        // and its own artwork, while imageUrl keeps the fallback.
        model.inWatchList.set(true);
        offline();
        item = item("0");
        item.imageUrl = "http://localhost/poster.jpg";
        view.setMediaModel(item);
        assertEquals("Eklendi", model.watchListLabel.get());
        assertEquals("http://localhost/poster.jpg", model.artworkUrl.get());
        assertEquals("http://localhost/image/episode", model.imageUrl.get());
    }

    @Test
    public void anAdSetsOnlyItsLinkTheCommercialLabelAndNoNext() {
        TubiExoPlayerView view = view(null);
        attach(view);
        MediaItem ad = item("0");
        ad.isAd = true;
        ad.link = "http://localhost/ad";
        ad.nextMedia = item("1");
        // An ad must set only its link and the commercial subtitle: nextMedia is ignored for
        // hasNext, and content fields such as title stay null.
        view.setMediaModel(ad);
        assertEquals("http://localhost/ad", view.viewModel.adLink.get());
        assertEquals(app.getString(R.string.commercial), view.viewModel.subtitle.get());
        assertFalse(view.viewModel.hasNext.get());
        assertNull(view.viewModel.title.get());
        // Offline, the same ad must not write its link again, shown by first clearing adLink to
        // null.
        offline();
        view.viewModel.adLink.set(null);
        view.setMediaModel(ad);
        assertNull(view.viewModel.adLink.get());
    }

    @Test
    public void autoplayAndDefaultSettingFollowThePreferencesAlsoWithoutAnItem() {
        TubiExoPlayerView view = view(null);
        attach(view);
        // A null item still refreshes the three autoplay flags from preferences; with nothing
        // stored, all are true.
        view.setMediaModel(null);
        assertTrue(view.viewModel.autoPlayEnabled.get());
        assertTrue(view.viewModel.autoPlayNext.get());
        assertTrue(view.viewModel.usesDefaultPreference.get());
        // Changing the subtitle background and turning autoplay_check off must make all three
        // flags false on the next call.
        prefs("Siyah", "16f");
        app.getSharedPreferences("Preferences", Context.MODE_PRIVATE).edit().putBoolean("autoplay_check", false).commit();
        view.setMediaModel(null);
        assertFalse(view.viewModel.autoPlayEnabled.get());
        assertFalse(view.viewModel.autoPlayNext.get());
        assertFalse(view.viewModel.usesDefaultPreference.get());
    }

    @Test
    public void resizeModeAndAspectRatioReachTheContentFrame() {
        TubiExoPlayerView view = view(null);
        // No player is attached here; both settings must still reach the content frame.
        view.setResizeMode(AspectRatioFrameLayout.RESIZE_MODE_FILL);
        view.setAspectRatio(2f);
        assertEquals(AspectRatioFrameLayout.RESIZE_MODE_FILL, view.contentFrame.getResizeMode());
        assertEquals(2f, aspectRatio(view), 0f);
    }

    @Test
    public void adsLeftReachTheViewModelUntilTheViewIsDetached() {
        TubiExoPlayerView view = view(null);
        attach(view);
        PlayerViewModel model = view.viewModel;
        view.setAvailableAdLeft(2);
        assertEquals(2, (int) model.availableAdLeft.get());
        // Setting the view as content and then replacing it detaches the view from its window,
        // which must drop the player.
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        activity.setContentView(view);
        activity.setContentView(new View(activity));
        assertNull(view.getPlayer());
        // After detaching, neither call may change the model captured earlier: ads left stays 2
        // and title stays null.
        view.setAvailableAdLeft(5);
        view.setMediaModel(item("0"));
        assertEquals(2, (int) model.availableAdLeft.get());
        assertNull(model.title.get());
    }
}
