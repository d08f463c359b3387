/*
 * Declares clicking items of a collection by 0-based index in displayed order. It covers plain
 * clicks, clicks with a button and modifiers, double-clicks, clicks on a named field, and
 * right-clicks. The plain click and double-click defaults delegate to their button-and-modifier
 * overloads with the left button and no modifiers, so implementations must supply those full
 * overloads and the field variants. Right-clicking by content is unsupported unless an
 * implementation overrides it.
 */
package com.vaadin.flow.automation;

import java.util.Set;

/**
 * Clicking an individual <em>item within a collection</em>, by its index in the
 * component's displayed order.
 */
@CapabilityType(key = "item-clickable", description = "Click an item within a collection, by index in displayed order")
public interface ItemClickable extends Capability {
    /** Primary (left) click of the item at the given index. */
    @Operation(description = "Primary (left) click the item at the given index")
    default void clickItem(
            @Param(name = "index", description = "0-based, displayed order") int index) {
        // Delegates with the left button and an empty immutable set from Set.of(), so
        // implementations receive an unmodifiable, non-null modifier set here.
        clickItem(index, MouseButton.LEFT, Set.of());
    }

    /** Clicks the item at the given index with a mouse button and modifiers. */
    @Operation(description = "Click the item with a specific button and modifier keys")
    void clickItem(@Param(name = "index", description = "0-based, displayed order") int index,
            @Param(name = "button", description = "mouse button") MouseButton button,
            @Param(name = "modifiers", description = "held modifier keys") Set<MetaKey> modifiers);

    /** Primary (left) double-click of the item at the given index. */
    @Operation(description = "Double-click the item at the given index")
    default void doubleClickItem(
            @Param(name = "index", description = "0-based, displayed order") int index) {
        // Mirrors the single-click default: left button, no modifiers, same immutable empty set.
        doubleClickItem(index, MouseButton.LEFT, Set.of());
    }

    /** Double-clicks the item at the given index with a button and modifiers. */
    @Operation(description = "Double-click the item with a specific button and modifier keys")
    void doubleClickItem(
            @Param(name = "index", description = "0-based, displayed order") int index,
            @Param(name = "button", description = "mouse button") MouseButton button,
            @Param(name = "modifiers", description = "held modifier keys") Set<MetaKey> modifiers);

    /**
     * Primary (left) click of the item at the given index, on the given field.
     * For a Grid, the field identifies the column (its key or header text).
     */
    @Operation(description = "Primary (left) click the item at the given index, on the given field (Grid: column key or header)")
    void clickItem(
            @Param(name = "index", description = "0-based, displayed order") int index,
            @Param(name = "field", description = "Grid: column key or header text") String field);

    /**
     * Primary (left) double-click of the item at the given index, on the given
     * field ({@code Grid}: column key or header text).
     */
    @Operation(description = "Double-click the item at the given index, on the given field (Grid: column key or header)")
    void doubleClickItem(
            @Param(name = "index", description = "0-based, displayed order") int index,
            @Param(name = "field", description = "Grid: column key or header text") String field);

    /**
     * Right-click the item at the given index, on the given field, opening its
     * context menu — the right-click analogue of
     * {@link #clickItem(int, String)}.
     *
     * @param index
     *            0-based position in displayed order
     * @param field
     *            Grid: column key or header text
     */
    @Operation(description = "Right-click the item at the given index, on the given field (Grid: column key or header), opening its context menu")
    void rightClickItem(
            @Param(name = "index", description = "0-based, displayed order") int index,
            @Param(name = "field", description = "Grid: column key or header text") String field);

    /**
     * Right-click the row whose content contains the given text, opening its
     * context menu. An exact match wins; several partial matches without an
     * exact one are refused. Unsupported unless a component overrides it.
     *
     * @param content
     *            text the wanted row contains
     */
    @Operation(description = "Right-click the row whose content contains the text, opening its context menu; an exact match wins, and several matches without one are refused")
    default void rightClickItemMatching(
            @Param(name = "content", description = "text the row contains") String content) {
        // The default fails at once without touching the component, so only implementations that
        // override it support content-matched right-clicks.
        throw new UnsupportedOperationException(
                "rightClickItemMatching is not supported here");
    }

    @Override
    default CapabilityDescriptor descriptor() {
        // Reports the ItemClickable descriptor regardless of which component implements the
        // interface.
        return CapabilityDescriptor.of(ItemClickable.class);
    }
}
