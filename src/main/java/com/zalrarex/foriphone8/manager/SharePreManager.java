/*
 * Wraps the app's default SharedPreferences under fixed keys: a phone number, a country code, a
 * boolean running flag and several int settings. Every getter and setter fetches the preferences
 * anew, and writes go through apply, which commits in the background. The int getters return -1
 * for a key never written. getInstance keeps one shared object, built from the first context it
 * receives.
 */
package com.zalrarex.foriphone8.manager;

import android.content.Context;
import android.content.SharedPreferences;
import android.preference.PreferenceManager;

import com.zalrarex.foriphone8.utils.HelpUtils;

public class SharePreManager {
    private static final String KEY_IMESSAGE_RUNNING = "KEY_IMESSAGE_RUNNING";
    private static final String KEY_MY_NUMBER = "KEY_MY_NUMBER";
    private static final String KEY_COUNTRY_CODE = "KEY_COUNTRY_CODE";
    private static final String KEY_GET_THREAD_MESSAGE_FIRST = "KEY_GET_THREAD_MESSAGE_FIRST";
    private static final String KEY_VALUE_SKIP = "KEY_VALUE_SKIP";
    private static final String KEY_XIAOMI = "KEY_XIAOMI";

    private static String KEY_PRIVATE_RSA = "KEY_PRIVATE_RSA";

    private SharedPreferences pref;

    public Context context;
    /**
     * Shared instance, null until getInstance first runs.
     */
    public static SharePreManager sharePreManager;

    public SharePreManager(Context context) {
        this.context = context;
    }

    /**
     * Creates the shared instance on the first call; later calls return it and ignore their
     * context. The constructor is public, so direct construction gives separate objects that read
     * the same preferences.
     */
    public static SharePreManager getInstance(Context context) {
        if (sharePreManager == null) {
            sharePreManager = new SharePreManager(context);
        }
        return sharePreManager;
    }

    public void putFirstMessage(int StartGetMessage) {
        SharedPreferences pref = PreferenceManager.getDefaultSharedPreferences(context);
        SharedPreferences.Editor editor = pref.edit();
        editor.putInt(KEY_GET_THREAD_MESSAGE_FIRST, StartGetMessage);
        editor.apply();
    }

    public int getFirstMessage() {
        SharedPreferences pref = PreferenceManager.getDefaultSharedPreferences(context);
        // -1 means no value has been stored yet.
        return pref.getInt(KEY_GET_THREAD_MESSAGE_FIRST, -1);
    }

    public void putFirstSkip(int ValueSkip) {
        SharedPreferences pref = PreferenceManager.getDefaultSharedPreferences(context);
        SharedPreferences.Editor editor = pref.edit();
        editor.putInt(KEY_VALUE_SKIP, ValueSkip);
        editor.apply();
    }

    public int getFirstSkip() {
        SharedPreferences pref = PreferenceManager.getDefaultSharedPreferences(context);
        return pref.getInt(KEY_VALUE_SKIP, -1);
    }

    public void putMyNumberPhone(String numberPhone) {
        SharedPreferences pref = PreferenceManager.getDefaultSharedPreferences(context);
        SharedPreferences.Editor editor = pref.edit();
        editor.putString(KEY_MY_NUMBER, numberPhone);
        editor.apply();
    }

    public String getMyNumberPhone() {
        SharedPreferences pref = PreferenceManager.getDefaultSharedPreferences(context);
        // Empty string when no number has been saved.
        return pref.getString(KEY_MY_NUMBER, "");
    }

    public void putIMessageRunning(boolean running) {
        SharedPreferences pref = PreferenceManager.getDefaultSharedPreferences(context);
        SharedPreferences.Editor editor = pref.edit();
        editor.putBoolean(KEY_IMESSAGE_RUNNING, running);
        editor.apply();
    }

    public boolean getIMessageRunning() {
        SharedPreferences pref = PreferenceManager.getDefaultSharedPreferences(context);
        // False until putIMessageRunning stores a value.
        return pref.getBoolean(KEY_IMESSAGE_RUNNING, false);
    }

    public void putCountryCode(String zipCode) {
        SharedPreferences pref = PreferenceManager.getDefaultSharedPreferences(context);
        SharedPreferences.Editor editor = pref.edit();
        editor.putString(KEY_COUNTRY_CODE, zipCode);
        editor.apply();
    }

    public String getCountryCode() {
        SharedPreferences pref = PreferenceManager.getDefaultSharedPreferences(context);
        // With no saved code, the default comes from HelpUtils.getCountryZipCode on every call and
        // is never written back.
        return pref.getString(KEY_COUNTRY_CODE, HelpUtils.getCountryZipCode(context));
    }

    public void putPrivateKey(int value) {
        SharedPreferences pref = PreferenceManager.getDefaultSharedPreferences(context);
        SharedPreferences.Editor editor = pref.edit();
        editor.putInt(KEY_PRIVATE_RSA, value);
        editor.apply();
    }

    public int getPrivateKey() {
        SharedPreferences pref = PreferenceManager.getDefaultSharedPreferences(context);
        // -1 means no value has been stored yet.
        return pref.getInt(KEY_PRIVATE_RSA, -1);
    }

    public void putShowDialogXiaomi(int value) {
        SharedPreferences pref = PreferenceManager.getDefaultSharedPreferences(context);
        SharedPreferences.Editor editor = pref.edit();
        editor.putInt(KEY_XIAOMI, value);
        editor.apply();
    }

    public int getShowDialogXiaomi() {
        SharedPreferences pref = PreferenceManager.getDefaultSharedPreferences(context);
        // -1 means no value has been stored yet.
        return pref.getInt(KEY_XIAOMI, -1);
    }
}
