/*
 * Lets automation read any ComboBoxBase: supports checks the type, capabilities reports only
 * Readable, and resolve returns a new ComboBoxReadAdapter that reports the current selection and
 * pages through the suggestions as labels.
 */
package com.vaadin.flow.component.combobox;

import com.vaadin.flow.automation.Capability;
import com.vaadin.flow.automation.CapabilityProvider;
import com.vaadin.flow.automation.Readable;
import com.vaadin.flow.component.Component;

import java.util.Optional;
import java.util.Set;

/**
 * Exposes {@link ComboBoxBase} (and so {@link ComboBox} and
 * {@link MultiSelectComboBox}) as a read-only view of its selection and
 * suggestions, by label.
 */
public final class ComboBoxReadableProvider implements CapabilityProvider {

    @Override
    public boolean supports(Component c) {
        return c instanceof ComboBoxBase;
    }

    @Override
    public Set<Class<? extends Capability>> capabilities(Component c) {
        return supports(c) ? Set.of(Readable.class) : Set.of();
    }

    @SuppressWarnings("unchecked")
    @Override
    public <C extends Capability> Optional<C> resolve(Component c,
            Class<C> type) {
        // Only Readable is served here, so asking this provider for Filterable on the same combo
        // box returns empty.
        if (supports(c) && type == Readable.class) {
            return Optional
                    .of((C) new ComboBoxReadAdapter((ComboBoxBase<?, ?, ?>) c));
        }
        return Optional.empty();
    }

    @Override
    public int priority() {
        // Returns 200, above the 100 that the Button, Checkbox and ComboBox filter providers
        // return.
        return 200;
    }
}
