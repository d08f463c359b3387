/*
 * Declares the capability for components with an open state: open, close and toggle it, and query
 * whether it is open. Each is marked as an operation, and the descriptor is derived from this
 * interface type.
 */
package com.vaadin.flow.automation;

/**
 * Open / close / toggle for components that have an {@code open} state. Show /
 * hide is distinct from enable / disable.
 */
@CapabilityType(key = "disclosable", description = "Open/close/toggle a component that has an open state")
public interface Disclosable extends Capability {
    /** Opens the component (show / expand). */
    @Operation(description = "Open (show / expand)")
    void open();

    /** Closes the component (hide / collapse). */
    @Operation(description = "Close (hide / collapse)")
    void close();

    /** Toggles the open state. */
    @Operation(description = "Toggle the open state")
    void toggle();

    /** Whether the component is currently open. */
    @Operation(description = "Whether the component is currently open")
    boolean isOpen();

    @Override
    default CapabilityDescriptor descriptor() {
        // Implementations inherit this, so every Disclosable reports the same descriptor whatever
        // its concrete class.
        return CapabilityDescriptor.of(Disclosable.class);
    }
}
