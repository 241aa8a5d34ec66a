// Stand-in for com.google.android.gms.tasks (Play services, not served on Maven Central): the
// failure callback of a Task.
package com.google.android.gms.tasks;

public interface OnFailureListener {
    void onFailure(Exception e);
}
