/*
 * Carries the result of one capability invocation as a record that the two factories build: ok
 * sets the success flag with an empty reason list and no detail, and failed clears the flag and
 * result and normalizes the reasons.
 */
package com.vaadin.flow.automation;

import java.util.List;

/**
 * Result of invoking a capability operation through {@code Automation}: either
 * the operation's return value, or a structured refusal — the failing
 * {@link UsabilityReason}s and/or a {@link #detail} string describing the
 * failure.
 *
 * @param ok
 *            whether the invocation succeeded
 * @param result
 *            the operation's return value (null for a void operation)
 * @param reasons
 *            failing usability features (empty on success)
 * @param detail
 *            optional failure description; null if none
 */
public record ActOutcome(
        boolean ok,
        Object result,
        List<UsabilityReason> reasons,
        String detail) {

    /** A successful invocation. */
    public static ActOutcome ok(Object result) {
        return new ActOutcome(true, result, List.of(), null);
    }

    /** A refused invocation. */
    public static ActOutcome failed(List<UsabilityReason> reasons,
            String detail) {
        // A null reason list becomes an empty list and any other list is copied immutably, so
        // reasons() is never null; List.copyOf rejects null elements.
        return new ActOutcome(false, null,
                reasons == null ? List.of() : List.copyOf(reasons), detail);
    }
}
