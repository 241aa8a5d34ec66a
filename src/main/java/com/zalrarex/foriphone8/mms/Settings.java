package com.zalrarex.foriphone8.mms;

import android.content.Context;
import android.content.SharedPreferences;
import android.preference.PreferenceManager;

/**
 * MMS connection values read from the default SharedPreferences, under the keys that
 * ApnUtils.initDefaultApns writes. The first load is kept for the process until a reload is forced.
 */
public class Settings {
    private static Settings settings;

    private String mmsc;
    private String mmsProxy;
    private String mmsPort;

    private Settings() {
    }

    public static Settings get(Context context) {
        return get(context, false);
    }

    /**
     * With forceReload the values are read again, for example after the default APNs were written.
     */
    public static Settings get(Context context, boolean forceReload) {
        if (settings == null || forceReload) {
            settings = init(context);
        }
        return settings;
    }

    private static Settings init(Context context) {
        SharedPreferences pref = PreferenceManager.getDefaultSharedPreferences(context);
        Settings settings = new Settings();
        settings.mmsc = pref.getString("mmsc_url", "");
        settings.mmsProxy = pref.getString("mms_proxy", "");
        settings.mmsPort = pref.getString("mms_port", "");
        return settings;
    }

    public String getMmsc() {
        return mmsc;
    }

    public String getMmsProxy() {
        return mmsProxy;
    }

    public String getMmsPort() {
        return mmsPort;
    }
}
