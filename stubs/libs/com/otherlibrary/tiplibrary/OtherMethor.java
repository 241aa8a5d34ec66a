// Stand-in for com.otherlibrary.tiplibrary.OtherMethor (a private library, not published):
// written from the app's callers; hands an e-mail address or a web page to the phone's apps.
package com.otherlibrary.tiplibrary;

import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;

/**
 * Opens the phone's mail app or browser.
 */
public class OtherMethor {

    /**
     * Starts a new e-mail to address (ACTION_SENDTO with a mailto: URI).
     */
    public static void sentEmail(Context context, String address) {
        start(context, new Intent(Intent.ACTION_SENDTO, Uri.parse("mailto:" + address)));
    }

    /**
     * Opens url in the browser (ACTION_VIEW).
     */
    public static void privacyPolicy(Context context, String url) {
        start(context, new Intent(Intent.ACTION_VIEW, Uri.parse(url)));
    }

    private static void start(Context context, Intent intent) {
        try {
            context.startActivity(intent);
        } catch (ActivityNotFoundException e) {
            // No app on the phone handles it: nothing opens.
        }
    }
}
