/*
 * Receives the app's own send-progress broadcasts, whose actions are the package name plus a
 * SmsController constant, and keeps the Realm copy of messages and threads in step with the system
 * provider. Five actions are handled: a prepared message starting to send, an SMS starting, an SMS
 * send result, an MMS starting, and an MMS send result. The start cases mostly read the newest
 * outbox row back from the provider and refresh the thread summary from the first thread
 * GetSMSInPhone returns. The result cases rewrite the message's type.
 */
package com.zalrarex.foriphone8.broadcast;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.provider.Telephony;

import com.klinker.android.send_message.MmsSentReceiver;
import com.zalrarex.foriphone8.manager.GetSMSInPhone;
import com.zalrarex.foriphone8.manager.SmsController;
import com.zalrarex.foriphone8.model.ItemMessage;
import com.zalrarex.foriphone8.model.ItemThreadMessage;
import com.zalrarex.foriphone8.realm.RealmController;

public class BroadcastMessageSent extends BroadcastReceiver {

    @Override
    public void onReceive(Context context, Intent intent) {
        if (intent != null) {
            String action = intent.getAction();
            RealmController realmController = new RealmController(context);
            // In this case the message arrives ready-made as a parcelable extra instead of being
            // read back from the provider.
            if (action.equals(context.getPackageName() + SmsController.SMS_FIRE_BASE_START_SENT)) {
                ItemMessage itemMessage = intent.getParcelableExtra(SmsController.KEY_ITEM_MESSAGE);
                if (itemMessage != null) {
                    realmController.putMessage(itemMessage);
                    // The item is stored first, then its type is set to sent and written again
                    // through updateContentMessage, so the local row ends up marked sent.
                    itemMessage.realmSet$type(Telephony.Sms.MESSAGE_TYPE_SENT);
                    realmController.updateContentMessage(itemMessage);
                    // A typeMMS of 8 gets the fixed preview text "<sticker>" in the thread summary
                    // instead of the body; the trailing 1 is passed the same way in both calls.
                    if (itemMessage.realmGet$typeMMS() == 8) {
                        realmController.updateThreadMessage(itemMessage.realmGet$threadId(), "<sticker>", itemMessage.realmGet$date(), 1);
                    } else {
                        realmController.updateThreadMessage(itemMessage.realmGet$threadId(), itemMessage.realmGet$body(), itemMessage.realmGet$date(), 1);
                    }
                }
            } else if (action.equals(context.getPackageName() + SmsController.SMS_START_SENT)) {
                String number = intent.getStringExtra(SmsController.KEY_NUMBER_YOU);
                // Reads the newest outbox SMS back from the provider; null means none was found
                // and nothing is updated.
                ItemMessage itemMessage = GetSMSInPhone.getNewSms(context, "outbox");
                if (itemMessage != null) {
                    itemMessage.realmSet$type(Telephony.Sms.MESSAGE_TYPE_SENT);
                    realmController.putMessage(itemMessage);
                    // Relies on threadMessage(context, true) listing the thread just used first.
                    ItemThreadMessage itemThreadMessage = GetSMSInPhone.threadMessage(context, true).get(0);
                    realmController.updateThreadMessage(itemThreadMessage);
                    long threadId = realmController.getThreadId(number);
                    // When the thread id stored locally for this number differs from the
                    // provider's, updateWhenNotFireBase receives both ids, local first.
                    if (itemMessage.realmGet$threadId() != threadId) {
                        realmController.updateWhenNotFireBase(threadId, itemMessage.realmGet$threadId());
                    }
                }
            } else if (action.equals(context.getPackageName() + SmsController.SMS_SENT)) {
                ItemMessage itemMessage = GetSMSInPhone.getNewSms(context, "outbox");
                if (itemMessage != null) {
                    ContentValues contentValues = new ContentValues();
                    // Any result other than RESULT_OK marks the message failed in both the
                    // provider and Realm.
                    switch (getResultCode()) {
                        case Activity.RESULT_OK:
                            contentValues.put(Telephony.Sms.TYPE, Telephony.Sms.MESSAGE_TYPE_SENT);
                            itemMessage.realmSet$type(Telephony.Sms.MESSAGE_TYPE_SENT);
                            break;
                        default:
                            contentValues.put(Telephony.Sms.TYPE, Telephony.Sms.MESSAGE_TYPE_FAILED);
                            itemMessage.realmSet$type(Telephony.Sms.MESSAGE_TYPE_FAILED);
                            break;
                    }
                    context.getContentResolver().update(Uri.parse("content://sms/sent"), contentValues, "_id=" + itemMessage.realmGet$id(), null);
                    realmController.updateContentMessage(itemMessage.realmGet$id(), itemMessage.realmGet$type());
                }
            } else if (action.equals(context.getPackageName() + SmsController.MMS_START_SENT)) {
                // Same as the SMS start path but for MMS: the newest outbox MMS is stored and the
                // thread summary refreshed, with no thread-id reconciliation.
                ItemMessage itemMessage = GetSMSInPhone.getNewMms(context, "outbox");
                if (itemMessage != null) {
                    realmController.putMessage(itemMessage);
                    ItemThreadMessage itemThreadMessage = GetSMSInPhone.threadMessage(context, true).get(0);
                    realmController.updateThreadMessage(itemThreadMessage);
                }
            } else if (action.equals(context.getPackageName() + SmsController.MMS_SENT)) {
                // This intent replaces the library's MmsSentReceiver, so the row is marked sent here.
                new MmsSentReceiver().updateInInternalDatabase(context, intent, getResultCode());
                // Re-read after the library call has updated the provider row, with an empty box
                // argument, and the result overwrites the local copy.
                ItemMessage itemMessage = GetSMSInPhone.getNewMms(context, "");
                if (itemMessage != null) {
                    realmController.updateContentMessage(itemMessage);
                }
            }
            // Closed for every action, including unmatched ones, because the controller is opened
            // before the action is checked.
            realmController.closeRealm();
        }
    }
}
