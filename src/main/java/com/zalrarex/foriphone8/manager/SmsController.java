/*
 * Sends an outgoing ItemMessage to one or more phone numbers, either through the Firebase Realtime
 * Database (typeMMS 4 and 8 as pushed entries, 5 and 6 after uploading the attached bytes to
 * Firebase Storage) or through the carrier as SMS (typeMMS 0) or MMS (any other typeMMS). The
 * three public scheduling methods each start a background thread. That thread waits the given
 * delay, then calls the private sentMessage for each number with pauses in between.
 * sentMultipleMessage and sentOneMessage first look up a local thread id through RealmController.
 * The private sentMessage picks the route, then broadcasts an intent whose action is the package
 * name plus one of the suffix constants. The MMS route keeps its settings in a static field shared
 * by all calls.
 */
package com.zalrarex.foriphone8.manager;

import android.app.PendingIntent;
import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Parcel;
import android.support.annotation.NonNull;
import android.telephony.SmsManager;
import android.text.TextUtils;

import com.google.android.gms.tasks.OnFailureListener;
import com.google.android.gms.tasks.OnSuccessListener;
import com.google.firebase.database.DataSnapshot;
import com.google.firebase.database.DatabaseError;
import com.google.firebase.database.DatabaseReference;
import com.google.firebase.database.FirebaseDatabase;
import com.google.firebase.database.ValueEventListener;
import com.google.firebase.storage.FirebaseStorage;
import com.google.firebase.storage.StorageReference;
import com.google.firebase.storage.UploadTask;
import com.zalrarex.foriphone8.App;
import com.zalrarex.foriphone8.mms.Settings;
import com.zalrarex.foriphone8.model.ItemMessage;
import com.zalrarex.foriphone8.model.ItemMessageFireBase;
import com.zalrarex.foriphone8.model.ItemThreadMessage;
import com.zalrarex.foriphone8.realm.RealmController;
import com.zalrarex.foriphone8.utils.EncryptUtils;
import com.zalrarex.foriphone8.utils.HelpUtils;
import com.klinker.android.send_message.ApnUtils;
import com.klinker.android.send_message.Transaction;

import java.io.IOException;
import java.io.Serializable;
import java.security.InvalidKeyException;
import java.security.NoSuchAlgorithmException;
import java.security.PublicKey;
import java.util.ArrayList;

import javax.crypto.BadPaddingException;
import javax.crypto.IllegalBlockSizeException;
import javax.crypto.NoSuchPaddingException;

public class SmsController {
    /**
     * Intent action suffixes; each is used after mContext.getPackageName(), so actions are
     * package-scoped, e.g. a package p gives p.SMS_SENT.
     */
    public static final String SMS_SENT = ".SMS_SENT";
    public static final String SMS_START_SENT = ".SMS_START_SENT";
    public final static String MMS_SENT = ".MMS_SENT";
    public final static String MMS_START_SENT = ".MMS_START_SENT";
    public static final String MMS_RECEIVER = ".MMS_RECEIVER";
    public final static String MMS_FIRE_BASE_SENT = ".MMS_FIRE_BASE_SENT";
    public final static String MMS_FIRE_BASE_START_SENT = ".MMS_FIRE_BASE_START_SENT";
    public static final String SMS_FIRE_BASE_SENT = ".SMS_FIRE_BASE_SENT";
    public static final String SMS_FIRE_BASE_START_SENT = ".SMS_FIRE_BASE_START_SENT";
    /**
     * Extra keys on the start broadcast: the recipient number for carrier SMS, and the serialized
     * ItemMessage for typeMMS 4 and 8.
     */
    public static final String KEY_NUMBER_YOU = "KEY_NUMBER_YOU";
    public static final String KEY_ITEM_MESSAGE = "KEY_ITEM_MESSAGE";
    /**
     * Loaded by sendMMSNotFireBase on each MMS send and replaced from the APN callback; being
     * static, every MMS send reads the last value stored.
     */
    private static Settings settings;

