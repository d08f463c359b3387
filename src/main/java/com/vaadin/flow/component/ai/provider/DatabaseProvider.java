package com.vaadin.flow.component.ai.provider;

import com.vaadin.flow.component.ai.common.QueryPage;
import com.vaadin.flow.data.provider.SortDirection;

import java.io.Serializable;
import java.util.List;
import java.util.Map;
import java.util.Objects;
import java.util.stream.Collectors;

/**
 * Executes read-only SQL queries against a database connection.
 * <p>
 * Implementations decide the actual connection handling (e.g.
 * {@code javax.sql.DataSource}).
 */
public interface DatabaseProvider extends Serializable {

    /**
     * Returns a description of the database schema (tables, columns, types,
     * relationships) for use as context in agent prompts.
     */
    String getSchema();

    /**
     * Executes a read-only SQL query and returns result rows as column-name to
     * value maps. Only {@code SELECT} queries should be executed.
     *
     * @param sql
     *            the SQL query to execute
     * @return list of rows, each as a map of column name to value
     */
    List<Map<String, Object>> executeQuery(String sql);

    /**
     * Browses a query result page: wraps {@code sql} in a subquery, applies an
     * ORDER BY derived from {@code page.sortOrders()} (raw column names, quoted
     * for the result set), and {@code LIMIT}/{@code OFFSET} from
     * {@code page}, then delegates to
     * {@link #executeQuery(String)}.
     */
    default List<Map<String, Object>> executeQuery(String sql, QueryPage page) {
        Objects.requireNonNull(sql, "sql must not be null");
        Objects.requireNonNull(page, "page must not be null");
        // Inline the sql into a FROM subquery so the sort column references
        // resolve against the query's result set, then apply the query page
        // window.
        String pagedSql = asSubquery(sql);
        if (!page.sortOrders().isEmpty()) {
            String orderBy = page.sortOrders().stream()
                    // Quote columns to handle reserved keywords, e.g. `"order" ASC`.
                    // Escape any literal `"` so a column header like `he said "hi"` still parses; double it to escape it.
                            .map(s -> "\"" + s.getSorted().replace("\"", "\"\"") + "\" "
                                    + (s.getDirection() == SortDirection.DESCENDING ? "DESC" : "ASC"))
                            .collect(Collectors.joining(", "));
            // The trailing space separates ORDER BY from the appended LIMIT; the inner query's own
            // ordering and limits stay inside the subquery.
            pagedSql = "SELECT * FROM (" + pagedSql + ") AS _t ORDER BY " + orderBy + " ";
        } else if (QueryLimitCheck.limitsRows(pagedSql)) {
            // When the check reports that the query already limits rows, wrapping it keeps the
            // page LIMIT from being appended after the query's own clause.
            pagedSql = "SELECT * FROM (" + pagedSql + ") AS _limited ";
        }
        // With limit 50 and offset 100 this appends "LIMIT 50 OFFSET 100"; a space or asSubquery's
        // newline always precedes it.
        return executeQuery(pagedSql + "LIMIT " + page.limit() + " OFFSET " + page.offset());
    }

    /**
     * Returns a total for {@code sql}: wraps it in a subquery and runs a
     * {@code SELECT COUNT(*)} over it.
     */
    default int count(String sql) {
        Objects.requireNonNull(sql, "sql must not be null");
        var result = executeQuery("SELECT COUNT(*) FROM (" + asSubquery(sql) + ") AS _counted");
        if (result.isEmpty() || result.getFirst().isEmpty()) {
            return 0;
        }
        // The first column is read by position because the COUNT(*) column name differs between
        // databases.
        var first = result.getFirst().values().iterator().next();
        // Non-numeric values give 0; counts beyond int range are truncated by intValue.
        return first instanceof Number n ? n.intValue() : 0;
    }

    /**
     * Formats a SQL statement so it can be used as a parenthesized subquery.
     */
    private static String asSubquery(String sql) {
        // Trim trailing whitespace/newlines/semicolons (keeping inner blank lines intact)...
        int end = sql.length();
        while (end > 0 && (sql.charAt(end - 1) == ';' || Character.isWhitespace(sql.charAt(end - 1)))) end--;
        // "SELECT 1; \n" becomes "SELECT 1", since a semicolon is not valid inside parentheses.
        sql = sql.substring(0, end);
        // Append a newline so a trailing "--" comment can't swallow ") AS _t ..." onto itself.
        return sql + "\n";
    }
}
