/*
 * Stand-in for xUtils 2, which can't be had here: a small working replacement with the members this app calls.
 */
package com.lidroid.xutils.db.sqlite;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Date;
import java.util.HashSet;
import java.util.List;
import java.util.Locale;
import java.util.Set;

/**
 * A query on one entity's table for DbUtils.findAll: where / and conditions on column names,
 * orderBy and limit. Values are bound as parameters; a null value with = or != becomes IS (NOT) NULL.
 */
public class Selector {

    private static final Set<String> OPERATORS = new HashSet<String>(Arrays.asList(
            "=", "==", "!=", "<>", "<", "<=", ">", ">=", "LIKE", "NOT LIKE", "IS", "IS NOT"));

    private final Class<?> entityType;
    private final StringBuilder where = new StringBuilder();
    private final List<String> args = new ArrayList<String>();
    private final StringBuilder orderBy = new StringBuilder();
    private int limit = 0;

    private Selector(Class<?> entityType) {
        this.entityType = entityType;
    }

    public static Selector from(Class<?> entityType) {
        return new Selector(entityType);
    }

    public Selector where(String columnName, String op, Object value) {
        where.setLength(0);
        args.clear();
        return add(null, columnName, op, value);
    }

    public Selector and(String columnName, String op, Object value) {
        return add("AND", columnName, op, value);
    }

    public Selector orderBy(String columnName, boolean desc) {
        orderBy.append(orderBy.length() == 0 ? "" : ", ").append(quote(columnName)).append(desc ? " DESC" : " ASC");
        return this;
    }

    public Selector limit(int limit) {
        this.limit = limit;
        return this;
    }

    public Class<?> getEntityType() {
        return entityType;
    }

    /** The WHERE, ORDER BY and LIMIT part, with "?" for each value of getBindArgs(). */
    public String toClauseSql() {
        StringBuilder sql = new StringBuilder();
        if (where.length() > 0) {
            sql.append(" WHERE ").append(where);
        }
        if (orderBy.length() > 0) {
            sql.append(" ORDER BY ").append(orderBy);
        }
        if (limit > 0) {
            sql.append(" LIMIT ").append(limit);
        }
        return sql.toString();
    }

    public String[] getBindArgs() {
        return args.toArray(new String[0]);
    }

    private Selector add(String joiner, String columnName, String op, Object value) {
        String o = op.trim().toUpperCase(Locale.US);
        if (!OPERATORS.contains(o)) {
            throw new IllegalArgumentException("unsupported operator: " + op);
        }
        if (joiner != null && where.length() > 0) {
            where.append(' ').append(joiner).append(' ');
        }
        where.append(quote(columnName));
        if (value == null) {
            boolean not = o.equals("!=") || o.equals("<>") || o.equals("IS NOT");
            where.append(not ? " IS NOT NULL" : " IS NULL");
            return this;
        }
        where.append(' ').append(o).append(" ?");
        args.add(toArg(value));
        return this;
    }

    /** How a value is compared with a stored column: booleans as 1/0, dates as ms. */
    public static String toArg(Object value) {
        if (value instanceof Boolean) {
            return (Boolean) value ? "1" : "0";
        }
        if (value instanceof Date) {
            return String.valueOf(((Date) value).getTime());
        }
        return String.valueOf(value);
    }

    /** A column or table name as an SQL identifier. */
    public static String quote(String name) {
        return "\"" + name.replace("\"", "\"\"") + "\"";
    }
}
