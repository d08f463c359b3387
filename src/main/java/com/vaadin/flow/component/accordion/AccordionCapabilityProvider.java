/*
 * Advertises and resolves Selectable, Readable and Indexable for Accordion containers only,
 * wrapping the accordion in an AccordionSelectAdapter. Any other component or capability type,
 * Settable included, resolves to empty. The set from capabilities matches the types that resolve
 * accepts.
 */
package com.vaadin.flow.component.accordion;

import com.vaadin.flow.automation.Capability;
import com.vaadin.flow.automation.CapabilityProvider;
import com.vaadin.flow.automation.Indexable;
import com.vaadin.flow.automation.Readable;
import com.vaadin.flow.automation.Selectable;
import com.vaadin.flow.component.Component;

import java.util.Optional;
import java.util.Set;

/**
 * Exposes {@link Selectable} on {@link Accordion} by adapting it to the common
 * selection surface ({@link AccordionSelectAdapter}). Targets the accordion
 * container rather than the per-panel {@code AccordionPanel}.
 */
public final class AccordionCapabilityProvider implements CapabilityProvider {

    public boolean supports(Component c) {
        return c instanceof Accordion;
    }

    public Set<Class<? extends Capability>> capabilities(Component c) {
        return supports(c) ? Set.of(Selectable.class, Readable.class, Indexable.class)
                : Set.of();
    }

    public <C extends Capability> Optional<C> resolve(Component c, Class<C> type) {
        if (supports(c) && (type == Selectable.class || type == Readable.class
                || type == Indexable.class)) {
            // The cast to Accordion is safe because supports checked it first, and each call
            // builds a new adapter over the same accordion.
            return Optional.of(type.cast(new AccordionSelectAdapter((Accordion) c)));
        }
        return Optional.empty();
    }

    public int priority() {
        return 100;
    }
}
