package com.raizlabs.android.dbflow.runtime;

import android.os.Handler;
import android.os.Looper;

import com.raizlabs.android.dbflow.runtime.transaction.TransactionListenerAdapter;

import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.function.Supplier;

/**
 * A replacement of DBFlow's transaction queue, written for this app: the async() queries and
 * writes run one after another, in the order they were asked for, on one background thread; a
 * query's result goes to its listener on the main thread.
 */
public final class TransactionManager {

    private static final ExecutorService QUEUE = Executors.newSingleThreadExecutor(runnable -> {
        Thread thread = new Thread(runnable, "DBFlow transactions");
        thread.setDaemon(true);
        return thread;
    });

    private TransactionManager() {
    }

    public static void transact(Runnable work) {
        QUEUE.execute(work);
    }

    public static <ResultClass> void transact(Supplier<ResultClass> query, TransactionListenerAdapter<ResultClass> listener) {
        QUEUE.execute(() -> {
            ResultClass result = query.get();
            new Handler(Looper.getMainLooper()).post(() -> listener.onResultReceived(result));
        });
    }
}
