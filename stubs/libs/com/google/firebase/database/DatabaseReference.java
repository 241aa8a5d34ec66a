// Stand-in for Firebase Realtime Database (not served on Maven Central): a location in the
// in-memory tree. Writes change the tree at once; the listeners hear of them on the main looper.
package com.google.firebase.database;

import com.google.android.gms.tasks.Task;
import com.google.android.gms.tasks.TaskCompletionSource;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

public class DatabaseReference {
    final Repo repo;
    final String[] path;

    DatabaseReference(Repo repo, String[] path) {
        this.repo = repo;
        this.path = path;
    }

    public DatabaseReference child(String pathString) {
        List<String> segments = new ArrayList<>(Arrays.asList(path));
        for (String segment : pathString.split("/")) {
            if (!segment.isEmpty()) {
                segments.add(segment);
            }
        }
        return new DatabaseReference(repo, segments.toArray(new String[0]));
    }

    public DatabaseReference push() {
        return child(repo.nextPushId());
    }

    /**
     * Unlike Firebase, whose task completes only once the server confirms the write, this task has
     * already succeeded when it is returned, and the tree has already changed.
     */
    public Task<Void> setValue(Object value) {
        repo.setValue(path, Repo.toNode(value));
        TaskCompletionSource<Void> source = new TaskCompletionSource<>();
        source.setResult(null);
        return source.getTask();
    }

    public Task<Void> removeValue() {
        return setValue(null);
    }

    public ValueEventListener addValueEventListener(ValueEventListener listener) {
        repo.addValueEventListener(this, listener, false);
        return listener;
    }

    public void addListenerForSingleValueEvent(ValueEventListener listener) {
        repo.addValueEventListener(this, listener, true);
    }

    public ChildEventListener addChildEventListener(ChildEventListener listener) {
        repo.addChildEventListener(this, listener);
        return listener;
    }

    public void removeEventListener(ChildEventListener listener) {
        repo.removeEventListener(this, listener);
    }
}