    /**
     * Sends one ItemMessage to each number in order on a new thread, after waiting delay ms, and
     * returns at once. The same object goes to every send, so changes a send makes to it (its type
     * becomes 2) carry over to the next number. An interrupt ends the loop and the remaining
     * numbers are not sent.
     */
    public static void sentMessage(Context mContext, ItemMessage itemMessage, ArrayList<String> arrNumber, long delay) {

        new Thread(new Runnable() {
            public void run() {
                try {
                    Thread.sleep(delay);
                    for (int i = 0; i < arrNumber.size(); i++) {
                        SmsController.sentMessage(mContext, itemMessage, arrNumber.get(i));
                        // The pause after each send, including the last, is 5 s when the type
                        // reads 0 or 3 at this point and 20 s otherwise; three numbers with 20 s
                        // pauses keep the thread alive for delay plus 60 s.
                        if (itemMessage.getType() == 0 || itemMessage.getType() == 3) {
                            Thread.sleep(5000);
                        } else {
                            Thread.sleep(20000);
                        }
                    }
                } catch (InterruptedException e) {
                    e.printStackTrace();
                }

            }
        }).start();
    }

    /**
     * Works like the list version of sentMessage, but first writes the thread id of each number
     * (the current time in ms for a number with no thread yet) into the shared itemMessages, so
     * the id in effect during each send matches that number.
     */
    public static void sentMultipleMessage(Context mContext, ItemMessage itemMessages, ArrayList<String> arrNumber, long delay) {
        new Thread(new Runnable() {
            public void run() {
                try {
                    Thread.sleep(delay);
                    // Created inside the worker thread, so the lookups below run off the caller's
                    // thread.
                    RealmController realmController = new RealmController(mContext);
                    for (int i = 0; i < arrNumber.size(); i++) {
                        long idThread = realmController.getThreadId(arrNumber.get(i));
                        // A number with stored thread 7 is sent with id 7; an unknown number gets
                        // the current time in ms, and the pauses of at least 5 s between sends
                        // give each new number in one run its own id.
                        itemMessages.setThreadId(idThread != -1 ? idThread : System.currentTimeMillis());
                        SmsController.sentMessage(mContext, itemMessages, arrNumber.get(i));
                        if (itemMessages.getType() == 0 || itemMessages.getType() == 3) {
                            Thread.sleep(5000);
                        } else {
                            Thread.sleep(20000);
                        }
                    }
                } catch (InterruptedException e) {
                    e.printStackTrace();
                }

            }
        }).start();

    }

    /**
     * Single-recipient form of the list send: after delay ms it sets the thread id for number, may
     * create the local thread record, sends, and then the thread sleeps 5 or 20 s before ending.
     */
    public static void sentOneMessage(Context mContext, ItemMessage itemMessages, String number, long delay) {
        new Thread(new Runnable() {
            public void run() {
                try {
                    Thread.sleep(delay);
                    RealmController realmController = new RealmController(mContext);
                    long idThread = realmController.getThreadId(number);
                    if (idThread != -1) {
                        itemMessages.setThreadId(idThread);
                    } else {
                        itemMessages.setThreadId(System.currentTimeMillis());
                    }
                    // For a first typeMMS 4 or 8 message, a local thread entry is stored before
                    // sending, so the new thread id has a matching thread record.
                    if (idThread == -1 && (itemMessages.getTypeMMS() == 4 || itemMessages.getTypeMMS() == 8)) {
                        ItemThreadMessage messageThreadItem = new ItemThreadMessage();
                        // The stored number is the form convertNumberToNothing returns, while the
                        // lookup above and the send use number as passed.
                        String normalizedNumber = HelpUtils.convertNumberToNothing(number, App.getContext());
                        if (itemMessages.getTypeMMS() == 8) {
                            // A sticker thread shows this placeholder text instead of the body.
                            messageThreadItem.setBody("<sticker>");
                        } else {
                            messageThreadItem.setBody(itemMessages.getBody());
                        }
                        messageThreadItem.setThreadId(itemMessages.getThreadId());
                        messageThreadItem.setNumber(normalizedNumber);
                        messageThreadItem.setDate(itemMessages.getDate());
                        // Read flag 0 and attachment flag 1 are stored for every thread created
                        // here, text or sticker alike.
                        messageThreadItem.setRead(0);
                        messageThreadItem.setHasAttach(1);
                        // Element 0 is used as the display name and element 1 as the photo URI.
                        String[] namePhoto = GetSMSInPhone.getNamePhoto(App.getContext(),
                                number);
                        messageThreadItem.setName(namePhoto[0]);
                        messageThreadItem.setUriPhoto(namePhoto[1]);
                        realmController.putThreadMessage(messageThreadItem);
                    }

                    SmsController.sentMessage(mContext, itemMessages, number);
                    if (itemMessages.getType() == 0 || itemMessages.getType() == 3) {
                        Thread.sleep(5000);
                    } else {
                        Thread.sleep(20000);
                    }
                } catch (InterruptedException e) {
                    e.printStackTrace();
                }

            }
        }).start();

    }


