/*
 * Builds the ORDER BY text that Where appends, with one direction for all columns: columns("a",
 * "b").descending() gives `a` DESC, `b` DESC.
 */
package com.raizlabs.android.dbflow.sql.language;

/**
 * A replacement of DBFlow's OrderBy, written for this app: OrderBy.columns(...) in ascending
 * order, or descending().
 */
public class OrderBy {

    private final String[] columns;

    private boolean ascending = true;

    private OrderBy(String[] columns) {
        this.columns = columns;
    }

    public static OrderBy columns(String... columns) {
        return new OrderBy(columns);
    }

    public OrderBy ascending() {
        ascending = true;
        return this;
    }

    public OrderBy descending() {
        ascending = false;
        return this;
    }

    String getQuery() {
        StringBuilder query = new StringBuilder();
        for (String column : columns) {
            query.append(query.length() > 0 ? ", `" : "`").append(column).append(ascending ? "` ASC" : "` DESC");
        }
        return query.toString();
    }
}
