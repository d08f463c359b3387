/*
 * Declares sending a composed text message through a component; the single abstract operation
 * takes the message text and returns nothing.
 */
package com.vaadin.flow.automation;

/**
 * Submits a composed text message.
 */
@CapabilityType(key = "submittable", description = "Submits a composed text message")
public interface Submittable extends Capability {
    /** Submits a message with the given text. */
    @Operation(description = "Submit a message with the given text")
    void submit(@Param(name = "message", description = "the message text to submit") String message);

    @Override
    default CapabilityDescriptor descriptor() {
        return CapabilityDescriptor.of(Submittable.class);
    }
}
