package com.vaadin.flow.automation;

import java.lang.annotation.ElementType;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

/**
 * Marks a {@link Capability} interface with its stable {@link #key()} — the
 * identifier models and the framework key on. The key is the contract; the
 * Java interface name may change without breaking the surface.
 */
@Retention(RetentionPolicy.RUNTIME)
@Target(ElementType.TYPE)
public @interface CapabilityType {

    /**
     * The stable capability identifier (e.g. {@code "selectable"}).
     */
    String key();

    /** Human/agent-facing summary of the capability. */
    String description() default "";
}
