/*
 * Applies an optional case-insensitive substring filter to a label list, then cuts a page from it
 * with a clamped offset and size. It is stateless and is used by the adapters to answer
 * option-listing requests.
 */
package com.vaadin.flow.automation.component;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Locale;

/**
 * Pages a set of labelled items: optional case-insensitive substring filter,
 * then skip/take by {@code offset}/{@code limit}.
 * <p>
 * Inherently O(n) over the filtered set.
 */
public final class Paging {
    /**
     * The maximum page size; a larger {@code limit} is clamped to this.
     */
    public static final int MAX_LIMIT = 100;

    private Paging() {
    }

    /**
     * Returns at most {@code limit} labels, skipping the first {@code offset}
     * after applying the filter. A {@code null} {@code filter} or one that is
     * blank (empty or whitespace-only) matches everything; otherwise only
     * labels containing it (case-insensitive) are kept. Negative {@code offset}
     * or {@code limit} are clamped to zero. The requested {@code limit} is
     * clamped to {@link #MAX_LIMIT}; an over-large {@code offset} yields an
     * empty page.
     *
     * @param all
     *            the full labels, not {@code null}
     * @param filter
     *            the case-insensitive substring, or {@code null} for all
     * @param offset
     *            the number of leading matches to skip
     * @param limit
     *            the maximum number to return
     * @return an immutable sublist
     */
    public static List<String> page(List<String> all, String filter,
            int offset, int limit) {
        // Without a filter, the page is cut straight from the caller's list.
        List<String> filtered = all;
        if (filter != null && !filter.isBlank()) {
            // Locale.ROOT keeps case folding independent of the server's default locale.
            String needle = filter.toLowerCase(Locale.ROOT);
            filtered = all.stream().filter(
                    s -> s != null && s.toLowerCase(Locale.ROOT).contains(needle))
                    .toList();
        }
        int from = Math.max(0, offset);
        int capped = Math.min(Math.max(0, limit), MAX_LIMIT);
        // For example, with 250 labels, offset 120 and limit 500, capped is 100 and to is 220, so
        // labels 120 to 219 are returned.
        int to = Math.min(filtered.size(), from + capped);
        // from + capped can overflow when offset is near Integer.MAX_VALUE. Such an offset is
        // already past the size, though, so the empty branch is taken before to is used.
        return from >= filtered.size()
                ? List.of()
                : Collections.unmodifiableList(new ArrayList<>(filtered.subList(from, to)));
    }
}
