/*
 * Defines the base interface every automation capability extends. Implementations provide
 * descriptor() and key() is read from it. usability() throws unless it is overridden, which the
 * registry's proxy does.
 */
package com.vaadin.flow.automation;

/**
 * The root of the automation-capability SPI: a self-describing affordance a
 * component exposes for agent control.
 * <p>
 * Introspection ({@link #descriptor()}, {@link #key()}) is computed on demand
 * from the capability type. {@link #usability()} is only available on
 * <em>resolved</em> instances: an instance that was not obtained through a
 * {@link CapabilitySet} keeps this default and throws
 * {@link UnsupportedOperationException} — the caller must navigate from the
 * resolved set ({@code capabilities.as(X.class).usability()}).
 */
public interface Capability {

    /**
     * Self-description of this capability on demand. Generated from the
     * capability type.
     */
    CapabilityDescriptor descriptor();

    /** Stable key identifying this capability kind (e.g. {@code "selectable"}). */
    default String key() {
        // Fetches the cached descriptor on each call and reads its key, which comes from the
        // CapabilityType annotation or the decapitalized interface name.
        return descriptor().key();
    }

    /**
     * Liveness for a resolved instance. An unresolved capability carries no
     * liveness context, so the default throws.
     */
    default Usable usability() {
        // Capabilities handed out by the registry are proxies that answer this call themselves;
        // only instances used directly reach this throw.
        throw new UnsupportedOperationException(
                "usability() is provided by the resolved capability — resolve via Capabilities.of(component).as(...)");
    }
}
