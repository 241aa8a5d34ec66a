package com.zalrarex.foriphone8.broadcast;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;

import com.klinker.android.send_message.MmsReceivedReceiver;
import com.zalrarex.foriphone8.manager.SmsController;

/**
 * The MMS library stores a downloaded MMS in the phone's inbox and then calls onMessageReceived,
 * which hands it on as this package's MMS_RECEIVER, so that BroadcastMms syncs it.
 */
public class BroadcastMmsReceived extends MmsReceivedReceiver {
    @Override
    public void onMessageReceived(Context context, Uri uri) {
        context.sendBroadcast(new Intent(context.getPackageName() + SmsController.MMS_RECEIVER));
    }

    @Override
    public void onError(Context context, String error) {
    }
}
