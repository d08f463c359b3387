/*
 * Grants Selectable, Readable, Indexable and Settable to five option-selection component families,
 * and serves all four from one OptionAdapter that wraps the component. capabilities lists exactly
 * the types that resolve will build. Both check supports first, so an unsupported component gets
 * an empty set and empty results. Each resolve call builds a new adapter; nothing is kept between
 * calls.
 */
package com.vaadin.flow.automation.components;

import com.vaadin.flow.automation.Capability;
import com.vaadin.flow.automation.CapabilityProvider;
import com.vaadin.flow.automation.Indexable;
import com.vaadin.flow.automation.Readable;
import com.vaadin.flow.automation.Selectable;
import com.vaadin.flow.automation.Settable;
import com.vaadin.flow.automation.component.OptionAdapter;
import com.vaadin.flow.component.Component;
import com.vaadin.flow.component.checkbox.CheckboxGroup;
import com.vaadin.flow.component.combobox.ComboBoxBase;
import com.vaadin.flow.component.listbox.ListBoxBase;
import com.vaadin.flow.component.radiobutton.RadioButtonGroup;
import com.vaadin.flow.component.select.Select;

import java.util.Optional;
import java.util.Set;

/**
 * Exposes {@link Selectable} on the option-selection components —
 * {@link ComboBoxBase}, {@link Select}, {@link ListBoxBase},
 * {@link RadioButtonGroup}, and {@link CheckboxGroup} — by adapting each to
 * the common selection + index + paging surface ({@link OptionAdapter}).
 */
public final class OptionSelectableProvider implements CapabilityProvider {

    public boolean supports(Component c) {
        // ComboBoxBase and ListBoxBase are checked as base types, so any component extending them
        // also passes.
        return c instanceof ComboBoxBase
                || c instanceof Select
                || c instanceof ListBoxBase
                || c instanceof RadioButtonGroup
                || c instanceof CheckboxGroup;
    }

    public Set<Class<? extends Capability>> capabilities(Component c) {
        // Readable is fully qualified because java.lang.Readable is imported implicitly and would
        // otherwise be picked for the simple name.
        return supports(c)
                ? Set.of(Selectable.class, Readable.class, Indexable.class, Settable.class)
                : Set.of();
    }

    public <C extends Capability> Optional<C> resolve(Component c, Class<C> type) {
        if (!supports(c)) {
            return Optional.empty();
        }
        if (type == Selectable.class || type == Readable.class
                || type == Indexable.class || type == Settable.class) {
            // The single adapter implements every listed capability, so type.cast succeeds for
            // each of the four types.
            return Optional.of(type.cast(new OptionAdapter(c)));
        }
        return Optional.empty();
    }

    public int priority() {
        return 100;
    }
}
