// Stand-in for Firebase Realtime Database (not served on Maven Central): receives the value at a
// location, once when added and again after each change at or below it.
package com.google.firebase.database;

public interface ValueEventListener {
    void onDataChange(DataSnapshot snapshot);

    void onCancelled(DatabaseError error);
}
