/*
 * Reports and builds the automation capabilities of a MessageInput: supports gates the other two
 * methods, capabilities lists only Submittable for a MessageInput and an empty set for anything
 * else, and resolve hands out a new MessageInputSubmitAdapter on each call.
 */
package com.vaadin.flow.component.messages;

import com.vaadin.flow.automation.Capability;
import com.vaadin.flow.automation.CapabilityProvider;
import com.vaadin.flow.automation.Submittable;
import com.vaadin.flow.component.Component;

import java.util.Optional;
import java.util.Set;

/**
 * {@link CapabilityProvider} for {@link MessageInput}. Covers only
 * {@link Submittable}.
 */
public final class MessageInputCapabilityProvider implements CapabilityProvider {

    @Override
    public boolean supports(Component component) {
        return component instanceof MessageInput;
    }

    @Override
    public Set<Class<? extends Capability>> capabilities(Component component) {
        return supports(component) ? Set.of(Submittable.class) : Set.of();
    }

    @Override
    public <C extends Capability> Optional<C> resolve(Component component,
            Class<C> capability) {
        // Identity comparison means only the exact Submittable class matches; any other
        // capability, a subtype included, falls through to empty.
        if (supports(component) && capability == Submittable.class) {
            return Optional.of(capability
                    .cast(new MessageInputSubmitAdapter((MessageInput) component)));
        }
        return Optional.empty();
    }

    @Override
    public int priority() {
        return 100;
    }
}
