/*
 * Lets automation filter the suggestions of any ComboBoxBase, which covers both single- and
 * multi-select combo boxes: supports checks the type, capabilities reports only Filterable, and
 * resolve wraps the component in a ComboBoxFilterAdapter that pushes the filter string into the
 * combo box's internal data controller.
 */
package com.vaadin.flow.component.combobox;

import com.vaadin.flow.automation.Capability;
import com.vaadin.flow.automation.CapabilityProvider;
import com.vaadin.flow.automation.Filterable;
import com.vaadin.flow.component.Component;

import java.util.Optional;
import java.util.Set;

/**
 * Exposes {@link ComboBoxBase} (and so {@link ComboBox} and {@link MultiSelectComboBox}) as
 * the {@code Filterable} capability -- filtering the displayed suggestions by a
 * string.
 */
public final class ComboBoxFilterProvider implements CapabilityProvider {

    @Override
    public boolean supports(Component c) {
        return c instanceof ComboBoxBase;
    }

    @Override
    public Set<Class<? extends Capability>> capabilities(Component c) {
        return supports(c) ? Set.of(Filterable.class) : Set.of();
    }

    @SuppressWarnings("unchecked")
    @Override
    public <C extends Capability> Optional<C> resolve(Component c,
            Class<C> type) {
        if (supports(c) && type == Filterable.class) {
            // The cast to ComboBoxBase follows the supports check in the condition, and a new
            // adapter is built on every call.
            return Optional
                    .of((C) new ComboBoxFilterAdapter((ComboBoxBase<?, ?, ?>) c));
        }
        return Optional.empty();
    }

    @Override
    public int priority() {
        return 100;
    }
}
