/*
 * Keeps the current theme in one shared instance and turns its color strings into Android color
 * ints for views. setThemeModel must run before any getter, because each getter reads themeModel
 * directly. The two static helpers do not use the model; they build a path from the theme folder,
 * the theme name saved in preferences and a file name, then let Glide load that image into an
 * ImageView or a layout background.
 */
package com.zalrarex.foriphone8.controler;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.drawable.BitmapDrawable;
import android.widget.ImageView;
import android.widget.LinearLayout;

import com.bumptech.glide.Glide;
import com.bumptech.glide.request.animation.GlideAnimation;
import com.bumptech.glide.request.target.SimpleTarget;
import com.zalrarex.foriphone8.constant.Constant;
import com.zalrarex.foriphone8.model.ThemeModel;
import com.otherlibrary.tiplibrary.AppPref;

public class ThemeControler {

    private static ThemeControler instance;

    /**
     * Created on the first call and reused after that, so every caller shares one themeModel.
     */
    public static ThemeControler getInstance() {

        if (instance == null) instance = new ThemeControler();
        return instance;
    }

    private ThemeModel themeModel;

    public void setThemeModel(ThemeModel themeModel) {
        this.themeModel = themeModel;
    }

    public ThemeModel getThemeModel() {
        return themeModel;
    }

    // return cato of theme
    public String getCato() {
        return themeModel.getCato();
    }

    public int getColorBackground() {
        return getColor(themeModel.getBg_app());
    }

    public int getColorNoti() {
        return getColor(themeModel.getColor_noti());
    }

    public String getNameFont() {
        return themeModel.getName_font();
    }

    public int getColorHeader() {
        return getColor(themeModel.getColor_header());
    }

    public int getColorTitleSms() {
        return getColor(themeModel.getColor_title_sms());
    }

    public int getColorContentSms() {
        return getColor(themeModel.getColor_content_sms());
    }

    public int getColorDel() {
        return getColor(themeModel.getColor_del());
    }

    public int getColorIcon() {
        return getColor(themeModel.getColor_icon());
    }

    /**
     * Color.parseColor accepts forms such as #RRGGBB or #AARRGGBB and throws
     * IllegalArgumentException for any other string, so a bad theme value fails inside the getter
     * that asked for it.
     */
    private int getColor(String color) {
        return Color.parseColor(color);
    }

    public int getColorTouch() {
        return Color.parseColor(themeModel.getColor_touch());
    }

    public boolean checkTransparentIcon() {
        // Plain string equality, so only the exact text #00000000 counts; the same color written
        // another way returns false.
        return themeModel.getColor_icon().equals("#00000000");
    }

    public static void loadImageToImageView(final Context context, final ImageView imageView,
                                            final String fileName) {

        // With theme name style_theme_1 and file thumb_theme.png, the path is PATH_THEME followed
        // by style_theme_1/thumb_theme.png.
        Glide.with(context)
                .load(Constant.PATH_THEME + AppPref.getPref(context).getString(Constant.NAME_THEME, "") + "/" + fileName)
                .into(imageView);
    }

    public static void loadImageToLayout(final Context context, final LinearLayout layout) {

        // A LinearLayout is not an ImageView, so the image is loaded as a Bitmap into a
        // SimpleTarget, and the background is set only once Glide delivers it.
        Glide.with(context)
                .load(Constant.PATH_THEME + AppPref.getPref(context).getString(Constant.NAME_THEME, "") + "/" + Constant.BG_THEME)
                .asBitmap()
                .into(new SimpleTarget<Bitmap>() {
                    @Override
                    public void onResourceReady(Bitmap resource, GlideAnimation<? super Bitmap> glideAnimation) {
                        layout.setBackground(new BitmapDrawable(resource));
                    }
                });
    }

}
