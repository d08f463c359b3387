/*
 * Answers capability queries for VirtualList components, and offers only Readable. supports is a
 * plain type check, and both capabilities and resolve depend on it, so other components get an
 * empty set or an empty Optional.
 */
package com.vaadin.flow.component.virtuallist;

import com.vaadin.flow.automation.Capability;
import com.vaadin.flow.automation.CapabilityProvider;
import com.vaadin.flow.automation.Readable;
import com.vaadin.flow.component.Component;

import java.util.Optional;
import java.util.Set;

/**
 * Supplies {@link Readable} for {@link VirtualList} by walking its data
 * provider for the items.
 */
public final class VirtualListCapabilityProvider implements CapabilityProvider {

    @Override
    public boolean supports(Component component) {
        return component instanceof VirtualList;
    }

    @Override
    public Set<Class<? extends Capability>> capabilities(Component component) {
        return supports(component) ? Set.of(Readable.class) : Set.of();
    }

    @Override
    @SuppressWarnings("unchecked")
    public <C extends Capability> Optional<C> resolve(Component component,
            Class<C> capability) {
        // The identity check serves Readable itself only; a subtype of Readable passed as the
        // capability also gets an empty result.
        if (!supports(component) || capability != Readable.class) {
            return Optional.empty();
        }
        // Each call wraps the list in a new adapter, so no read state is kept between resolutions.
        return Optional.of((C) new VirtualListReadAdapter<>((VirtualList<?>) component));
    }

    @Override
    public int priority() {
        return 100;
    }
}
