/*
 * Wraps system services for input, power and alerts: it hides or shows the soft keyboard, wakes
 * the screen, and plays the notification sound and a vibration pattern according to two stored
 * preferences.
 */
package com.zalrarex.foriphone8.utils;

import android.app.Activity;
import android.content.Context;
import android.media.Ringtone;
import android.media.RingtoneManager;
import android.net.Uri;
import android.os.PowerManager;
import android.os.Vibrator;
import android.view.View;
import android.view.inputmethod.InputMethodManager;

import com.zalrarex.foriphone8.constant.Constant;
import com.otherlibrary.tiplibrary.AppPref;

public class UIHelpers {
    public static boolean closeSoftKeyboard(Activity activity) {
        View view = activity.getCurrentFocus();
        if (view == null) {
            // With nothing focused there is no window token to hide from, so false is returned
            // without touching the input method.
            return false;
        }
        InputMethodManager imm = (InputMethodManager) activity.getSystemService(Context.INPUT_METHOD_SERVICE);
        return imm.hideSoftInputFromWindow(view.getWindowToken(), 0);
    }

    public static void openSoftKeyboard(Context context , View view)
    {
        InputMethodManager inputMethodManager = (InputMethodManager) context.getSystemService(Context.INPUT_METHOD_SERVICE);
        // Toggling shows the keyboard when it is hidden, but hides it when it is already up.
        inputMethodManager.toggleSoftInputFromWindow(view.getApplicationWindowToken(), InputMethodManager.SHOW_FORCED,0);
    }


     public static void turnOnScreen(Context context) {
        PowerManager powerManager = (PowerManager) context.getSystemService(Context.POWER_SERVICE);
        // ACQUIRE_CAUSES_WAKEUP lights the screen at once; the timeout releases the lock after 5 s.
        powerManager.newWakeLock(PowerManager.SCREEN_BRIGHT_WAKE_LOCK | PowerManager.ACQUIRE_CAUSES_WAKEUP, "TAG").acquire(5000);
    }

    public static void turnOffScreen(Context context) {
       PowerManager powerManager = (PowerManager)context.getSystemService(Activity.POWER_SERVICE);
        PowerManager.WakeLock wl = powerManager.newWakeLock(PowerManager.PARTIAL_WAKE_LOCK, "TAG");
        wl.acquire();
        wl.release();
    }
    public static void playSoundAndVirate(Context context)  {
        // Both sound and vibration default to on when the preference was never stored.
        if(AppPref.getPref(context).getBoolean(Constant.STATE_SOUND,true)){
            // Failures while fetching or playing the ringtone are caught and printed, so the
            // vibration step still runs.
            try {
                Uri notification = RingtoneManager.getDefaultUri(RingtoneManager.TYPE_NOTIFICATION);
                Ringtone r = RingtoneManager.getRingtone(context, notification);
                r.play();
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        if(AppPref.getPref(context).getBoolean(Constant.STATE_VIBRATE,true)){
            startVibrate(context);
        }
    }

    public static void startVibrate(Context context) {
        Vibrator vibrator = (Vibrator) context.getSystemService(Context.VIBRATOR_SERVICE);
        if (vibrator.hasVibrator()) {
            // Alternating off and on times in ms, starting at 0: four 100 ms pulses separated by
            // gaps of 100, 200 and 100 ms, 800 ms in all; -1 plays the pattern once.
            long[] pattern = {0, 100, 100, 100, 200, 100, 100, 100};
            vibrator.vibrate(pattern, -1);
        }
    }
}
