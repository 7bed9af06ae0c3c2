package com.raizlabs.android.dbflow.sql.language;

/**
 * A replacement of DBFlow's Delete, written for this app: new Delete().from(Model.class), with or
 * without conditions, deletes the matching rows of the model's table on queryClose() (or on
 * async().execute()).
 */
public class Delete {

    public <TModel> From<TModel> from(Class<TModel> table) {
        return new From<>(table, "DELETE");
    }
}
