/*
 * Detects components with a context menu attached by looking for a listener on the before-open
 * client event. It then resolves the capabilities that drive such a menu. A Grid gets only a
 * GridContextMenuPathAdapter, and any other target can get ContextMenuClickAdapter and
 * ContextMenuTargetPathAdapter. Unsupported components yield an empty set or Optional.empty().
 */
package com.vaadin.flow.automation.components;

import com.vaadin.flow.automation.Capability;
import com.vaadin.flow.automation.CapabilityProvider;
import com.vaadin.flow.automation.Clickable;
import com.vaadin.flow.automation.PathActivatable;
import com.vaadin.flow.component.Component;
import com.vaadin.flow.component.contextmenu.ContextMenu;
import com.vaadin.flow.component.grid.Grid;
import com.vaadin.flow.component.grid.contextmenu.GridContextMenu;
import com.vaadin.flow.internal.StateNode;
import com.vaadin.flow.internal.nodefeature.ElementListenerMap;

import java.util.Optional;
import java.util.Set;

/**
 * Surfaces a component with an attached context menu as {@link Clickable} ({@link ContextMenuClickAdapter}) and as a
 * {@link PathActivatable} entry point that opens the menu on the target and activates the entry. A {@link Grid} gets
 * path activation only.
 */
public final class ContextMenuTargetProvider implements CapabilityProvider {

    /** Client event fired on a target before its context menu opens. */
    static final String BEFORE_OPEN = "vaadin-context-menu-before-open";

    @Override
    public boolean supports(Component c) {
        return hasMenu(c);
    }

    @Override
    public Set<Class<? extends Capability>> capabilities(Component c) {
        if (!supports(c)) {
            return Set.of();
        }
        // Clicks on a grid are not turned into menu gestures here, so only PathActivatable is
        // offered.
        return c instanceof Grid ? Set.of(PathActivatable.class)
                : Set.of(Clickable.class, PathActivatable.class);
    }

    @Override
    public <C extends Capability> Optional<C> resolve(Component c, Class<C> type) {
        if (!supports(c)) {
            return Optional.empty();
        }
        // A grid's menus are activated directly, without a gesture on the grid.
        if (c instanceof Grid<?> grid) {
            // A listener alone is not enough; the grid must also have a GridContextMenu, otherwise
            // nothing resolves.
            return type == PathActivatable.class && ContextMenuClickAdapter.menusOf(grid).anyMatch(GridContextMenu.class::isInstance)
                    ? Optional.of((C) new GridContextMenuPathAdapter(grid))
                    : Optional.empty();
        }
        // Clickable resolves whenever the listener exists, even with no ContextMenu instance,
        // since the click adapter works on any ContextMenuBase found under the UI.
        if (type == Clickable.class) {
            return Optional.of((C) new ContextMenuClickAdapter(c));
        }
        // Requires at least one ContextMenu, because the path adapter throws IllegalStateException
        // when it finds none.
        if (type == PathActivatable.class && ContextMenuClickAdapter.menusOf(c).anyMatch(ContextMenu.class::isInstance)) {
            return Optional.of((C) new ContextMenuTargetPathAdapter(c));
        }
        return Optional.empty();
    }

    @Override
    public int priority() {
        return 100;
    }

    /**
     * {@code true} iff the component's {@code ElementListenerMap} is initialized and has a listener for
     * {@link #BEFORE_OPEN}, i.e. a context menu is attached to it.
     */
    private static boolean hasMenu(Component c) {
        StateNode node = c.getElement().getNode();
        // Nodes lacking the feature are rejected before it is read, and an uninitialized listener
        // map counts as having no listener.
        if (!node.hasFeature(ElementListenerMap.class)) {
            return false;
        }
        return node.getFeatureIfInitialized(ElementListenerMap.class)
                .map(listeners -> !listeners.getExpressions(BEFORE_OPEN).isEmpty())
                .orElse(false);
    }
}
