/*
 * Reads a component's children for tree walks, turning read failures into an empty result so that
 * callers can treat the component as a leaf.
 */
package com.vaadin.flow.component.query;

import com.vaadin.flow.component.Component;
import com.vaadin.flow.component.ComponentUtil;

import java.util.List;

/**
 * Reads a component's child components from the live component tree.
 * <p>
 * {@link UnsupportedOperationException} and {@link IllegalStateException}
 * raised while reading the children are treated as "no children".
 */
public final class ComponentReach {

    private ComponentReach() {
    }

    /**
     * Returns the children of {@code component} as reported by
     * {@link ComponentUtil#getAllChildren(Component)}.
     *
     * @param component
     *            the component whose children to read
     * @return the children of {@code component}, or an empty list if they
     *         cannot be read
     */
    public static List<Component> children(Component component) {
        try {
            // getAllChildren yields a stream; toList materializes it into an unmodifiable list
            // that callers can iterate more than once.
            return ComponentUtil.getAllChildren(component).toList();
        } catch (UnsupportedOperationException | IllegalStateException ignore) {
            // Children not reachable: treat the component as a leaf.
            return List.of();
        }
    }
}
