package com.vaadin.flow.automation;

/**
 * Proceeds a capability invocation down the interceptor chain.
 */
@FunctionalInterface
public interface Invocation {

    /**
     * Calls the next step of the invocation.
     *
     * @return the operation's result
     */
    Object proceed();
}
