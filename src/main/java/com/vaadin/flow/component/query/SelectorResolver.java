package com.vaadin.flow.component.query;

import com.vaadin.flow.component.Component;

import java.util.List;
import java.util.Optional;

/**
 * Translates a {@link Selector} into matching
 * {@link com.vaadin.flow.component.Component} instances rooted at a starting
 * component.
 */
public interface SelectorResolver {

    /**
     * Resolve {@code selector} to every component that matches under
     * {@code root}.
     *
     * @param selector
     *            the selector to resolve
     * @param root
     *            the search root
     * @return every match found by this resolver
     */
    List<Component> resolveAll(Selector selector, Component root);

    /**
     * Resolve {@code selector} to the unique component that matches under
     * {@code root}.
     *
     * @param selector
     *            the selector to resolve
     * @param root
     *            the search root
     * @return the unique match found by this resolver
     */
    Component resolveOne(Selector selector, Component root);

    /**
     * Try to resolve {@code selector} to a single component.
     *
     * @param selector
     *            the selector to resolve
     * @param root
     *            the search root
     * @return the single matching component, or empty
     */
    Optional<Component> tryResolveOne(Selector selector,
            Component root);
}
