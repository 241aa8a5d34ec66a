/*
 * Reacts to any contacts change by calling RealmController.updateAllContact on a fresh instance
 * that is closed afterwards.
 */
package com.zalrarex.foriphone8.service;

import android.content.Context;
import android.database.ContentObserver;
import android.net.Uri;

import com.zalrarex.foriphone8.realm.RealmController;

public class ContactContentObserver extends ContentObserver {
    private Context mContext;

    public ContactContentObserver(Context context) {
        // With a null handler, onChange runs on a binder thread.
        super(null);
        this.mContext = context;
    }

    @Override
    public void onChange(boolean selfChange, Uri uri) {
        super.onChange(selfChange, uri);
        // Opened per call and closed at the end.
        RealmController realmController = new RealmController(mContext);
        realmController.updateAllContact(mContext);
        realmController.closeRealm();
    }
}
