// Stand-in for the phone's telephony providers (authorities sms, mms and mms-sms), which
// Robolectric does not have. One SQLite database holds threads, canonical addresses, SMS, MMS
// (pdu), MMS parts and MMS addresses, laid out and kept up to date the way the platform's
// SmsProvider, MmsProvider and MmsSmsProvider do for the URIs this app and its MMS library use.
package phone;

import android.content.ContentProvider;
import android.content.ContentUris;
import android.content.ContentValues;
import android.content.Context;
import android.content.UriMatcher;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;
import android.net.Uri;
import android.os.ParcelFileDescriptor;
import android.telephony.PhoneNumberUtils;
import android.text.TextUtils;

import java.io.File;
import java.io.FileNotFoundException;
import java.util.ArrayList;
import java.util.Collections;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Set;

public class TelephonyProvider extends ContentProvider {

    public static final String AUTHORITIES = "sms;mms;mms-sms";

    private static final int SMS_ALL = 1;
    private static final int SMS_ID = 2;
    private static final int SMS_BOX = 3;
    private static final int SMS_BOX_ID = 4;
    private static final int MMS_ALL = 10;
    private static final int MMS_ID = 11;
    private static final int MMS_BOX = 12;
    private static final int MMS_BOX_ID = 13;
    private static final int MMS_PARTS = 14;
    private static final int MMS_PART_ID = 15;
    private static final int MMS_MSG_PARTS = 16;
    private static final int MMS_MSG_ADDR = 17;
    private static final int MMS_RESET_FILE_PERM = 18;
    private static final int CONVERSATIONS = 20;
    private static final int CONVERSATION_ID = 21;
    private static final int CANONICAL_ADDRESS_ID = 22;
    private static final int CANONICAL_ADDRESSES = 23;
    private static final int THREAD_ID = 24;

    private static final String[] SMS_BOXES = {"inbox", "sent", "draft", "outbox", "failed", "queued"};
    private static final int[] SMS_BOX_TYPES = {1, 2, 3, 4, 5, 6};
    private static final String[] MMS_BOXES = {"inbox", "sent", "drafts", "outbox"};
    private static final int[] MMS_BOX_TYPES = {1, 2, 3, 4};

    private static final UriMatcher MATCHER = new UriMatcher(UriMatcher.NO_MATCH);

    static {
        MATCHER.addURI("sms", null, SMS_ALL);
        MATCHER.addURI("sms", "#", SMS_ID);
        for (String box : SMS_BOXES) {
            MATCHER.addURI("sms", box, SMS_BOX);
            MATCHER.addURI("sms", box + "/#", SMS_BOX_ID);
        }
        MATCHER.addURI("mms", null, MMS_ALL);
        MATCHER.addURI("mms", "#", MMS_ID);
        for (String box : MMS_BOXES) {
            MATCHER.addURI("mms", box, MMS_BOX);
            MATCHER.addURI("mms", box + "/#", MMS_BOX_ID);
        }
        MATCHER.addURI("mms", "part", MMS_PARTS);
        MATCHER.addURI("mms", "part/#", MMS_PART_ID);
        MATCHER.addURI("mms", "#/part", MMS_MSG_PARTS);
        MATCHER.addURI("mms", "#/addr", MMS_MSG_ADDR);
        MATCHER.addURI("mms", "resetFilePerm/*", MMS_RESET_FILE_PERM);
        MATCHER.addURI("mms-sms", "conversations", CONVERSATIONS);
        MATCHER.addURI("mms-sms", "conversations/#", CONVERSATION_ID);
        MATCHER.addURI("mms-sms", "canonical-address/#", CANONICAL_ADDRESS_ID);
        MATCHER.addURI("mms-sms", "canonical-addresses", CANONICAL_ADDRESSES);
        MATCHER.addURI("mms-sms", "threadID", THREAD_ID);
    }

    private SQLiteOpenHelper helper;

