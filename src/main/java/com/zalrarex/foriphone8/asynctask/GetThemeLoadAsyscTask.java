/*
 * Loads the active theme's description on a background thread and parses it with Gson into a
 * ThemeModel for the callback. The path is the base folder passed as the first argument, then the
 * theme name saved in AppPref (or the default), then the JSON file name.
 */
package com.zalrarex.foriphone8.asynctask;

import android.os.AsyncTask;

import com.google.gson.Gson;
import com.zalrarex.foriphone8.App;
import com.zalrarex.foriphone8.constant.Constant;
import com.zalrarex.foriphone8.model.ThemeModel;
import com.zalrarex.foriphone8.utils.FileUtils;
import com.otherlibrary.tiplibrary.AppPref;

import java.io.FileInputStream;

public class GetThemeLoadAsyscTask extends AsyncTask<String, Void, ThemeModel> {
    private LoadThemeCallback loadThemeCallback;

    public GetThemeLoadAsyscTask(LoadThemeCallback loadThemeCallback) {
        this.loadThemeCallback = loadThemeCallback;
    }

    @Override
    protected ThemeModel doInBackground(String... strings) {
        ThemeModel theme = null;
        try {
            // Path example: base "/themes/" and name "blue" give "/themes/blue/" + JSON_THEME, so
            // the base must end with a separator because none is added before the name.
            theme = new Gson().fromJson(FileUtils.convertStreamToString(new FileInputStream(strings[0] + AppPref.getPref(App.getContext()).getString(Constant.NAME_THEME, Constant.DEFAULT_THEME) + "/" + Constant.JSON_THEME)), ThemeModel.class);
        } catch (Exception e) {
            e.printStackTrace();
        }
        // Any failure, such as a missing file or bad JSON, is caught, so the callback receives
        // null and must handle it.
        return theme;
    }

    @Override
    protected void onPostExecute(ThemeModel themeModel) {
        super.onPostExecute(themeModel);
        loadThemeCallback.callBack(themeModel);
    }

    public interface LoadThemeCallback {
        void callBack(ThemeModel themeModel);
    }
}
