/*
 * Stored message row holding an id, a thread id, number, name, body, photo URI, int hasAttach and
 * read values, a date and a delete marker. The plain setters and the realmGet$/realmSet$ pairs
 * read or write the same public fields, so either path changes one stored value.
 */
package com.zalrarex.foriphone8.model;

import io.realm.RealmObject;

/**
 * Extending RealmObject lets Realm persist instances of this class.
 */
public class ItemThreadMessage extends RealmObject {
    /**
     * id is written through setId and read directly from the public field.
     */
    public long id;
    public long threadId;
    public String number;
    public int hasAttach;
    public String name;
    public String body;
    public String uriPhoto;
    public int read;
    public long date;
    /**
     * isDel has no setter here; it is read through isDel() or realmGet$isDel() and changes only by
     * direct field writes.
     */
    public boolean isDel;

    public void setId(long id) {
        this.id = id;
    }

    public long getThreadId() {
        return threadId;
    }

    public void setThreadId(long threadId) {
        this.threadId = threadId;
    }

    public void setNumber(String number) {
        this.number = number;
    }

    public void setHasAttach(int hasAttach) {
        this.hasAttach = hasAttach;
    }

    public void setName(String name) {
        this.name = name;
    }

    public void setBody(String body) {
        this.body = body;
    }

    public void setUriPhoto(String uriPhoto) {
        this.uriPhoto = uriPhoto;
    }

    public void setRead(int read) {
        this.read = read;
    }

    public void setDate(long date) {
        this.date = date;
    }

    public boolean isDel() {
        return isDel;
    }

    /**
     * Same field as getThreadId and setThreadId, so the two pairs are interchangeable.
     */
    public long realmGet$threadId() {
        return threadId;
    }

    public void realmSet$threadId(long value) {
        threadId = value;
    }

    public String realmGet$number() {
        return number;
    }

    public void realmSet$number(String value) {
        number = value;
    }

    public int realmGet$hasAttach() {
        return hasAttach;
    }

    public void realmSet$hasAttach(int value) {
        hasAttach = value;
    }

    public String realmGet$name() {
        return name;
    }

    public void realmSet$name(String value) {
        name = value;
    }

    public String realmGet$body() {
        return body;
    }

    public void realmSet$body(String value) {
        body = value;
    }

    public String realmGet$uriPhoto() {
        return uriPhoto;
    }

    public void realmSet$uriPhoto(String value) {
        uriPhoto = value;
    }

    public int realmGet$read() {
        return read;
    }

    public void realmSet$read(int value) {
        read = value;
    }

    public long realmGet$date() {
        return date;
    }

    public void realmSet$date(long value) {
        date = value;
    }

    public boolean realmGet$isDel() {
        return isDel;
    }
}
