/*
 * Declares the usability capability: two operations, a combined usable flag and a list of reasons,
 * plus the individual checks they are built from. The individual checks carry no Operation
 * annotation, so they sit outside the annotated operation surface. Per the contract, isUsable
 * covers visibility, enablement, attachment and inertness but not editability.
 */
package com.vaadin.flow.automation;

import java.util.List;

/**
 * Whether and why a component can be interacted with.
 */
@CapabilityType(key = "usable", description = "Whether and why a component can be interacted with")
public interface Usable extends Capability {

    /**
     * Whether the component is usable at all (visible, enabled, attached, not
     * inert).
     *
     * @return {@code true} when usable
     */
    @Operation(description = "Whether the component is usable at all (visible, enabled, attached, not inert)")
    boolean isUsable();

    /**
     * The reasons the component is not usable.
     *
     * @return the reasons
     */
    @Operation(description = "Reasons the component is not usable")
    List<UsabilityReason> reasons();

    /**
     * Whether the component is visible.
     *
     * @return {@code true} when visible
     */
    boolean visible();

    /**
     * Whether the component is enabled.
     *
     * @return {@code true} when enabled
     */
    boolean enabled();

    /**
     * Whether the component is attached to a UI or has a parent.
     *
     * @return {@code true} when attached
     */
    boolean attached();

    /**
     * Whether the component is editable ({@code !HasValue.isReadOnly()}); {@code true} for non-value components.
     *
     * @return {@code true} when editable
     */
    boolean editable();

    /**
     * Whether the component sits behind a modality curtain.
     *
     * @return {@code true} when inert
     */
    boolean inert();

    @Override
    default CapabilityDescriptor descriptor() {
        // Implementers such as DefaultUsable inherit this, so each reports the Usable descriptor.
        return CapabilityDescriptor.of(Usable.class);
    }
}
