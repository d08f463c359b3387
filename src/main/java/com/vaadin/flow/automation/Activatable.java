/*
 * Declares the single activate operation, whose annotations CapabilityDescriptor reads to publish
 * the key "activatable" with one zero-argument operation; the registry's gate requires the
 * component to be visible, enabled, not inert and attached before it runs.
 */
package com.vaadin.flow.automation;

/**
 * Semantic, whole-component primary action. <em>What</em> it invokes is
 * component-specific, <em>surfaced</em> through the same descriptor as every
 * other capability: e.g. a Button click or a MenuItem select both report as
 * the uniform {@code "activatable"} / {@code "activate"} pair.
 */
@CapabilityType(key = "activatable", description = "Semantic primary action (e.g. Button click, MenuItem select)")
public interface Activatable extends Capability {

    /** Perform the component's primary activation. */
    @Operation(description = "Perform the component's primary activation")
    void activate();

    @Override
    default CapabilityDescriptor descriptor() {
        return CapabilityDescriptor.of(Activatable.class);
    }
}
