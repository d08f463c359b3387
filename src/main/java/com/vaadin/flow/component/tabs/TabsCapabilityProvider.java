/*
 * Decides which automation capabilities a Tabs or TabSheet offers and builds the adapter for each.
 * Recording goes to TabsRecordableAdapter, while Selectable, Readable and Indexable all resolve to
 * a new TabSelectAdapter, which implements all three. Other components and other capabilities get
 * an empty set or an empty Optional.
 */
package com.vaadin.flow.component.tabs;

import com.vaadin.flow.automation.Capability;
import com.vaadin.flow.automation.CapabilityProvider;
import com.vaadin.flow.automation.Indexable;
import com.vaadin.flow.automation.Readable;
import com.vaadin.flow.automation.Recordable;
import com.vaadin.flow.automation.Selectable;
import com.vaadin.flow.component.Component;

import java.util.Optional;
import java.util.Set;

/**
 * {@link CapabilityProvider} for {@link Tabs} and {@link TabSheet}. A tab can
 * be selected by position ({@link Indexable}) or by its visible text
 * ({@link Selectable}), and the selection is read back through
 * {@link com.vaadin.flow.automation.Readable#value()}. Recording covers a
 * {@link TabSheet} and a {@code Tabs} not nested in a {@link TabSheet}.
 */
public final class TabsCapabilityProvider implements CapabilityProvider {

    @Override
    public boolean supports(Component component) {
        return component instanceof Tabs || component instanceof TabSheet;
    }

    @Override
    public Set<Class<? extends Capability>> capabilities(Component component) {
        return supports(component)
                ? Set.of(Selectable.class,
                        Readable.class,
                        Indexable.class, Recordable.class)
                : Set.of();
    }

    @Override
    public <C extends Capability> Optional<C> resolve(Component component,
            Class<C> capability) {
        if (!supports(component)) {
            return Optional.empty();
        }
        // Recordable is handled first because it needs its own adapter; the TabSelectAdapter
        // further down implements only Selectable, Readable and Indexable.
        if (capability == Recordable.class) {
            return Optional
                    .of(capability.cast(new TabsRecordableAdapter(component)));
        }
        // Without this guard, capability.cast would throw ClassCastException for a capability
        // TabSelectAdapter does not implement, instead of returning empty.
        if (capability != Selectable.class
                && capability != Readable.class
                && capability != Indexable.class) {
            return Optional.empty();
        }
        return Optional
                .of(capability.cast(new TabSelectAdapter(component)));
    }

    @Override
    public int priority() {
        return 100;
    }
}
