package com.zalrarex.foriphone8.model;

import io.realm.RealmObject;

/**
 * Realm stores each field, so renaming or retyping one changes the stored schema.
 */
public class ItemThreadMessage extends RealmObject {
    public long id;
    public long threadId;
    public String number;
    public int hasAttach;
    public String name;
    public String body;
    public String uriPhoto;
    public int read;
    public long date;
    public boolean isDel;
}
