/*
 * Holds two description settings: an optional depth limit, where null means no limit, and a
 * verbosity flag. summary() and detailed() differ only in that flag, and depthOr resolves the null
 * depth to a caller-supplied number.
 */
package com.vaadin.flow.component.snapshot;

/**
 * Options controlling how verbose a description is.
 *
 * <p>
 * Two fields:
 * <ul>
 * <li>{@code depth} — maximum number of descendant levels to include.
 * {@code null} means unbounded.</li>
 * <li>{@code verbose} — when {@code true}, contributors may emit additional
 * context.</li>
 * </ul>
 */
public record DescribeOptions(Integer depth, boolean verbose) {

    /** Non-verbose, unbounded depth. */
    public static DescribeOptions summary() {
        return new DescribeOptions(null, false);
    }

    /** Verbose, unbounded depth. */
    public static DescribeOptions detailed() {
        return new DescribeOptions(null, true);
    }

    /**
     * Effective maximum depth.
     *
     * @param unboundedDepth
     *            value to use when {@code depth} is {@code null}
     */
    public int depthOr(int unboundedDepth) {
        // For example, with depth null, depthOr(10) returns 10; with depth 3 it returns 3 whatever
        // the argument.
        return depth == null ? unboundedDepth : depth;
    }
}
