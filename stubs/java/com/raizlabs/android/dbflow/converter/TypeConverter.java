package com.raizlabs.android.dbflow.converter;

/**
 * A replacement of DBFlow's TypeConverter, written for this app: turns a model's field value into
 * the value stored in the database and back.
 */
public abstract class TypeConverter<DataClass, ModelClass> {

    public abstract DataClass getDBValue(ModelClass model);

    public abstract ModelClass getModelValue(DataClass data);
}
