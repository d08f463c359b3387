/*
 * Declares activation of items in a nested structure such as a menu, by item text or by 0-based
 * index. A path has at most two steps, a top-level item and one child, so deeper items are not
 * reachable through these operations. Top-level text lookup is documented as case-insensitive.
 * Every form is abstract, so implementations decide how a path resolves and what happens when
 * nothing matches.
 */
package com.vaadin.flow.automation;

/**
 * Activate an item in a nested item structure (such as a menu) by its label or
 * index path.
 */
@CapabilityType(key = "path-activatable", description = "Activate an item reached by a label or index path through a nested item structure (e.g. a menu)")
public interface PathActivatable extends Capability {
    /**
     * Activates a top-level item by its text (case-insensitive).
     */
    @Operation(description = "Activate the top-level item with the given text (case-insensitive)")
    void activateItem(@Param(name = "item", description = "top-level item text") String item);

    /**
     * Activates the child item whose text matches {@code child} under the
     * top-level item whose text matches {@code parent}.
     */
    @Operation(description = "Activate the child item (text) under the given parent item (text)")
    void activateItem(@Param(name = "parent", description = "top-level item text") String parent,
            @Param(name = "child", description = "child item text under the parent") String child);

    /**
     * Activates a top-level item by its 0-based index.
     */
    @Operation(description = "Activate the top-level item at the given 0-based index")
    void activateItemAt(@Param(name = "index", description = "0-based top-level index") int index);

    /**
     * Activates the child item at {@code childIndex} under the top-level item at
     * {@code index}.
     */
    @Operation(description = "Activate the child item at childIndex under the top-level item at index")
    void activateItemAt(@Param(name = "index", description = "0-based top-level index") int index,
            @Param(name = "childIndex", description = "0-based child index under the parent") int childIndex);

    @Override
    default CapabilityDescriptor descriptor() {
        // Inherited by every implementation, so the descriptor depends only on this interface.
        return CapabilityDescriptor.of(PathActivatable.class);
    }
}
