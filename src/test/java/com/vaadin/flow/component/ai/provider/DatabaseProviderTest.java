/*
 * Tests DatabaseProvider's paged query and count on an in-memory H2 database through a minimal
 * JDBC implementation, and tests QueryLimitCheck's detection of outer row limits. The
 * implementation only runs raw SQL and returns rows. The paged executeQuery and count calls used
 * below come from DatabaseProvider itself.
 */
package com.vaadin.flow.component.ai.provider;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.vaadin.flow.component.ai.common.QueryPage;
import com.vaadin.flow.data.provider.QuerySortOrder;
import com.vaadin.flow.data.provider.SortDirection;

import java.sql.Connection;
import java.sql.DriverManager;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;

/** The README's JDBC example over H2 in memory. */
class DatabaseProviderTest {

    /**
     * DB_CLOSE_DELAY=-1 keeps the in-memory database alive after its last connection closes. This
     * lets the table created once in data() survive the separate connection each query opens.
     */
    private static final String URL = "jdbc:h2:mem:shop;DB_CLOSE_DELAY=-1";
    private final DatabaseProvider db = new JdbcDatabaseProvider(URL);

    static class JdbcDatabaseProvider implements DatabaseProvider {
        private final String url;

        JdbcDatabaseProvider(String url) {
            this.url = url;
        }

        @Override
        public String getSchema() {
            return "";
        }

        @Override
        public List<Map<String, Object>> executeQuery(String sql) {
            try (Connection c = DriverManager.getConnection(url);
                    ResultSet rs = c.createStatement().executeQuery(sql)) {
                List<Map<String, Object>> rows = new ArrayList<>();
                while (rs.next()) {
                    Map<String, Object> row = new LinkedHashMap<>();
                    for (int i = 1; i <= rs.getMetaData().getColumnCount(); i++) {
                        row.put(rs.getMetaData().getColumnLabel(i), rs.getObject(i));
                    }
                    rows.add(row);
                }
                return rows;
            } catch (SQLException e) {
                throw new IllegalStateException(e);
            }
        }
    }

    @BeforeAll
    static void data() throws SQLException {
        try (Connection c = DriverManager.getConnection(URL)) {
            c.createStatement().execute("CREATE TABLE item(id INT, \"order\" INT);"
                    + "INSERT INTO item VALUES (1, 30), (2, 10), (3, 20)");
        }
    }

    @Test
    void pagesSortedByQuotedColumnAndCounts() {
        // Sorted by order descending, the ids run 1, 3, 2, and the result 3, 2 means one row
        // skipped and two taken. This works despite the trailing semicolon and newline. The count
        // is 3 despite the trailing comment.
        var page = new QueryPage(List.of(new QuerySortOrder("order", SortDirection.DESCENDING)), 2, 1);
        var rows = db.executeQuery("SELECT id, \"order\" FROM item; \n", page);
        assertEquals(List.of(3, 2), rows.stream().map(r -> r.get("ID")).toList());
        assertEquals(3, db.count("SELECT * FROM item -- all"));
    }

    @Test
    void pagesAQueryThatLimitsItself() {
        // The query's own LIMIT keeps ids 1 and 2. Paging with 5 and 1 then yields only id 2, so
        // the page applies on top of that limit.
        var rows = db.executeQuery("SELECT id FROM item ORDER BY id LIMIT 2",
                new QueryPage(List.of(), 5, 1));
        assertEquals(List.of(2), rows.stream().map(r -> r.get("ID")).toList());
    }

    @Test
    void limitCheckSeesOnlyTheOuterLevel() {
        // Only outer-level limits count: TOP counts, and so does FETCH FIRST inside outer
        // parentheses. A LIMIT in a subquery, a quoted 'limit' and an offset in a comment do not
        // count.
        assertTrue(QueryLimitCheck.limitsRows("select top 3 * from t"));
        assertFalse(QueryLimitCheck.limitsRows("select * from (select * from t limit 1) x"));
        assertFalse(QueryLimitCheck.limitsRows("select 'limit' from t -- offset"));
        assertTrue(QueryLimitCheck.limitsRows("(select * from t fetch first 1 rows only)"));
    }
}
