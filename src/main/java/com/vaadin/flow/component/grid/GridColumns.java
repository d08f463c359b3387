/*
 * Resolves a grid column from a string that may be a key or header text. The key is tried first
 * through getColumnByKey. Otherwise the visible columns are scanned in grid order for a header
 * equal to the string, ignoring case, and the first match wins. resolveOrThrow turns an empty
 * result into an IllegalArgumentException.
 */
package com.vaadin.flow.component.grid;

import java.util.Optional;

/**
 * Resolves a grid column by an id that may be either the column key or its visible header text.
 */
final class GridColumns {

    private GridColumns() {
    }

    /** The column matching {@code id} as a key first, else as visible header text (case-insensitive). */
    static <T> Optional<Grid.Column<T>> tryResolve(Grid<T> grid, String id) {
        Grid.Column<T> byKey = grid.getColumnByKey(id);
        if (byKey != null) {
            return Optional.of(byKey);
        }
        for (Grid.Column<T> c : grid.getColumns()) {
            // Hidden columns are skipped only for header matching; a hidden column can still be
            // found by its key above.
            if (!c.isVisible()) {
                continue;
            }
            String header = c.getHeaderText();
            // Columns with no header text are skipped, and a null id never matches a header.
            if (header != null && header.equalsIgnoreCase(id)) {
                return Optional.of(c);
            }
        }
        return Optional.empty();
    }

    /** As {@link #tryResolve}, throwing when neither the key nor a header matches. */
    static <T> Grid.Column<T> resolveOrThrow(Grid<T> grid, String id) {
        return tryResolve(grid, id).orElseThrow(
            () -> new IllegalArgumentException("No column with key or header '" + id + "'"));
    }
}
