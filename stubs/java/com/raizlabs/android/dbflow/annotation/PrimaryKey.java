package com.raizlabs.android.dbflow.annotation;

/**
 * A replacement of DBFlow's @PrimaryKey, written for this app: marks the key column of a model.
 * Nothing reads it at run time; the model's $Adapter carries the key (getPrimaryModelWhere).
 */
public @interface PrimaryKey {
}
