/*
 * Reads every phone-number row from the contacts provider on a background thread and strips two
 * resource-defined characters from each number. The name/number pairs go to a listener on the main
 * thread. A contact with several numbers yields one ItemContact per number, because the query runs
 * over the phone-data table.
 */
package com.zalrarex.foriphone8.asynctask;

import android.content.Context;
import android.database.Cursor;
import android.os.AsyncTask;
import android.provider.ContactsContract;

import com.zalrarex.foriphone8.R;
import com.zalrarex.foriphone8.model.ItemContact;

import java.util.ArrayList;

public class ReadContactAsyncTask extends AsyncTask<Void, Void, ArrayList<ItemContact>> {

    private Context context;
    private OnListenerReadContact onListenerReadContact;

    public ReadContactAsyncTask(Context context, OnListenerReadContact onListenerReadContact) {
        this.context = context;
        this.onListenerReadContact = onListenerReadContact;
    }

    @Override
    protected ArrayList<ItemContact> doInBackground(Void... voids) {
        ArrayList<ItemContact> arrContact = new ArrayList<>();
        String number;
        // Column order is relied on below: index 0 is the display name and index 1 the number.
        String[] COL = {ContactsContract.CommonDataKinds.Phone.DISPLAY_NAME,
                ContactsContract.CommonDataKinds.Phone.NUMBER};
        Cursor cursor = context.getContentResolver().query(ContactsContract.CommonDataKinds.Phone.CONTENT_URI, COL, null, null, null);
        if (cursor != null) {
            while (cursor.moveToNext()) {
                number = cursor.getString(1);
                // Both replacements remove every occurrence of the text held in the char_special
                // and char_space string resources.
                number = number.replace(context.getResources().getString(R.string.char_special), "");
                number = number.replace(context.getResources().getString(R.string.char_space), "");
                arrContact.add(new ItemContact(cursor.getString(0), number));
            }
            cursor.close();
        }
        // A null cursor yields an empty list, never null.
        return arrContact;
    }

    @Override
    protected void onPostExecute(ArrayList<ItemContact> itemContacts) {
        super.onPostExecute(itemContacts);
        onListenerReadContact.onComplete(itemContacts);
    }

    public interface OnListenerReadContact {
        void onComplete(ArrayList<ItemContact> itemContacts);
    }
}
