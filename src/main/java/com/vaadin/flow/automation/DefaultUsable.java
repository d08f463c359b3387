/*
 * Answers whether a wrapped Flow component can be interacted with, reading live component state on
 * each call rather than caching it. isUsable combines four checks (visible, enabled, attached and
 * not inert). reasons runs those four plus a read-only check and turns each failure into a coded
 * UsabilityReason. So editability can show up in reasons but never makes isUsable false.
 * Visibility walks up the parent chain for text nodes and for components that cannot report it.
 */
package com.vaadin.flow.automation;

import com.vaadin.flow.component.Component;
import com.vaadin.flow.component.HasEnabled;
import com.vaadin.flow.component.HasValue;

import java.util.ArrayList;
import java.util.List;

/**
 * The default {@link Usable} implementation: visibility, enabled-state,
 * attachment, editability, and modality-curtain inertness. The inertness is
 * read from the element's state node.
 */
public final class DefaultUsable implements Usable {

    private final Component component;

    /**
     * Creates a usability oracle for the given component.
     *
     * @param component
     *            the component to assess
     */
    public DefaultUsable(Component component) {
        this.component = component;
    }

    @Override
    public boolean visible() {
        return visibleOf(component);
    }

    /**
     * Effective visibility: a text node has no {@code visible} flag, so it uses
     * its parent's visibility (visible when it has no parent). A component that
     * throws {@link UnsupportedOperationException} from {@code isVisible()} also
     * falls back to its parent.
     */
    private static boolean visibleOf(Component c) {
        if (c.getElement().isTextNode()) {
            // Example: a text node inside a hidden layout reports false; a text node with no
            // parent reports true.
            return c.getParent().map(DefaultUsable::visibleOf).orElse(true);
        }
        try {
            return c.isVisible();
        } catch (UnsupportedOperationException e) {
            // Same parent fallback as for text nodes, recursing until some ancestor answers
            // isVisible or the chain ends.
            return c.getParent().map(DefaultUsable::visibleOf).orElse(true);
        }
    }

    @Override
    public boolean enabled() {
        // Prefer the component's own enabled-state; otherwise the element's.
        if (component instanceof HasEnabled he) {
            return he.isEnabled();
        }
        return component.getElement().isEnabled();
    }

    @Override
    public boolean attached() {
        // Counts as attached only when a UI is reachable, so a subtree with a parent but no UI
        // does not pass.
        return component.getUI().isPresent();
    }

    @Override
    public boolean editable() {
        // Components that are not HasValue are always editable; only a read-only HasValue gives
        // false.
        return !(component instanceof HasValue<?, ?> hv) || !hv.isReadOnly();
    }

    @Override
    public boolean inert() {
        // Inert while the element sits behind a modality curtain.
        return component.getElement().getNode().isInert();
    }

    @Override
    public boolean isUsable() {
        // Editability is left out here, so a read-only field can still be usable.
        return visible() && enabled() && attached() && !inert();
    }

    @Override
    public List<UsabilityReason> reasons() {
        // Each failing check adds one reason, in this fixed order.
        List<UsabilityReason> r = new ArrayList<>();
        if (!visible())
            r.add(UsabilityReason.of(UsabilityReason.NOT_VISIBLE,
                    "component is not visible"));
        if (!enabled())
            r.add(UsabilityReason.of(UsabilityReason.DISABLED,
                    "component is disabled"));
        if (!attached())
            r.add(UsabilityReason.of(UsabilityReason.DETACHED,
                    "component is not attached to a UI"));
        if (inert())
            r.add(UsabilityReason.of(UsabilityReason.INERT,
                    "component is behind a modality curtain"));
        // Read-only is reported although isUsable ignores it, so this list can be non-empty while
        // isUsable is true.
        if (component instanceof HasValue<?, ?> hv && hv.isReadOnly())
            r.add(UsabilityReason.of(UsabilityReason.READ_ONLY,
                    "component is read-only"));
        return r;
    }

    // This object is itself the usability capability.
    @Override
    public Usable usability() {
        return this;
    }
}
