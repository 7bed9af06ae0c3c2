package com.raizlabs.android.dbflow.annotation;

/**
 * A replacement of DBFlow's @Table, written for this app: marks a model class as a table of the
 * named database. Nothing reads it at run time; the model's $Adapter carries the table.
 */
public @interface Table {
    String databaseName();
}
