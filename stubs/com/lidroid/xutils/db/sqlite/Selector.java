/** Stand-in for the xUtils Selector: builds a parameterised SELECT for DbUtils. */
package com.lidroid.xutils.db.sqlite;

import java.util.ArrayList;
import java.util.Date;
import java.util.List;

/**
 * A query over one entity class: conditions joined by AND with {@code ?} placeholders, their
 * values, and an order. Operator "==" means "="; other operators ("like", "&lt;", ...) are used
 * as given.
 */
public class Selector {

    private final Class<?> entityType;
    private final StringBuilder where = new StringBuilder();
    private final List<String> args = new ArrayList<String>();
    private String orderBy;

    private Selector(Class<?> entityType) {
        this.entityType = entityType;
    }

    public static Selector from(Class<?> entityType) {
        return new Selector(entityType);
    }

    /** Adds the first condition. */
    public Selector where(String columnName, String op, Object value) {
        return and(columnName, op, value);
    }

    /** Adds a condition joined by AND. */
    public Selector and(String columnName, String op, Object value) {
        if (where.length() > 0) {
            where.append(" AND ");
        }
        where.append('"').append(columnName).append("\" ")
                .append("==".equals(op) ? "=" : op).append(" ?");
        args.add(toArg(value));
        return this;
    }

    /** Orders by the column, descending when desc is true. */
    public Selector orderBy(String columnName, boolean desc) {
        orderBy = '"' + columnName + '"' + (desc ? " DESC" : " ASC");
        return this;
    }

    public Class<?> getEntityType() {
        return entityType;
    }

    /** The SELECT statement, with at most limit rows when limit &gt; 0. */
    public String toSql(String tableName, int limit) {
        StringBuilder sql = new StringBuilder("SELECT * FROM \"").append(tableName).append('"');
        if (where.length() > 0) {
            sql.append(" WHERE ").append(where);
        }
        if (orderBy != null) {
            sql.append(" ORDER BY ").append(orderBy);
        }
        if (limit > 0) {
            sql.append(" LIMIT ").append(limit);
        }
        return sql.toString();
    }

    /** The values of the placeholders, in order. */
    public String[] getArgs() {
        return args.toArray(new String[args.size()]);
    }

    /** A value as stored by DbUtils: dates as milliseconds, booleans as 1/0. */
    private static String toArg(Object value) {
        if (value instanceof Date) {
            return String.valueOf(((Date) value).getTime());
        }
        if (value instanceof Boolean) {
            return ((Boolean) value) ? "1" : "0";
        }
        return String.valueOf(value);
    }
}
