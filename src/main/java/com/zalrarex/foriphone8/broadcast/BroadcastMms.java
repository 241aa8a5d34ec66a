/*
 * Extends the MMS PushReceiver and lets the parent handle each intent first. For the app's own
 * MMS-received action it copies the newest inbox MMS into Realm, refreshes the thread summary,
 * sets the launcher badge to the unread-thread count and alerts the user.
 */
package com.zalrarex.foriphone8.broadcast;

import android.content.Context;
import android.content.Intent;

import com.android.mms.transaction.PushReceiver;
import com.zalrarex.foriphone8.App;
import com.zalrarex.foriphone8.manager.GetSMSInPhone;
import com.zalrarex.foriphone8.manager.SmsController;
import com.zalrarex.foriphone8.model.ItemMessage;
import com.zalrarex.foriphone8.model.ItemThreadMessage;
import com.zalrarex.foriphone8.realm.RealmController;
import com.zalrarex.foriphone8.utils.UIHelpers;

import me.leolin.shortcutbadger.ShortcutBadger;

public class BroadcastMms extends PushReceiver {
    @Override
    public void onReceive(Context context, Intent intent) {
        // The parent runs for every intent, whatever its action, before the filter below.
        super.onReceive(context, intent);
        if (intent != null && intent.getAction().equals(context.getPackageName() + SmsController.MMS_RECEIVER)) {
            ItemMessage itemMessage = GetSMSInPhone.getNewMms(context, "inbox");
            if (itemMessage != null) {
                RealmController realmController = new RealmController(context);
                realmController.putMessage(itemMessage);
                // The first thread returned by threadMessage(context, true) is taken as the thread
                // that just received the MMS.
                ItemThreadMessage itemThreadMessage = GetSMSInPhone.threadMessage(context, true).get(0);
                realmController.updateThreadMessage(itemThreadMessage);
                int countNotRead = realmController.getNotReadThreadMessage();
                ShortcutBadger.applyCount(context, countNotRead);
                realmController.closeRealm();
                // Screen wake-up and sound happen only when an MMS was found, and only after the
                // Realm has been closed.
                UIHelpers.turnOnScreen(context);
                UIHelpers.playSoundAndVirate(App.getContext());
            }
        }
    }
}
