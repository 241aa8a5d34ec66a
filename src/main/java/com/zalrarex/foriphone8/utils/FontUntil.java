/*
 * Loads the app's typefaces: four fixed fonts are read from assets once, when the class is first
 * used, so App.getContext() must already be available by then. THEME_FONT is rebuilt from the
 * current theme's folder each time loadFont is called.
 */
package com.zalrarex.foriphone8.utils;

import android.graphics.Typeface;

import com.zalrarex.foriphone8.App;
import com.zalrarex.foriphone8.constant.Constant;
import com.zalrarex.foriphone8.controler.ThemeControler;
import com.otherlibrary.tiplibrary.AppPref;

public class FontUntil {
    public static final Typeface MEDIUM_FONT = getTypeface("fonts/ios_11_medium.ttf");
    public static final Typeface LIGHT_FONT = getTypeface("fonts/ios_11_light.ttf");
    public static final Typeface BOLD_FONT = getTypeface("fonts/ios_bold.otf");
    public static final Typeface SEMI_BOLD_FONT = getTypeface("fonts/ios_semi_bold.otf");
    /**
     * Null before loadFont runs, and null again whenever the theme gives an empty font name.
     */
    public static Typeface THEME_FONT;

    private static Typeface getTypeface(String name) {
        return Typeface.createFromAsset(App.getContext().getAssets(), name);
    }

    private static Typeface getTypefaceByFile(String name) {
        if (name.length() == 0)
            return null;
        return Typeface.createFromFile(Constant.PATH_THEME
                + AppPref.getPref(App.getContext()).getString(Constant.NAME_THEME, "")
                + "/" + name);
    }

    public static void loadFont() {
        THEME_FONT = getTypefaceByFile(ThemeControler.getInstance().getNameFont());
    }
}
