package com.vaadin.flow.component.snapshot;

import com.vaadin.flow.component.Component;

/**
 * Visitor invoked for every component in the subtree walk performed by
 * {@link Snapshot}. Implementations may read facts via the {@link NodeFacts}
 * record and may skip a node's descendants by returning {@code false}.
 */
@FunctionalInterface
public interface NodeVisitor {

    /**
     * Visit a single node. Return {@code true} to descend into its children;
     * return {@code false} to skip them.
     *
     * @param component
     *            the node under visit
     * @param facts
     *            the pre-computed facts for {@code component}
     * @param depth
     *            0 for the root passed to {@link Snapshot#walk}, incrementing by
     *            1 for each level of descendants
     * @return {@code true} to visit the children; {@code false} to skip them
     */
    boolean visit(Component component, NodeFacts facts, int depth);
}
