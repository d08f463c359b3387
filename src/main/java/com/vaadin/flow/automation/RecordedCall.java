/*
 * Immutable record of one call made on a component: the capability key, the operation name, the
 * arguments as strings, and optionally the component's state before the call. Instances start from
 * of, which leaves the before-state empty; withBefore returns a new record with that state added.
 */
package com.vaadin.flow.automation;

import com.vaadin.flow.component.Component;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Optional;

/**
 * One recorded invocation on a component. A {@link RecordingProxy} emits a
 * {@code RecordedCall} for every proxied capability call.
 *
 * @param component
 *            the component the call targeted
 * @param capability
 *            the invoked capability's key
 * @param operation
 *            the invoked operation name
 * @param args
 *            the operation's arguments, stringified (via
 *            {@link RecordingProxy#stringifyArg})
 * @param before
 *            the component's state before the operation, when set via
 *            {@link #withBefore(Object)}; empty otherwise
 */
public record RecordedCall(Component component, String capability,
        String operation, List<String> args, Optional<Object> before) {

    /**
     * Creates a recorded call with an unmodifiable copy of the arguments.
     *
     * @param c
     *            the component the call targeted
     * @param capability
     *            the invoked capability's key
     * @param operation
     *            the invoked operation name
     * @param args
     *            the operation's stringified arguments
     * @return the recorded call
     */
    public static RecordedCall of(Component c, String capability,
            String operation, List<String> args) {
        // Copies the arguments into an unmodifiable list, so later changes to the caller's list
        // are not seen. Null entries are kept, which matters because stringifyArg returns null for
        // null arguments.
        return new RecordedCall(c, capability, operation,
                Collections.unmodifiableList(new ArrayList<>(args)),
                Optional.empty());
    }

    /**
     * Returns a copy of this call carrying the captured before-state.
     *
     * @param before
     *            the state before the operation ran; {@code null} maps to empty
     * @return the call with before-state set
     */
    public RecordedCall withBefore(Object before) {
        // Reuses the already unmodifiable args list. A null before-state becomes Optional.empty,
        // so calls built through of and withBefore never hold a null before.
        return new RecordedCall(component, capability, operation, args,
                Optional.ofNullable(before));
    }
}
