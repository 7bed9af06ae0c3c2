package com.raizlabs.android.dbflow.sql.migration;

import android.database.sqlite.SQLiteDatabase;

import com.raizlabs.android.dbflow.config.FlowManager;

import java.util.LinkedHashMap;
import java.util.Map;

/**
 * A replacement of DBFlow's AlterTableMigration, written for this app: adds the columns that
 * onPreMigrate names with addColumn to the model's table (ALTER TABLE ... ADD COLUMN). Text
 * columns for String, INTEGER for the whole-number classes.
 */
public class AlterTableMigration<TModel> implements Migration {

    private final Class<TModel> table;

    private final Map<String, String> columns = new LinkedHashMap<>();

    public AlterTableMigration(Class<TModel> table) {
        this.table = table;
    }

    @Override
    public void onPreMigrate() {
    }

    public AlterTableMigration<TModel> addColumn(Class<?> fieldClass, String columnName) {
        columns.put(columnName, fieldClass == String.class ? "TEXT" : "INTEGER");
        return this;
    }

    @Override
    public void migrate(SQLiteDatabase database) {
        for (Map.Entry<String, String> column : columns.entrySet()) {
            database.execSQL("ALTER TABLE `" + FlowManager.getTableName(table) + "` ADD COLUMN `"
                    + column.getKey() + "` " + column.getValue());
        }
    }
}
