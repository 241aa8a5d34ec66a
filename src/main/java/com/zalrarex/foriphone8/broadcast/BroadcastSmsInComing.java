/*
 * Handles an incoming SMS broadcast by rebuilding the text from the PDUs in the extras and writing
 * it to the provider's inbox when this app is the default SMS app. It then reads the newest inbox
 * row back and mirrors it and its thread into Realm. It also starts ChildEventListener with the
 * new message id, updates the launcher badge and alerts the user. Badge and alerts run whenever
 * the extras exist, even if no inbox row was read back.
 */
package com.zalrarex.foriphone8.broadcast;

import android.content.BroadcastReceiver;
import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.provider.Telephony;
import android.telephony.gsm.SmsMessage;

import com.zalrarex.foriphone8.App;
import com.zalrarex.foriphone8.constant.Constant;
import com.zalrarex.foriphone8.manager.GetSMSInPhone;
import com.zalrarex.foriphone8.model.ItemMessage;
import com.zalrarex.foriphone8.model.ItemThreadMessage;
import com.zalrarex.foriphone8.realm.RealmController;
import com.zalrarex.foriphone8.service.ChildEventListener;
import com.zalrarex.foriphone8.utils.UIHelpers;

import me.leolin.shortcutbadger.ShortcutBadger;

public class BroadcastSmsInComing extends BroadcastReceiver {

    @Override
    public void onReceive(Context context, Intent intent) {
        if (intent != null) {
            Bundle bundle = intent.getExtras();
            if (bundle != null) {
                RealmController realmController = new RealmController(context);
                // Only the default SMS app has to write incoming messages to the provider itself
                boolean flagSaveSms = context.getPackageName().equals(Telephony.Sms.getDefaultSmsPackage(context));
                Object[] objects = (Object[]) bundle.get("pdus");
                SmsMessage[] msgs = new SmsMessage[objects.length];
                String content = "";
                String number = "";
                // A long message arrives split into several PDUs: bodies are concatenated in order
                // and the sender of the last part is kept, e.g. parts "Hel" and "lo" give "Hello".
                for (int i = 0; i < msgs.length; i++) {
                    msgs[i] = SmsMessage.createFromPdu((byte[]) objects[i]);
                    number = msgs[i].getOriginatingAddress();
                    content += msgs[i].getDisplayMessageBody();
                }
                // When another app is the default, nothing is inserted here, and the read-back
                // below takes whatever newest row the provider already holds.
                if (flagSaveSms) {
                    ContentValues values = new ContentValues();
                    values.put(Telephony.TextBasedSmsColumns.ADDRESS, number);
                    values.put(Telephony.TextBasedSmsColumns.BODY, content);
                    values.put(Telephony.Sms.DATE, System.currentTimeMillis());
                    context.getContentResolver().insert(Uri.parse("content://sms/inbox"), values);
                }
                ItemMessage itemMessage = GetSMSInPhone.getNewSms(context, "inbox");
                if (itemMessage != null) {
                    // Looked up before the thread summary is refreshed, and a result of -1 skips
                    // the reconciliation below.
                    long threadId = realmController.getThreadId(number);
                    ItemThreadMessage itemThreadMessage = GetSMSInPhone.threadMessage(context, true).get(0);
                    realmController.updateThreadMessage(itemThreadMessage);
                    if (threadId != -1) {
                        if (itemMessage.realmGet$threadId() != threadId) {
                            realmController.updateWhenNotFireBase(threadId, itemMessage.realmGet$threadId());
                        }
                    }
                    realmController.putMessage(itemMessage);
                    // The service gets the provider id of the stored message under
                    // Constant.KEY_SMS_ID.
                    Intent serviceIntent = new Intent(App.getContext(), ChildEventListener.class);
                    serviceIntent.putExtra(Constant.KEY_SMS_ID, itemMessage.realmGet$id());
                    context.startService(serviceIntent);
                }
                // Runs even when no message was read back, so the badge and alerts fire for every
                // delivered PDU batch.
                int countNotRead = realmController.getNotReadThreadMessage();
                ShortcutBadger.applyCount(context, countNotRead);
                realmController.closeRealm();
                UIHelpers.turnOnScreen(context);
                UIHelpers.playSoundAndVirate(App.getContext());
            }
        }
    }
}
