/*
 * Activity-level helpers: they ask to become the default SMS app, paint the system bars in the
 * theme colour, and start the asynchronous theme load.
 */
package com.zalrarex.foriphone8.utils;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Build;
import android.provider.Telephony;
import android.view.Window;
import android.view.WindowManager;

import com.zalrarex.foriphone8.asynctask.GetThemeLoadAsyscTask;
import com.zalrarex.foriphone8.constant.Constant;
import com.zalrarex.foriphone8.controler.ThemeControler;

public class OtherUtils {

    public static boolean checkDefaultApp(Context mContext) {
        String myPackageName = mContext.getPackageName();
        // When the app is not the default SMS app (or none is set), this opens the system prompt
        // and returns false at once without waiting for the user's choice.
        if (!myPackageName.equals(Telephony.Sms.getDefaultSmsPackage(mContext))) {
            Intent intent =
                    new Intent(Telephony.Sms.Intents.ACTION_CHANGE_DEFAULT);
            intent.putExtra(Telephony.Sms.Intents.EXTRA_PACKAGE_NAME,
                    myPackageName);
            mContext.startActivity(intent);
            return false;
        }
        return true;
    }

    public static void setColorNotibar(Activity activity) {
        Window window = activity.getWindow();

        // Below API 21 the bars are left untouched. From 21 on, the bar-background flag must be
        // set and translucent status cleared for setStatusBarColor to show.
        if (Build.VERSION.SDK_INT >= 21) {
            window.addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS);
            window.clearFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);
            window.setStatusBarColor(ThemeControler.getInstance().getColorNoti());
            // The status bar and the navigation bar share the theme's notification colour.
            window.setNavigationBarColor(ThemeControler.getInstance().getColorNoti());
        }
    }
    public static void loadThemeFromJson(Context mContext,GetThemeLoadAsyscTask.LoadThemeCallback loadThemeCallback) {
        String pathTheme = Constant.PATH_THEME;
        // The theme path goes to FileUtils.createFile before the task receives the same path;
        // loadThemeCallback is handed to the task unchanged.
        FileUtils.createFile(mContext, pathTheme);
        new GetThemeLoadAsyscTask(loadThemeCallback).execute(pathTheme);
    }
}
