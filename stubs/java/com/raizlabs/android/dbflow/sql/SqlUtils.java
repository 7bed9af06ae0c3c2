package com.raizlabs.android.dbflow.sql;

import android.database.Cursor;
import android.database.sqlite.SQLiteCursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteProgram;
import android.database.sqlite.SQLiteStatement;

import com.raizlabs.android.dbflow.config.FlowManager;

import java.util.List;

/**
 * Part of a replacement of DBFlow, written for this app: runs the SQL of a model's table with its
 * values bound as parameters (whole numbers as INTEGER, null as NULL, the rest as TEXT).
 */
public final class SqlUtils {

    private SqlUtils() {
    }

    public static Cursor query(Class<?> table, String sql, List<Object> args) {
        return FlowManager.getWritableDatabaseForTable(table).rawQueryWithFactory((db, driver, editTable, query) -> {
            bind(query, args);
            return new SQLiteCursor(driver, editTable, query);
        }, sql, null, null);
    }

    public static SQLiteStatement compile(Class<?> table, String sql, List<Object> args) {
        SQLiteStatement statement = FlowManager.getWritableDatabaseForTable(table).compileStatement(sql);
        bind(statement, args);
        return statement;
    }

    private static void bind(SQLiteProgram program, List<Object> args) {
        for (int i = 0; i < args.size(); i++) {
            Object arg = args.get(i);
            if (arg == null) {
                program.bindNull(i + 1);
            } else if (arg instanceof Number) {
                program.bindLong(i + 1, ((Number) arg).longValue());
            } else {
                program.bindString(i + 1, arg.toString());
            }
        }
    }
}
