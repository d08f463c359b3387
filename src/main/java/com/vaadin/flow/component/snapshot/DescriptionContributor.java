/*
 * Service-provider contract for adding phrases about components and for shaping a component walk.
 * supports() gates contribute(), which pushes any number of phrases into the given consumer.
 * priority() sets the order among contributors. hides, opaque and exposed let a contributor change
 * which components a walk treats as hidden or descends into. Only supports and the two-argument
 * contribute must be implemented; every other hook has a default.
 */
package com.vaadin.flow.component.snapshot;

import com.vaadin.flow.component.Component;

import java.util.List;
import java.util.function.Consumer;

/**
 * Extension point used to render content-related facts about a
 * {@link com.vaadin.flow.component.Component}.
 *
 * <p>
 * A contributor turns component-specific state into one or more phrases.
 * Every contributor whose {@link #supports(Component)} returns {@code true}
 * contributes, in {@link #priority()} order.
 *
 * <p>
 * The SPI also carries cooperative-behaviour hooks, all with default
 * implementations that report "no opinion":
 *
 * <ul>
 * <li>{@link #hides(Component)} marks a component as hidden.</li>
 * <li>{@link #opaque(Component)} replaces the normal child traversal with
 * {@link #exposed(Component)}.</li>
 * </ul>
 */
public interface DescriptionContributor {

    /**
     * Whether {@link #contribute(Component, Consumer)} should run for
     * {@code c}.
     */
    boolean supports(Component c);

    /**
     * Append one or more rendered phrases for {@code c} to {@code out}.
     */
    void contribute(Component c, Consumer<String> out);

    /**
     * Options-aware variant of {@link #contribute(Component, Consumer)}.
     *
     * <p>
     * Default implementation ignores {@code opts} and delegates to the
     * 2-arg {@code contribute}.
     */
    default void contribute(Component c, Consumer<String> out, DescribeOptions opts) {
        // DescriptionContributors.describe calls this three-argument form, so a contributor that
        // reacts to depth or verbosity must override it; overriding only the two-argument form
        // ignores the options.
        contribute(c, out);
    }

    /**
     * Ordering of this contributor. Higher priority runs first. Default
     * {@code 0}.
     */
    default int priority() {
        // Contributors with equal priority keep the order in which they were discovered.
        return 0;
    }

    /**
     * Whether {@code c} should be hidden. Default {@code false}.
     */
    default boolean hides(Component c) {
        return false;
    }

    /**
     * Whether {@code c} is opaque: when {@code true}, the walk does not
     * descend into the component's regular children but into the
     * components returned by {@link #exposed(Component)} instead.
     *
     * <p>
     * Default {@code false}.
     */
    default boolean opaque(Component c) {
        // If a contributor returns true here but keeps the empty default of exposed(), the walk
        // reaches no children of c at all.
        return false;
    }

    /**
     * Children that the walk should descend into when
     * {@link #opaque(Component)} returns {@code true} for {@code c}. Empty by
     * default.
     */
    default List<Component> exposed(Component c) {
        // Consulted only when some contributor reports c as opaque. The lists from all
        // contributors are merged by DescriptionContributors.
        return List.of();
    }

}
