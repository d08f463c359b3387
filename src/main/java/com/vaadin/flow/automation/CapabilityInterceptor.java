/*
 * Declares the single callback an interceptor implements; the registry calls it with the shared
 * context and an Invocation whose proceed runs the rest of the chain and then the operation.
 */
package com.vaadin.flow.automation;

/**
 * A cross-cutting participant in capability invocation, receiving the shared
 * {@link InvocationContext}.
 * <p>
 * Register via {@link CapabilityRegistry#intercept(InterceptScope,
 * CapabilityInterceptor)}. Calling {@link Invocation#proceed()} is optional —
 * an interceptor may short-circuit the chain (e.g. to veto an operation).
 */
@FunctionalInterface
public interface CapabilityInterceptor {

    void intercept(InvocationContext context, Invocation invocation);
}
