/*
 * Immutable pair of a reason code and a readable detail explaining why a component cannot be used.
 */
package com.vaadin.flow.automation;

/**
 * A single reason a component cannot be interacted with.
 */
public record UsabilityReason(String code, String detail) {

    // Stable reason codes.
    public static final String NOT_VISIBLE = "not-visible";
    public static final String DISABLED = "disabled";
    public static final String DETACHED = "detached";
    public static final String READ_ONLY = "read-only";
    public static final String INERT = "inert";

    /**
     * Creates a usability reason.
     *
     * @param code
     *            a stable reason code ({@link #NOT_VISIBLE}, {@link #DISABLED}, …)
     * @param detail
     *            a human-readable explanation
     * @return the reason
     */
    public static UsabilityReason of(String code, String detail) {
        // Equivalent to the canonical constructor; record equality compares both code and detail,
        // so two reasons with the same code but different text are not equal.
        return new UsabilityReason(code, detail);
    }
}
