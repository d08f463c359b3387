/*
 * Declares selection by 0-based position in displayed order. Select and deselect are abstract. The
 * selected-state query defaults to throwing, so only implementations that override it support that
 * query.
 */
package com.vaadin.flow.automation;

/**
 * Positional selection: select / deselect an item or row by its 0-based
 * position in displayed order. {@link Selectable} addresses by content;
 * {@code Indexable} addresses by position.
 */
@CapabilityType(key = "indexable", description = "Positional selection by index, in displayed order")
public interface Indexable extends Capability {
    /** Selects the item/row at a 0-based position in displayed order. */
    @Operation(description = "Select the item/row at the given position in displayed order")
    void selectByIndex(@Param(name = "index", description = "0-based position") int index);

    /** Deselects the item/row at a 0-based position in displayed order. */
    @Operation(description = "Deselect the item/row at the given position in displayed order")
    void deselectByIndex(@Param(name = "index", description = "0-based position") int index);

    /** Whether the item/row at a 0-based position is currently selected. */
    @Operation(description = "Whether the item/row at the given position in displayed order is currently selected")
    default boolean isSelectedByIndex(@Param(name = "index", description = "0-based position") int index) {
        // The default throws instead of returning false, so an unsupported query cannot be
        // mistaken for an unselected row.
        throw new UnsupportedOperationException("isSelectedByIndex is not supported by this component");
    }

    @Override
    default CapabilityDescriptor descriptor() {
        return CapabilityDescriptor.of(Indexable.class);
    }
}
