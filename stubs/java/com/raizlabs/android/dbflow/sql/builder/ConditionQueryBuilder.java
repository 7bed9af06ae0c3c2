package com.raizlabs.android.dbflow.sql.builder;

import java.util.ArrayList;
import java.util.List;

/**
 * A replacement of DBFlow's ConditionQueryBuilder, written for this app: the conditions of a WHERE
 * clause (joined by AND, or by OR where added so), as SQL with "?" for each value and the values
 * in order.
 */
public class ConditionQueryBuilder<TModel> {

    private final StringBuilder query = new StringBuilder();

    private final List<Object> args = new ArrayList<>();

    public ConditionQueryBuilder(Class<TModel> table, Condition... conditions) {
        for (Condition condition : conditions) {
            append("AND", condition);
        }
    }

    public ConditionQueryBuilder<TModel> append(String separator, Condition condition) {
        if (query.length() > 0) {
            query.append(' ').append(separator).append(' ');
        }
        query.append('`').append(condition.columnName).append("` ").append(condition.operation).append(" ?");
        args.add(condition.value);
        return this;
    }

    public String getQuery() {
        return query.toString();
    }

    public List<Object> getArgs() {
        return args;
    }
}
