/*
 * Offers the Activatable capability for router links, anchors and side-nav items by wrapping each
 * in a NavigateAdapter that reads its link target through a supplier. supports and capabilities
 * accept the same three component kinds. resolve answers only Activatable and returns empty for
 * any other type. It also returns empty for any other component, because hrefOf returns null
 * there.
 */
package com.vaadin.flow.automation.components;

import com.vaadin.flow.automation.Activatable;
import com.vaadin.flow.automation.Capability;
import com.vaadin.flow.automation.CapabilityProvider;
import com.vaadin.flow.automation.component.NavigateAdapter;
import com.vaadin.flow.component.Component;
import com.vaadin.flow.component.html.Anchor;
import com.vaadin.flow.component.sidenav.SideNavItem;
import com.vaadin.flow.router.RouterLink;

import java.util.Optional;
import java.util.Set;
import java.util.function.Supplier;

/**
 * Exposes {@link Activatable} on the navigable components — {@link RouterLink},
 * {@link Anchor}, and {@link SideNavItem} — by adapting each to the navigate
 * primitive ({@link NavigateAdapter}).
 */
public final class NavigableActivatableProvider implements CapabilityProvider {

    public boolean supports(Component c) {
        return c instanceof RouterLink || c instanceof Anchor || c instanceof SideNavItem;
    }

    public Set<Class<? extends Capability>> capabilities(Component c) {
        // Reuses supports, so an unsupported component gets an empty set rather than an error.
        return supports(c) ? Set.of(Activatable.class) : Set.of();
    }

    public <C extends Capability> Optional<C> resolve(Component c, Class<C> type) {
        if (type != Activatable.class) {
            return Optional.empty();
        }
        // A null supplier means the component is none of the three kinds, so no adapter is built.
        Supplier<String> href = hrefOf(c);
        return href == null ? Optional.empty() : Optional.of(type.cast(new NavigateAdapter(href)));
    }

    /**
     * Binds a method reference to the component's own getter, so the href or path is read each
     * time the supplier is called, not when the adapter is created.
     */
    private static Supplier<String> hrefOf(Component c) {
        if (c instanceof RouterLink rl) {
            return rl::getHref;
        }
        if (c instanceof Anchor a) {
            return a::getHref;
        }
        if (c instanceof SideNavItem s) {
            return s::getPath;
        }
        return null;
    }

    public int priority() {
        return 100;
    }
}
