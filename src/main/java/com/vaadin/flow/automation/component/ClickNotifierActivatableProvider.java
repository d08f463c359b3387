/*
 * Decides per component whether click activation can be recorded and replayed. supports requires a
 * ClickNotifier that has a click listener at the time of asking, and both capabilities and resolve
 * repeat that check. resolve builds a new adapter on each call: ClickNotifierRecordableAdapter for
 * recording and ActivatableAdapter for replay.
 */
package com.vaadin.flow.automation.component;

import com.vaadin.flow.automation.Activatable;
import com.vaadin.flow.automation.Capability;
import com.vaadin.flow.automation.CapabilityProvider;
import com.vaadin.flow.automation.Recordable;
import com.vaadin.flow.component.ClickListeners;
import com.vaadin.flow.component.ClickNotifier;
import com.vaadin.flow.component.Component;

import java.util.Optional;
import java.util.Set;

/**
 * A {@link CapabilityProvider} that resolves {@link Activatable} and
 * {@link Recordable} for Vaadin components implementing {@link ClickNotifier}
 * that have a click listener.
 *
 * @see com.vaadin.flow.automation.Activatable
 */
public final class ClickNotifierActivatableProvider implements CapabilityProvider {
    @Override
    public boolean supports(Component c) {
        return c instanceof ClickNotifier<?> && ClickListeners.hasClickListener(c);
    }

    @Override
    public Set<Class<? extends Capability>> capabilities(Component c) {
        return supports(c) ? Set.of(Activatable.class, Recordable.class) : Set.of();
    }

    @Override
    @SuppressWarnings("unchecked")
    public <C extends Capability> Optional<C> resolve(Component c, Class<C> type) {
        if (!supports(c)) {
            return Optional.empty();
        }
        // Only these two capability types resolve; any other type gives empty, even for a
        // supported component.
        if (type == Recordable.class) {
            return Optional.of(
                    (C) new ClickNotifierRecordableAdapter((ClickNotifier<?>) c, c));
        }
        if (type == Activatable.class) {
            return Optional.of((C) new ActivatableAdapter(c));
        }
        return Optional.empty();
    }

    @Override
    public int priority() {
        // Priority 0 matches ClickableProvider and HasValueSettableProvider and is below the 100
        // of FieldSettableProviderBase.
        return 0;
    }
}
