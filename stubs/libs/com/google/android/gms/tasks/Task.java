// Stand-in for com.google.android.gms.tasks (Play services, not served on Maven Central): the
// result of an asynchronous operation. Listeners run on the main looper, also when they are added
// after the task has completed.
package com.google.android.gms.tasks;

public abstract class Task<TResult> {

    public abstract Task<TResult> addOnSuccessListener(OnSuccessListener<? super TResult> listener);

    public abstract Task<TResult> addOnFailureListener(OnFailureListener listener);
}
