package com.raizlabs.android.dbflow.config;

import com.raizlabs.android.dbflow.converter.TypeConverter;

import java.util.HashMap;
import java.util.Map;

/**
 * A replacement of DBFlow's DatabaseHolder, written for this app: what the app's generated
 * GeneratedDatabaseHolder fills in, the database definition of each model class and the type
 * converter of each field class. FlowManager.init(Context) creates it.
 */
public abstract class DatabaseHolder {

    protected final Map<Class<?>, TypeConverter> typeConverters = new HashMap<>();

    final Map<Class<?>, BaseDatabaseDefinition> databaseForTable = new HashMap<>();

    void putDatabaseForTable(Class<?> table, BaseDatabaseDefinition databaseDefinition) {
        databaseForTable.put(table, databaseDefinition);
    }
}
