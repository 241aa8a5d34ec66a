/*
 * Reads SMS and MMS data from the Android telephony content providers and turns it into app model
 * objects. Each conversation row is resolved to an address through the canonical-address table and
 * passed through HelpUtils.convertNumberToNothing. That result is then matched to a contact name
 * and photo. Messages from the SMS and MMS tables are merged into one list, with MMS text, image
 * and audio taken from the part table by message id. Deleting and marking read change both the
 * provider and the Realm store, opening and closing a Realm controller within the call.
 */
package com.zalrarex.foriphone8.manager;

import android.content.ContentUris;
import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.provider.ContactsContract;
import android.util.Log;

import com.zalrarex.foriphone8.model.ItemMessage;
import com.zalrarex.foriphone8.model.ItemThreadMessage;
import com.zalrarex.foriphone8.realm.RealmController;
import com.zalrarex.foriphone8.utils.HelpUtils;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;

public class GetSMSInPhone {

    /**
     * Builds one item per conversation, newest first; with getOne true it stops after the first
     * row, so the list holds at most one item. Each row costs a canonical-address query and a
     * contact lookup.
     */
    public static ArrayList<ItemThreadMessage> threadMessage(Context mContext, boolean getOne) {
        ArrayList<ItemThreadMessage> arr = new ArrayList<>();

        Uri uri = Uri.parse("content://mms-sms/conversations?simple=true");
        String[] reqCols = new String[]{"_id", "recipient_ids", "snippet", "date", "read", "has_attachment"};
        Cursor cursor = mContext.getApplicationContext().getContentResolver().query(uri, reqCols, null, null, "date DESC");
        if (cursor != null) {

            int i = 0;
            while (cursor.moveToNext()) {
                i++;
                ItemThreadMessage messageItem = new ItemThreadMessage();
                // Columns are read by position in reqCols order: 0 _id, 1 recipient_ids, 2
                // snippet, 3 date, 4 read, 5 has_attachment.
                long recipientId = cursor.getLong(1);
                messageItem.setId(recipientId);
                String number = getContactNumber(mContext, recipientId);
                String rawNumber = number;
                // The address is converted before it is shown and looked up, the same conversion
                // findThreadIdFromNumber applies before comparing.
                number = HelpUtils.convertNumberToNothing(number, mContext);
                if (i == 1) {
                    Log.e("hai", rawNumber + number);
                }
                messageItem.setThreadId(cursor.getLong(0));
                String snippet = cursor.getString(2);
                // A null snippet becomes empty so the body is never null.
                if (snippet == null) {
                    snippet = "";
                }
                messageItem.setBody(snippet);
                messageItem.setDate(cursor.getLong(3));
                messageItem.setRead(cursor.getInt(4));
                messageItem.setHasAttach(cursor.getInt(5));
                messageItem.setNumber(number);
                // getNamePhoto gives empty strings, not nulls, when no contact matches.
                String[] namePhoto = getNamePhoto(mContext, number);
                messageItem.setName(namePhoto[0]);
                messageItem.setUriPhoto(namePhoto[1]);
                arr.add(messageItem);
                if (getOne) {
                    break;
                }
            }
            cursor.close();
        }
        return arr;
    }

    /**
     * Scans conversations newest first and returns the _id of the first whose converted address
     * equals number. It returns 0 when none match or the query fails, so callers must treat 0 as
     * not found. number must already be in the converted form, since the match uses equals.
     */
    public static long findThreadIdFromNumber(Context context, String number) {
        long result = 0;
        Uri uri = Uri.parse("content://mms-sms/conversations?simple=true");
        String[] reqCols = new String[]{"_id", "recipient_ids", "snippet", "date", "read", "has_attachment"};
        Cursor cursor = context.getApplicationContext().getContentResolver().query(uri, reqCols, null, null, "date DESC");
        if (cursor != null) {
            while (cursor.moveToNext()) {
                long recipientId = cursor.getLong(1);
                String numberPhone = getContactNumber(context, recipientId);
                numberPhone = HelpUtils.convertNumberToNothing(numberPhone, context);

                if (number != null && numberPhone != null) {
                    if (number.equals(numberPhone)) {
                        result = cursor.getLong(0);
                        // The cursor is closed before the early return; otherwise it is closed
                        // after the loop.
                        cursor.close();
                        return result;
                    }
                }
            }
            cursor.close();
        }
        return result;
    }

