/*
 * Holds shared keys, request codes, theme file names and version values used across the app; every
 * field is static, and the theme folder path is computed once, when the class first loads.
 */
package com.zalrarex.foriphone8.constant;

import android.os.Environment;

import com.zalrarex.foriphone8.App;

public class Constant {

    /**
     * Intent extra keys; THREAD_ID carries a thread id to the reply screen.
     */
    public static final String THREAD_ID = "THREAD_ID";
    public static final String KEY_SMS_ID = "KEY_SMS_ID";

    public static final int SELECT_IMAGE = 1;
    public static final int TAKE_PICTURE = 2;

    public static String pathStickers = "file:///android_asset";

    public static String STATE_VIBRATE = "STATE_VIBRATE";
    public static String STATE_SOUND = "STATE_SOUND";

    public static String DEFAULT_THEME = "style_theme_1";
    public static String NAME_THEME = "name_theme";

    public static String BG_THEME = "bg_theme.jpg";
    public static String ICON_SETTING_THEME = "theme_setting.png";
    public static String ICON_NEW_THEME = "theme_new_message.png";
    public static String ICON_AVATAR_THEME = "theme_avatar_message.png";
    public static String BACKGROUD_TOUCH_THEME = "theme_bg_touch.png";
    /**
     * Evaluated at class load, so App.getContext() must already return a context the first time
     * any Constant field is read; theme files live under this folder, then the saved theme name,
     * then the file name.
     */
    public static String PATH_THEME = Environment.getExternalStorageDirectory()
            + "/Android/data/" + App.getContext().getPackageName() + "/.theme/";
    public static String THUMB_THEME = "thumb_theme.png";
    public static String JSON_THEME = "style_theme.txt";

    public static String CATO_COLOR = "1";
    public static String CATO_IMAGE = "2";

    public static int ID_VERSION_NOW = 1;
    public static String NAME_VERSION_NOW = "v1.1";

    public static String ID_VERSION = "ID_VERSION";
}
