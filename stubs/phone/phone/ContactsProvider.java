// Stand-in for the phone's contacts provider (authority com.android.contacts), which Robolectric
// does not have. A small SQLite database of contacts, their phone numbers and photo files answers
// the URIs the app reads (Phone.CONTENT_URI, PhoneLookup, Contacts and the contact photos) with
// the platform's column names, and takes changes so that a test can edit contacts the way a user
// would; every change is announced on Contacts.CONTENT_URI as the phone does.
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
import android.provider.ContactsContract;
import android.telephony.PhoneNumberUtils;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;

public class ContactsProvider extends ContentProvider {

    public static final String AUTHORITY = ContactsContract.AUTHORITY;

    /** Column of Photo.PHOTO: a contact's picture as encoded image bytes, on insert and update. */
    public static final String PHOTO = ContactsContract.CommonDataKinds.Photo.PHOTO;

    private static final int CONTACTS = 1;
    private static final int CONTACT_ID = 2;
    private static final int CONTACT_PHOTO = 3;
    private static final int DISPLAY_PHOTO = 4;
    private static final int PHONES = 5;
    private static final int PHONE_ID = 6;
    private static final int PHONE_LOOKUP = 7;

    private static final UriMatcher MATCHER = new UriMatcher(UriMatcher.NO_MATCH);

    static {
        MATCHER.addURI(AUTHORITY, "contacts", CONTACTS);
        MATCHER.addURI(AUTHORITY, "contacts/#", CONTACT_ID);
        MATCHER.addURI(AUTHORITY, "contacts/#/photo", CONTACT_PHOTO);
        MATCHER.addURI(AUTHORITY, "display_photo/#", DISPLAY_PHOTO);
        MATCHER.addURI(AUTHORITY, "data/phones", PHONES);
        MATCHER.addURI(AUTHORITY, "data/phones/#", PHONE_ID);
        MATCHER.addURI(AUTHORITY, "phone_lookup/*", PHONE_LOOKUP);
    }

    private SQLiteOpenHelper helper;

