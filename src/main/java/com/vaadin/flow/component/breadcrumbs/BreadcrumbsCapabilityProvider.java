package com.vaadin.flow.component.breadcrumbs;

import com.vaadin.flow.automation.Capability;
import com.vaadin.flow.automation.CapabilityProvider;
import com.vaadin.flow.automation.PathActivatable;
import com.vaadin.flow.automation.Readable;
import com.vaadin.flow.component.Component;

import java.util.Optional;
import java.util.Set;

/**
 * Exposes {@link Breadcrumbs} as a read-only label/path trail of
 * {@link BreadcrumbsItem}s, and enables activation of one of them, which
 * navigates to that item's path. See {@link BreadcrumbsAdapter} for the
 * details.
 */
public final class BreadcrumbsCapabilityProvider implements CapabilityProvider {

    @Override
    public boolean supports(Component c) {
        return c instanceof Breadcrumbs;
    }

    @Override
    public Set<Class<? extends Capability>> capabilities(Component c) {
        // Must list exactly the types resolve accepts below.
        return supports(c) ? Set.of(Readable.class, PathActivatable.class)
                : Set.of();
    }

    @Override
    @SuppressWarnings("unchecked")
    public <C extends Capability> Optional<C> resolve(Component c,
            Class<C> type) {
        // Both Readable and PathActivatable resolve to a new BreadcrumbsAdapter, which implements
        // both. Any other type, or a non-Breadcrumbs component, gives empty.
        if (!supports(c) || (type != Readable.class
                && type != PathActivatable.class)) {
            return Optional.empty();
        }
        return Optional.of((C) new BreadcrumbsAdapter((Breadcrumbs) c));
    }

    @Override
    public int priority() {
        return 100;
    }
}
