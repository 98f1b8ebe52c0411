// Stands in for the Play asset-delivery library, which the registries here do not serve.
// The result of an asset-delivery call, handed to its listeners once it completes.
package com.google.android.play.core.tasks;

import java.util.ArrayList;
import java.util.List;

/**
 * Listeners run on the thread that completes the task or adds them, where the Play library runs
 * them on the main thread.
 */
public class Task<T> {

    private boolean complete;
    private T result;
    private Exception exception;
    private final List<Runnable> pending = new ArrayList<>();

    public boolean isSuccessful() {
        return complete && exception == null;
    }

    public T getResult() {
        return result;
    }

    public Exception getException() {
        return exception;
    }

    public Task<T> addOnSuccessListener(OnSuccessListener<? super T> listener) {
        return whenComplete(() -> {
            if (exception == null) {
                listener.onSuccess(result);
            }
        });
    }

    public Task<T> addOnCompleteListener(OnCompleteListener<T> listener) {
        return whenComplete(() -> listener.onComplete(this));
    }

    public void setResult(T result) {
        this.result = result;
        finish();
    }

    public void setException(Exception exception) {
        this.exception = exception;
        finish();
    }

    private Task<T> whenComplete(Runnable action) {
        if (complete) {
            action.run();
        } else {
            pending.add(action);
        }
        return this;
    }

    private void finish() {
        complete = true;
        for (Runnable action : pending) {
            action.run();
        }
        pending.clear();
    }
}
