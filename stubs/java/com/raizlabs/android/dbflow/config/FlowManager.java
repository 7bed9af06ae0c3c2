package com.raizlabs.android.dbflow.config;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;

import com.raizlabs.android.dbflow.converter.TypeConverter;
import com.raizlabs.android.dbflow.structure.ModelAdapter;

import java.util.HashSet;

/**
 * A replacement of DBFlow's FlowManager, written for this app. init(Context) loads the app's
 * com.raizlabs.android.dbflow.config.GeneratedDatabaseHolder, which registers the databases, their
 * models, adapters and migrations and the type converters; a database is opened (created or
 * upgraded) on its first query. A second init (a new Application on the same process) closes the
 * databases of the first.
 */
public final class FlowManager {

    private static Context context;

    private static DatabaseHolder holder;

    private FlowManager() {
    }

    public static synchronized void init(Context context) {
        destroy();
        FlowManager.context = context.getApplicationContext();
        try {
            holder = (DatabaseHolder) Class.forName("com.raizlabs.android.dbflow.config.GeneratedDatabaseHolder")
                    .getDeclaredConstructor().newInstance();
        } catch (ReflectiveOperationException e) {
            throw new IllegalStateException("The app's GeneratedDatabaseHolder can't be made", e);
        }
    }

    /**
     * Closes the databases; init(Context) must run again before the next query.
     */
    public static synchronized void destroy() {
        if (holder != null) {
            for (BaseDatabaseDefinition database : new HashSet<>(holder.databaseForTable.values())) {
                database.close();
            }
            holder = null;
        }
    }

    public static Context getContext() {
        return context;
    }

    public static String getTableName(Class<?> table) {
        return getModelAdapter(table).getTableName();
    }

    public static TypeConverter getTypeConverterForClass(Class<?> fieldClass) {
        return holder.typeConverters.get(fieldClass);
    }

    @SuppressWarnings("unchecked")
    public static <TModel> ModelAdapter<TModel> getModelAdapter(Class<TModel> table) {
        return holder.databaseForTable.get(table).modelAdapters.get(table);
    }

    public static SQLiteDatabase getWritableDatabaseForTable(Class<?> table) {
        return holder.databaseForTable.get(table).getWritableDatabase();
    }
}
