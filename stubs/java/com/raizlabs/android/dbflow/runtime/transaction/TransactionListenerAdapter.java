package com.raizlabs.android.dbflow.runtime.transaction;

/**
 * A replacement of DBFlow's TransactionListenerAdapter, written for this app: receives the result
 * of an async query, on the main thread.
 */
public class TransactionListenerAdapter<ResultClass> {

    public void onResultReceived(ResultClass result) {
    }
}
