package com.raizlabs.android.dbflow.sql.language;

import com.raizlabs.android.dbflow.sql.builder.Condition;
import com.raizlabs.android.dbflow.sql.builder.ConditionQueryBuilder;

/**
 * A replacement of DBFlow's From, written for this app: a query of one model's table, to which
 * where() gives its conditions (joined by AND). Without them it covers every row.
 */
public class From<TModel> extends Where<TModel> {

    From(Class<TModel> table, String statement) {
        super(table, statement);
    }

    public Where<TModel> where(Condition... conditions) {
        for (Condition condition : conditions) {
            and(condition);
        }
        return this;
    }

    public Where<TModel> where(ConditionQueryBuilder<TModel> conditions) {
        this.conditions = conditions;
        return this;
    }
}
