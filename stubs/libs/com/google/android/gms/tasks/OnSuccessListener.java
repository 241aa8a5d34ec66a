// Stand-in for com.google.android.gms.tasks (Play services, not served on Maven Central): the
// success callback of a Task.
package com.google.android.gms.tasks;

public interface OnSuccessListener<TResult> {
    void onSuccess(TResult result);
}
