package com.zalrarex.foriphone8.realm;

import android.content.Context;

import com.zalrarex.foriphone8.manager.GetSMSInPhone;
import com.zalrarex.foriphone8.model.ItemMessage;
import com.zalrarex.foriphone8.model.ItemThreadMessage;
import com.zalrarex.foriphone8.utils.HelpUtils;

import java.util.ArrayList;
import java.util.List;

import io.realm.Realm;
import io.realm.RealmQuery;
import io.realm.RealmResults;
import io.realm.Sort;

/**
 * The app's access to its Realm copy of the threads and messages. Each instance opens its own Realm
 * on the thread that builds it, and closeRealm closes it. Messages have no primary key: every put
 * adds a row, so rows can share an id (server messages all arrive with id 0).
 */
public class RealmController {
    private Context mContext;
    private Realm realm;

    public RealmController(Context context) {
        mContext = context;
        realm = Realm.getDefaultInstance();
    }

    public void closeRealm() {
        realm.close();
    }

    /**
     * Deletes every thread and message, before a full resync.
     */
    public void clearRealm() {
        realm.beginTransaction();
        realm.deleteAll();
        realm.commitTransaction();
    }

    /**
     * Stores a copy of the thread; later changes to the given object are not stored.
     */
    public void putThreadMessage(ItemThreadMessage itemThreadMessage) {
        realm.beginTransaction();
        realm.copyToRealm(itemThreadMessage);
        realm.commitTransaction();
    }

    /**
     * Stores a copy of the message as a new row; later changes to the given object are not stored.
     */
    public void putMessage(ItemMessage itemMessage) {
        realm.beginTransaction();
        realm.copyToRealm(itemMessage);
        realm.commitTransaction();
    }

    /**
     * Thread id of the first stored thread whose number equals number, both compared after
     * HelpUtils.convertNumberToNothing, so raw and normalised numbers match. -1 when there is none.
     */
    public long getThreadId(String number) {
        String wanted = HelpUtils.convertNumberToNothing(number, mContext);
        RealmResults<ItemThreadMessage> threads = realm.where(ItemThreadMessage.class).findAll();
        for (ItemThreadMessage itemThreadMessage : threads) {
            if (wanted.equals(HelpUtils.convertNumberToNothing(itemThreadMessage.realmGet$number(), mContext))) {
                return itemThreadMessage.realmGet$threadId();
            }
        }
        return -1;
    }

    /**
     * Deletes the thread and all of its messages.
     */
    public void removeThreadMessage(long threadId) {
        realm.beginTransaction();
        realm.where(ItemMessage.class).equalTo("threadId", threadId).findAll().deleteAllFromRealm();
        realm.where(ItemThreadMessage.class).equalTo("threadId", threadId).findAll().deleteAllFromRealm();
        realm.commitTransaction();
    }

    /**
     * Deletes every message row with this id.
     */
    public void delContentMessage(long id) {
        realm.beginTransaction();
        realm.where(ItemMessage.class).equalTo("id", id).findAll().deleteAllFromRealm();
        realm.commitTransaction();
    }

    /**
     * Marks the thread read (read = 1).
     */
    public void readAllMessage(long threadId) {
        realm.beginTransaction();
        for (ItemThreadMessage itemThreadMessage : threadsWithId(threadId)) {
            itemThreadMessage.setRead(1);
        }
        realm.commitTransaction();
    }

    /**
     * Refreshes the name and photo of every thread from the phone's contacts. The contacts are read
     * before the write starts, so other writers do not wait for them.
     */
    public void updateAllContact(Context context) {
        List<ItemThreadMessage> threads = new ArrayList<>(realm.where(ItemThreadMessage.class).findAll());
        List<String[]> namePhotos = new ArrayList<>();
        for (ItemThreadMessage itemThreadMessage : threads) {
            namePhotos.add(GetSMSInPhone.getNamePhoto(context, itemThreadMessage.realmGet$number()));
        }
        realm.beginTransaction();
        for (int i = 0; i < threads.size(); i++) {
            threads.get(i).setName(namePhotos.get(i)[0]);
            threads.get(i).setUriPhoto(namePhotos.get(i)[1]);
        }
        realm.commitTransaction();
    }

    /**
     * An unmanaged copy of the newest message with this id, of any type when typeMMS is -1, or null.
     * The copy stays usable after closeRealm.
     */
    public ItemMessage getItemContentMessage(long id, int typeMMS) {
        RealmQuery<ItemMessage> query = realm.where(ItemMessage.class).equalTo("id", id);
        if (typeMMS != -1) {
            query.equalTo("typeMMS", typeMMS);
        }
        ItemMessage itemMessage = query.sort("date", Sort.DESCENDING).findFirst();
        if (itemMessage == null) {
            return null;
        }
        return realm.copyFromRealm(itemMessage);
    }

    /**
     * Number of unread threads (read == 0), for the launcher badge.
     */
    public int getNotReadThreadMessage() {
        return (int) realm.where(ItemThreadMessage.class).equalTo("read", 0).count();
    }

    /**
     * Sets the snippet, date and read flag of the thread.
     */
    public void updateThreadMessage(long threadId, String body, long date, int read) {
        realm.beginTransaction();
        for (ItemThreadMessage itemThreadMessage : threadsWithId(threadId)) {
            itemThreadMessage.setBody(body);
            itemThreadMessage.setDate(date);
            itemThreadMessage.setRead(read);
        }
        realm.commitTransaction();
    }

