/*
 * Declares selecting a grid row by the exact text of one of its cells. The column is given either
 * as a 0-based visible column index or as a key or header text. Per the method contracts, matching
 * ignores case and the first matching row wins. Both overloads are abstract, so implementations
 * decide how a string column resolves and what happens when no row matches.
 */
package com.vaadin.flow.automation;

/**
 * Select a row by the exact text of one of its cells, by column index, column
 * key, or column header.
 */
@CapabilityType(key = "selectable-cell", description = "Select a row by the exact text of one of its cells, by column index, key, or header")
public interface SelectableCell extends Capability {
    /**
     * Selects the first row whose cell in the given 0-based visible column index
     * exactly (case-insensitively) matches the text.
     */
    @Operation(description = "Select the first row whose cell in the given 0-based visible column index exactly matches the text (case-insensitive)")
    void selectByCellText(
            @Param(name = "column", description = "0-based visible column index") int column,
            @Param(name = "text", description = "exact cell text to match") String text);

    /**
     * Selects the first row whose cell in the column identified by its key or
     * header text exactly (case-insensitively) matches the text.
     */
    @Operation(description = "Select the first row whose cell in the column (by key or header) exactly matches the text (case-insensitive)")
    void selectByCellText(
            @Param(name = "column", description = "column key or header text") String column,
            @Param(name = "text", description = "exact cell text to match") String text);

    @Override
    default CapabilityDescriptor descriptor() {
        return CapabilityDescriptor.of(SelectableCell.class);
    }
}
