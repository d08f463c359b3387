/*
 * Defines the receiving side of recording. record accepts each call that a component's listeners
 * report, and track keeps the listener registrations made for the session. The on default returns
 * a proxy whose operation calls flow into record instead of reaching the component.
 */
package com.vaadin.flow.automation;

import com.vaadin.flow.component.Component;
import com.vaadin.flow.shared.Registration;

/**
 * A recording session: the sink for interaction capture.
 * {@link Recordable#record(RecordingSession)} registers a component's
 * listeners, each emitting a {@link RecordedCall} via {@link #record(RecordedCall)}
 * and tracking its {@link Registration} via {@link #track(Registration)}.
 *
 * <p>
 * {@link #on(Component, Class)} exposes recording as a capability proxy.
 */
public interface RecordingSession {
    /**
     * Receives a recorded call.
     *
     * @param call
     *            the call to record
     */
    void record(RecordedCall call);

    /**
     * Tracks a listener registration for this session.
     *
     * @param reg
     *            the registration to track
     */
    void track(Registration reg);

    /**
     * Provides a record-only capability proxy bound to the component: each
     * proxied operation is recorded into this session and a type-appropriate
     * default is returned.
     *
     * @param component
     *            the component the capability targets
     * @param capabilityType
     *            the capability to proxy
     * @param <C>
     *            the capability type
     * @return a record-only proxy
     */
    default <C extends Capability> C on(Component component,
            Class<C> capabilityType) {
        // Passes this session's record as the sink, so calls on the returned proxy are recorded in
        // call order with no before-state.
        return RecordingProxy.of(component, capabilityType, this::record);
    }

}
