package com.vaadin.flow.automation;

import com.vaadin.flow.component.Component;

/**
 * The capability-resolution contract: given a component, return its
 * {@link CapabilitySet}. {@link CapabilityRegistry} is the default
 * implementation.
 */
@FunctionalInterface
public interface Capabilities {

    /**
     * Returns the capability set for the given component. An unknown
     * component is signalled per-capability, by absence from the set.
     */
    CapabilitySet of(Component component);
}
