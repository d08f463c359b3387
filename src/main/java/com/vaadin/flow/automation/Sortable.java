/*
 * Declares sorting grid rows by a column, addressed by 0-based displayed index or by key, as
 * header clicks. Each click moves the column's sort one step through a fixed cycle. Queries report
 * the current direction as a string token and whether a column can be sorted at all. Example:
 * three sort calls on an unsorted column give ASCENDING, then DESCENDING, then NONE again, so
 * reaching DESCENDING from NONE takes two calls. Directions are strings, so callers compare
 * against ASCENDING, DESCENDING or NONE.
 */
package com.vaadin.flow.automation;

/**
 * Sort the rows by a column, as a user would by clicking the column header. A
 * header click advances the column's sort one step —
 * {@code NONE -> ASCENDING -> DESCENDING -> NONE}.
 */
@CapabilityType(key = "sortable", description = "Sort rows by a column (by index or key), as a user clicking the column header")
public interface Sortable extends Capability {
    /** Advances the sort of the column at a 0-based index one header click. */
    @Operation(description = "Advance the sort of the column at the given index one step (NONE \u2192 ASCENDING \u2192 DESCENDING \u2192 NONE), as a header click")
    void sortByColumnIndex(
            @Param(name = "columnIndex", description = "0-based, displayed order") int columnIndex);

    /** Advances the sort of the column with the given key one header click. */
    @Operation(description = "Advance the sort of the column with the given key one step")
    void sortByColumnKey(@Param(name = "columnKey", description = "column key") String columnKey);

    /**
     * The current sort of the column at a 0-based index, as a direction token
     * ({@code ASCENDING}, {@code DESCENDING}, or {@code NONE}).
     */
    @Operation(description = "Current sort direction of the column at index: ASCENDING/DESCENDING/NONE")
    String sortDirectionByIndex(
            @Param(name = "columnIndex", description = "0-based, displayed order") int columnIndex);

    /** The current sort of the column with the given key, as a direction token. */
    @Operation(description = "Current sort direction of the column with key: ASCENDING/DESCENDING/NONE")
    String sortDirectionByKey(@Param(name = "columnKey", description = "column key") String columnKey);

    /** Whether the column at a 0-based index is sortable. */
    @Operation(description = "Whether the column at index is sortable")
    boolean sortableByIndex(
            @Param(name = "columnIndex", description = "0-based, displayed order") int columnIndex);

    /** Whether the column with the given key is sortable. */
    @Operation(description = "Whether the column with key is sortable")
    boolean sortableByKey(@Param(name = "columnKey", description = "column key") String columnKey);

    @Override
    default CapabilityDescriptor descriptor() {
        return CapabilityDescriptor.of(Sortable.class);
    }
}
