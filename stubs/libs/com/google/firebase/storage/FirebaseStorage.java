// Stand-in for Firebase Storage (not served on Maven Central): one in-memory bucket for the
// process, objects kept as bytes by name. A download URL names the object, and
// getReferenceFromUrl resolves it back to the same object.
package com.google.firebase.storage;

import android.net.Uri;

import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

public class FirebaseStorage {
    static final String HOST = "firebasestorage.googleapis.com";
    static final String BUCKET = "foriphone8.appspot.com";

    private static final FirebaseStorage INSTANCE = new FirebaseStorage();

    final Map<String, byte[]> objects = new ConcurrentHashMap<>();

    private FirebaseStorage() {
    }

    public static FirebaseStorage getInstance() {
        return INSTANCE;
    }

    public StorageReference getReference() {
        return new StorageReference(this, "");
    }

    /** Accepts the download URLs made by UploadTask.TaskSnapshot.getDownloadUrl(). */
    public StorageReference getReferenceFromUrl(String fullUrl) {
        Uri uri = Uri.parse(fullUrl);
        List<String> segments = uri.getPathSegments();
        if (!HOST.equals(uri.getHost()) || segments.size() != 5 || !segments.get(0).equals("v0")
                || !segments.get(1).equals("b") || !segments.get(2).equals(BUCKET) || !segments.get(3).equals("o")) {
            throw new IllegalArgumentException("Firebase Storage URLs must point to an object in your Storage Bucket.");
        }
        return getReference().child(segments.get(4));
    }
}
