package com.raizlabs.android.dbflow.structure;

import com.raizlabs.android.dbflow.runtime.TransactionManager;

/**
 * A replacement of DBFlow's AsyncModel, written for this app: BaseModel.async(); each write runs
 * on the background transaction queue (TransactionManager), in the order asked for.
 */
public class AsyncModel {

    private final BaseModel model;

    AsyncModel(BaseModel model) {
        this.model = model;
    }

    public void save() {
        TransactionManager.transact(model::save);
    }

    public void insert() {
        TransactionManager.transact(model::insert);
    }

    public void update() {
        TransactionManager.transact(model::update);
    }

    public void delete() {
        TransactionManager.transact(model::delete);
    }
}
