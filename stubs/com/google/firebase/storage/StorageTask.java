/* Stand-in for the Firebase storage task: a Task whose outcome comes from a TaskCompletionSource, plus progress
 * listeners. All listeners run on the Android main thread; listeners added late still get the outcome and the last
 * progress. The listener adders return this task so calls can be chained. */
package com.google.firebase.storage;

import android.app.Activity;
import android.os.Handler;
import android.os.Looper;

import com.google.android.gms.tasks.OnFailureListener;
import com.google.android.gms.tasks.OnSuccessListener;
import com.google.android.gms.tasks.Task;
import com.google.android.gms.tasks.TaskCompletionSource;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.Executor;

/**
 * Unlike the real StorageTask, this offers no pause, cancel or getSnapshot, and does not forward
 * addOnCompleteListener or continueWith to the completion source, so those fall to Task's
 * defaults, which throw UnsupportedOperationException.
 */
public abstract class StorageTask<TResult> extends Task<TResult> {
    private final TaskCompletionSource<TResult> source = new TaskCompletionSource<>();
    private final List<OnProgressListener<? super TResult>> progressListeners = new ArrayList<>();
    private TResult lastProgress;

    StorageTask() {
    }

    private Task<TResult> task() {
        return source.getTask();
    }

    static void postToMain(Runnable r) {
        new Handler(Looper.getMainLooper()).post(r);
    }

    /** Call on the main thread: tells the progress listeners added so far. */
    void reportProgress(TResult snapshot) {
        List<OnProgressListener<? super TResult>> listeners;
        synchronized (this) {
            lastProgress = snapshot;
            listeners = new ArrayList<>(progressListeners);
        }
        for (OnProgressListener<? super TResult> l : listeners) {
            l.onProgress(snapshot);
        }
    }

    void succeed(TResult result) {
        source.setResult(result);
    }

    void fail(Exception e) {
        source.setException(e);
    }

    public StorageTask<TResult> addOnProgressListener(OnProgressListener<? super TResult> listener) {
        TResult progress;
        synchronized (this) {
            progressListeners.add(listener);
            progress = lastProgress;
        }
        if (progress != null) {
            postToMain(() -> listener.onProgress(progress));
        }
        return this;
    }

    @Override
    public boolean isComplete() {
        return task().isComplete();
    }

    @Override
    public boolean isSuccessful() {
        return task().isSuccessful();
    }

    @Override
    public boolean isCanceled() {
        // Stays false, since nothing in this stub cancels the source.
        return task().isCanceled();
    }

    @Override
    public TResult getResult() {
        return task().getResult();
    }

    @Override
    public <X extends Throwable> TResult getResult(Class<X> exceptionType) throws X {
        return task().getResult(exceptionType);
    }

    @Override
    public Exception getException() {
        return task().getException();
    }

    @Override
    public StorageTask<TResult> addOnSuccessListener(OnSuccessListener<? super TResult> listener) {
        task().addOnSuccessListener(listener);
        return this;
    }

    @Override
    public StorageTask<TResult> addOnSuccessListener(Executor executor, OnSuccessListener<? super TResult> listener) {
        task().addOnSuccessListener(executor, listener);
        return this;
    }

    @Override
    public StorageTask<TResult> addOnSuccessListener(Activity activity, OnSuccessListener<? super TResult> listener) {
        task().addOnSuccessListener(activity, listener);
        return this;
    }

    @Override
    public StorageTask<TResult> addOnFailureListener(OnFailureListener listener) {
        task().addOnFailureListener(listener);
        return this;
    }

    @Override
    public StorageTask<TResult> addOnFailureListener(Executor executor, OnFailureListener listener) {
        task().addOnFailureListener(executor, listener);
        return this;
    }

    @Override
    public StorageTask<TResult> addOnFailureListener(Activity activity, OnFailureListener listener) {
        task().addOnFailureListener(activity, listener);
        return this;
    }
}
