/*
 * Carries one message three ways: as a Realm row, as a Parcel through the Parcel constructor and
 * writeToParcel, and through Java serialization. The plain getters and setters and the
 * realmGet$/realmSet$ pairs read and write the same fields. RealmController calls the
 * realmGet$/realmSet$ pairs on stored rows, and the two Parcel methods must list the fields in the
 * same order.
 */
package com.zalrarex.foriphone8.model;

import android.os.Parcel;
import android.os.Parcelable;

import java.io.Serializable;

import io.realm.ItemMessageRealmProxyInterface;
import io.realm.RealmObject;

/**
 * One message of a thread. typeMMS tells the kinds apart (0 SMS, 1 and 2 carrier MMS, 4 to 8 the
 * app's server messages) and type follows the Telephony box values. Realm stores each field, so
 * renaming or retyping one changes the stored schema.
 */
public class ItemMessage extends RealmObject implements ItemMessageRealmProxyInterface, Parcelable, Serializable {
    /**
     * Not unique: stored rows are matched by id, often together with typeMMS, and several rows may
     * share one id.
     */
    private long id;
    private String body;
    private String sender;
    private String receiver;
    private long date;
    private int type;
    private long threadId;
    /**
     * Reaction icon text, not a flag; RealmController sets it by matching the message date.
     */
    private String isLike;
    private String linkMMS;
    /**
     * May be null; Parcel's writeByteArray and createByteArray carry a null across as null.
     */
    private byte[] dataMMS;
    private int typeMMS;
    private boolean isImage;

    public ItemMessage() {
    }

    /**
     * Reads the fields in exactly the order and with the types that writeToParcel writes them; one
     * read out of place shifts every value after it.
     */
    protected ItemMessage(Parcel in) {
        id = in.readLong();
        body = in.readString();
        sender = in.readString();
        receiver = in.readString();
        date = in.readLong();
        type = in.readInt();
        threadId = in.readLong();
        isLike = in.readString();
        linkMMS = in.readString();
        dataMMS = in.createByteArray();
        typeMMS = in.readInt();
        // Any non-zero byte reads as true; writeToParcel writes 1 or 0.
        isImage = in.readByte() != 0;
    }

    /**
     * Parcelable requires this static field; Android uses it to rebuild messages, and arrays of
     * them, from a Parcel.
     */
    public static final Creator<ItemMessage> CREATOR = new Creator<ItemMessage>() {
        @Override
        public ItemMessage createFromParcel(Parcel in) {
            return new ItemMessage(in);
        }

        @Override
        public ItemMessage[] newArray(int size) {
            return new ItemMessage[size];
        }
    };

    @Override
    public int describeContents() {
        // No field holds a file descriptor, so there are no special content flags.
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // A field added to the class must be written here and read in the Parcel constructor at
        // the same position.
        dest.writeLong(id);
        dest.writeString(body);
        dest.writeString(sender);
        dest.writeString(receiver);
        dest.writeLong(date);
        dest.writeInt(type);
        dest.writeLong(threadId);
        dest.writeString(isLike);
        dest.writeString(linkMMS);
        dest.writeByteArray(dataMMS);
        dest.writeInt(typeMMS);
        dest.writeByte((byte) (isImage ? 1 : 0));
    }

    public String getBody() {
        return body;
    }

    public void setBody(String body) {
        this.body = body;
    }

    /**
     * Returns the stored array itself, so changing its bytes changes this message.
     */
    public byte[] getDataMMS() {
        return dataMMS;
    }

    public void setDataMMS(byte[] dataMMS) {
        this.dataMMS = dataMMS;
    }

    public long getDate() {
        return date;
    }

    public void setDate(long date) {
        this.date = date;
    }

    public void setId(long id) {
        this.id = id;
    }

    public long getThreadId() {
        return threadId;
    }

    public void setThreadId(long threadId) {
        this.threadId = threadId;
    }

    public int getType() {
        return type;
    }

    public void setType(int type) {
        this.type = type;
    }

    public int getTypeMMS() {
        return typeMMS;
    }

    public void setTypeMMS(int typeMMS) {
        this.typeMMS = typeMMS;
    }

    /**
     * Realm's proxy interface needs these accessors. On this plain object they only read and write
     * the field, exactly as the plain getters and setters do.
     */
    @Override
    public long realmGet$id() {
        return id;
    }

    @Override
    public void realmSet$id(long value) {
        id = value;
    }

    @Override
    public String realmGet$body() {
        return body;
    }

    @Override
    public void realmSet$body(String value) {
        body = value;
    }

    @Override
    public String realmGet$sender() {
        return sender;
    }

    @Override
    public void realmSet$sender(String value) {
        sender = value;
    }

    @Override
    public String realmGet$receiver() {
        return receiver;
    }

    @Override
    public void realmSet$receiver(String value) {
        receiver = value;
    }

    @Override
    public long realmGet$date() {
        return date;
    }

    @Override
    public void realmSet$date(long value) {
        date = value;
    }

    @Override
    public int realmGet$type() {
        return type;
    }

    @Override
    public void realmSet$type(int value) {
        type = value;
    }

    @Override
    public long realmGet$threadId() {
        return threadId;
    }

    @Override
    public void realmSet$threadId(long value) {
        threadId = value;
    }

    @Override
    public String realmGet$isLike() {
        return isLike;
    }

    @Override
    public void realmSet$isLike(String value) {
        isLike = value;
    }

    @Override
    public String realmGet$linkMMS() {
        return linkMMS;
    }

    @Override
    public void realmSet$linkMMS(String value) {
        linkMMS = value;
    }

    @Override
    public byte[] realmGet$dataMMS() {
        return dataMMS;
    }

    @Override
    public void realmSet$dataMMS(byte[] value) {
        dataMMS = value;
    }

    @Override
    public int realmGet$typeMMS() {
        return typeMMS;
    }

    @Override
    public void realmSet$typeMMS(int value) {
        typeMMS = value;
    }

    @Override
    public boolean realmGet$isImage() {
        return isImage;
    }

    @Override
    public void realmSet$isImage(boolean value) {
        isImage = value;
    }
}
