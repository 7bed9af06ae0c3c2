package com.raizlabs.android.dbflow.structure;

import android.content.ContentValues;
import android.database.Cursor;
import android.database.sqlite.SQLiteStatement;

import com.raizlabs.android.dbflow.sql.SqlUtils;
import com.raizlabs.android.dbflow.sql.builder.ConditionQueryBuilder;
import com.raizlabs.android.dbflow.sql.language.Delete;

import java.util.ArrayList;
import java.util.List;

/**
 * A replacement of DBFlow's ModelAdapter, written for this app: the base of the generated
 * Model$Adapter classes, which map a model to its table. It writes a model with them: insert
 * (the insert statement; the new row id goes to updateAutoIncrement), update (all of
 * bindToContentValues where getPrimaryModelWhere matches; a model that matches no row is
 * inserted), save (update if exists, else insert) and delete.
 */
public abstract class ModelAdapter<TModel> {

    public abstract Class<TModel> getModelClass();

    public abstract String getTableName();

    public abstract void bindToStatement(SQLiteStatement statement, TModel model);

    public abstract void bindToContentValues(ContentValues contentValues, TModel model);

    public abstract void bindToInsertValues(ContentValues contentValues, TModel model);

    public abstract void loadFromCursor(Cursor cursor, TModel model);

    public abstract boolean exists(TModel model);

    public abstract TModel newInstance();

    public abstract ConditionQueryBuilder<TModel> getPrimaryModelWhere(TModel model);

    public abstract ConditionQueryBuilder<TModel> createPrimaryModelWhere();

    public abstract String getCreationQuery();

    protected abstract String getInsertStatementQuery();

    public Object getCachingId(TModel model) {
        return null;
    }

    public Object getCachingIdFromCursorIndex(Cursor cursor, int index) {
        return null;
    }

    public String getCachingColumnName() {
        return null;
    }

    public boolean hasCachingId() {
        return false;
    }

    /**
     * Takes the row id SQLite gave an inserted model; only a model with an autoincrementing key
     * keeps it.
     */
    public void updateAutoIncrement(TModel model, long id) {
    }

    public long getAutoIncrementingId(TModel model) {
        return 0;
    }

    public String getAutoIncrementingColumnName() {
        return null;
    }

    void save(TModel model) {
        if (exists(model)) {
            update(model);
        } else {
            insert(model);
        }
    }

    void insert(TModel model) {
        try (SQLiteStatement insert = SqlUtils.compile(getModelClass(), getInsertStatementQuery(), new ArrayList<>())) {
            bindToStatement(insert, model);
            updateAutoIncrement(model, insert.executeInsert());
        }
    }

    void update(TModel model) {
        ContentValues values = new ContentValues();
        bindToContentValues(values, model);
        ConditionQueryBuilder<TModel> where = getPrimaryModelWhere(model);
        StringBuilder sql = new StringBuilder("UPDATE `").append(getTableName()).append("` SET ");
        List<Object> args = new ArrayList<>();
        for (String column : values.keySet()) {
            sql.append(args.isEmpty() ? "`" : ", `").append(column).append("` = ?");
            args.add(values.get(column));
        }
        sql.append(" WHERE ").append(where.getQuery());
        args.addAll(where.getArgs());
        int updated;
        try (SQLiteStatement update = SqlUtils.compile(getModelClass(), sql.toString(), args)) {
            updated = update.executeUpdateDelete();
        }
        if (updated == 0) {
            insert(model);
        }
    }

    void delete(TModel model) {
        new Delete().from(getModelClass()).where(getPrimaryModelWhere(model)).queryClose();
    }
}
