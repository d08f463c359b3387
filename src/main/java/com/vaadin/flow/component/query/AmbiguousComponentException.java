/*
 * Unchecked exception raised when a lookup meant to find one component finds several; its message
 * carries the match count and the selector's description.
 */
package com.vaadin.flow.component.query;

/**
 * Thrown when a query expecting exactly one component matches several.
 */
public class AmbiguousComponentException extends RuntimeException {

    /**
     * Creates the exception.
     *
     * @param selector
     *            the selector that matched several components
     * @param count
     *            the number of matched components
     */
    public AmbiguousComponentException(Selector selector, int count) {
        super(count + " components matched (expected 1): "
                + selector.describe());
    }
}
