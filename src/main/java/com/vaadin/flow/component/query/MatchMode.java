/*
 * Enumerates the two string comparisons used by text-like selectors; each constant overrides test.
 */
package com.vaadin.flow.component.query;

/**
 * How a text-ish selector compares against the actual value.
 */
public enum MatchMode {

    /** The actual value equals the expected value. */
    EXACT {
        @Override
        public boolean test(String expected, String actual) {
            // A null actual value never matches, so a component lacking the attribute or label is
            // simply skipped.
            return actual != null && actual.equals(expected);
        }
    },

    /** The actual value contains the expected substring. */
    CONTAINS {
        @Override
        public boolean test(String expected, String actual) {
            // The check is a case-sensitive substring test: with expected "Sa", an actual value of
            // "Save" matches and "save" does not.
            return actual != null && actual.contains(expected);
        }
    };

    /**
     * Tests whether {@code actual} matches {@code expected} under this mode.
     *
     * @param expected
     *            the expected value/fragment
     * @param actual
     *            the actual value (may be {@code null})
     * @return {@code true} on match
     */
    public abstract boolean test(String expected, String actual);
}
