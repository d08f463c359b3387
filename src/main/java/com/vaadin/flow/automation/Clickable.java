/*
 * Declares four pointer operations under the key "clickable", two of them overloads named click
 * that the invoker tells apart by argument count; the registry gates each of them on the component
 * being visible, enabled, not inert and attached.
 */
package com.vaadin.flow.automation;

import java.util.Set;

/**
 * Gesture-level pointer interaction: a click with a specific {@link MouseButton}
 * and {@link MetaKey} chord, a right-click, a double-click.
 */
@CapabilityType(key = "clickable", description = "Gesture-level pointer interaction (button + modifiers)")
public interface Clickable extends Capability {

    /** Primary (left) click. */
    @Operation(description = "Primary (left) click")
    void click();

    /** Click with a specific button and modifier keys held. */
    @Operation(description = "Click with a specific button and modifier keys")
    void click(
            @Param(name = "button", description = "mouse button") MouseButton button,
            @Param(name = "modifiers", description = "held modifier keys") Set<MetaKey> modifiers);

    /** Double click. */
    @Operation(description = "Double click")
    void doubleClick();

    /** Right (context) click. */
    @Operation(description = "Right (context) click")
    void rightClick();

    /**
     * Fetches the cached descriptor for this interface, so any implementation reports the key
     * "clickable" without declaring it itself.
     */
    @Override
    default CapabilityDescriptor descriptor() {
        return CapabilityDescriptor.of(Clickable.class);
    }
}
