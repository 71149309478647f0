/*
 * Shows a caller's full sequence under Robolectric: write subtitle preferences, build the view
 * from attributes, put it in an activity, attach a player, set the ad count, then show an episode
 * and an ad and print what the view model holds. Preferences are written before the view is built.
 * The view stays in its window throughout, since the view test shows that a detached view drops
 * its player and ignores later calls.
 */
package example;

import android.app.Activity;
import android.content.Context;

import com.google.android.exoplayer2.SimpleExoPlayer;
import com.selnevan.R;
import com.selnevan.ui.player.views.TubiExoPlayerView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import app.core.data.model.media.MediaItem;
import app.core.ui.player.viewmodel.PlayerViewModel;

/**
 * A caller's use of the view, run under Robolectric (see the README); it prints what the view holds.
 */
@RunWith(RobolectricTestRunner.class)
public class PlayerViewExample {
    @Test
    public void run() {
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        activity.getSharedPreferences("Preferences", Context.MODE_PRIVATE).edit()
                .putString("subs_background", "Sarı").putString("subs_size", "18").commit();

        TubiExoPlayerView view = new TubiExoPlayerView(activity, Robolectric.buildAttributeSet()
                .addAttribute(R.attr.surface_type, "texture_view")
                .addAttribute(R.attr.resize_mode, "fixed_width")
                .addAttribute(R.attr.player_layout_id, "@layout/tubi_player_view").build());
        activity.setContentView(view);

        SimpleExoPlayer player = new SimpleExoPlayer.Builder(activity).build();
        view.attachPlayer(player, null);
        view.setAvailableAdLeft(2);

        MediaItem episode = new MediaItem();
        episode.title = "Kayıp Şehir";
        // Type "1" picks the series list label, and a non-null nextMedia makes hasNext true.
        episode.type = "1";
        episode.nextMedia = new MediaItem();
        view.setMediaModel(episode);
        PlayerViewModel model = view.viewModel;
        System.out.println("surface: " + view.surfaceView.getClass().getSimpleName()
                + ", resize mode: " + view.contentFrame.getResizeMode());
        // Subtitles start invisible, so this prints false until something shows them.
        System.out.println("subtitles visible: " + view.getSubtitleView().isShown());
        System.out.println("title: " + model.title.get() + ", list: " + model.listLabel.get()
                + ", watch list: " + model.watchListLabel.get() + ", live: " + model.isLive.get());
        System.out.println("artwork: " + model.artworkUrl.get() + ", has next: " + model.hasNext.get()
                + ", ads left: " + model.availableAdLeft.get());

        // An ad without nextMedia: the print shows the commercial subtitle, its link while the
        // network is up, and no next item.
        MediaItem ad = new MediaItem();
        ad.isAd = true;
        ad.link = "http://localhost/ad";
        view.setMediaModel(ad);
        System.out.println("ad: " + model.subtitle.get() + ", link: " + model.adLink.get()
                + ", has next: " + model.hasNext.get());
        // Released by hand here, since no @After method does it.
        player.release();
    }
}