    /**
     * Loads every SMS and every MMS into one list sorted by date. SMS get typeMMS 0. MMS get 1
     * with image bytes when a picture decodes, else 2 with the bytes of an audio part, which may
     * be null.
     */
    public static ArrayList<ItemMessage> contentMessage(Context mContext) {
        ArrayList<ItemMessage> arr = new ArrayList<>();
        Uri uri = Uri.parse("content://sms");
        String[] reqCols = new String[]{"body", "_id", "date", "type", "thread_id"};
        Cursor cursor = mContext.getContentResolver().query(uri, reqCols, null, null, null);
        if (cursor != null) {
            while (cursor.moveToNext()) {
                long id = cursor.getLong(cursor.getColumnIndex("_id"));
                long threadId = cursor.getLong(cursor.getColumnIndex("thread_id"));
                String body = cursor.getString(cursor.getColumnIndex("body"));
                int type = cursor.getInt(cursor.getColumnIndex("type"));

                long date = cursor.getLong(cursor.getColumnIndex("date"));

                ItemMessage itemMessage = new ItemMessage();
                itemMessage.setBody(body);
                itemMessage.setTypeMMS(0);
                itemMessage.setDate(date);
                itemMessage.setId(id);
                itemMessage.setThreadId(threadId);
                itemMessage.setType(type);
                arr.add(itemMessage);
            }
            cursor.close();
        }

        String[] reqColsMms = new String[]{"msg_box", "_id", "date", "st", "thread_id"};
        Cursor cursorMMS = mContext.getContentResolver().query(Uri.parse("content://mms"), reqColsMms, null, null, null);
        if (cursorMMS != null) {
            while (cursorMMS.moveToNext()) {
                long id = cursorMMS.getLong(cursorMMS.getColumnIndex("_id"));
                long threadId = cursorMMS.getLong(cursorMMS.getColumnIndex("thread_id"));
                int type = cursorMMS.getInt(cursorMMS.getColumnIndex("msg_box"));
                // MMS dates are stored in seconds and SMS dates in milliseconds. Multiplying by
                // 1000 puts both on one scale, so 1500000000 s becomes 1500000000000 ms.
                long date = cursorMMS.getLong(cursorMMS.getColumnIndex("date")) * 1000;
                ItemMessage itemMessage = new ItemMessage();
                // Each MMS costs up to three part-table queries: text, image and audio.
                itemMessage.setBody(getMmsText(mContext, id));
                itemMessage.setDate(date);
                itemMessage.setId(id);
                itemMessage.setThreadId(threadId);
                itemMessage.setType(type);
                Bitmap bitmap = getMmsImg(mContext, id);
                if (bitmap != null) {
                    itemMessage.setTypeMMS(1);
                    itemMessage.setDataMMS(HelpUtils.bitmapToByte(bitmap));
                } else {
                    itemMessage.setTypeMMS(2);
                    itemMessage.setDataMMS(LoadRaw(mContext, id));
                }
                arr.add(itemMessage);
            }
            cursorMMS.close();
        }

        // Dates are compared as decimal strings. For values with the same digit count, such as two
        // 13-digit millisecond dates, this matches numeric order, oldest first.
        Collections.sort(arr, new Comparator<ItemMessage>() {
            public int compare(ItemMessage o1, ItemMessage o2) {
                return ("" + o1.getDate()).compareTo("" + o2.getDate());
            }
        });

        return arr;
    }

    /**
     * Takes column 0 of the first canonical-address row for this recipient id. It returns an empty
     * string when the row is missing or the query fails.
     */
    private static String getContactNumber(Context mContext, long recipientId) {
        String number = "";
        Cursor c = mContext.getContentResolver().query(
                ContentUris.withAppendedId(
                        Uri.parse("content://mms-sms/canonical-address"),
                        recipientId), null, null, null, null);
        if (c != null) {
            if (c.moveToFirst())
                number = c.getString(0);
            c.close();
        }
        return number;
    }

    /**
     * Returns display name and photo URI for a number, both empty strings when number is empty or
     * nothing matches. number must not be null, since isEmpty is called on it. If several contacts
     * match, the last row read wins.
     */
    public static String[] getNamePhoto(Context mContext, String number) {
        String[] data = new String[2];
        if (!number.isEmpty()) {
            Uri uri = Uri.withAppendedPath(ContactsContract.PhoneLookup.CONTENT_FILTER_URI,
                    Uri.encode(number));
            String[] projection = {ContactsContract.PhoneLookup.DISPLAY_NAME,
                    ContactsContract.PhoneLookup.PHOTO_URI};

            Cursor cursor = mContext.getContentResolver().query(uri, projection, null, null, null);
            if (cursor != null) {
                while (cursor.moveToNext()) {
                    data[0] = cursor.getString(0);
                    data[1] = cursor.getString(1);
                }
                cursor.close();
            }
        }
        if (data[0] == null) {
            data[0] = "";
        }
        if (data[1] == null) {
            data[1] = "";
        }
        return data;
    }

