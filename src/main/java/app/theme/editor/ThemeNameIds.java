/*
 * String resource IDs for layer group titles, indexed by group ID. ThemeSelectAdapter looks up
 * each group's label here, so group IDs must stay within 0 to 8.
 */
package app.theme.editor;

import com.elreto.diplus.R;

public final class ThemeNameIds {

    public static final int[] themeNameResIds = new int[]{
            R.string.layer_time,
            R.string.layer_music_info,
            R.string.layer_background,
            R.string.layer_weather,
            R.string.layer_system_info,
            R.string.layer_playlist,
            R.string.layer_music_control,
            R.string.layer_bluetooth,
            R.string.layer_others
    };
}
