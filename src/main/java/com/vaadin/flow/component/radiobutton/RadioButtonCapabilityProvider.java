/*
 * Exposes a RadioButton to automation as Clickable and Activatable: supports accepts any
 * RadioButton, capabilities lists both, and resolve builds a new adapter per call, the shared
 * ClickAdapter for clicks and a RadioButtonActivateAdapter for checking the button.
 */
package com.vaadin.flow.component.radiobutton;

import com.vaadin.flow.automation.Activatable;
import com.vaadin.flow.automation.Capability;
import com.vaadin.flow.automation.CapabilityProvider;
import com.vaadin.flow.automation.Clickable;
import com.vaadin.flow.automation.component.ClickAdapter;
import com.vaadin.flow.component.Component;

import java.util.Optional;
import java.util.Set;

/**
 * {@link CapabilityProvider} for {@link RadioButton}. Covers {@link Clickable}
 * and {@link Activatable}: {@code Activatable.activate()} turns the button on.
 */
public final class RadioButtonCapabilityProvider implements CapabilityProvider {

    @Override
    public boolean supports(Component component) {
        return component instanceof RadioButton;
    }

    @Override
    public Set<Class<? extends Capability>> capabilities(Component component) {
        return supports(component) ? Set.of(Clickable.class, Activatable.class)
                : Set.of();
    }

    @Override
    public <C extends Capability> Optional<C> resolve(Component component,
            Class<C> capability) {
        // Checked first so the cast to RadioButton further down cannot fail for another component
        // type.
        if (!supports(component)) {
            return Optional.empty();
        }
        if (capability == Clickable.class) {
            return Optional.of(capability.cast(new ClickAdapter(component)));
        }
        if (capability == Activatable.class) {
            return Optional.of(capability.cast(
                    new RadioButtonActivateAdapter((RadioButton<?>) component)));
        }
        // Any capability other than the two listed by capabilities yields empty rather than an
        // error.
        return Optional.empty();
    }

    @Override
    public int priority() {
        return 100;
    }
}
