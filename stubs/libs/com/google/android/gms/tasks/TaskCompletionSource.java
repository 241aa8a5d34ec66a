// Stand-in for com.google.android.gms.tasks (Play services, not served on Maven Central): the
// producer side of a Task, used by the Firebase stand-ins to complete the tasks they hand out.
// Completion posts each listener to the main looper.
package com.google.android.gms.tasks;

import android.os.Handler;
import android.os.Looper;

import java.util.ArrayList;
import java.util.List;

public class TaskCompletionSource<TResult> {
    private final TaskImpl<TResult> task = new TaskImpl<>();

    public Task<TResult> getTask() {
        return task;
    }

    /**
     * Unlike Play services, which throws IllegalStateException when a completed task is completed
     * again, this stub accepts a second setResult or setException and overwrites the outcome;
     * listeners added later see the new outcome.
     */
    public void setResult(TResult result) {
        task.complete(result, null);
    }

    public void setException(Exception e) {
        task.complete(null, e);
    }

    private static class TaskImpl<TResult> extends Task<TResult> {
        private boolean complete;
        private TResult result;
        private Exception exception;
        private final List<OnSuccessListener<? super TResult>> successListeners = new ArrayList<>();
        private final List<OnFailureListener> failureListeners = new ArrayList<>();

        @Override
        public Task<TResult> addOnSuccessListener(OnSuccessListener<? super TResult> listener) {
            synchronized (this) {
                if (!complete) {
                    successListeners.add(listener);
                    return this;
                }
            }
            deliver(listener);
            return this;
        }

        @Override
        public Task<TResult> addOnFailureListener(OnFailureListener listener) {
            synchronized (this) {
                if (!complete) {
                    failureListeners.add(listener);
                    return this;
                }
            }
            deliver(listener);
            return this;
        }

        void complete(TResult result, Exception exception) {
            List<OnSuccessListener<? super TResult>> successes;
            List<OnFailureListener> failures;
            synchronized (this) {
                this.complete = true;
                this.result = result;
                this.exception = exception;
                successes = new ArrayList<>(successListeners);
                failures = new ArrayList<>(failureListeners);
                successListeners.clear();
                failureListeners.clear();
            }
            for (OnSuccessListener<? super TResult> listener : successes) {
                deliver(listener);
            }
            for (OnFailureListener listener : failures) {
                deliver(listener);
            }
        }

        private void deliver(final OnSuccessListener<? super TResult> listener) {
            if (exception == null) {
                new Handler(Looper.getMainLooper()).post(new Runnable() {
                    @Override
                    public void run() {
                        listener.onSuccess(result);
                    }
                });
            }
        }

        private void deliver(final OnFailureListener listener) {
            if (exception != null) {
                new Handler(Looper.getMainLooper()).post(new Runnable() {
                    @Override
                    public void run() {
                        listener.onFailure(exception);
                    }
                });
            }
        }
    }
}
