package com.raizlabs.android.dbflow.sql.language;

import com.raizlabs.android.dbflow.runtime.TransactionManager;
import com.raizlabs.android.dbflow.runtime.transaction.TransactionListenerAdapter;

import java.util.List;

/**
 * A replacement of DBFlow's AsyncQuery, written for this app: runs its query on the background
 * transaction queue (TransactionManager); queryList hands the rows to the listener on the main
 * thread.
 */
public class AsyncQuery<TModel> {

    private final Where<TModel> where;

    AsyncQuery(Where<TModel> where) {
        this.where = where;
    }

    public void queryList(TransactionListenerAdapter<List<TModel>> listener) {
        TransactionManager.transact(where::queryList, listener);
    }

    public void execute() {
        TransactionManager.transact(where::queryClose);
    }
}
