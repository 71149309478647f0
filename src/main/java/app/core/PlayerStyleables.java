package app.core;

import com.selnevan.R;

public final class PlayerStyleables {
    // ExoPlayer's PlayerView attributes: 13 player_layout_id, 15 resize_mode, 26 surface_type.
    public static final int[] PLAYER_VIEW = R.styleable.PlayerView;

    private PlayerStyleables() {
    }
}
