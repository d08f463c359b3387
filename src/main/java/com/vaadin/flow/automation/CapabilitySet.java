package com.vaadin.flow.automation;

import java.util.Optional;
import java.util.Set;

/**
 * The resolved capabilities for one component instance: the
 * component-agnostic way for generic code to obtain a capability without
 * naming component types.
 */
public interface CapabilitySet {

    /**
     * Returns the capability of the requested type.
     *
     * Throws {@link CapabilityNotSupportedException} if the capability is not
     * exposed by this component's providers.
     *
     * @param type
     *            the desired capability type
     */
    <C extends Capability> C as(Class<C> type);

    /**
     * Returns the capability of the requested type if exposed, otherwise
     * empty.
     */
    <C extends Capability> Optional<C> tryAs(Class<C> type);

    /**
     * Whether this component exposes the capability.
     */
    boolean has(Class<? extends Capability> type);

    /** All capability types exposed by this component. */
    Set<Class<? extends Capability>> all();
}