    @Override
    public boolean onCreate() {
        // Passing null as the name makes the database live in memory only, so it starts empty with
        // each provider instance and is lost on shutdown, while the phone's providers keep theirs
        // in a file across restarts.
        helper = new SQLiteOpenHelper(getContext(), null, null, 1) {
            @Override
            public void onCreate(SQLiteDatabase db) {
                db.execSQL("CREATE TABLE threads (_id INTEGER PRIMARY KEY AUTOINCREMENT,"
                        + " date INTEGER DEFAULT 0, message_count INTEGER DEFAULT 0,"
                        + " recipient_ids TEXT, snippet TEXT, snippet_cs INTEGER DEFAULT 0,"
                        + " read INTEGER DEFAULT 1, archived INTEGER DEFAULT 0,"
                        + " type INTEGER DEFAULT 0, error INTEGER DEFAULT 0,"
                        + " has_attachment INTEGER DEFAULT 0)");
                db.execSQL("CREATE TABLE canonical_addresses (_id INTEGER PRIMARY KEY AUTOINCREMENT,"
                        + " address TEXT)");
                db.execSQL("CREATE TABLE sms (_id INTEGER PRIMARY KEY AUTOINCREMENT,"
                        + " thread_id INTEGER, address TEXT, person INTEGER, date INTEGER,"
                        + " date_sent INTEGER DEFAULT 0, protocol INTEGER, read INTEGER DEFAULT 0,"
                        + " status INTEGER DEFAULT -1, type INTEGER, reply_path_present INTEGER,"
                        + " subject TEXT, body TEXT, service_center TEXT, locked INTEGER DEFAULT 0,"
                        + " sub_id INTEGER DEFAULT -1, error_code INTEGER DEFAULT 0, creator TEXT,"
                        + " seen INTEGER DEFAULT 0)");
                db.execSQL("CREATE TABLE pdu (_id INTEGER PRIMARY KEY AUTOINCREMENT,"
                        + " thread_id INTEGER, date INTEGER, date_sent INTEGER DEFAULT 0,"
                        + " msg_box INTEGER, read INTEGER DEFAULT 0, m_id TEXT, sub TEXT,"
                        + " sub_cs INTEGER, ct_t TEXT, ct_l TEXT, exp INTEGER, m_cls TEXT,"
                        + " m_type INTEGER, v INTEGER, m_size INTEGER, pri INTEGER, rr INTEGER,"
                        + " rpt_a INTEGER, resp_st INTEGER, st INTEGER, tr_id TEXT, retr_st INTEGER,"
                        + " retr_txt TEXT, retr_txt_cs INTEGER, read_status INTEGER, ct_cls INTEGER,"
                        + " resp_txt TEXT, d_tm INTEGER, d_rpt INTEGER, locked INTEGER DEFAULT 0,"
                        + " sub_id INTEGER DEFAULT -1, seen INTEGER DEFAULT 0, creator TEXT,"
                        + " text_only INTEGER DEFAULT 0)");
                db.execSQL("CREATE TABLE part (_id INTEGER PRIMARY KEY AUTOINCREMENT,"
                        + " mid INTEGER, seq INTEGER DEFAULT 0, ct TEXT, name TEXT, chset INTEGER,"
                        + " cd TEXT, fn TEXT, cid TEXT, cl TEXT, ctt_s INTEGER, ctt_t TEXT,"
                        + " _data TEXT, text TEXT)");
                db.execSQL("CREATE TABLE addr (_id INTEGER PRIMARY KEY AUTOINCREMENT,"
                        + " msg_id INTEGER, contact_id INTEGER, address TEXT, type INTEGER,"
                        + " charset INTEGER)");
            }

            @Override
            public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
            }
        };
        return true;
    }

    // ---------------------------------------------------------------- query

    @Override
    public void shutdown() {
        helper.close();
    }

    @Override
    public Cursor query(Uri uri, String[] projection, String selection, String[] selectionArgs,
                        String sortOrder) {
        // No READ_SMS or WRITE_SMS permission is checked here or in the write methods, whereas the
        // phone's providers refuse callers without them.
        SQLiteDatabase db = helper.getReadableDatabase();
        int match = MATCHER.match(uri);
        Cursor cursor;
        switch (match) {
            case SMS_ALL:
                cursor = db.query("sms", projection, selection, selectionArgs, null, null,
                        orDefault(sortOrder, "date DESC"));
                break;
            case SMS_ID:
                cursor = queryWhere(db, "sms", projection, "_id=?", uri.getLastPathSegment(),
                        selection, selectionArgs, orDefault(sortOrder, "date DESC"));
                break;
            case SMS_BOX:
                cursor = queryWhere(db, "sms", projection, "type=?", String.valueOf(smsBox(uri)),
                        selection, selectionArgs, orDefault(sortOrder, "date DESC"));
                break;
            case SMS_BOX_ID:
                cursor = queryWhere(db, "sms", projection, "type=? AND _id=?",
                        new String[]{String.valueOf(smsBox(uri)), uri.getLastPathSegment()},
                        selection, selectionArgs, orDefault(sortOrder, "date DESC"));
                break;
            case MMS_ALL:
                cursor = db.query("pdu", projection, selection, selectionArgs, null, null,
                        orDefault(sortOrder, "date DESC"));
                break;
            case MMS_ID:
                cursor = queryWhere(db, "pdu", projection, "_id=?", uri.getLastPathSegment(),
                        selection, selectionArgs, orDefault(sortOrder, "date DESC"));
                break;
            case MMS_BOX:
                cursor = queryWhere(db, "pdu", projection, "msg_box=?", String.valueOf(mmsBox(uri)),
                        selection, selectionArgs, orDefault(sortOrder, "date DESC"));
                break;
            case MMS_BOX_ID:
                cursor = queryWhere(db, "pdu", projection, "msg_box=? AND _id=?",
                        new String[]{String.valueOf(mmsBox(uri)), uri.getLastPathSegment()},
                        selection, selectionArgs, orDefault(sortOrder, "date DESC"));
                break;
            case MMS_PARTS:
                cursor = db.query("part", projection, selection, selectionArgs, null, null, sortOrder);
                break;
            case MMS_PART_ID:
                cursor = queryWhere(db, "part", projection, "_id=?", uri.getLastPathSegment(),
                        selection, selectionArgs, sortOrder);
                break;
            case MMS_MSG_PARTS:
                cursor = queryWhere(db, "part", projection, "mid=?", uri.getPathSegments().get(0),
                        selection, selectionArgs, sortOrder);
                break;
            case MMS_MSG_ADDR:
                cursor = queryWhere(db, "addr", projection, "msg_id=?", uri.getPathSegments().get(0),
                        selection, selectionArgs, sortOrder);
                break;
            case CONVERSATIONS:
                // The app asks with ?simple=true: one row per thread from the threads table.
                cursor = db.query("threads", projection, selection, selectionArgs, null, null,
                        orDefault(sortOrder, "date DESC"));
                break;
            case CANONICAL_ADDRESS_ID:
                // As on the phone, this answers the address column only.
                cursor = db.query("canonical_addresses", new String[]{"address"}, "_id=?",
                        new String[]{uri.getLastPathSegment()}, null, null, null);
                break;
            case CANONICAL_ADDRESSES:
                cursor = db.query("canonical_addresses", new String[]{"_id", "address"},
                        selection, selectionArgs, null, null, sortOrder);
                break;
            case THREAD_ID:
                List<String> recipients = uri.getQueryParameters("recipient");
                MatrixCursor result = new MatrixCursor(new String[]{"_id"});
                if (!recipients.isEmpty()) {
                    result.addRow(new Object[]{getOrCreateThreadId(recipients)});
                }
                cursor = result;
                break;
            default:
                throw new IllegalArgumentException("Unknown URL " + uri);
        }
        cursor.setNotificationUri(getContext().getContentResolver(), uri);
        return cursor;
    }

    static Cursor queryWhere(SQLiteDatabase db, String table, String[] projection,
                             String where, String whereArg, String selection,
                             String[] selectionArgs, String sortOrder) {
        return queryWhere(db, table, projection, where, new String[]{whereArg}, selection,
                selectionArgs, sortOrder);
    }

    private static Cursor queryWhere(SQLiteDatabase db, String table, String[] projection,
                                     String where, String[] whereArgs, String selection,
                                     String[] selectionArgs, String sortOrder) {
        return db.query(table, projection, combine(where, selection), concat(whereArgs, selectionArgs),
                null, null, sortOrder);
    }

    // ---------------------------------------------------------------- insert

    @Override
    public Uri insert(Uri uri, ContentValues initialValues) {
        int match = MATCHER.match(uri);
        ContentValues values = initialValues == null ? new ContentValues() : new ContentValues(initialValues);
        SQLiteDatabase db = helper.getWritableDatabase();
        Uri result;
        db.beginTransaction();
        try {
            switch (match) {
                case SMS_ALL:
                case SMS_BOX: {
                    int type;
                    if (match == SMS_BOX) {
                        type = smsBox(uri);
                        values.put("type", type);
                    } else {
                        Integer given = values.getAsInteger("type");
                        type = given == null ? 1 : given;
                        values.put("type", type);
                    }
                    if (!values.containsKey("date")) {
                        values.put("date", System.currentTimeMillis());
                    }
                    if (type != 1) {
                        // Every message outside the inbox is stored read, as the phone does.
                        values.put("read", 1);
                    }
                    Long threadId = values.getAsLong("thread_id");
                    String address = values.getAsString("address");
                    if ((threadId == null || threadId == 0) && !TextUtils.isEmpty(address)) {
                        threadId = getOrCreateThreadId(Collections.singletonList(address));
                        values.put("thread_id", threadId);
                    }
                    long id = db.insert("sms", null, values);
                    if (threadId != null) {
                        updateThread(db, threadId);
                    }
                    result = ContentUris.withAppendedId(Uri.parse("content://sms"), id);
                    break;
                }
                case MMS_ALL:
                case MMS_BOX: {
                    int box;
                    if (match == MMS_BOX) {
                        box = mmsBox(uri);
                        values.put("msg_box", box);
                    } else {
                        Integer given = values.getAsInteger("msg_box");
                        box = given == null ? 0 : given;
                    }
                    if (!values.containsKey("date")) {
                        values.put("date", System.currentTimeMillis() / 1000L);
                    }
                    if (box != 1) {
                        values.put("read", 1);
                    }
                    Long threadId = values.getAsLong("thread_id");
                    String address = values.getAsString("address");
                    values.remove("address");
                    if ((threadId == null || threadId == 0) && !TextUtils.isEmpty(address)) {
                        threadId = getOrCreateThreadId(Collections.singletonList(address));
                        values.put("thread_id", threadId);
                    }
                    long id = db.insert("pdu", null, values);
                    if (threadId != null) {
                        updateThread(db, threadId);
                    }
                    result = ContentUris.withAppendedId(Uri.parse("content://mms"), id);
                    break;
                }
                case MMS_MSG_PARTS:
                case MMS_PARTS: {
                    if (match == MMS_MSG_PARTS) {
                        values.put("mid", Long.parseLong(uri.getPathSegments().get(0)));
                    }
                    String contentType = values.getAsString("ct");
                    if (!"text/plain".equals(contentType) && !"application/smil".equals(contentType)
                            && !values.containsKey("_data")) {
                        // Binary parts live in a file of their own, as on the phone.
                        File dir = getContext().getDir("parts", Context.MODE_PRIVATE);
                        values.put("_data", new File(dir, "PART_" + System.nanoTime()).getPath());
                    }
                    long id = db.insert("part", null, values);
                    updateThreadOfMessage(db, values.getAsLong("mid"));
                    result = ContentUris.withAppendedId(Uri.parse("content://mms/part"), id);
                    break;
                }
                case MMS_MSG_ADDR: {
                    values.put("msg_id", Long.parseLong(uri.getPathSegments().get(0)));
                    long id = db.insert("addr", null, values);
                    result = ContentUris.withAppendedId(
                            Uri.parse("content://mms/" + uri.getPathSegments().get(0) + "/addr"), id);
                    break;
                }
                default:
                    throw new IllegalArgumentException("Unknown URL " + uri);
            }
            db.setTransactionSuccessful();
        } finally {
            db.endTransaction();
        }
        notifyChange(uri);
        return result;
    }

    // ---------------------------------------------------------------- update

    @Override
    public int update(Uri uri, ContentValues values, String selection, String[] selectionArgs) {
        int match = MATCHER.match(uri);
        SQLiteDatabase db = helper.getWritableDatabase();
        String table;
        String where;
        String[] whereArgs;
        switch (match) {
            case SMS_ALL:
            case SMS_BOX:
                // As on the phone, the box in the URI does not narrow an update.
                table = "sms";
                where = selection;
                whereArgs = selectionArgs;
                break;
            case SMS_ID:
            case SMS_BOX_ID:
                table = "sms";
                where = combine("_id=?", selection);
                whereArgs = concat(new String[]{uri.getLastPathSegment()}, selectionArgs);
                break;
            case MMS_ALL:
            case MMS_BOX:
                table = "pdu";
                where = selection;
                whereArgs = selectionArgs;
                break;
            case MMS_ID:
            case MMS_BOX_ID:
                table = "pdu";
                where = combine("_id=?", selection);
                whereArgs = concat(new String[]{uri.getLastPathSegment()}, selectionArgs);
                break;
            case MMS_PART_ID:
                table = "part";
                where = combine("_id=?", selection);
                whereArgs = concat(new String[]{uri.getLastPathSegment()}, selectionArgs);
                break;
            case MMS_MSG_PARTS:
                table = "part";
                where = combine("mid=?", selection);
                whereArgs = concat(new String[]{uri.getPathSegments().get(0)}, selectionArgs);
                break;
            case MMS_RESET_FILE_PERM:
                // The named part file's permissions are left as they are, while the phone's
                // provider resets them before answering 0.
                return 0;
            default:
                throw new IllegalArgumentException("Unknown URL " + uri);
        }
        int count;
        db.beginTransaction();
        try {
            Set<Long> threads = affectedThreads(db, table, where, whereArgs);
            count = db.update(table, values, where, whereArgs);
            threads.addAll(affectedThreads(db, table, where, whereArgs));
            if (values.containsKey("thread_id")) {
                threads.add(values.getAsLong("thread_id"));
            }
            for (Long threadId : threads) {
                updateThread(db, threadId);
            }
            if (table.equals("part") && values.containsKey("mid")) {
                // Parts saved under a placeholder message id and then moved to the message.
                updateThreadOfMessage(db, values.getAsLong("mid"));
            }
            db.setTransactionSuccessful();
        } finally {
            db.endTransaction();
        }
        if (count > 0) {
            notifyChange(uri);
        }
        return count;
    }

    // ---------------------------------------------------------------- delete

    @Override
    public int delete(Uri uri, String selection, String[] selectionArgs) {
        int match = MATCHER.match(uri);
        SQLiteDatabase db = helper.getWritableDatabase();
        int count;
        db.beginTransaction();
        try {
            switch (match) {
                case SMS_ALL:
                    count = deleteMessages(db, "sms", selection, selectionArgs);
                    break;
                case SMS_ID:
                    count = deleteMessages(db, "sms", combine("_id=?", selection),
                            concat(new String[]{uri.getLastPathSegment()}, selectionArgs));
                    break;
                case MMS_ALL:
                    count = deleteMessages(db, "pdu", selection, selectionArgs);
                    break;
                case MMS_ID:
                    count = deleteMessages(db, "pdu", combine("_id=?", selection),
                            concat(new String[]{uri.getLastPathSegment()}, selectionArgs));
                    break;
                case MMS_BOX:
                    count = deleteMessages(db, "pdu", combine("msg_box=?", selection),
                            concat(new String[]{String.valueOf(mmsBox(uri))}, selectionArgs));
                    break;
                case MMS_MSG_PARTS:
                    count = deleteParts(db, combine("mid=?", selection),
                            concat(new String[]{uri.getPathSegments().get(0)}, selectionArgs));
                    updateThreadOfMessage(db, Long.parseLong(uri.getPathSegments().get(0)));
                    break;
                case MMS_PART_ID: {
                    Long mid = null;
                    Cursor c = db.query("part", new String[]{"mid"}, "_id=?",
                            new String[]{uri.getLastPathSegment()}, null, null, null);
                    if (c.moveToFirst() && !c.isNull(0)) {
                        mid = c.getLong(0);
                    }
                    c.close();
                    count = deleteParts(db, combine("_id=?", selection),
                            concat(new String[]{uri.getLastPathSegment()}, selectionArgs));
                    updateThreadOfMessage(db, mid);
                    break;
                }
                case CONVERSATION_ID: {
                    String threadId = uri.getLastPathSegment();
                    count = deleteMessages(db, "sms", combine("thread_id=?", selection),
                            concat(new String[]{threadId}, selectionArgs));
                    count += deleteMessages(db, "pdu", combine("thread_id=?", selection),
                            concat(new String[]{threadId}, selectionArgs));
                    updateThread(db, Long.parseLong(threadId));
                    break;
                }
                case CONVERSATIONS:
                    count = deleteMessages(db, "sms", selection, selectionArgs);
                    count += deleteMessages(db, "pdu", selection, selectionArgs);
                    break;
                default:
                    throw new IllegalArgumentException("Unknown URL " + uri);
            }
            db.setTransactionSuccessful();
        } finally {
            db.endTransaction();
        }
        if (count > 0) {
            notifyChange(uri);
        }
        return count;
    }

    /**
     * Deletes sms or pdu rows (with the parts, part files and addresses of a pdu) and brings
     * their threads up to date.
     */
    private int deleteMessages(SQLiteDatabase db, String table, String where, String[] whereArgs) {
        Set<Long> threads = affectedThreads(db, table, where, whereArgs);
        if (table.equals("pdu")) {
            Cursor c = db.query("pdu", new String[]{"_id"}, where, whereArgs, null, null, null);
            while (c.moveToNext()) {
                String id = c.getString(0);
                deleteParts(db, "mid=?", new String[]{id});
                db.delete("addr", "msg_id=?", new String[]{id});
            }
            c.close();
        }
        int count = db.delete(table, where, whereArgs);
        for (Long threadId : threads) {
            updateThread(db, threadId);
        }
        return count;
    }

    private static int deleteParts(SQLiteDatabase db, String where, String[] whereArgs) {
        Cursor c = db.query("part", new String[]{"_data"}, where, whereArgs, null, null, null);
        while (c.moveToNext()) {
            if (!c.isNull(0)) {
                new File(c.getString(0)).delete();
            }
        }
        c.close();
        return db.delete("part", where, whereArgs);
    }

    // ---------------------------------------------------------------- files

    @Override
    public ParcelFileDescriptor openFile(Uri uri, String mode) throws FileNotFoundException {
        if (MATCHER.match(uri) != MMS_PART_ID) {
            throw new FileNotFoundException("No file at " + uri);
        }
        return Phone.openDataFile(helper, "part", uri, mode);
    }

    @Override
    public String getType(Uri uri) {
        switch (MATCHER.match(uri)) {
            case SMS_ALL:
            case SMS_BOX:
                return "vnd.android.cursor.dir/sms";
            case SMS_ID:
            case SMS_BOX_ID:
                return "vnd.android.cursor.item/sms";
            case MMS_PART_ID: {
                String type = null;
                Cursor c = helper.getReadableDatabase().query("part", new String[]{"ct"}, "_id=?",
                        new String[]{uri.getLastPathSegment()}, null, null, null);
                if (c.moveToFirst()) {
                    type = c.getString(0);
                }
                c.close();
                return type;
            }
            case MMS_ALL:
            case MMS_BOX:
                return "vnd.android-dir/mms";
            case MMS_ID:
            case MMS_BOX_ID:
                return "vnd.android/mms";
            default:
                return "*/*";
        }
    }

    // ---------------------------------------------------------------- threads

    /**
     * Finds the thread whose recipients are exactly these addresses, creating the canonical
     * addresses and the thread when missing. Phone numbers match loosely (PhoneNumberUtils.compare),
     * so "+84912345678" and "0912345678" are the same recipient, as on the phone.
     */
    private long getOrCreateThreadId(List<String> recipients) {
        SQLiteDatabase db = helper.getWritableDatabase();
        db.beginTransaction();
        try {
            List<Long> ids = new ArrayList<>();
            for (String recipient : new LinkedHashSet<>(recipients)) {
                long id = getAddressId(db, recipient);
                if (!ids.contains(id)) {
                    ids.add(id);
                }
            }
            Collections.sort(ids);
            String recipientIds = TextUtils.join(" ", ids);
            long threadId;
            Cursor c = db.query("threads", new String[]{"_id"}, "recipient_ids=?",
                    new String[]{recipientIds}, null, null, null);
            if (c.moveToFirst()) {
                threadId = c.getLong(0);
            } else {
                ContentValues values = new ContentValues();
                values.put("date", System.currentTimeMillis());
                values.put("recipient_ids", recipientIds);
                values.put("message_count", 0);
                values.put("type", ids.size() > 1 ? 1 : 0);
                threadId = db.insert("threads", null, values);
            }
            c.close();
            db.setTransactionSuccessful();
            return threadId;
        } finally {
            db.endTransaction();
        }
    }

    private static long getAddressId(SQLiteDatabase db, String address) {
        boolean isPhone = !address.contains("@") && PhoneNumberUtils.isWellFormedSmsAddress(address);
        Cursor c = db.query("canonical_addresses", new String[]{"_id", "address"}, null, null,
                null, null, "_id");
        try {
            while (c.moveToNext()) {
                String known = c.getString(1);
                if (address.equalsIgnoreCase(known)
                        || (isPhone && PhoneNumberUtils.compare(address, known))) {
                    return c.getLong(0);
                }
            }
        } finally {
            c.close();
        }
        ContentValues values = new ContentValues();
        values.put("address", address);
        return db.insert("canonical_addresses", null, values);
    }

    private static void updateThreadOfMessage(SQLiteDatabase db, Long messageId) {
        if (messageId == null) {
            return;
        }
        Cursor c = db.query("pdu", new String[]{"thread_id"}, "_id=?",
                new String[]{String.valueOf(messageId)}, null, null, null);
        Long threadId = null;
        if (c.moveToFirst() && !c.isNull(0)) {
            threadId = c.getLong(0);
        }
        c.close();
        if (threadId != null) {
            updateThread(db, threadId);
        }
    }

    /**
     * Brings one thread's summary up to date, as the phone's database helper does after every
     * change: the thread goes when it has no message left; otherwise its count (drafts aside),
     * date and snippet (of the newest message; MMS dates are seconds), read flag (no unread
     * message) and attachment flag (a part other than text or SMIL) are recomputed.
     */
    private static void updateThread(SQLiteDatabase db, long threadId) {
        String[] id = {String.valueOf(threadId)};
        String[] id2 = {String.valueOf(threadId), String.valueOf(threadId)};
        int left = (int) longFor(db, "SELECT (SELECT COUNT(*) FROM sms WHERE thread_id=?)"
                + " + (SELECT COUNT(*) FROM pdu WHERE thread_id=?)", id2);
        if (left == 0) {
            db.delete("threads", "_id=?", id);
            return;
        }
        ContentValues values = new ContentValues();
        values.put("message_count", longFor(db, "SELECT (SELECT COUNT(*) FROM sms WHERE thread_id=? AND type!=3)"
                + " + (SELECT COUNT(*) FROM pdu WHERE thread_id=? AND msg_box!=3)", id2));
        Cursor c = db.rawQuery("SELECT date, snippet FROM ("
                + "SELECT date * 1000 AS date, sub AS snippet FROM pdu WHERE thread_id=?"
                + " UNION ALL SELECT date, body AS snippet FROM sms WHERE thread_id=?)"
                + " ORDER BY date DESC LIMIT 1", id2);
        if (c.moveToFirst()) {
            values.put("date", c.getLong(0));
            values.put("snippet", c.getString(1));
        }
        c.close();
        long unread = longFor(db, "SELECT (SELECT COUNT(*) FROM sms WHERE thread_id=? AND read=0)"
                + " + (SELECT COUNT(*) FROM pdu WHERE thread_id=? AND read=0)", id2);
        values.put("read", unread == 0 ? 1 : 0);
        long attachments = longFor(db, "SELECT COUNT(*) FROM part JOIN pdu ON pdu._id=part.mid"
                + " WHERE pdu.thread_id=? AND part.ct!='text/plain' AND part.ct!='application/smil'", id);
        values.put("has_attachment", attachments == 0 ? 0 : 1);
        db.update("threads", values, "_id=?", id);
    }

    private static Set<Long> affectedThreads(SQLiteDatabase db, String table, String where,
                                             String[] whereArgs) {
        Set<Long> threads = new LinkedHashSet<>();
        if (table.equals("sms") || table.equals("pdu")) {
            Cursor c = db.query(true, table, new String[]{"thread_id"}, where, whereArgs,
                    null, null, null, null);
            while (c.moveToNext()) {
                if (!c.isNull(0)) {
                    threads.add(c.getLong(0));
                }
            }
            c.close();
        } else if (table.equals("part")) {
            Cursor c = db.query(true, table, new String[]{"mid"}, where, whereArgs,
                    null, null, null, null);
            List<Long> mids = new ArrayList<>();
            while (c.moveToNext()) {
                if (!c.isNull(0)) {
                    mids.add(c.getLong(0));
                }
            }
            c.close();
            for (Long mid : mids) {
                Cursor t = db.query("pdu", new String[]{"thread_id"}, "_id=?",
                        new String[]{String.valueOf(mid)}, null, null, null);
                if (t.moveToFirst() && !t.isNull(0)) {
                    threads.add(t.getLong(0));
                }
                t.close();
            }
        }
        return threads;
    }

    private static long longFor(SQLiteDatabase db, String sql, String[] args) {
        Cursor c = db.rawQuery(sql, args);
        try {
            return c.moveToFirst() ? c.getLong(0) : 0;
        } finally {
            c.close();
        }
    }

    // ---------------------------------------------------------------- helpers

    private static int smsBox(Uri uri) {
        return box(uri, SMS_BOXES, SMS_BOX_TYPES);
    }

    private static int mmsBox(Uri uri) {
        return box(uri, MMS_BOXES, MMS_BOX_TYPES);
    }

    /** The type number of the box named by the URI's first segment. */
    private static int box(Uri uri, String[] boxes, int[] types) {
        String box = uri.getPathSegments().get(0);
        for (int i = 0; i < boxes.length; i++) {
            if (boxes[i].equals(box)) {
                return types[i];
            }
        }
        throw new IllegalArgumentException("Unknown box " + uri);
    }

    private static String orDefault(String sortOrder, String fallback) {
        return TextUtils.isEmpty(sortOrder) ? fallback : sortOrder;
    }

    static String combine(String where, String selection) {
        if (TextUtils.isEmpty(selection)) {
            return where;
        }
        return where + " AND (" + selection + ")";
    }

    static String[] concat(String[] first, String[] second) {
        if (second == null || second.length == 0) {
            return first;
        }
        String[] all = new String[first.length + second.length];
        System.arraycopy(first, 0, all, 0, first.length);
        System.arraycopy(second, 0, all, first.length, second.length);
        return all;
    }

    private void notifyChange(Uri uri) {
        getContext().getContentResolver().notifyChange(uri, null);
        getContext().getContentResolver().notifyChange(Uri.parse("content://mms-sms/"), null);
    }
}
