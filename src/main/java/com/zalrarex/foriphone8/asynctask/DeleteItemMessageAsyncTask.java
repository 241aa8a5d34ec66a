/*
 * Deletes whole conversations from the system SMS/MMS provider by thread id on a background
 * thread. It mirrors the removal in the local Realm copy when this app is the default SMS app, and
 * delivers no result or callback.
 */
package com.zalrarex.foriphone8.asynctask;

import android.content.Context;
import android.net.Uri;
import android.os.AsyncTask;
import android.provider.Telephony;

import com.zalrarex.foriphone8.realm.RealmController;

import java.util.ArrayList;

public class DeleteItemMessageAsyncTask extends AsyncTask<Void, Void, Void> {
    private Context mContext;
    private ArrayList<Long> threadIds;

    public DeleteItemMessageAsyncTask(Context mContext, ArrayList<Long> threadIds) {
        this.mContext = mContext;
        this.threadIds = threadIds;
    }

    @Override
    protected Void doInBackground(Void... voids) {
        RealmController realmController = new RealmController(mContext);
        for (long id : threadIds) {
            String strUriConversations = "content://mms-sms/conversations/" + id;
            mContext.getContentResolver().delete(Uri.parse(strUriConversations), null, null);
            String myPackageName = mContext.getPackageName();
            // The local copy is touched only when this app holds the default SMS role; otherwise
            // only the provider delete is attempted.
            if (myPackageName.equals(Telephony.Sms.getDefaultSmsPackage(mContext))) {
                realmController.removeThreadMessage(id);
            }
        }
        // One RealmController serves every id and is closed once after the loop.
        realmController.closeRealm();
        return null;
    }
}
