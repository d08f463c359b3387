/*
 * Lets automation treat a Button as something that can be activated: supports accepts only Button
 * instances, capabilities reports Activatable for them alone, and resolve wraps the component in a
 * new ActivatableAdapter on every call.
 */
package com.vaadin.flow.component.button;

import com.vaadin.flow.automation.Activatable;
import com.vaadin.flow.automation.Capability;
import com.vaadin.flow.automation.CapabilityProvider;
import com.vaadin.flow.automation.component.ActivatableAdapter;
import com.vaadin.flow.component.Component;

import java.util.Optional;
import java.util.Set;

/**
 * Exposes a Vaadin {@link Button} as {@link Activatable}.
 */
public final class ButtonCapabilityProvider implements CapabilityProvider {

    @Override
    public boolean supports(Component c) {
        return c instanceof Button;
    }

    @Override
    public Set<Class<? extends Capability>> capabilities(Component c) {
        return supports(c) ? Set.of(Activatable.class) : Set.of();
    }

    @Override
    @SuppressWarnings("unchecked")
    public <C extends Capability> Optional<C> resolve(Component c,
            Class<C> type) {
        // Both checks must pass, so a Button asked for any other capability type, or any
        // non-Button asked for Activatable, gets an empty Optional.
        if (supports(c) && type == Activatable.class) {
            return Optional.of((C) new ActivatableAdapter(c));
        }
        return Optional.empty();
    }

    @Override
    public int priority() {
        return 100;
    }
}
