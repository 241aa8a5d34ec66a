/*
 * Theme settings meant for Gson mapping: each private String field takes the JSON key named in its
 * @SerializedName, and getters expose them read-only. With no setters or constructor, reflection
 * is the only way values arrive, and a key absent from the JSON leaves its field null.
 */
package com.zalrarex.foriphone8.model;

import com.google.gson.annotations.SerializedName;

public class ThemeModel {
    /**
     * Each annotation repeats its field name, so the JSON key stays fixed even if the Java field
     * is renamed, as long as the annotation is kept.
     */
    @SerializedName("name_font")
    private String name_font;
    @SerializedName("bg_app")
    private String bg_app;
    @SerializedName("cato")
    private String cato;
    @SerializedName("color_center")
    private String color_center;
    @SerializedName("color_del")
    private String color_del;
    @SerializedName("color_end")
    private String color_end;
    @SerializedName("color_header")
    private String color_header;
    @SerializedName("color_icon")
    private String color_icon;
    @SerializedName("color_noti")
    private String color_noti;
    @SerializedName("color_start")
    private String color_start;
    @SerializedName("color_title_sms")
    private String color_title_sms;
    @SerializedName("color_touch")
    private String color_touch;
    /**
     * Color values are kept as raw strings; nothing here parses or checks them.
     */
    @SerializedName("color_content_sms")
    private String color_content_sms;



    public String getBg_app() {
        return bg_app;
    }

    public String getColor_center() {
        return color_center;
    }

    public String getColor_end() {
        return color_end;
    }

    public String getColor_start() {
        return color_start;
    }

    public String getColor_noti() {
        return color_noti;
    }

    public String getColor_header() {
        return color_header;
    }

    public String getColor_title_sms() {
        return color_title_sms;
    }

    public String getColor_content_sms() {
        return color_content_sms;
    }

    public String getColor_icon() {
        return color_icon;
    }

    public String getCato() {
        return cato;
    }

    public String getColor_del() {
        return color_del;
    }

    public String getColor_touch() {
        return color_touch;
    }

    public String getName_font() {
        return name_font;
    }
}
