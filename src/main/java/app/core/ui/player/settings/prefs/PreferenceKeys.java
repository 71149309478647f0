/*
 * Supplies the subtitle background preference key and its default value.
 */
package app.core.ui.player.settings.prefs;

public final class PreferenceKeys {
    private PreferenceKeys() {
    }

    public static String key() {
        return "subs_background";
    }

    public static String defaultValue() {
        return "Şeffaf";
    }
}
