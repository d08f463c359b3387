/*
 * Stores, per UI, what each minted handle pointed to: the component and its container as weak
 * references, plus their classes and a short name captured at mint time. of() keeps one instance
 * in the UI's ComponentUtil data, and remember, minted and component synchronize on that instance.
 * Weak references let removed components be collected; lookups then return null while the recorded
 * types and name survive.
 */
package com.vaadin.flow.automation.ai;

import com.vaadin.flow.component.Component;
import com.vaadin.flow.component.ComponentUtil;
import com.vaadin.flow.component.HasLabel;
import com.vaadin.flow.component.UI;
import com.vaadin.flow.router.Route;

import java.lang.ref.WeakReference;
import java.util.LinkedHashMap;
import java.util.Map;

/**
 * Per-UI memory of minted handles: a fixed capacity with LRU eviction, and for
 * each handle the component, its container (the nearest ancestor carrying
 * {@link Route}, or the UI's top-level child), their types and the component's
 * name as they were at mint time.
 */
final class HandleMemory {

    /** Maximum number of remembered handles. */
    static final int CAPACITY = 5000;
    private static final int MAX_NAME = 60;
    /**
     * Returned for a null UI. remember() compares against it by identity, so nothing is ever
     * stored in it.
     */
    private static final HandleMemory NONE = new HandleMemory();

    /** A component as remembered at mint time. */
    record Minted(WeakReference<Component> component,
            WeakReference<Component> container,
            Class<? extends Component> containerType,
            Class<? extends Component> type, String name) {

        /** Resolves the component, or null once collected. */
        Component get() {
            return component.get();
        }

        /**
         * Resolves the component's container, or null when there was none or
         * it was collected.
         */
        Component formerContainer() {
            return container == null ? null : container.get();
        }
    }

    /**
     * The true flag orders entries by access, so put and every get in remember, minted and
     * component refresh a handle's recency. removeEldestEntry then drops the least recently used
     * entry after any insert that takes the size above CAPACITY.
     */
    private final Map<String, Minted> byHandle = new LinkedHashMap<>(256, 0.75f,
            true) {
        @Override
        protected boolean removeEldestEntry(Map.Entry<String, Minted> eldest) {
            return size() > CAPACITY;
        }
    };

    private HandleMemory() {
    }

    /**
     * The memory stored on a UI, created on first use; a null UI yields a
     * shared inert memory whose {@link #remember} is a no-op.
     */
    static HandleMemory of(UI ui) {
        if (ui == null) {
            return NONE;
        }
        // The instance is stored under its own class as the key, so later calls for the same UI
        // find the same memory.
        HandleMemory memory = ComponentUtil.getData(ui, HandleMemory.class);
        if (memory == null) {
            memory = new HandleMemory();
            ComponentUtil.setData(ui, HandleMemory.class, memory);
        }
        return memory;
    }

    synchronized void remember(String handle, Component component) {
        if (this == NONE) {
            return;
        }
        Component container = containerOf(component);
        // Remembering an existing handle again replaces its entry with current data. The
        // container's class is kept next to its weak reference so the type stays known after
        // collection.
        byHandle.put(handle, new Minted(new WeakReference<>(component),
                container == null ? null : new WeakReference<>(container),
                container == null ? null : container.getClass(),
                component.getClass(), nameOf(component)));
    }

    synchronized Minted minted(String handle) {
        return byHandle.get(handle);
    }

    /** The live component behind a handle; null if unknown or collected. */
    synchronized Component component(String handle) {
        Minted minted = byHandle.get(handle);
        return minted == null ? null : minted.get();
    }

    /**
     * The nearest ancestor (or the component itself) annotated with
     * {@link Route}, or failing that the child of the {@link UI} at the tree's
     * top; null when there is neither.
     */
    static Component containerOf(Component component) {
        Component topLevel = null;
        // Walks from the component itself up through getParent to the root. The first class
        // annotated with Route is returned at once, being the nearest such ancestor.
        for (Component at = component; at != null; at = at.getParent()
                .orElse(null)) {
            if (at.getClass().isAnnotationPresent(Route.class)) {
                return at;
            }
            Component parent = at.getParent().orElse(null);
            // Records the node whose parent is the UI; this is returned only when no Route class
            // turned up. A UI passed in directly has no parent, so it yields null.
            if (parent instanceof UI) {
                topLevel = at;
            }
        }
        return topLevel;
    }

    /**
     * Label, else {@code aria-label}, else the text of a small subtree; null
     * when empty or longer than {@link #MAX_NAME}.
     */
    static String nameOf(Component component) {
        String label = component instanceof HasLabel hl ? hl.getLabel() : null;
        if (label == null || label.isBlank()) {
            label = component.getElement().getAttribute("aria-label");
        }
        // Recursive text is used only when the element has at most two children, which keeps a
        // large container's combined text from becoming a name.
        if ((label == null || label.isBlank())
                && component.getElement().getChildCount() <= 2) {
            label = component.getElement().getTextRecursively();
        }
        if (label == null) {
            return null;
        }
        String name = label.strip();
        // Example: "  Save  " strips to "Save". A 61-character result exceeds MAX_NAME and yields
        // null, as does a blank one.
        return name.isEmpty() || name.length() > MAX_NAME ? null : name;
    }
}
