// Stand-in for Firebase Storage (not served on Maven Central): the task of an upload into the
// in-memory bucket. The bytes are stored before it is returned; its listeners run on the main
// looper.
package com.google.firebase.storage;

import android.net.Uri;

import com.google.android.gms.tasks.OnFailureListener;
import com.google.android.gms.tasks.OnSuccessListener;
import com.google.android.gms.tasks.Task;
import com.google.android.gms.tasks.TaskCompletionSource;

public class UploadTask extends Task<UploadTask.TaskSnapshot> {
    private final Task<TaskSnapshot> task;

    UploadTask(TaskSnapshot snapshot) {
        TaskCompletionSource<TaskSnapshot> source = new TaskCompletionSource<>();
        source.setResult(snapshot);
        task = source.getTask();
    }

    @Override
    public UploadTask addOnSuccessListener(OnSuccessListener<? super TaskSnapshot> listener) {
        task.addOnSuccessListener(listener);
        return this;
    }

    @Override
    public UploadTask addOnFailureListener(OnFailureListener listener) {
        task.addOnFailureListener(listener);
        return this;
    }

    public static class TaskSnapshot {
        private final StorageReference reference;

        TaskSnapshot(StorageReference reference) {
            this.reference = reference;
        }

        public Uri getDownloadUrl() {
            return Uri.parse("https://" + FirebaseStorage.HOST + "/v0/b/" + FirebaseStorage.BUCKET + "/o/"
                    + Uri.encode(reference.path) + "?alt=media");
        }
    }
}
