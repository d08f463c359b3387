/*
 * Unchecked exception whose message names the component's runtime class and the capability's
 * simple name, e.g. a class name followed by "does not support Clickable".
 */
package com.vaadin.flow.automation;

import com.vaadin.flow.component.Component;

/**
 * Thrown by {@link CapabilitySet#as(Class)} when the requested capability is not
 * exposed by the component's providers. {@link CapabilitySet#tryAs(Class)} is
 * the non-throwing alternative.
 */
public class CapabilityNotSupportedException extends RuntimeException {

    public CapabilityNotSupportedException(Component component,
            Class<?> capability) {
        super(component.getClass().getName() + " does not support "
                + capability.getSimpleName());
    }
}