    /**
     * Routes by typeMMS. 4 is pushed with an encrypted body (plain only to a number whose key node
     * holds the plain marker; not at all when encryption fails), 8 is pushed with its body unchanged,
     * 5 is uploaded as .jpg and 6 as .mp3. 0 goes out as carrier SMS, and anything else as carrier
     * MMS. Every exception is caught and printed, so callers never see a failure.
     */
    private static void sentMessage(Context mContext, ItemMessage itemMessage, String youNumber) {
        try {
            // Own number: the sender field of every Firebase entry and the prefix of uploaded file
            // names.
            final String myNumber = SharePreManager.getInstance(mContext).getMyNumberPhone();
            final DatabaseReference databaseReference = FirebaseDatabase.getInstance().getReference();
            final Intent intentBroadcast = new Intent();
            // Type 2 is set before routing, so the broadcast extra, the Realm rows and the caption
            // copy all carry it.
            itemMessage.setType(2);
            if (itemMessage.getTypeMMS() == 4) {
                // The item is attached as it stands now; the encrypted push happens later and does
                // not change it.
                intentBroadcast.putExtra(KEY_ITEM_MESSAGE, (Serializable) itemMessage);
                intentBroadcast.setAction(mContext.getPackageName()
                        + SmsController.SMS_FIRE_BASE_START_SENT);
                // Built with the plain body and an empty last argument, the slot the media types
                // fill with the download link; the body is swapped for ciphertext just before the
                // push.
                final ItemMessageFireBase itemMessageFireBase = new ItemMessageFireBase(myNumber, youNumber, itemMessage.getBody(), 4, itemMessage.getDate(), "");
                // The recipient's public key is read once from <youNumber>/Hello. The push happens
                // only once that value arrives, which is after the broadcast at the end of this method.
                databaseReference.child(youNumber).child("Hello").addListenerForSingleValueEvent(new ValueEventListener() {
                    @Override
                    public void onDataChange(DataSnapshot dataSnapshot) {
                        String keyString = (String) dataSnapshot.getValue();
                        PublicKey publicKey = EncryptUtils.getPublicKey(keyString);
                        try {
                            // The plain marker "JaneRoe" asks for the body as it is.
                            if (!"JaneRoe".equals(keyString)) {
                                itemMessageFireBase.setContentMessage(EncryptUtils.RSAEncrypt(itemMessage.getBody(), publicKey));
                            }
                            // push() creates a new child key, so each send adds an entry instead of
                            // overwriting an earlier one. A failed encryption skips it.
                            databaseReference.child(youNumber).child("iMessage").push().setValue(itemMessageFireBase);
                        } catch (NoSuchAlgorithmException e) {
                            e.printStackTrace();
                        } catch (NoSuchPaddingException e) {
                            e.printStackTrace();
                        } catch (InvalidKeyException e) {
                            e.printStackTrace();
                        } catch (IllegalBlockSizeException e) {
                            e.printStackTrace();
                        } catch (BadPaddingException e) {
                            e.printStackTrace();
                        } catch (IOException e) {
                            e.printStackTrace();
                        }
                    }

                    // A cancelled read pushes nothing and reports nothing.
                    @Override
                    public void onCancelled(DatabaseError databaseError) {

                    }
                });


            } else if (itemMessage.getTypeMMS() == 8) {
                intentBroadcast.putExtra(KEY_ITEM_MESSAGE, (Serializable) itemMessage);
                intentBroadcast.setAction(mContext.getPackageName()
                        + SmsController.SMS_FIRE_BASE_START_SENT);
                final ItemMessageFireBase itemMessageFireBase = new ItemMessageFireBase(myNumber, youNumber, itemMessage.getBody(), 8, itemMessage.getDate(), "");
                databaseReference.child(youNumber).child("iMessage").push().setValue(itemMessageFireBase);
            } else if (itemMessage.getTypeMMS() == 5) {
                RealmController realmController = new RealmController(mContext);
                String originalBody = itemMessage.getBody();
                itemMessage.setBody("");
                realmController.putMessage(itemMessage);
                // Create a storage reference from our app
                FirebaseStorage storage = FirebaseStorage.getInstance();
                StorageReference storageRef = storage.getReference();

                // The name joins own number, time in ms and .jpg with underscores, e.g.
                // 123_42_.jpg; the time keeps one sender's names apart.
                StorageReference imageRef = storageRef.child(myNumber + "_" + System.currentTimeMillis() + "_" + ".jpg");

                UploadTask uploadTask = imageRef.putBytes(itemMessage.getDataMMS());
                // An upload failure is dropped: no entry is pushed and the local row stays as
                // stored.
                uploadTask.addOnFailureListener(new OnFailureListener() {
                    @Override
                    public void onFailure(@NonNull Exception exception) {
                    }
                }).addOnSuccessListener(new OnSuccessListener<UploadTask.TaskSnapshot>() {
                    @Override
                    public void onSuccess(UploadTask.TaskSnapshot taskSnapshot) {
                        Uri downloadUrl = taskSnapshot.getDownloadUrl();
                        // The entry carries no text, only the download link.
                        ItemMessageFireBase itemMessageFireBase = new ItemMessageFireBase(myNumber, youNumber, "", 5, itemMessage.getDate(), downloadUrl.toString());
                        databaseReference.child(youNumber).child("iMessage").push().setValue(itemMessageFireBase);
                    }
                });

                // The caption goes out at once without waiting for the upload, so it may arrive
                // before the image entry.
                if (!originalBody.isEmpty()) {
                    // A copy of itemMessage is switched to typeMMS 4 with the original body and sent
                    // as a text, encrypted with the recipient's key; that send broadcasts it.
                    // itemMessage itself gets its body back and stays a picture for the next
                    // recipient of a list send.
                    itemMessage.setBody(originalBody);
                    // A parcel round trip gives an independent copy; setDataPosition(0) rewinds so
                    // reading starts at the first field, and recycle returns the parcel once the
                    // copy is read.
                    Parcel parcel = Parcel.obtain();
                    itemMessage.writeToParcel(parcel, 0);
                    parcel.setDataPosition(0);
                    ItemMessage caption = ItemMessage.CREATOR.createFromParcel(parcel);
                    parcel.recycle();
                    caption.setTypeMMS(4);
                    sentMessage(mContext, caption, youNumber);
                    // The caption send has already broadcast, so returning keeps this call from
                    // sending a second broadcast.
                    return;
                }


            } else if (itemMessage.getTypeMMS() == 6) {
                RealmController realmController = new RealmController(mContext);
                realmController.putMessage(itemMessage);
                // Create a storage reference from our app
                FirebaseStorage storage = FirebaseStorage.getInstance();
                StorageReference storageRef = storage.getReference();

                StorageReference audioRef = storageRef.child(myNumber + "_" + System.currentTimeMillis() + "_" + ".mp3");

                UploadTask uploadTask = audioRef.putBytes(itemMessage.getDataMMS());
                uploadTask.addOnFailureListener(new OnFailureListener() {
                    @Override
                    public void onFailure(@NonNull Exception exception) {
                    }
                }).addOnSuccessListener(new OnSuccessListener<UploadTask.TaskSnapshot>() {
                    @Override
                    public void onSuccess(UploadTask.TaskSnapshot taskSnapshot) {
                        Uri downloadUrl = taskSnapshot.getDownloadUrl();
                        ItemMessageFireBase itemMessageFireBase = new ItemMessageFireBase(myNumber, youNumber, itemMessage.getBody(), 6, itemMessage.getDate(), downloadUrl.toString());
                        databaseReference.child(youNumber).child("iMessage").push().setValue(itemMessageFireBase);
                    }
                });

            } else if (itemMessage.getTypeMMS() == 0) {
                // Only typeMMS 0 uses plain SMS; every other value not handled above, such as 1,
                // goes by MMS.
                sendSmsNotFireBase(intentBroadcast, mContext, itemMessage, youNumber);

            } else {
                sendMMSNotFireBase(intentBroadcast, mContext, itemMessage, youNumber);
            }

            // The action was set above by route: SMS_FIRE_BASE_START_SENT for 4 and 8,
            // SMS_START_SENT for SMS and MMS_START_SENT for MMS.
            mContext.sendBroadcast(intentBroadcast);
        } catch (Exception e) {
            // Any exception thrown before the broadcast, including one during a route's setup, is
            // printed and the broadcast is not sent.
            e.printStackTrace();
        }
    }

