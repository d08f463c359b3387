/*
 * Unchecked exception raised when a single-component lookup finds nothing; its message is built
 * from the selector's description.
 */
package com.vaadin.flow.component.query;

/**
 * Thrown when a query expected to match at least one component matched none.
 */
public class ComponentNotFoundException extends RuntimeException {

    /**
     * Creates the exception.
     *
     * @param selector
     *            the selector that matched nothing
     */
    public ComponentNotFoundException(Selector selector) {
        super("No component matched: " + selector.describe());
    }
}
