// Stand-in for the phone's media store (authority media), which Robolectric does not have. A
// SQLite table of the pictures in the gallery answers MediaStore.Images queries with the
// platform's columns (_data is the picture's file path; dates are seconds) and opens the files.
package phone;

import android.content.ContentProvider;
import android.content.ContentUris;
import android.content.ContentValues;
import android.content.Intent;
import android.content.UriMatcher;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;
import android.net.Uri;
import android.os.Bundle;
import android.os.ParcelFileDescriptor;
import android.provider.MediaStore;

import java.io.File;
import java.io.FileNotFoundException;
import java.net.URLConnection;

/**
 * Serves MediaStore.Images rows from an in-memory SQLite table. insert fills any missing name,
 * size, bucket and dates from the file named in _data. query, update and delete work on rows by
 * _id, and changes are announced to observers of the row's URI. openFile and the scan_file call
 * map between a row and its file path.
 */
public class MediaProvider extends ContentProvider {

    public static final String AUTHORITY = MediaStore.AUTHORITY;

    private static final int IMAGES = 1;
    private static final int IMAGE_ID = 2;

    private static final UriMatcher MATCHER = new UriMatcher(UriMatcher.NO_MATCH);

    static {
        // Only the external volumes are matched here; the platform media store also answers the
        // internal volume.
        for (String volume : new String[]{"external", "external_primary"}) {
            MATCHER.addURI(AUTHORITY, volume + "/images/media", IMAGES);
            MATCHER.addURI(AUTHORITY, volume + "/images/media/#", IMAGE_ID);
        }
    }

    private SQLiteOpenHelper helper;

    @Override
    public boolean onCreate() {
        helper = new SQLiteOpenHelper(getContext(), null, null, 1) {
            @Override
            public void onCreate(SQLiteDatabase db) {
                db.execSQL("CREATE TABLE images (_id INTEGER PRIMARY KEY AUTOINCREMENT,"
                        + " _data TEXT, _display_name TEXT, title TEXT, mime_type TEXT,"
                        + " _size INTEGER, width INTEGER, height INTEGER, date_added INTEGER,"
                        + " date_modified INTEGER, datetaken INTEGER, bucket_id TEXT,"
                        + " bucket_display_name TEXT, relative_path TEXT, orientation INTEGER DEFAULT 0)");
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
            case IMAGES:
                cursor = db.query("images", projection, selection, selectionArgs, null, null, sortOrder);
                break;
            case IMAGE_ID:
                cursor = TelephonyProvider.queryWhere(db, "images", projection, "_id=?",
                        uri.getLastPathSegment(), selection, selectionArgs, sortOrder);
                break;
            default:
                throw new IllegalArgumentException("Unknown URL " + uri);
        }
        cursor.setNotificationUri(getContext().getContentResolver(), uri);
        return cursor;
    }

    @Override
    public Uri insert(Uri uri, ContentValues values) {
        if (MATCHER.match(uri) != IMAGES) {
            throw new IllegalArgumentException("Unknown URL " + uri);
        }
        ContentValues row = new ContentValues(values);
        long now = System.currentTimeMillis() / 1000L;
        String path = row.getAsString("_data");
        File file = path == null ? null : new File(path);
        if (file != null) {
            if (!row.containsKey("_display_name")) {
                row.put("_display_name", file.getName());
            }
            if (!row.containsKey("_size")) {
                row.put("_size", file.length());
            }
            File parent = file.getParentFile();
            if (parent != null && !row.containsKey("bucket_display_name")) {
                row.put("bucket_display_name", parent.getName());
                row.put("bucket_id", String.valueOf(parent.getPath().toLowerCase().hashCode()));
            }
        }
        if (!row.containsKey("date_added")) {
            row.put("date_added", now);
        }
        if (!row.containsKey("date_modified")) {
            row.put("date_modified", file != null && file.exists() ? file.lastModified() / 1000L : now);
        }
        long id = helper.getWritableDatabase().insert("images", null, row);
        Uri result = ContentUris.withAppendedId(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, id);
        getContext().getContentResolver().notifyChange(result, null);
        return result;
    }

    @Override
    public int update(Uri uri, ContentValues values, String selection, String[] selectionArgs) {
        // Only single-item URIs are accepted here, and selection and selectionArgs are ignored;
        // the platform media store applies them.
        if (MATCHER.match(uri) != IMAGE_ID) {
            throw new IllegalArgumentException("Unknown URL " + uri);
        }
        int count = helper.getWritableDatabase().update("images", values, "_id=?",
                new String[]{uri.getLastPathSegment()});
        if (count > 0) {
            getContext().getContentResolver().notifyChange(uri, null);
        }
        return count;
    }

    @Override
    public int delete(Uri uri, String selection, String[] selectionArgs) {
        // As in update, only an item URI is accepted and the selection arguments are ignored,
        // unlike the platform provider.
        if (MATCHER.match(uri) != IMAGE_ID) {
            throw new IllegalArgumentException("Unknown URL " + uri);
        }
        int count = helper.getWritableDatabase().delete("images", "_id=?",
                new String[]{uri.getLastPathSegment()});
        if (count > 0) {
            getContext().getContentResolver().notifyChange(uri, null);
        }
        return count;
    }

    @Override
    public ParcelFileDescriptor openFile(Uri uri, String mode) throws FileNotFoundException {
        if (MATCHER.match(uri) != IMAGE_ID) {
            throw new FileNotFoundException("No file at " + uri);
        }
        return Phone.openDataFile(helper, "images", uri, mode);
    }

    /**
     * MediaStore.scanFile (the platform calls it when an app targeting before Android 11 hands a
     * file:// EXTRA_OUTPUT to the camera): the file becomes a gallery picture and its content URI
     * is returned, as the media scanner does.
     */
    @Override
    public Bundle call(String method, String arg, Bundle extras) {
        if (!"scan_file".equals(method)) {
            return super.call(method, arg, extras);
        }
        Uri uri;
        Cursor c = helper.getReadableDatabase().query("images", new String[]{"_id"}, "_data=?",
                new String[]{arg}, null, null, null);
        if (c.moveToFirst()) {
            uri = ContentUris.withAppendedId(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, c.getLong(0));
        } else {
            ContentValues values = new ContentValues();
            values.put("_data", arg);
            values.put("mime_type", URLConnection.guessContentTypeFromName(arg));
            uri = insert(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, values);
        }
        c.close();
        Bundle out = new Bundle();
        out.putParcelable(Intent.EXTRA_STREAM, uri);
        return out;
    }

    @Override
    public String getType(Uri uri) {
        switch (MATCHER.match(uri)) {
            case IMAGES:
                return "vnd.android.cursor.dir/image";
            case IMAGE_ID: {
                String type = null;
                Cursor c = helper.getReadableDatabase().query("images", new String[]{"mime_type"},
                        "_id=?", new String[]{uri.getLastPathSegment()}, null, null, null);
                if (c.moveToFirst()) {
                    type = c.getString(0);
                }
                c.close();
                return type;
            }
            default:
                return null;
        }
    }
}
