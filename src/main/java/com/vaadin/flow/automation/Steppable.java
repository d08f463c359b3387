/*
 * Declares moving a stepped numeric value up or down by a whole number of steps, with the result
 * documented as clamped. For example, with step 1, maximum 10 and value 9, increment(3) leaves 10.
 * How zero or negative step counts behave is left to implementations.
 */
package com.vaadin.flow.automation;

/**
 * Increment / decrement a stepped numeric value by a whole number of steps,
 * clamped to its bounds.
 */
@CapabilityType(key = "steppable", description = "Increment/decrement a stepped numeric value by N steps, clamped to its bounds")
public interface Steppable extends Capability {
    /** Increase the value by {@code steps} steps, clamped to the maximum. */
    @Operation(description = "Increase the value by N steps, clamped to the maximum")
    void increment(@Param(name = "steps", description = "number of steps") int steps);

    /** Decrease the value by {@code steps} steps, clamped to the minimum. */
    @Operation(description = "Decrease the value by N steps, clamped to the minimum")
    void decrement(@Param(name = "steps", description = "number of steps") int steps);

    @Override
    default CapabilityDescriptor descriptor() {
        return CapabilityDescriptor.of(Steppable.class);
    }
}
