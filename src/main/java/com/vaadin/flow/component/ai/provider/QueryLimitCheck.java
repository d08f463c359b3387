package com.vaadin.flow.component.ai.provider;

import java.util.regex.Pattern;

/**
 * Checks whether a SQL statement limits the number of returned rows with
 * LIMIT, OFFSET, FETCH or SELECT TOP anywhere at its outermost parenthesis
 * level.
 */
final class QueryLimitCheck {

    // Quoted strings and identifiers, and line/block comments.
    private static final Pattern QUOTED_OR_COMMENT = Pattern.compile(
            "'[^']*'|\"[^\"]*\"|`[^`]*`|--[^\\n]*|/\\*.*?\\*/", Pattern.DOTALL);
    /** An innermost parenthesised group - no nested parentheses inside. */
    private static final Pattern INNERMOST_PARENTHESES = Pattern
            .compile("\\([^()]*\\)");

    /**
     * Word boundaries stop matches inside longer names such as "limited".
     */
    private static final Pattern LIMIT_WORD = Pattern
            .compile("\\b(?:limit|offset|fetch|select\\s+top)\\b",
                    Pattern.CASE_INSENSITIVE);

    private QueryLimitCheck() {
    }

    static boolean limitsRows(String sql) {
        // Strings and comments go first so a quoted or commented word or parenthesis is ignored.
        // Spaces keep neighbouring tokens apart.
        var bare = QUOTED_OR_COMMENT.matcher(sql).replaceAll(" ");
        var masked = bare;
        String previous;
        // Repeats until nothing changes, peeling nesting from the inside. For example, "a (b (c))
        // limit 1" becomes "a (b  ) limit 1", then "a   limit 1".
        do {
            previous = masked;
            masked = INNERMOST_PARENTHESES.matcher(previous).replaceAll(" ");
        } while (!masked.equals(previous));
        // Only text in the outermost level counts; limiting inside a parenthesized
        // subquery does not limit the outer rows. A statement wholly in
        // parentheses is checked as a whole.
        return LIMIT_WORD.matcher(masked.isBlank() ? bare : masked).find();
    }
}
