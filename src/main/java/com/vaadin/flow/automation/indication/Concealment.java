/*
 * Defines an extension point through which component libraries report which component hides a
 * given component's content, and whether that content stays visible while the concealer is open.
 * Implementations are found with ServiceLoader through the nested Holder. Its static list is built
 * when Holder is initialized on the first all() call and is then reused as an unmodifiable list.
 */
package com.vaadin.flow.automation.indication;

import com.vaadin.flow.component.Component;

import java.util.List;
import java.util.Optional;
import java.util.ServiceLoader;

/**
 * SPI letting a component-family library declare that certain component types
 * hide their content behind an interaction.
 * <p>
 * Implementations are discovered via {@link java.util.ServiceLoader}
 * ({@code META-INF/services/com.vaadin.flow.automation.indication.Concealment}).
 */
public interface Concealment {

    /**
     * Whether this conceals {@code component}.
     *
     * @param component the component to classify
     * @return the component that hides {@code component}'s content, or empty
     */
    Optional<Component> concealer(Component component);

    /**
     * Whether the concealed content is shown while the concealing component
     * is open.  Defaults to {@code true}.
     *
     * @return {@code true} if the open content should stay visible
     */
    default boolean showsContentWhenOpen() {
        // Implementations override this only when opening the concealer should not reveal the
        // content.
        return true;
    }

    /**
     * Lazy holder for the discovered {@link Concealment} list. The list is
     * loaded on first {@link #all()} call.
     */
    final class Holder {
        /**
         * Exists only to defer loading until first use; it is never instantiated.
         */
        private Holder() {
        }

        /**
         * JVM class initialization runs this once. If a provider fails to instantiate, the
         * ServiceConfigurationError aborts initialization, and later all() calls fail as well.
         */
        private static final List<Concealment> ALL = ServiceLoader
                .load(Concealment.class).stream()
                .map(ServiceLoader.Provider::get)
                .toList();
    }

    /** All {@link Concealment} implementations discovered on the class path. */
    static List<Concealment> all() {
        return Holder.ALL;
    }
}
