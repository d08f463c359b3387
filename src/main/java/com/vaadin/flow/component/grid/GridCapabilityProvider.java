/*
 * Claims every component that is a Grid and serves it through adapters. A request for Recordable
 * gets a GridRecordableAdapter. The other seven capabilities all get a new GridAdapter, which
 * implements each of them. Any other capability, and any component that is not a Grid, resolves to
 * empty. The set from capabilities lists exactly the eight classes that resolve can satisfy.
 */
package com.vaadin.flow.component.grid;

import com.vaadin.flow.automation.Capability;
import com.vaadin.flow.automation.CapabilityProvider;
import com.vaadin.flow.automation.Indexable;
import com.vaadin.flow.automation.ItemClickable;
import com.vaadin.flow.automation.Readable;
import com.vaadin.flow.automation.ReadableCell;
import com.vaadin.flow.automation.Recordable;
import com.vaadin.flow.automation.Selectable;
import com.vaadin.flow.automation.SelectableCell;
import com.vaadin.flow.automation.Sortable;
import com.vaadin.flow.component.Component;

import java.util.Optional;
import java.util.Set;

/** Interaction for {@link Grid}: selection, readback, sorting, item clicks and recording. */
public final class GridCapabilityProvider implements CapabilityProvider {

    @Override
    public boolean supports(Component component) {
        return component instanceof Grid;
    }

    @Override
    public Set<Class<? extends Capability>> capabilities(Component component) {
        // This set must stay in step with the branches in resolve; a class listed here but not
        // handled there would resolve to empty.
        return supports(component)
                ? Set.of(Selectable.class, Readable.class, Indexable.class,
                ReadableCell.class, Sortable.class, ItemClickable.class,
                SelectableCell.class, Recordable.class)
                : Set.of();
    }

    @SuppressWarnings("unchecked")
    @Override
    public <C extends Capability> Optional<C> resolve(Component component, Class<C> capability) {
        if (!supports(component)) {
            return Optional.empty();
        }
        if (capability == Recordable.class) {
            // A new adapter is built on each call.
            return Optional.of((C) new GridRecordableAdapter<>((Grid<?>) component));
        }
        if (capability == Selectable.class || capability == Readable.class
                || capability == Indexable.class || capability == ReadableCell.class
                || capability == Sortable.class || capability == ItemClickable.class
                || capability == SelectableCell.class) {
            // One GridAdapter serves all seven of these capabilities, since it implements each
            // interface.
            return Optional.of((C) new GridAdapter<>((Grid<?>) component));
        }
        return Optional.empty();
    }

    @Override
    public int priority() {
        return 100;
    }
}
