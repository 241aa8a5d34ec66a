/*
 * Watches two Firebase Realtime Database branches under the user's own number, "iMessage" and
 * "iLike", stores each new child in Realm through RealmController, and shows a top-of-screen
 * overlay for incoming messages. onCreate reads the number from preferences, sets up Firebase,
 * creates the shared realmController and then attaches the listeners. Messages go from
 * onChildAdded, sometimes through a storage download or RSA decryption, into saveDataMessage.
 * saveDataMessage files the message in a thread, shows the overlay unless the preference flag is
 * set, and deletes the remote child. A ContactContentObserver is registered for contacts changes
 * and unregistered in onDestroy.
 */
package com.zalrarex.foriphone8.service;

import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.graphics.PixelFormat;
import android.os.IBinder;
import android.os.Vibrator;
import android.provider.ContactsContract;
import android.support.annotation.NonNull;
import android.view.Gravity;
import android.view.WindowManager;

import com.google.android.gms.tasks.OnFailureListener;
import com.google.android.gms.tasks.OnSuccessListener;
import com.google.firebase.database.DataSnapshot;
import com.google.firebase.database.DatabaseError;
import com.google.firebase.database.DatabaseReference;
import com.google.firebase.database.FirebaseDatabase;
import com.google.firebase.database.ValueEventListener;
import com.google.firebase.storage.FirebaseStorage;
import com.google.firebase.storage.StorageReference;
import com.zalrarex.foriphone8.App;
import com.zalrarex.foriphone8.constant.Constant;
import com.zalrarex.foriphone8.customview.layout.CustomLayoutReply;
import com.zalrarex.foriphone8.manager.GetSMSInPhone;
import com.zalrarex.foriphone8.manager.SharePreManager;
import com.zalrarex.foriphone8.model.ItemMessage;
import com.zalrarex.foriphone8.model.ItemMessageFireBase;
import com.zalrarex.foriphone8.model.ItemMessageLikeFireBase;
import com.zalrarex.foriphone8.model.ItemThreadMessage;
import com.zalrarex.foriphone8.realm.RealmController;
import com.zalrarex.foriphone8.utils.EncryptUtils;
import com.zalrarex.foriphone8.utils.HelpUtils;
import com.zalrarex.foriphone8.utils.UIHelpers;

import java.io.IOException;
import java.security.InvalidKeyException;
import java.security.NoSuchAlgorithmException;
import java.security.spec.InvalidKeySpecException;

import javax.crypto.BadPaddingException;
import javax.crypto.IllegalBlockSizeException;
import javax.crypto.NoSuchPaddingException;

import me.leolin.shortcutbadger.ShortcutBadger;

public class ChildEventListener extends Service {
    /**
     * Root reference of the database; both listeners and the type 4 "Hello" lookups build their
     * paths from it.
     */
    private DatabaseReference databaseReference;
    private FirebaseStorage storage;
    /**
     * Read once in onCreate and used by the type 4 lookup of the user's own "Hello" node; each
     * listener method also reads its own local copy from preferences.
     */
    private String myNumber;
    /**
     * Kept in a field so onDestroy can unregister the same instance that was registered.
     */
    private ContactContentObserver contentObserver;

