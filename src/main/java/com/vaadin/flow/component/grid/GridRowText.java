/*
 * Builds a row's full text from every column through GridCellText, joined by single spaces with
 * empty cells skipped, as the fallback row identifier for the grid recorders.
 */
package com.vaadin.flow.component.grid;

/**
 * The full text of a grid row — the cell text of every column (visible or not),
 * joined with one space in column order, falling back to the item's
 * {@code toString()} when no column renders text. Used as the fallback to
 * target a row when no usable {@code draiv-row-selector-columns} are
 * configured.
 */
final class GridRowText {

    private GridRowText() {
    }

    static <T> String of(Grid<T> grid, T item) {
        StringBuilder sb = new StringBuilder();
        for (Grid.Column<T> column : grid.getColumns()) {
            String cell = GridCellText.of(column, item);
            if (!cell.isEmpty()) {
                if (sb.length() > 0) {
                    sb.append(' ');
                }
                sb.append(cell);
            }
        }
        // When no column yields text, String.valueOf returns the item's toString(), or "null" for
        // a null item.
        return sb.length() > 0 ? sb.toString() : String.valueOf(item);
    }
}
