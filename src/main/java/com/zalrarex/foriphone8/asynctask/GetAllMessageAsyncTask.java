/*
 * Rebuilds the local Realm store from the phone's messages on a background thread. It wipes the
 * store, copies every thread summary and then every message from GetSMSInPhone, and notifies the
 * caller on the main thread when done.
 */
package com.zalrarex.foriphone8.asynctask;

import android.content.Context;
import android.os.AsyncTask;

import com.zalrarex.foriphone8.manager.GetSMSInPhone;
import com.zalrarex.foriphone8.model.ItemMessage;
import com.zalrarex.foriphone8.model.ItemThreadMessage;
import com.zalrarex.foriphone8.realm.RealmController;

public class GetAllMessageAsyncTask extends AsyncTask<Void, Void, Void> {
    private OnFGetThreadMessageCallBack onFGetThreadMessageCallBack;
    private Context mContext;

    public GetAllMessageAsyncTask(Context mContext, OnFGetThreadMessageCallBack onFGetThreadMessageCallBack) {
        this.onFGetThreadMessageCallBack = onFGetThreadMessageCallBack;
        this.mContext = mContext;
    }

    @Override
    protected Void doInBackground(Void... voids) {
        RealmController realmController = new RealmController(mContext);
        // Clearing first makes this a full resync rather than a merge, so the store ends up
        // holding what the phone currently reports.
        realmController.clearRealm();
        // false is passed to threadMessage here, whereas the broadcast receivers pass true and
        // take only the first entry.
        for (ItemThreadMessage threadMessage : GetSMSInPhone.threadMessage(mContext, false)) {
            realmController.putThreadMessage(threadMessage);
        }
        for (ItemMessage message : GetSMSInPhone.contentMessage(mContext)) {
            realmController.putMessage(message);
        }
        realmController.closeRealm();
        return null;
    }

    @Override
    protected void onPostExecute(Void aVoid) {
        super.onPostExecute(aVoid);
        // Fires after the Realm has been closed in doInBackground, so the callback can open its
        // own instance and read the fresh data.
        onFGetThreadMessageCallBack.callBack();
    }

    public interface OnFGetThreadMessageCallBack {
        void callBack();
    }
}
