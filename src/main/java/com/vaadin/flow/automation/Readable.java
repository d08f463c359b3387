/*
 * Declares read access to a component's current value or values, its rows, and its options. Items
 * and options come back as display strings, paged by a first index and a maximum count, with an
 * optional substring filter. The total count defaults to unsupported.
 */
package com.vaadin.flow.automation;

import java.util.List;

/**
 * Reads current value(s), grid rows, and available options, with paging.
 */
@CapabilityType(key = "readable", description = "Reads current value(s), grid rows, and available options")
public interface Readable extends Capability {
    /** The current value as a single object. */
    @Operation(description = "Current single value")
    Object value();

    /** The current values as a list. */
    @Operation(description = "Current multiple values")
    List<Object> values();

    /** The current items (e.g. grid rows) as display strings, paged. */
    @Operation(description = "Current items/rows as display strings, paged")
    List<String> items(@Param(name = "filter", description = "optional substring filter") String filter,
            @Param(name = "offset", description = "first index") int offset,
            @Param(name = "limit", description = "max returned") int limit);

    /** The available options as display strings, paged. */
    @Operation(description = "Available options as display strings, paged")
    List<String> options(@Param(name = "filter", description = "optional substring filter") String filter,
            @Param(name = "offset", description = "first index") int offset,
            @Param(name = "limit", description = "max returned") int limit);

    /** Total number of items/rows currently available. */
    @Operation(description = "Total number of items/rows currently available")
    default int count() {
        // Only implementations that override this report a total, so callers paging through items
        // cannot assume a count exists.
        throw new UnsupportedOperationException("count is not supported by this component");
    }

    @Override
    default CapabilityDescriptor descriptor() {
        return CapabilityDescriptor.of(Readable.class);
    }
}
