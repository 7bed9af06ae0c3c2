package com.raizlabs.android.dbflow.sql.language;

/**
 * A replacement of DBFlow's Select, written for this app: new Select().from(Model.class) starts a
 * query of all columns of the model's table.
 */
public class Select {

    public <TModel> From<TModel> from(Class<TModel> table) {
        return new From<>(table, "SELECT *");
    }
}
