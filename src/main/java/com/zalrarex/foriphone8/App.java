package com.zalrarex.foriphone8;

import android.app.Application;
import android.content.Context;

import com.zalrarex.foriphone8.asynctask.GetThemeLoadAsyscTask;
import com.zalrarex.foriphone8.constant.Constant;
import com.zalrarex.foriphone8.controler.ThemeControler;
import com.zalrarex.foriphone8.model.ThemeModel;
import com.zalrarex.foriphone8.utils.FileUtils;
import com.zalrarex.foriphone8.utils.FontUntil;

import java.util.concurrent.ExecutionException;

/**
 * Holds the application context for the static helpers and loads the saved theme before any
 * activity, service or receiver of the process is created.
 */
public class App extends Application implements GetThemeLoadAsyscTask.LoadThemeCallback {

    public static Context context;

    @Override
    public void onCreate() {
        super.onCreate();
        // Constant and FontUntil read it in their static initialisers, so it is set first.
        context = getApplicationContext();

        // ReplyActivity and the incoming-message popup can start the process without MainActivity,
        // and every font view needs the theme model. The same steps as
        // OtherUtils.loadThemeFromJson, but waiting for the task, so the model is there before
        // onCreate returns.
        FileUtils.createFile(this, Constant.PATH_THEME);
        try {
            callBack(new GetThemeLoadAsyscTask(this).execute(Constant.PATH_THEME).get());
        } catch (InterruptedException e) {
            e.printStackTrace();
        } catch (ExecutionException e) {
            e.printStackTrace();
        }
    }

    public static Context getContext() {
        return context;
    }

    /**
     * Runs once with the result of get() and again from the task's onPostExecute.
     */
    @Override
    public void callBack(ThemeModel themeModel) {
        ThemeControler.getInstance().setThemeModel(themeModel);
        FontUntil.loadFont();
    }
}
