/*
 * Exposes a NumberSlider to automation as Steppable only, leaving the stepping itself to the
 * shared StepAdapter built around the component; any other component or capability gets an empty
 * set or an empty Optional.
 */
package com.vaadin.flow.component.slider;

import com.vaadin.flow.automation.Capability;
import com.vaadin.flow.automation.CapabilityProvider;
import com.vaadin.flow.automation.Steppable;
import com.vaadin.flow.automation.component.StepAdapter;
import com.vaadin.flow.component.Component;

import java.util.Optional;
import java.util.Set;

/**
 * {@link CapabilityProvider} for {@link NumberSlider}. Only {@link Steppable}
 * is exposed.
 */
public final class SliderCapabilityProvider implements CapabilityProvider {

    @Override
    public boolean supports(Component component) {
        return component instanceof NumberSlider;
    }

    @Override
    public Set<Class<? extends Capability>> capabilities(Component component) {
        return supports(component) ? Set.of(Steppable.class) : Set.of();
    }

    @Override
    public <C extends Capability> Optional<C> resolve(Component component,
            Class<C> capability) {
        // Each resolve call builds a new StepAdapter for the component.
        return supports(component) && capability == Steppable.class
                ? Optional.of(capability.cast(new StepAdapter(component)))
                : Optional.empty();
    }

    @Override
    public int priority() {
        return 100;
    }
}
