package com.raizlabs.android.dbflow.annotation;

/**
 * A replacement of DBFlow's @Column, written for this app: marks a model field as a column.
 * Nothing reads it at run time; the model's $Adapter carries the columns.
 */
public @interface Column {
}
