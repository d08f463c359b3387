/*
 * Describes which calls an interceptor applies to, as a predicate over a component and the
 * capability resolved for the call. The factories fill in a component type, a capability, both, or
 * neither. A null field means no constraint, and matches requires every non-null constraint to
 * hold.
 */
package com.vaadin.flow.automation;

import com.vaadin.flow.component.Component;

/**
 * The scope an interceptor applies to — a pure predicate over (component,
 * capability). A scope constrains by component type, capability, both, or
 * neither (global).
 */
public final class InterceptScope {

    /**
     * Null means any component type.
     */
    private final Class<? extends Component> componentType;
    /**
     * Null means any capability.
     */
    private final Class<? extends Capability> capability;

    private InterceptScope(Class<? extends Component> componentType,
            Class<? extends Capability> capability) {
        this.componentType = componentType;
        this.capability = capability;
    }

    /** Matches every call. */
    public static InterceptScope global() {
        return new InterceptScope(null, null);
    }

    /** A scope constrained to a component type. */
    public static InterceptScope forType(Class<? extends Component> componentType) {
        return new InterceptScope(componentType, null);
    }

    /** A scope constrained to a capability. */
    public static InterceptScope forCapability(
            Class<? extends Capability> capability) {
        return new InterceptScope(null, capability);
    }

    /** A scope constrained to a component type AND a capability. */
    public static InterceptScope of(Class<? extends Component> componentType,
            Class<? extends Capability> capability) {
        return new InterceptScope(componentType, capability);
    }

    /** Whether this scope applies to the (component, resolved capability) pair. */
    public boolean matches(Component component, Class<? extends Capability> resolved) {
        // The component type matches subclasses through isInstance, while the capability must
        // equal the resolved interface exactly. So forType(Component.class) matches every
        // component, but a scope for one capability does not match a call resolved to a different
        // interface that extends it.
        return (componentType == null || componentType.isInstance(component))
                && (capability == null || capability.equals(resolved));
    }
}
