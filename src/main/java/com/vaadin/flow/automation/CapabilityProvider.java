/*
 * Declares what the registry asks of each provider: whether it supports a component, which
 * capability types it lists, and a resolved instance for each type. The registry consults
 * providers by priority, highest first.
 */
package com.vaadin.flow.automation;

import com.vaadin.flow.component.Component;

import java.util.Optional;
import java.util.Set;

/**
 * Maps component instances (not types) to the capabilities they expose.
 * <p>
 * Providers are discovered via {@link java.util.ServiceLoader} or registered
 * explicitly, and aggregated by {@link CapabilityRegistry}.
 */
public interface CapabilityProvider {

    /** Whether this provider knows the component at all. */
    boolean supports(Component component);

    /** The capability types this provider exposes for the component. */
    Set<Class<? extends Capability>> capabilities(Component component);

    /**
     * Returns the capability if exposed, else empty.
     */
    <C extends Capability> Optional<C> resolve(Component component,
            Class<C> type);

    /** Optional priority — higher wins on overlap (default 0). */
    default int priority() {
        // Providers that keep the default of 0 tie, and the registry's stable sort then keeps them
        // in registration order.
        return 0;
    }
}
