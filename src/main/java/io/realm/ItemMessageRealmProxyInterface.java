/*
 * Pairs a getter and setter, each with a realmGet$ or realmSet$ prefix, for every field of a
 * stored message, covering id, text, sender, receiver, date, type, thread, like mark and MMS link,
 * bytes, type and image flag. Realm proxy classes implement accessors of this shape so that reads
 * and writes go to the persisted object.
 */
package io.realm;

public interface ItemMessageRealmProxyInterface {
    public long realmGet$id();
    public void realmSet$id(long value);
    public String realmGet$body();
    public void realmSet$body(String value);
    public String realmGet$sender();
    public void realmSet$sender(String value);
    public String realmGet$receiver();
    public void realmSet$receiver(String value);
    public long realmGet$date();
    public void realmSet$date(long value);
    public int realmGet$type();
    public void realmSet$type(int value);
    public long realmGet$threadId();
    public void realmSet$threadId(long value);
    /**
     * The like mark is kept as a String, while the image flag below is a boolean.
     */
    public String realmGet$isLike();
    public void realmSet$isLike(String value);
    public String realmGet$linkMMS();
    public void realmSet$linkMMS(String value);
    public byte[] realmGet$dataMMS();
    public void realmSet$dataMMS(byte[] value);
    public int realmGet$typeMMS();
    public void realmSet$typeMMS(int value);
    public boolean realmGet$isImage();
    public void realmSet$isImage(boolean value);
}
