/*
 * Declares a typeahead filter capability whose only abstract operation sets the filter text;
 * clearing is built on top of it.
 */
package com.vaadin.flow.automation;

/**
 * Typeahead: apply / clear a filter that narrows the displayed options.
 */
@CapabilityType(key = "filterable", description = "Apply or clear a typeahead filter that narrows the displayed options")
public interface Filterable extends Capability {
    /** Applies a filter (as if typed into the field). */
    @Operation(description = "Apply a filter, as text typed into the field")
    void setFilter(@Param(name = "filter", description = "filter text") String filter);

    /** Clears the filter, showing all options. */
    @Operation(description = "Clear the filter (show all options)")
    default void clearFilter() {
        // Clearing is expressed as setting an empty filter, so each implementation's setFilter
        // decides what empty text shows.
        setFilter("");
    }

    @Override
    default CapabilityDescriptor descriptor() {
        return CapabilityDescriptor.of(Filterable.class);
    }
}