    @Override
    public void onCreate() {
        super.onCreate();

        //observer contact content
        contentObserver = new ContactContentObserver(this);
        // Passing true also delivers changes to URIs below Contacts.CONTENT_URI, so an edit to a
        // single contact triggers onChange.
        getContentResolver().registerContentObserver(ContactsContract.Contacts.CONTENT_URI, true, contentObserver);

        //init firebase
        databaseReference = FirebaseDatabase.getInstance().getReference();
        storage = FirebaseStorage.getInstance();

        myNumber = SharePreManager.getInstance(this).getMyNumberPhone();

        //init lister
        realmController = new RealmController(this);
        onListenerMessageChangeSMS();
        onListenerMessageChangeMMS();
        onListenerLikeMessage();
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {

        // After the system restarts a sticky service, the intent can be null, so the extra is only
        // read when an intent exists.
        if (intent != null) {
            // -1 is the default when the extra is absent; only a real id leads to an overlay, with
            // typeMMS passed as -1.
            long smsId = intent.getLongExtra(Constant.KEY_SMS_ID, -1);
            if (smsId != -1) {
                newMessage(smsId, -1);
            }
        }
        // START_STICKY makes the system recreate the service after it is killed, which runs
        // onCreate again and reattaches the Firebase listeners.
        return START_STICKY;
    }

    @Override
    public IBinder onBind(Intent intent) {
        // Binding is not supported; the service is only started.
        return null;
    }


    /**
     * The overlay currently on screen is kept so removeView can detach it before a new one is
     * added or when its close button is pressed.
     */
    private CustomLayoutReply customLayoutReply;
    private WindowManager manager;
    private WindowManager.LayoutParams params;


    /**
     * Uses its own short-lived RealmController, closed at the end, instead of the shared field,
     * and refreshes the shared isRunningShowView flag from preferences.
     */
    private void newMessage(long smsId, int typeMMS) {

        RealmController realmController = new RealmController(this);
        ItemMessage itemMessage = realmController.getItemContentMessage(smsId, typeMMS);
        isRunningShowView = SharePreManager.getInstance(this).getIMessageRunning();
        if (!isRunningShowView) {
            initViewReply(itemMessage);
        }
        realmController.closeRealm();
    }

    public void initViewReply(ItemMessage itemMessage) {
        // Removing the previous overlay first keeps at most one reply overlay on screen.
        removeView();
        customLayoutReply = new CustomLayoutReply(this, itemMessage, new CustomLayoutReply.OnClickCloseListener() {
            @Override
            public void onClickClose() {
                removeView();
            }
        });
        manager = (WindowManager) getSystemService(WINDOW_SERVICE);
        params = new WindowManager.LayoutParams();
        // Full width, content height, pinned to the top edge, as a system-level window above other
        // apps.
        params.width = WindowManager.LayoutParams.MATCH_PARENT;
        params.height = WindowManager.LayoutParams.WRAP_CONTENT;
        params.type = WindowManager.LayoutParams.TYPE_SYSTEM_ERROR;
        // The flags wake the screen, keep key input away from the overlay, and let touches outside
        // its bounds pass to the window behind it.
        params.flags = WindowManager.LayoutParams.FLAG_TURN_SCREEN_ON |
                WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE |
                WindowManager.LayoutParams.FLAG_NOT_TOUCH_MODAL |
                WindowManager.LayoutParams.FLAG_LAYOUT_IN_SCREEN;
        params.gravity = Gravity.TOP;
        params.format = PixelFormat.TRANSLUCENT;

        Vibrator v = (Vibrator) this.getSystemService(Context.VIBRATOR_SERVICE);
        manager.addView(customLayoutReply, params);
    }

    private void removeView() {
        if (customLayoutReply != null) {
            // WindowManager throws when the view is not attached, for example after the close
            // button already removed it; customLayoutReply is never cleared, so that case comes up
            // on the next call and the exception is ignored.
            try {
                manager.removeView(customLayoutReply);
            } catch (Exception e) {

            }
        }
    }


    /**
     * Firebase calls onChildAdded once for every existing child when the listener is attached and
     * then for each new one; saveDataMessage deletes every child it handles, so stored messages
     * are not replayed after a restart.
     */
    public void onListenerMessageChangeSMS() {
        String myNumber = SharePreManager.getInstance(this).getMyNumberPhone();
        databaseReference.child(myNumber).child("iMessage").addChildEventListener(new com.google.firebase.database.ChildEventListener() {
            @Override
            public void onChildAdded(DataSnapshot dataSnapshot, String s) {
                // The flag is refreshed for each message so that saveDataMessage, which may run
                // later in an async callback, uses the current value.
                isRunningShowView = SharePreManager.getInstance(ChildEventListener.this).getIMessageRunning();

                // getValue returns null for an empty snapshot, and then nothing at all is done.
                ItemMessageFireBase itemMessageFireBase = dataSnapshot.getValue(ItemMessageFireBase.class);
                if (itemMessageFireBase != null) {

                    //turn on screen
                    UIHelpers.turnOnScreen(App.getContext());
                    //play sound and virate
                    UIHelpers.playSoundAndVirate(App.getContext());


                    final ItemMessage itemMessage = new ItemMessage();

                    itemMessage.realmSet$typeMMS(itemMessageFireBase.getTypeMessage());
                    // Types 4 and 8 carry their text in contentMessage, type 5 carries a storage
                    // URL in dataMMS, and any other type is not stored.
                    if (itemMessage.realmGet$typeMMS() == 4 || itemMessage.realmGet$typeMMS() == 8) {
                        final String contentMessage = itemMessageFireBase.getContentMessage();

                        if (itemMessage.realmGet$typeMMS() == 4) {
                            // The user's own "Hello" node is read first. If it equals "JaneRoe",
                            // the body is stored as it is; if it holds another value, the sender's
                            // node decides. If it is null, nothing is saved and the child stays in
                            // the database.
                            databaseReference.child(myNumber).child("Hello").addListenerForSingleValueEvent(new ValueEventListener() {
                                @Override
                                public void onDataChange(DataSnapshot helloSnapshot) {
                                    String result = (String) helloSnapshot.getValue();
                                    if (result != null) {
                                        if (result.equals("JaneRoe")) {
                                            itemMessage.realmSet$body(contentMessage);
                                            //set data message
                                            saveDataMessage(itemMessage, itemMessageFireBase, dataSnapshot);
                                        } else {
                                            // The sender's number is taken from the Firebase
                                            // item's getMyNumber, the same value saveDataMessage
                                            // uses to find the thread.
                                            databaseReference.child(itemMessageFireBase.getMyNumber()).child("Hello").addListenerForSingleValueEvent(new ValueEventListener() {
                                                @Override
                                                public void onDataChange(DataSnapshot senderHelloSnapshot) {
                                                    String result = (String) senderHelloSnapshot.getValue();
                                                    // The constant comes first so a missing sender node
                                                    // (null) does not throw and falls through to
                                                    // decryption.
                                                    if ("JaneRoe".equals(result)) {
                                                        itemMessage.realmSet$body(contentMessage);
                                                        //set data message
                                                        saveDataMessage(itemMessage, itemMessageFireBase, dataSnapshot);
                                                    } else {
                                                        try {
                                                            // When decryption fails, the stack trace is printed
                                                            // and saveDataMessage is not called, so nothing is
                                                            // stored or shown and the child remains remotely.
                                                            String decrypt = EncryptUtils.RSADecrypt(contentMessage);
                                                            itemMessage.realmSet$body(decrypt);
                                                            //set data message
                                                            saveDataMessage(itemMessage, itemMessageFireBase, dataSnapshot);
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
                                                        } catch (InvalidKeySpecException e) {
                                                            e.printStackTrace();
                                                        }
                                                    }
                                                }

                                                @Override
                                                public void onCancelled(DatabaseError databaseError) {

                                                }
                                            });
                                        }
                                    }
                                }

                                @Override
                                public void onCancelled(DatabaseError databaseError) {

                                }
                            });
                        } else {
                            // Type 8 is stored as plain text; saveDataMessage shows "(sticker)"
                            // instead of the body in the thread preview.
                            itemMessage.realmSet$body(contentMessage);
                            //set data message
                            saveDataMessage(itemMessage, itemMessageFireBase, dataSnapshot);
                        }


                    } else if (itemMessage.realmGet$typeMMS() == 5) {
                        if (itemMessageFireBase.getDataMMS() != null) {

                            // dataMMS holds a Firebase Storage URL, which getReferenceFromUrl
                            // turns into a reference for download and deletion.
                            final StorageReference httpsReference = storage.getReferenceFromUrl(itemMessageFireBase.getDataMMS());
                            // 1024 * 1024 = 1,048,576 bytes; getBytes fails for a file larger than
                            // this, which ends in the empty failure listener below.
                            long ONE_MEGABYTE = 1024 * 1024;
                            httpsReference.getBytes(ONE_MEGABYTE).addOnSuccessListener(new OnSuccessListener<byte[]>() {
                                @Override
                                public void onSuccess(byte[] bytes) {
                                    itemMessage.realmSet$body(itemMessageFireBase.getContentMessage());
                                    itemMessage.realmSet$dataMMS(bytes);
                                    // The remote file is deleted once it has been downloaded. The
                                    // result is ignored and the save does not wait for it.
                                    httpsReference.delete().addOnSuccessListener(new OnSuccessListener<Void>() {
                                        @Override
                                        public void onSuccess(Void aVoid) {

                                        }
                                    }).addOnFailureListener(new OnFailureListener() {
                                        @Override
                                        public void onFailure(@NonNull Exception e) {
                                        }
                                    });
                                    //store it, in a new thread for a new number, and show it
                                    saveDataMessage(itemMessage, itemMessageFireBase, dataSnapshot);
                                }
                            }).addOnFailureListener(new OnFailureListener() {
                                // When the download fails, nothing is stored and the child remains
                                // in the database.
                                @Override
                                public void onFailure(@NonNull Exception exception) {
                                }
                            });
                        }
                    }

                    // For types 4 and 5 this count runs before their async callbacks have stored
                    // the message, so it covers only what Realm held at that moment.
                    int countNotRead = realmController.getNotReadThreadMessage();
                    ShortcutBadger.applyCount(ChildEventListener.this, countNotRead);
                }
            }

            @Override
            public void onChildChanged(DataSnapshot dataSnapshot, String s) {
            }

            @Override
            public void onChildRemoved(DataSnapshot dataSnapshot) {

            }

            @Override
            public void onChildMoved(DataSnapshot dataSnapshot, String s) {

            }

            @Override
            public void onCancelled(DatabaseError databaseError) {

            }
        });
    }

    /**
     * Completes a message built by onChildAdded, stores it, then creates or updates its thread,
     * shows the overlay and deletes the source child. Example: the first message from a new number
     * gets getThreadId == -1, so its threadId is the current time in ms and a new unread thread
     * row is created with that id.
     */
    public void saveDataMessage(ItemMessage itemMessage, ItemMessageFireBase itemMessageFireBase, DataSnapshot dataSnapshot) {
        itemMessage.realmSet$date(itemMessageFireBase.getDate());
        itemMessage.realmSet$linkMMS(itemMessageFireBase.getDataMMS());
        // -1 means no thread exists yet for the sender's number, which also decides below whether
        // a thread is created or updated.
        long idThread = realmController.getThreadId(itemMessageFireBase.getMyNumber());
        if (idThread != -1) {
            itemMessage.realmSet$threadId(idThread);
        } else {
            itemMessage.realmSet$threadId(System.currentTimeMillis());
        }
        // Every message stored through this method gets type 1.
        itemMessage.realmSet$type(1);

        realmController.putMessage(itemMessage);

        if (idThread == -1) {
            ItemThreadMessage messageThreadItem = new ItemThreadMessage();
            String number = itemMessageFireBase.getMyNumber();
            // The converted number is used only for the new thread's number and the name and photo
            // lookup; getThreadId above used the raw sender number.
            number = HelpUtils.convertNumberToNothing(number, App.getContext());
            if (itemMessage.realmGet$typeMMS() == 8) {
                messageThreadItem.realmSet$body("(sticker)");
            } else {
                messageThreadItem.realmSet$body(itemMessage.realmGet$body());
            }
            messageThreadItem.realmSet$threadId(itemMessage.realmGet$threadId());
            messageThreadItem.realmSet$number(number);
            messageThreadItem.realmSet$date(itemMessageFireBase.getDate());
            // 0 is the same read value that updateThreadMessage gets for existing threads.
            messageThreadItem.realmSet$read(0);
            // New threads get hasAttach 1 whatever the message type is.
            messageThreadItem.realmSet$hasAttach(1);
            // Index 0 supplies the thread name and index 1 its photo URI.
            String[] infor = GetSMSInPhone.getNamePhoto(App.getContext(), number);
            messageThreadItem.realmSet$name(infor[0]);
            messageThreadItem.realmSet$uriPhoto(infor[1]);

            realmController.putThreadMessage(messageThreadItem);
        } else {
            if (itemMessage.realmGet$typeMMS() == 8) {
                realmController.updateThreadMessage(itemMessage.realmGet$threadId(), "(sticker)", itemMessage.realmGet$date(), 0);
            } else {
                realmController.updateThreadMessage(itemMessage.realmGet$threadId(), itemMessage.realmGet$body(), itemMessage.realmGet$date(), 0);
            }

        }
        // Uses the flag as last set in onChildAdded or newMessage.
        if (!isRunningShowView) {
            initViewReply(itemMessage);
        }
        // Removing the child after it is stored keeps the same message from arriving again.
        dataSnapshot.getRef().removeValue();
    }


    /**
     * Shared between newMessage, the message listener and saveDataMessage; true stops the overlay
     * from being shown.
     */
    private boolean isRunningShowView;
    private RealmController realmController;

    public void onListenerMessageChangeMMS() {

    }

    /**
     * Applies each child of "iLike" to the local message matching its date. Only children with a
     * non-null icon are applied and deleted, so one without an icon stays in the database and is
     * seen again on the next attach.
     */
    public void onListenerLikeMessage() {
        String myNumber = SharePreManager.getInstance(this).getMyNumberPhone();
        databaseReference.child(myNumber).child("iLike").addChildEventListener(new com.google.firebase.database.ChildEventListener() {
            @Override
            public void onChildAdded(DataSnapshot dataSnapshot, String s) {

                ItemMessageLikeFireBase itemMessageLikeFireBase = dataSnapshot.getValue(ItemMessageLikeFireBase.class);

                //update data
                if (itemMessageLikeFireBase != null) {
                    if (itemMessageLikeFireBase.getIcon() != null) {
                        realmController.updateLikeMessage(itemMessageLikeFireBase.getDate(), itemMessageLikeFireBase.getIcon());
                        //remove data when it loaded
                        dataSnapshot.getRef().removeValue();
                    }
                }
            }

            @Override
            public void onChildChanged(DataSnapshot dataSnapshot, String s) {
            }

            @Override
            public void onChildRemoved(DataSnapshot dataSnapshot) {

            }

            @Override
            public void onChildMoved(DataSnapshot dataSnapshot, String s) {

            }

            @Override
            public void onCancelled(DatabaseError databaseError) {

            }
        });
    }

    @Override
    public void onDestroy() {
        super.onDestroy();

        getContentResolver().unregisterContentObserver(contentObserver);
    }
}
