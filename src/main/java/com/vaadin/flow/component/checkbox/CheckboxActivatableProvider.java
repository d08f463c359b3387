/*
 * Lets automation toggle a Checkbox: supports and capabilities limit it to Checkbox instances and
 * the single Activatable capability, and resolve hands back a ToggleAdapter built over the
 * checkbox viewed as a HasValue, so activation works through the component's value.
 */
package com.vaadin.flow.component.checkbox;

import com.vaadin.flow.automation.Activatable;
import com.vaadin.flow.automation.Capability;
import com.vaadin.flow.automation.CapabilityProvider;
import com.vaadin.flow.automation.component.ToggleAdapter;
import com.vaadin.flow.component.Component;
import com.vaadin.flow.component.HasValue;

import java.util.Optional;
import java.util.Set;

/**
 * Exposes a Vaadin {@link Checkbox} as {@link Activatable}, toggling it through
 * a {@link ToggleAdapter} over the component's value.
 */
public final class CheckboxActivatableProvider implements CapabilityProvider {

    @Override
    public boolean supports(Component c) {
        return c instanceof Checkbox;
    }

    @Override
    public Set<Class<? extends Capability>> capabilities(Component c) {
        return supports(c) ? Set.of(Activatable.class) : Set.of();
    }

    @SuppressWarnings("unchecked")
    @Override
    public <C extends Capability> Optional<C> resolve(Component c,
            Class<C> type) {
        if (supports(c) && type == Activatable.class) {
            // Each call creates a new ToggleAdapter over the same checkbox, so no adapter state is
            // kept between resolutions.
            return Optional.of((C) new ToggleAdapter((HasValue) c));
        }
        // Any requested type other than Activatable, and any component that is not a Checkbox,
        // yields an empty Optional.
        return Optional.empty();
    }

    @Override
    public int priority() {
        return 100;
    }
}
