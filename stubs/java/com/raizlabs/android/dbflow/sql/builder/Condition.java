package com.raizlabs.android.dbflow.sql.builder;

import com.raizlabs.android.dbflow.config.FlowManager;
import com.raizlabs.android.dbflow.converter.TypeConverter;

/**
 * A replacement of DBFlow's Condition, written for this app: one comparison of a column with a
 * value, such as Condition.column("userId").eq(userId). The value is bound as a parameter; a value
 * whose class has a type converter (a Date) is compared as its database value.
 */
public class Condition {

    final String columnName;

    String operation;

    Object value;

    private Condition(String columnName) {
        this.columnName = columnName;
    }

    public static Condition column(String columnName) {
        return new Condition(columnName);
    }

    public Condition is(Object value) {
        return operation("=", value);
    }

    public Condition eq(Object value) {
        return is(value);
    }

    public Condition isNot(Object value) {
        return operation("!=", value);
    }

    public Condition greaterThanOrEq(Object value) {
        return operation(">=", value);
    }

    public Condition lessThan(Object value) {
        return operation("<", value);
    }

    public Condition like(String value) {
        return operation("LIKE", value);
    }

    @SuppressWarnings("unchecked")
    private Condition operation(String operation, Object value) {
        this.operation = operation;
        TypeConverter converter = value == null ? null : FlowManager.getTypeConverterForClass(value.getClass());
        this.value = converter == null ? value : converter.getDBValue(value);
        return this;
    }
}
