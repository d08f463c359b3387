package com.vaadin.flow.automation;

import com.vaadin.flow.component.Component;

import java.lang.reflect.Method;

/**
 * The state of a capability call, as seen by an interceptor.
 */
public interface InvocationContext {
    /** The resolved component. */
    Component component();

    /** The resolved capability type (interface). */
    Class<? extends Capability> capability();

    /** The invoked method. */
    Method method();

    /** The arguments. */
    Object[] args();

    /** The target tool. */
    Object tool();
}
