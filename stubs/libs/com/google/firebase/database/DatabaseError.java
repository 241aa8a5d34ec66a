// Stand-in for Firebase Realtime Database (not served on Maven Central): the argument type of
// onCancelled. The in-memory tree never cancels a listener, so none is ever made.
package com.google.firebase.database;

public class DatabaseError {
}
