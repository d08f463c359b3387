/*
 * Exposes a single static check for whether a component has click listeners, delegating to the
 * component's own listener lookup. The class cannot be instantiated.
 */
package com.vaadin.flow.component;

/**
 * Helpers for querying click listeners on components.
 */
public final class ClickListeners {

    private ClickListeners() {
        // utility class
    }

    /**
     * Checks whether the given component has any {@link ClickEvent}
     * listeners registered.
     * <p>
     * Intended for test utilities that want to assert whether a click handler
     * is registered on a component.
     *
     * @param component
     *            the component to check, not {@code null}
     * @return {@code true} if the component currently has at least one click
     *         listener; {@code false} otherwise
     */
    public static boolean hasClickListener(Component component) {
        // A null component throws NullPointerException here.
        return component.hasListener(ClickEvent.class);
    }
}
