// Stand-in for Firebase Storage (not served on Maven Central): the name of an object in the
// in-memory bucket. Uploads and downloads copy the bytes; their tasks complete on the main looper.
package com.google.firebase.storage;

import com.google.android.gms.tasks.Task;
import com.google.android.gms.tasks.TaskCompletionSource;

import java.io.FileNotFoundException;

public class StorageReference {
    final FirebaseStorage storage;
    final String path;

    StorageReference(FirebaseStorage storage, String path) {
        this.storage = storage;
        this.path = path;
    }

    public StorageReference child(String pathString) {
        StringBuilder childPath = new StringBuilder(path);
        for (String segment : pathString.split("/")) {
            if (!segment.isEmpty()) {
                if (childPath.length() > 0) {
                    childPath.append('/');
                }
                childPath.append(segment);
            }
        }
        return new StorageReference(storage, childPath.toString());
    }

    public UploadTask putBytes(byte[] bytes) {
        storage.objects.put(path, bytes.clone());
        return new UploadTask(new UploadTask.TaskSnapshot(this));
    }

    public Task<byte[]> getBytes(long maxDownloadSizeBytes) {
        TaskCompletionSource<byte[]> source = new TaskCompletionSource<>();
        byte[] bytes = storage.objects.get(path);
        // Firebase fails getBytes and delete on a missing object with a StorageException whose
        // code is ERROR_OBJECT_NOT_FOUND, while this stub uses FileNotFoundException.
        if (bytes == null) {
            source.setException(new FileNotFoundException("Object does not exist at location: " + path));
        } else if (bytes.length > maxDownloadSizeBytes) {
            source.setException(new IndexOutOfBoundsException("the maximum allowed buffer size was exceeded."));
        } else {
            source.setResult(bytes.clone());
        }
        return source.getTask();
    }

    public Task<Void> delete() {
        TaskCompletionSource<Void> source = new TaskCompletionSource<>();
        if (storage.objects.remove(path) == null) {
            source.setException(new FileNotFoundException("Object does not exist at location: " + path));
        } else {
            source.setResult(null);
        }
        return source.getTask();
    }
}
