/*
 * Marker interface with no members; PlayerViewModel implements it.
 */
package app.core.ui.player.controller;

public interface PlayerController {
}
