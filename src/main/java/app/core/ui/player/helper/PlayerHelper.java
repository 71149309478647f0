/*
 * Keeps a Context and a PlayerViewModel handed in at construction and declares no behaviour beyond
 * storing them.
 */
package app.core.ui.player.helper;

import android.content.Context;

import app.core.ui.player.viewmodel.PlayerViewModel;

public class PlayerHelper {
    private final Context context;
    private final PlayerViewModel viewModel;

    public PlayerHelper(Context context, PlayerViewModel viewModel) {
        this.context = context;
        this.viewModel = viewModel;
    }
}
