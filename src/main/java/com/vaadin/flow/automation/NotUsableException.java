/*
 * Unchecked exception raised when an operation targets an unusable component, keeping the list of
 * usability reasons for callers.
 */
package com.vaadin.flow.automation;

import java.util.List;

/**
 * Thrown when an operation targets a component that is not usable. Carries the
 * structured {@link #reasons()} rather than collapsing them into a string.
 */
public class NotUsableException extends RuntimeException {

    /**
     * Transient, so after Java deserialization this field is null.
     */
    private final transient List<UsabilityReason> reasons;

    /**
     * Creates an exception carrying the given usability reasons.
     *
     * @param reasons
     *            why the component is not usable
     */
    public NotUsableException(List<UsabilityReason> reasons) {
        super("Not usable: " + reasons);
        // Copied so later changes to the caller's list cannot alter the reasons; List.copyOf also
        // rejects a null list or null elements.
        this.reasons = List.copyOf(reasons);
    }

    /** Why the component was not usable. */
    public List<UsabilityReason> reasons() {
        return reasons;
    }
}