    @Override
    public boolean onCreate() {
        // A null name gives an in-memory database, so the contacts last only as long as this
        // provider instance, unlike the phone's contacts, which are kept on disk.
        helper = new SQLiteOpenHelper(getContext(), null, null, 1) {
            @Override
            public void onCreate(SQLiteDatabase db) {
                db.execSQL("CREATE TABLE photos (_id INTEGER PRIMARY KEY AUTOINCREMENT, path TEXT)");
                db.execSQL("CREATE TABLE contacts (_id INTEGER PRIMARY KEY AUTOINCREMENT,"
                        + " display_name TEXT, photo_id INTEGER, starred INTEGER DEFAULT 0,"
                        + " times_contacted INTEGER DEFAULT 0, last_updated INTEGER DEFAULT 0)");
                db.execSQL("CREATE TABLE phones (_id INTEGER PRIMARY KEY AUTOINCREMENT,"
                        + " contact_id INTEGER, number TEXT, type INTEGER DEFAULT 2, label TEXT)");
                // lookup is the contact id as text and photo_file_id equals photo_id here, whereas
                // on a phone a lookup key is an opaque string and photo_file_id names a photo file
                // apart from the photo data row.
                db.execSQL("CREATE VIEW view_contacts AS SELECT c._id AS _id,"
                        + " c.display_name AS display_name, c.display_name AS display_name_alt,"
                        + " c.display_name AS sort_key, c.photo_id AS photo_id,"
                        + " c.photo_id AS photo_file_id,"
                        + " CASE WHEN c.photo_id IS NULL THEN NULL"
                        + " ELSE 'content://com.android.contacts/display_photo/' || c.photo_id END AS photo_uri,"
                        + " CASE WHEN c.photo_id IS NULL THEN NULL"
                        + " ELSE 'content://com.android.contacts/contacts/' || c._id || '/photo' END"
                        + " AS photo_thumb_uri,"
                        + " CAST(c._id AS TEXT) AS lookup, c.starred AS starred,"
                        + " c.times_contacted AS times_contacted,"
                        + " c.last_updated AS contact_last_updated_timestamp,"
                        + " EXISTS (SELECT 1 FROM phones p WHERE p.contact_id = c._id) AS has_phone_number"
                        + " FROM contacts c");
                // raw_contact_id is always the contact id here, while the phone keeps raw contacts
                // in a table of their own with their own ids.
                db.execSQL("CREATE VIEW view_phones AS SELECT p._id AS _id, p.contact_id AS contact_id,"
                        + " p.contact_id AS raw_contact_id,"
                        + " 'vnd.android.cursor.item/phone_v2' AS mimetype,"
                        + " p.number AS data1, p.type AS data2, p.label AS data3,"
                        + " vc.display_name AS display_name, vc.display_name_alt AS display_name_alt,"
                        + " vc.sort_key AS sort_key, vc.photo_id AS photo_id,"
                        + " vc.photo_file_id AS photo_file_id, vc.photo_uri AS photo_uri,"
                        + " vc.photo_thumb_uri AS photo_thumb_uri, vc.lookup AS lookup,"
                        + " vc.starred AS starred, vc.times_contacted AS times_contacted,"
                        + " vc.contact_last_updated_timestamp AS contact_last_updated_timestamp,"
                        + " vc.has_phone_number AS has_phone_number"
                        + " FROM phones p JOIN view_contacts vc ON vc._id = p.contact_id");
            }

            @Override
            public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
            }
        };
        return true;
    }

    @Override
    public void shutdown() {
        helper.close();
    }

    @Override
    public Cursor query(Uri uri, String[] projection, String selection, String[] selectionArgs,
                        String sortOrder) {
        SQLiteDatabase db = helper.getReadableDatabase();
        Cursor cursor;
        switch (MATCHER.match(uri)) {
            case CONTACTS:
                cursor = db.query("view_contacts", projection, selection, selectionArgs, null, null,
                        sortOrder == null ? "display_name COLLATE NOCASE" : sortOrder);
                break;
            case CONTACT_ID:
                cursor = TelephonyProvider.queryWhere(db, "view_contacts", projection, "_id=?",
                        uri.getPathSegments().get(1), selection, selectionArgs, sortOrder);
                break;
            case PHONES:
                cursor = db.query("view_phones", projection, selection, selectionArgs, null, null,
                        sortOrder == null ? "display_name COLLATE NOCASE" : sortOrder);
                break;
            case PHONE_ID:
                cursor = TelephonyProvider.queryWhere(db, "view_phones", projection, "_id=?",
                        uri.getLastPathSegment(), selection, selectionArgs, sortOrder);
                break;
            case PHONE_LOOKUP:
                cursor = phoneLookup(db, uri.getLastPathSegment(), projection);
                break;
            default:
                throw new IllegalArgumentException("Unknown URL " + uri);
        }
        cursor.setNotificationUri(getContext().getContentResolver(), uri);
        return cursor;
    }

    /**
     * One row per stored number that is the same phone number as the one asked for, compared
     * loosely as the phone does (PhoneNumberUtils.compare), so "+84912345678" finds "091 234 5678".
     * In PhoneLookup rows _id is the contact's id.
     */
    private static Cursor phoneLookup(SQLiteDatabase db, String number, String[] projection) {
        String[] columns = projection != null ? projection : new String[]{"_id",
                "display_name", "photo_uri", "photo_thumb_uri", "photo_id", "number", "type",
                "label", "lookup", "starred", "has_phone_number"};
        MatrixCursor result = new MatrixCursor(columns);
        Cursor c = db.query("view_phones", null, null, null, null, null, "_id");
        try {
            while (c.moveToNext()) {
                String stored = c.getString(c.getColumnIndex("data1"));
                if (number == null || stored == null || !PhoneNumberUtils.compare(number, stored)) {
                    continue;
                }
                Object[] row = new Object[columns.length];
                for (int i = 0; i < columns.length; i++) {
                    String column = columns[i];
                    String source;
                    if (column.equals("_id") || column.equals("contact_id")) {
                        source = "contact_id";
                    } else if (column.equals("number")) {
                        source = "data1";
                    } else if (column.equals("type")) {
                        source = "data2";
                    } else if (column.equals("label")) {
                        source = "data3";
                    } else if (column.equals("data_id")) {
                        source = "_id";
                    } else {
                        source = column;
                    }
                    int index = c.getColumnIndex(source);
                    if (index < 0) {
                        throw new IllegalArgumentException("Invalid column " + column);
                    }
                    row[i] = c.isNull(index) ? null : c.getString(index);
                }
                result.addRow(row);
            }
        } finally {
            c.close();
        }
        return result;
    }

    @Override
    public Uri insert(Uri uri, ContentValues values) {
        SQLiteDatabase db = helper.getWritableDatabase();
        Uri result;
        switch (MATCHER.match(uri)) {
            // Inserting on Contacts.CONTENT_URI makes a contact here, while the phone's provider
            // throws UnsupportedOperationException because it builds aggregate contacts from raw
            // contacts itself.
            case CONTACTS: {
                ContentValues row = new ContentValues();
                row.put("display_name", values.getAsString("display_name"));
                if (values.containsKey("starred")) {
                    row.put("starred", values.getAsInteger("starred"));
                }
                row.put("last_updated", System.currentTimeMillis());
                byte[] photo = values.getAsByteArray(PHOTO);
                if (photo != null) {
                    row.put("photo_id", storePhoto(db, photo));
                }
                long id = db.insert("contacts", null, row);
                result = ContentUris.withAppendedId(ContactsContract.Contacts.CONTENT_URI, id);
                break;
            }
            case PHONES: {
                ContentValues row = new ContentValues();
                Long contactId = values.getAsLong("contact_id");
                if (contactId == null) {
                    contactId = values.getAsLong("raw_contact_id");
                }
                row.put("contact_id", contactId);
                row.put("number", values.getAsString("data1"));
                if (values.containsKey("data2")) {
                    row.put("type", values.getAsInteger("data2"));
                }
                row.put("label", values.getAsString("data3"));
                long id = db.insert("phones", null, row);
                result = ContentUris.withAppendedId(ContactsContract.CommonDataKinds.Phone.CONTENT_URI, id);
                break;
            }
            default:
                throw new IllegalArgumentException("Unknown URL " + uri);
        }
        notifyContactsChanged();
        return result;
    }

    @Override
    public int update(Uri uri, ContentValues values, String selection, String[] selectionArgs) {
        SQLiteDatabase db = helper.getWritableDatabase();
        int count;
        switch (MATCHER.match(uri)) {
            case CONTACT_ID: {
                String id = uri.getPathSegments().get(1);
                ContentValues row = new ContentValues();
                if (values.containsKey("display_name")) {
                    row.put("display_name", values.getAsString("display_name"));
                }
                if (values.containsKey("starred")) {
                    row.put("starred", values.getAsInteger("starred"));
                }
                if (values.containsKey(PHOTO)) {
                    byte[] photo = values.getAsByteArray(PHOTO);
                    if (photo == null) {
                        row.putNull("photo_id");
                    } else {
                        row.put("photo_id", storePhoto(db, photo));
                    }
                }
                row.put("last_updated", System.currentTimeMillis());
                count = db.update("contacts", row, TelephonyProvider.combine("_id=?", selection),
                        TelephonyProvider.concat(new String[]{id}, selectionArgs));
                break;
            }
            case PHONE_ID: {
                ContentValues row = new ContentValues();
                if (values.containsKey("data1")) {
                    row.put("number", values.getAsString("data1"));
                }
                if (values.containsKey("data2")) {
                    row.put("type", values.getAsInteger("data2"));
                }
                if (values.containsKey("data3")) {
                    row.put("label", values.getAsString("data3"));
                }
                count = row.size() == 0 ? 0 : db.update("phones", row,
                        TelephonyProvider.combine("_id=?", selection),
                        TelephonyProvider.concat(new String[]{uri.getLastPathSegment()}, selectionArgs));
                break;
            }
            default:
                throw new IllegalArgumentException("Unknown URL " + uri);
        }
        if (count > 0) {
            notifyContactsChanged();
        }
        return count;
    }

    @Override
    public int delete(Uri uri, String selection, String[] selectionArgs) {
        SQLiteDatabase db = helper.getWritableDatabase();
        int count;
        switch (MATCHER.match(uri)) {
            case CONTACT_ID: {
                String id = uri.getPathSegments().get(1);
                count = db.delete("contacts", TelephonyProvider.combine("_id=?", selection),
                        TelephonyProvider.concat(new String[]{id}, selectionArgs));
                if (count > 0) {
                    db.delete("phones", "contact_id=?", new String[]{id});
                }
                break;
            }
            case PHONE_ID:
                count = db.delete("phones", TelephonyProvider.combine("_id=?", selection),
                        TelephonyProvider.concat(new String[]{uri.getLastPathSegment()}, selectionArgs));
                break;
            default:
                throw new IllegalArgumentException("Unknown URL " + uri);
        }
        if (count > 0) {
            notifyContactsChanged();
        }
        return count;
    }

    @Override
    public ParcelFileDescriptor openFile(Uri uri, String mode) throws FileNotFoundException {
        SQLiteDatabase db = helper.getReadableDatabase();
        Cursor c;
        switch (MATCHER.match(uri)) {
            // Both photo URIs open the same stored file here, while on a phone contacts/#/photo
            // gives the thumbnail and display_photo gives the full-size picture.
            case CONTACT_PHOTO:
                c = db.rawQuery("SELECT photos.path FROM contacts JOIN photos ON photos._id = contacts.photo_id"
                        + " WHERE contacts._id=?", new String[]{uri.getPathSegments().get(1)});
                break;
            case DISPLAY_PHOTO:
                c = db.query("photos", new String[]{"path"}, "_id=?",
                        new String[]{uri.getLastPathSegment()}, null, null, null);
                break;
            default:
                throw new FileNotFoundException("No file at " + uri);
        }
        String path = null;
        if (c.moveToFirst()) {
            path = c.getString(0);
        }
        c.close();
        if (path == null) {
            throw new FileNotFoundException("No photo at " + uri);
        }
        return ParcelFileDescriptor.open(new File(path), ParcelFileDescriptor.MODE_READ_ONLY);
    }

    @Override
    public String getType(Uri uri) {
        switch (MATCHER.match(uri)) {
            case CONTACTS:
                return ContactsContract.Contacts.CONTENT_TYPE;
            case CONTACT_ID:
                return ContactsContract.Contacts.CONTENT_ITEM_TYPE;
            case PHONES:
                return ContactsContract.CommonDataKinds.Phone.CONTENT_TYPE;
            case PHONE_ID:
                return ContactsContract.CommonDataKinds.Phone.CONTENT_ITEM_TYPE;
            case CONTACT_PHOTO:
            case DISPLAY_PHOTO:
                // The phone's provider reports image/jpeg for contact photos.
                return "image/png";
            default:
                return null;
        }
    }

    /** Writes the picture to a file of its own and returns the new photo id. */
    private long storePhoto(SQLiteDatabase db, byte[] photo) {
        File dir = getContext().getDir("contact_photos", Context.MODE_PRIVATE);
        File file = new File(dir, "photo_" + System.nanoTime() + ".png");
        try {
            FileOutputStream out = new FileOutputStream(file);
            try {
                out.write(photo);
            } finally {
                out.close();
            }
        } catch (IOException e) {
            throw new IllegalStateException("Cannot store contact photo", e);
        }
        ContentValues row = new ContentValues();
        row.put("path", file.getPath());
        return db.insert("photos", null, row);
    }

    private void notifyContactsChanged() {
        getContext().getContentResolver().notifyChange(ContactsContract.Contacts.CONTENT_URI, null);
    }
}
