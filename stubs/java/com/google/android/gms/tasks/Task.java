/*
 * Stand-in for Play services' Task (the real library can't be had here): the result of an
 * asynchronous call. The producer completes it on the main thread; listeners then run there.
 */
package com.google.android.gms.tasks;

import java.util.ArrayList;
import java.util.List;

public class Task<TResult> {

    private final List<OnCompleteListener<TResult>> listeners = new ArrayList<>();
    private boolean complete;
    private boolean successful;

    public boolean isSuccessful() {
        return successful;
    }

    /**
     * A listener added after completion runs at once.
     */
    public Task<TResult> addOnCompleteListener(OnCompleteListener<TResult> listener) {
        if (complete) {
            listener.onComplete(this);
        } else {
            listeners.add(listener);
        }
        return this;
    }

    /**
     * Called by the producer, on the main thread.
     */
    public void complete(boolean successful) {
        this.complete = true;
        this.successful = successful;
        for (OnCompleteListener<TResult> listener : listeners) {
            listener.onComplete(this);
        }
        listeners.clear();
    }
}
