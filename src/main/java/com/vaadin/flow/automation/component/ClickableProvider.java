/*
 * Offers Clickable for any component with a click listener, whatever its class, and resolves it to
 * a new ClickAdapter on each call.
 */
package com.vaadin.flow.automation.component;

import com.vaadin.flow.automation.Capability;
import com.vaadin.flow.automation.CapabilityProvider;
import com.vaadin.flow.automation.Clickable;
import com.vaadin.flow.component.ClickListeners;
import com.vaadin.flow.component.Component;

import java.util.Optional;
import java.util.Set;

/**
 * A {@link CapabilityProvider} that resolves {@link Clickable} for components
 * that have a click listener.
 *
 * @see com.vaadin.flow.automation.Clickable
 */
public final class ClickableProvider implements CapabilityProvider {
    @Override
    public boolean supports(Component c) {
        return ClickListeners.hasClickListener(c);
    }

    @Override public Set<Class<? extends Capability>> capabilities(Component c) {
        // Clickable is listed for every component, without consulting supports.
        return Set.of(Clickable.class);
    }

    @Override
    @SuppressWarnings("unchecked")
    public <C extends Capability> Optional<C> resolve(Component c, Class<C> type) {
        // resolve does not consult supports either, so any component gets a ClickAdapter when
        // Clickable is asked for.
        if (type == Clickable.class) return Optional.of((C) new ClickAdapter(c));
        return Optional.empty();
    }

    @Override public int priority() { return 0; }
}
