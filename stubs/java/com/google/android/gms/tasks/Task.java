// Stand-in for Google Play services' com.google.android.gms.tasks.Task: a task whose outcome
// (a result or an exception) is known when it is made, so each listener is called as it is added.
package com.google.android.gms.tasks;

public class Task<TResult> {

    private final TResult result;
    private final Exception exception;

    public Task(TResult result, Exception exception) {
        this.result = result;
        this.exception = exception;
    }

    public Task<TResult> addOnCompleteListener(OnCompleteListener<TResult> listener) {
        // Called inline here; Play services posts it to main.
        listener.onComplete(this);
        return this;
    }

    public Task<TResult> addOnFailureListener(OnFailureListener listener) {
        if (exception != null) {
            listener.onFailure(exception);
        }
        return this;
    }

    public Task<TResult> addOnSuccessListener(OnSuccessListener<? super TResult> listener) {
        if (exception == null) {
            listener.onSuccess(result);
        }
        return this;
    }
}
