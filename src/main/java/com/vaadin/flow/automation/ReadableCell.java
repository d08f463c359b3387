/*
 * Declares reading one grid cell's displayed text. The row is a 0-based index in displayed order;
 * the column is either a 0-based index or a key or header text. Both overloads are abstract, so
 * implementations decide how a string resolves when it could be both a key and a header.
 */
package com.vaadin.flow.automation;

/**
 * Reads a single grid cell's displayed text, by row index (in displayed order)
 * and column (index, key, or header). The read counterpart of
 * {@code SelectableCell}.
 */
@CapabilityType(key = "readable-cell", description = "Reads a single grid cell's displayed text, by row index and column index, key, or header")
public interface ReadableCell extends Capability {
    /** Displayed text of the cell at a row (displayed order) and 0-based column. */
    @Operation(description = "Displayed text of the cell at the given row (displayed order) and 0-based column index")
    String cellText(@Param(name = "row", description = "0-based row, displayed order") int row,
            @Param(name = "column", description = "0-based column index") int column);

    /** Displayed text of the cell at a row and column (by key or header). */
    @Operation(description = "Displayed text of the cell at the given row and column (by key or header)")
    String cellText(@Param(name = "row", description = "0-based row, displayed order") int row,
            @Param(name = "column", description = "column key or header text") String column);

    @Override
    default CapabilityDescriptor descriptor() {
        return CapabilityDescriptor.of(ReadableCell.class);
    }
}