    /**
     * Writes the provider's summary over the stored thread with the same thread id, keeping its
     * edit mark, or stores a copy when there is none.
     */
    public void updateThreadMessage(ItemThreadMessage itemThreadMessage) {
        realm.beginTransaction();
        List<ItemThreadMessage> threads = threadsWithId(itemThreadMessage.realmGet$threadId());
        if (threads.isEmpty()) {
            realm.copyToRealm(itemThreadMessage);
        }
        for (ItemThreadMessage stored : threads) {
            stored.setId(itemThreadMessage.id);
            stored.setNumber(itemThreadMessage.realmGet$number());
            stored.setHasAttach(itemThreadMessage.realmGet$hasAttach());
            stored.setName(itemThreadMessage.realmGet$name());
            stored.setBody(itemThreadMessage.realmGet$body());
            stored.setUriPhoto(itemThreadMessage.realmGet$uriPhoto());
            stored.setRead(itemThreadMessage.realmGet$read());
            stored.setDate(itemThreadMessage.realmGet$date());
        }
        realm.commitTransaction();
    }

    /**
     * Moves the messages of realmThreadId (e.g. a millisecond id made for a server conversation)
     * to the provider's providerThreadId. The old thread row is dropped when the provider's thread
     * is already stored, and renumbered otherwise.
     */
    public void updateWhenNotFireBase(long realmThreadId, long providerThreadId) {
        realm.beginTransaction();
        List<ItemMessage> messages = new ArrayList<>(realm.where(ItemMessage.class).equalTo("threadId", realmThreadId).findAll());
        for (ItemMessage itemMessage : messages) {
            itemMessage.realmSet$threadId(providerThreadId);
        }
        if (threadsWithId(providerThreadId).isEmpty()) {
            for (ItemThreadMessage itemThreadMessage : threadsWithId(realmThreadId)) {
                itemThreadMessage.setThreadId(providerThreadId);
            }
        } else {
            realm.where(ItemThreadMessage.class).equalTo("threadId", realmThreadId).findAll().deleteAllFromRealm();
        }
        realm.commitTransaction();
    }

    /**
     * Rewrites the stored message with the same id and typeMMS from itemMessage. typeMMS is matched
     * too because a picture and its caption share one id.
     */
    public void updateContentMessage(ItemMessage itemMessage) {
        realm.beginTransaction();
        List<ItemMessage> messages = new ArrayList<>(realm.where(ItemMessage.class)
                .equalTo("id", itemMessage.realmGet$id())
                .equalTo("typeMMS", itemMessage.realmGet$typeMMS())
                .findAll());
        for (ItemMessage stored : messages) {
            stored.realmSet$body(itemMessage.realmGet$body());
            stored.realmSet$sender(itemMessage.realmGet$sender());
            stored.realmSet$receiver(itemMessage.realmGet$receiver());
            stored.realmSet$date(itemMessage.realmGet$date());
            stored.realmSet$type(itemMessage.realmGet$type());
            stored.realmSet$threadId(itemMessage.realmGet$threadId());
            stored.realmSet$isLike(itemMessage.realmGet$isLike());
            stored.realmSet$linkMMS(itemMessage.realmGet$linkMMS());
            stored.realmSet$dataMMS(itemMessage.realmGet$dataMMS());
            stored.realmSet$isImage(itemMessage.realmGet$isImage());
        }
        realm.commitTransaction();
    }

    /**
     * Sets the type (2 sent, 5 failed) of the messages with this id.
     */
    public void updateContentMessage(long id, int type) {
        realm.beginTransaction();
        for (ItemMessage itemMessage : realm.where(ItemMessage.class).equalTo("id", id).findAll()) {
            itemMessage.realmSet$type(type);
        }
        realm.commitTransaction();
    }

    /**
     * Sets the reaction icon of the messages sent at this date (reactions name a message by date).
     */
    public void updateLikeMessage(long date, String icon) {
        realm.beginTransaction();
        for (ItemMessage itemMessage : realm.where(ItemMessage.class).equalTo("date", date).findAll()) {
            itemMessage.realmSet$isLike(icon);
        }
        realm.commitTransaction();
    }

    /**
     * The stored thread with this thread id, or null.
     */
    public ItemThreadMessage itemThreadMessage(long threadId) {
        return realm.where(ItemThreadMessage.class).equalTo("threadId", threadId).findFirst();
    }

    /**
     * Bytes of the message at position in the thread, counted in the order of
     * getAllMessageWithThreadId.
     */
    public byte[] getDataMMS(long threadId, int position) {
        return getAllMessageWithThreadId(threadId).get(position).realmGet$dataMMS();
    }

    /**
     * Live messages of the thread, oldest first.
     */
    public RealmResults<ItemMessage> getAllMessageWithThreadId(long threadId) {
        return realm.where(ItemMessage.class).equalTo("threadId", threadId).sort("date", Sort.ASCENDING).findAll();
    }

    /**
     * Live messages of the thread stored for number, oldest first, or null when there is none.
     */
    public RealmResults<ItemMessage> getAllMessageWithThreadId(String number) {
        long threadId = getThreadId(number);
        if (threadId == -1) {
            return null;
        }
        return getAllMessageWithThreadId(threadId);
    }

    /**
     * Live list of all threads, newest first.
     */
    public RealmResults<ItemThreadMessage> getAllThreadMessage() {
        return realm.where(ItemThreadMessage.class).sort("date", Sort.DESCENDING).findAll();
    }

    /**
     * Sets the thread's edit-mode mark.
     */
    public void changeIsDel(long threadId, boolean isDel) {
        realm.beginTransaction();
        for (ItemThreadMessage itemThreadMessage : threadsWithId(threadId)) {
            itemThreadMessage.isDel = isDel;
        }
        realm.commitTransaction();
    }

    private List<ItemThreadMessage> threadsWithId(long threadId) {
        return new ArrayList<>(realm.where(ItemThreadMessage.class).equalTo("threadId", threadId).findAll());
    }
}