    /**
     * Records the text in the system SMS store, then sends it through the default SmsManager; the
     * caller's intent gets SMS_START_SENT and the number, and the radio's result later arrives as
     * the SMS_SENT broadcast.
     */
    public static void sendSmsNotFireBase(Intent intentBroadcast, Context mContext, ItemMessage itemMessage, String youNumber) {
        try {
            intentBroadcast.setAction(mContext.getPackageName()
                    + SmsController.SMS_START_SENT);
            intentBroadcast.putExtra(KEY_NUMBER_YOU, youNumber);
            ContentValues values = new ContentValues();
            values.put("address", youNumber);
            values.put("body", itemMessage.getBody());
            values.put("date", ""
                    + System.currentTimeMillis());
            values.put("read", 1);
            // Type 4 is the outbox value in the platform's SMS columns; date is the current time
            // in ms as text, and read is 1.
            values.put("type", 4);
            mContext.getContentResolver().insert(
                    Uri.parse("content://sms/"), values);
            SmsManager smsMgr = SmsManager.getDefault();
            Intent sentIntent = new Intent(mContext.getPackageName() + SmsController.SMS_SENT);
            // Request code 0 and no flags: every send asks for the same PendingIntent for this
            // action.
            PendingIntent sentPI = PendingIntent.getBroadcast(mContext, 0,
                    sentIntent, 0);
            // divideMessage splits the body into parts that each fit one SMS (160 GSM characters,
            // or 70 in UCS-2 for other text).
            ArrayList<String> messageList = smsMgr
                    .divideMessage(itemMessage.getBody());
            // 1. if message fits one part
            if (messageList.size() == 1) {
                // A 100-character GSM body gives one part and is sent here; a 200-character one
                // gives two parts and takes the multipart branch.
                smsMgr.sendTextMessage(youNumber, null, itemMessage.getBody(), sentPI, null);
                // 2. if message is long
            } else {
                ArrayList<PendingIntent> sendList = new ArrayList<PendingIntent>();
                // One sent intent is given for the whole multipart send, not one per part.
                sendList.add(sentPI);
                smsMgr.sendMultipartTextMessage(youNumber, null,
                        messageList, sendList, null);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }

    }

    /**
     * Sends itemMessage as MMS through the send_message library's Transaction, using the MMSC,
     * proxy and port from the app's settings, with the data bytes attached as an image for typeMMS
     * 1 or as audio otherwise.
     */
    static public void sendMMSNotFireBase(Intent intentBroadcast, Context mContext, ItemMessage itemMessage, String youNumber) {
        try {
            // Init settings
            settings = Settings.get(mContext);
            // Load the default APNs when no MMSC is configured
            if (TextUtils.isEmpty(settings.getMmsc())) {
                // The callback reloads settings with true and replaces the shared field; the lines
                // below use whatever the field holds when they read it.
                ApnUtils.initDefaultApns(mContext, new ApnUtils.OnApnFinishedListener() {
                    @Override
                    public void onFinished() {
                        settings = Settings.get(mContext, true);
                    }
                });
            }
            //send mms
            com.klinker.android.send_message.Settings sendSettings = new com.klinker.android.send_message.Settings();
            sendSettings.setMmsc(settings.getMmsc());
            sendSettings.setProxy(settings.getMmsProxy());
            sendSettings.setPort(settings.getMmsPort());
            sendSettings.setUseSystemSending(true);
            Transaction transaction = new Transaction(mContext, sendSettings);
            // The library reports the finished send with this intent, which BroadcastMessageSent
            // receives as <package>.MMS_SENT.
            transaction.setExplicitBroadcastForSentMms(new Intent(mContext.getPackageName() + SmsController.MMS_SENT));
            // The body becomes the MMS text and youNumber the only recipient.
            com.klinker.android.send_message.Message message = new com.klinker.android.send_message.Message(itemMessage.getBody(), youNumber);
            // typeMMS 1 bytes are decoded to a bitmap first; any other value reaching here, such
            // as 2, is attached as raw audio bytes.
            if (itemMessage.getTypeMMS() == 1) {
                message
                        .addImage(HelpUtils.byteToBitmap(itemMessage.getDataMMS()));
            } else {
                message.addAudio(itemMessage.getDataMMS());
            }
            // NO_THREAD_ID is passed, so itemMessage's own thread id is not given to the library.
            transaction.sendNewMessage(message, Transaction.NO_THREAD_ID);
            // Set only after sendNewMessage returns without throwing.
            intentBroadcast.setAction(mContext.getPackageName()
                    + SmsController.MMS_START_SENT);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

}