    /**
     * Returns the text of the first text/plain part of MMS id whose text is not null, or an empty
     * string when there is none.
     */
    private static String getMmsText(Context context, long id) {
        String selectionPart = "mid=" + id;
        Uri uri = Uri.parse("content://mms/part");
        Cursor cursor = context.getContentResolver().query(uri, null, selectionPart, null, null);
        if (cursor != null) {
            while (cursor.moveToNext()) {
                String type = cursor.getString(cursor.getColumnIndex("ct"));
                if ("text/plain".equals(type)) {
                    String text = cursor.getString(cursor.getColumnIndex("text"));
                    if (text != null) {
                        cursor.close();
                        return text;
                    }
                }
            }
            cursor.close();
        }
        return "";
    }

    /**
     * Keeps the last part of MMS id whose content type is one of the listed image types and
     * decodes it. inSampleSize 2 halves width and height, so a 1000x800 picture decodes as
     * 500x400. Returns null when no image part exists or opening or decoding throws.
     */
    private static Bitmap getMmsImg(Context mContext, long id) {
        Uri uri = Uri.parse("content://mms/part/");
        Uri uriImage = null;
        Cursor cPart = mContext.getContentResolver().query(uri, null, "mid=" + id, null, null);
        if (cPart != null) {
            if (cPart.moveToFirst()) {
                do {
                    String partId = cPart.getString(cPart.getColumnIndex("_id"));
                    String type = cPart.getString(cPart.getColumnIndex("ct"));
                    if ("image/jpeg".equals(type) || "image/bmp".equals(type) ||
                            "image/gif".equals(type) || "image/jpg".equals(type) ||
                            "image/png".equals(type)) {
                        uriImage = Uri.parse("content://mms/part/" + partId);
                    }
                } while (cPart.moveToNext());
            }
            cPart.close();
        }
        Bitmap bitmap = null;
        if (uriImage != null) {
            try {
                InputStream in = mContext.getContentResolver().openInputStream(uriImage);
                BitmapFactory.Options options = new BitmapFactory.Options();
                options.inSampleSize = 2;
                bitmap = BitmapFactory.decodeStream(in, null, options);
                if (in != null) {
                    in.close();
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        return bitmap;
    }

    /**
     * Deletes one SMS row by id from the provider and the matching record from Realm; the Realm
     * controller is closed before returning.
     */
    public static void delContentMessage(Context mContext, long id) {
        mContext.getContentResolver().delete(Uri.parse("content://sms/" + id), null, null);

        RealmController realmController = new RealmController(mContext);
        realmController.delContentMessage(id);
        realmController.closeRealm();
    }

    /**
     * Returns the bytes of the last part of MMS id whose content type starts with audio. It
     * returns null when none is found or reading fails, and the finally block closes the stream
     * either way.
     */
    private static byte[] LoadRaw(Context mContext, long id) {
        byte[] result = null;
        Uri uri = Uri.parse("content://mms/part/");
        Uri uriAudio = null;
        Cursor cPart = mContext.getContentResolver().query(uri, null, "mid=" + id, null, null);
        if (cPart != null) {
            if (cPart.moveToFirst()) {
                do {
                    String partId = cPart.getString(cPart.getColumnIndex("_id"));
                    String type = cPart.getString(cPart.getColumnIndex("ct"));
                    if (type.substring(0, 5).equals("audio")) {
                        uriAudio = Uri.parse("content://mms/part/" + partId);
                    }
                } while (cPart.moveToNext());
            }
            cPart.close();
        }
        InputStream inputStream = null;
        if (uriAudio != null) {
            try {
                inputStream = mContext.getContentResolver().openInputStream(uriAudio);
                if (inputStream != null) {
                    result = inputStreamToByteArray(inputStream);
                }
            } catch (IOException ex) {
                ex.printStackTrace();
            } finally {
                if (inputStream != null) {
                    try {
                        inputStream.close();
                    } catch (IOException ex) {
                        ex.printStackTrace();
                    }

                }
            }
        }
        return result;
    }

    /**
     * Copies the whole stream into memory in 16 KB chunks until read returns -1; closing the
     * stream is left to the caller.
     */
    private static byte[] inputStreamToByteArray(InputStream inputStream) throws IOException {
        ByteArrayOutputStream buffer = new ByteArrayOutputStream();

        int nRead;
        byte[] data = new byte[16384];

        while ((nRead = inputStream.read(data, 0, data.length)) != -1) {
            buffer.write(data, 0, nRead);
        }

        buffer.flush();

        return buffer.toByteArray();
    }

    public static ItemMessage getNewSms(Context mContext, String uriType) {
        ItemMessage message = null;

        Cursor cursor = mContext.getContentResolver().query(Uri.parse("content://sms/" + uriType),
                null, null, null, null);

        if (cursor != null && cursor.moveToFirst()) {
            long threadId = cursor.getLong(cursor.getColumnIndex("thread_id"));
            long id = cursor.getLong(cursor.getColumnIndex("_id"));
            String body = cursor.getString(cursor.getColumnIndex("body"));
            int type = cursor.getInt(cursor.getColumnIndex("type"));
            long date = cursor.getLong(cursor.getColumnIndex("date"));
            // Closed as soon as the values are copied; the else branch closes it when there are no
            // rows.
            cursor.close();

            message = new ItemMessage();
            message.setTypeMMS(0);
            message.setType(type);
            message.setBody(body);
            message.setDate(date);
            message.setId(id);
            message.setThreadId(threadId);
        } else if (cursor != null) {
            cursor.close();
        }

        return message;
    }

    public static ItemMessage getNewMms(Context mContext, String uriType) {
        Cursor cursorMMS = mContext.getContentResolver().query(Uri.parse("content://mms/" + uriType), null, null, null, null);
        if (cursorMMS != null) {
            if (cursorMMS.moveToFirst()) {
                long id = cursorMMS.getLong(cursorMMS.getColumnIndex("_id"));
                long threadId = cursorMMS.getLong(cursorMMS.getColumnIndex("thread_id"));
                long date = cursorMMS.getLong(cursorMMS.getColumnIndex("date")) * 1000;

                String body = getMmsText(mContext, id);
                int messageBox = cursorMMS.getInt(cursorMMS.getColumnIndex("msg_box"));
                // The cursor is closed before the image and audio part queries run.
                cursorMMS.close();

                ItemMessage itemMessage = new ItemMessage();
                itemMessage.setType(messageBox);
                itemMessage.setBody(body);
                itemMessage.setDate(date);
                itemMessage.setId(id);
                itemMessage.setThreadId(threadId);
                Bitmap bitmap = getMmsImg(mContext, id);
                if (bitmap != null) {
                    itemMessage.setTypeMMS(1);
                    itemMessage.setDataMMS(HelpUtils.bitmapToByte(bitmap));
                } else {
                    itemMessage.setTypeMMS(2);
                    itemMessage.setDataMMS(LoadRaw(mContext, id));
                }
                return itemMessage;
            } else {
                cursorMMS.close();
                return null;
            }
        } else {
            return null;
        }
    }

    /**
     * Marks every message of threadId as read on a new background thread and returns at once.
     * Realm is updated first. Then each unread row of that thread in the SMS inbox and the MMS
     * inbox gets its own update setting read to 1; rows outside the two inboxes are not touched.
     */
    public static void readAllThreadMessage(final Context mContext, final long threadId) {
        new Thread(new Runnable() {
            @Override
            public void run() {
                RealmController realmController = new RealmController(mContext);
                realmController.readAllMessage(threadId);
                realmController.closeRealm();

                Uri uri = Uri.parse("content://sms/inbox");
                Cursor cursor = mContext.getContentResolver().query(uri, null, "thread_id=" + threadId, null, null);
                if (cursor != null) {
                    while (cursor.moveToNext()) {
                        int read = cursor.getInt(cursor.getColumnIndex("read"));
                        if (read == 0) {
                            String messageId = cursor.getString(cursor.getColumnIndex("_id"));
                            ContentValues values = new ContentValues();
                            values.put("read", 1);
                            mContext.getContentResolver().update(Uri.parse("content://sms/inbox"), values, "_id=" + messageId, null);
                        }
                    }
                    cursor.close();
                }

                Uri uriMMS = Uri.parse("content://mms/inbox");
                Cursor cursorMMS = mContext.getContentResolver().query(uriMMS, null, "thread_id=" + threadId, null, null);
                if (cursorMMS != null) {
                    while (cursorMMS.moveToNext()) {
                        int read = cursorMMS.getInt(cursorMMS.getColumnIndex("read"));
                        if (read == 0) {
                            String messageId = cursorMMS.getString(cursorMMS.getColumnIndex("_id"));
                            ContentValues values = new ContentValues();
                            values.put("read", 1);
                            mContext.getContentResolver().update(Uri.parse("content://mms/inbox"), values, "_id=" + messageId, null);
                        }
                    }
                    cursorMMS.close();
                }
            }
        }).start();
    }
}
