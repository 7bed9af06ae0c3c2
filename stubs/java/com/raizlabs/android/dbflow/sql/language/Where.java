package com.raizlabs.android.dbflow.sql.language;

import android.database.Cursor;
import android.database.sqlite.SQLiteStatement;

import com.raizlabs.android.dbflow.config.FlowManager;
import com.raizlabs.android.dbflow.sql.SqlUtils;
import com.raizlabs.android.dbflow.sql.builder.Condition;
import com.raizlabs.android.dbflow.sql.builder.ConditionQueryBuilder;
import com.raizlabs.android.dbflow.structure.ModelAdapter;

import java.util.ArrayList;
import java.util.List;

/**
 * A replacement of DBFlow's Where, written for this app: the conditions, order and limit of a
 * Select or Delete of one model's table, in any order of calls, and the ways to run it. The rows
 * are loaded into models by the model's $Adapter.
 */
public class Where<TModel> {

    private final Class<TModel> table;

    private final String statement;

    ConditionQueryBuilder<TModel> conditions;

    private OrderBy orderBy;

    private Integer limit;

    Where(Class<TModel> table, String statement) {
        this.table = table;
        this.statement = statement;
        this.conditions = new ConditionQueryBuilder<>(table);
    }

    public Where<TModel> and(Condition condition) {
        conditions.append("AND", condition);
        return this;
    }

    public Where<TModel> or(Condition condition) {
        conditions.append("OR", condition);
        return this;
    }

    public Where<TModel> orderBy(OrderBy orderBy) {
        this.orderBy = orderBy;
        return this;
    }

    public Where<TModel> orderBy(boolean ascending, String... columns) {
        return orderBy(ascending ? OrderBy.columns(columns) : OrderBy.columns(columns).descending());
    }

    public Where<TModel> limit(int limit) {
        this.limit = limit;
        return this;
    }

    public AsyncQuery<TModel> async() {
        return new AsyncQuery<>(this);
    }

    public List<TModel> queryList() {
        List<TModel> models = new ArrayList<>();
        ModelAdapter<TModel> adapter = FlowManager.getModelAdapter(table);
        List<Object> args = new ArrayList<>();
        try (Cursor cursor = SqlUtils.query(table, toSql(statement, args), args)) {
            while (cursor.moveToNext()) {
                TModel model = adapter.newInstance();
                adapter.loadFromCursor(cursor, model);
                models.add(model);
            }
        }
        return models;
    }

    /**
     * The first matching row, or null when none matches.
     */
    public TModel querySingle() {
        List<TModel> models = limit(1).queryList();
        return models.isEmpty() ? null : models.get(0);
    }

    /**
     * The number of matching rows, 0 when none matches.
     */
    public long count() {
        List<Object> args = new ArrayList<>();
        try (SQLiteStatement count = SqlUtils.compile(table, toSql("SELECT COUNT(*)", args), args)) {
            return count.simpleQueryForLong();
        }
    }

    public boolean hasData() {
        return count() > 0;
    }

    /**
     * Runs the statement without reading rows: what a Delete is run with.
     */
    public void queryClose() {
        List<Object> args = new ArrayList<>();
        try (SQLiteStatement run = SqlUtils.compile(table, toSql(statement, args), args)) {
            run.execute();
        }
    }

    private String toSql(String statement, List<Object> args) {
        StringBuilder sql = new StringBuilder(statement).append(" FROM `").append(FlowManager.getTableName(table)).append('`');
        if (!conditions.getQuery().isEmpty()) {
            sql.append(" WHERE ").append(conditions.getQuery());
            args.addAll(conditions.getArgs());
        }
        if (orderBy != null) {
            sql.append(" ORDER BY ").append(orderBy.getQuery());
        }
        if (limit != null) {
            sql.append(" LIMIT ?");
            args.add(limit);
        }
        return sql.toString();
    }
}
