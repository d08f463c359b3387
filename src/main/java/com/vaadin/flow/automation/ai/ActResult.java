/*
 * Builds the immutable outcome records that actions return. The success factories leave reasons
 * empty and describe null. The failure factories leave affected and value null, so a caller can
 * branch on ok and read the other fields consistently.
 */
package com.vaadin.flow.automation.ai;

import java.util.List;

/**
 * Outcome of a blind action ({@code fill}, {@code check}, {@code select},
 * {@code click}, {@code readList}, ...).
 *
 * <p>
 * {@code ok} means the action ran. On failure, {@code reasons} names what
 * blocked it, so a blocked action is diagnosable, not just a boolean, and
 * {@code describe} may carry a description. {@code affected} is the target's
 * node view after the action, null when it did not run.
 *
 * @param ok
 *            true if the action ran successfully
 * @param reasons
 *            failure reasons, empty on success
 * @param describe
 *            failure description, null on success
 * @param affected
 *            the target's node view after the action, null on failure
 * @param value
 *            the action's payload — for {@code readList}, the item labels
 */
public record ActResult(boolean ok, List<String> reasons, String describe,
        NodeView affected, Object value) {

    /**
     * Delegates with a null payload, for actions whose only result is the affected node view.
     */
    public static ActResult ok(NodeView affected) {
        return ok(affected, null);
    }

    public static ActResult ok(NodeView affected, Object value) {
        return new ActResult(true, List.of(), null, affected, value);
    }

    /**
     * A null reasons list becomes an empty list and any other list is copied with List.copyOf, so
     * the record never shares the caller's mutable list; List.copyOf rejects null elements.
     */
    public static ActResult failed(List<String> reasons, String describe) {
        return new ActResult(false,
                reasons == null ? List.of() : List.copyOf(reasons), describe,
                null, null);
    }

    /** A failure carrying a single reason and no description. */
    static ActResult unreachable(String reason) {
        return failed(List.of(reason), null);
    }
}
