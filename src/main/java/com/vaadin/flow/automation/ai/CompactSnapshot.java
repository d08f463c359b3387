/*
 * Flattens a NodeView tree into indented text with one numbered line per informative node. In the
 * same order it keeps the list of those nodes' sel handles, so line #n maps to list index n-1.
 * of() walks the tree depth-first once; carriesSomething decides whether a node prints and
 * describe writes its attributes. After construction the snapshot does not change, and sel() only
 * reads the list.
 */
package com.vaadin.flow.automation.ai;

import java.util.ArrayList;
import java.util.List;
import java.util.Objects;

/**
 * Compact rendering of a {@link NodeView} tree: one terse line per node that
 * carries something of its own, indented by depth, with a {@code #n} shorthand
 * per line and a side table that expands {@code #n} back to the node's
 * {@code sel} handle.
 *
 * <p>
 * Targets may be written as {@code #n} (bare {@code n} accepted too) and
 * expanded through {@link #sel(String)}.
 *
 * <p>
 * Line shape: {@code  #4 Checkbox "Done" required can=check,toggle}
 * {@code  #5 TextArea "Description" value=Client renewal}
 * {@code  #7 Dialog "New task" {Title; Priority}}
 * {@code  #12 Button "Save" unusable=disabled can=press}
 */
public final class CompactSnapshot {

    /**
     * Longest text kept for labels, text, values and error messages. Longer ones are cut to 79
     * characters plus an ellipsis.
     */
    private static final int MAX_TEXT = 80;

    private final String text;
    private final List<String> sels;

    private CompactSnapshot(String text, List<String> sels) {
        this.text = text;
        this.sels = sels;
    }

    /** Renders {@code root} (a UI or a subtree view) into a compact snapshot. */
    public static CompactSnapshot of(NodeView root) {
        StringBuilder out = new StringBuilder();
        List<String> sels = new ArrayList<>();
        // A null root yields empty text and no handles, so every numeric shorthand then resolves
        // to null.
        if (root != null) {
            render(root, null, 0, out, sels);
        }
        return new CompactSnapshot(out.toString(), List.copyOf(sels));
    }

    public String text() {
        return text;
    }

    /**
     * Resolves a {@code #n} / {@code n} shorthand to the node's {@code sel}
     * handle, or null when the number is out of range. Anything else is
     * returned unchanged.
     */
    public String sel(String handle) {
        if (handle == null) {
            return null;
        }
        String h = handle.strip();
        // At most one leading '#' is dropped after stripping, so "#3" and " 3 " both resolve to
        // list index 2. "#0" gives index -1 and returns null, as does any number past the last
        // line.
        String digits = h.startsWith("#") ? h.substring(1) : h;
        if (!digits.isEmpty() && digits.chars().allMatch(Character::isDigit)) {
            int index = Integer.parseInt(digits) - 1;
            return index >= 0 && index < sels.size() ? sels.get(index) : null;
        }
        // Non-numeric input, such as "#abc" or a JSON handle, comes back exactly as passed,
        // unstripped.
        return handle;
    }

    @Override
    public String toString() {
        return text;
    }

    private static void render(NodeView node, NodeView parent, int depth,
            StringBuilder out, List<String> sels) {
        // A node prints only when it carries something the parent line does not
        // already show. Nodes that leave no line of their own do not add
        // a level of indentation for their children.
        boolean shown = carriesSomething(node, parent);
        if (shown) {
            // The handle is added before the number is printed, so the printed #n always equals
            // the list size, which is what sel() relies on.
            sels.add(node.sel());
            out.append("  ".repeat(depth)).append('#').append(sels.size()).append(' ').append(simpleType(node.type()));
            describe(node, out);
            out.append('\n');
        }
        if (node.children() != null) {
            for (NodeView child : node.children()) {
                // The hidden node is still passed as the parent, so a child's text is compared
                // with that node's text and not with the last printed line. A child of a hidden
                // node also stays at the hidden node's depth.
                render(child, node, shown ? depth + 1 : depth, out, sels);
            }
        }
    }

    private static boolean carriesSomething(NodeView node, NodeView parent) {
        // Own information, or a state the parent does not share (an unusable
        // node under a usable parent). Text equal to the parent's does not
        // count as own text.
        boolean ownLabel = node.label() != null && !node.label().isBlank();
        // Text counts as the node's own only when it differs from the parent's. For example, a
        // child repeating its Button's "Save" does not qualify on its text.
        boolean ownText = node.text() != null && !node.text().isBlank()
                && (parent == null
                        || !node.text().equals(parent.text()));
        // A node that only repeats its parent's text, with no label, value or
        // verbs of its own, gets no line.
        if (!ownText && !ownLabel && node.value() == null
                && isEmpty(node.can()) && parent != null && node.text() != null
                && node.text().equals(parent.text())) {
            return false;
        }
        // An unusable node counts only when it is the root or its parent is usable. A disabled
        // subtree therefore shows its state on its top node instead of on every descendant.
        boolean ownUnusable = !node.usable() && (parent == null
                || parent.usable());
        // Any one of these is enough to print: a label, differing text, a value, verbs, detail,
        // unusability of its own, invalid or required.
        return ownText || ownLabel || node.value() != null
                || !isEmpty(node.can()) || !isEmpty(node.detail()) || ownUnusable
                || node.invalid() || node.required();
    }

    private static void describe(NodeView node, StringBuilder out) {
        if (node.label() != null && !node.label().isBlank()) {
            out.append(" \"").append(shorten(node.label())).append('"');
        }
        if (node.text() != null && !node.text().isBlank()
                && !Objects.equals(node.text(), node.label())) {
            // When a label exists, differing text is added as text="…"; with a null label the text
            // alone becomes the quoted name. A blank but non-null label prints nothing yet still
            // selects the text= form.
            out.append(node.label() == null ? " \"" : " text=\"")
                    .append(shorten(node.text())).append('"');
        }
        if (node.value() != null) {
            out.append(" value=").append(shorten(String.valueOf(node.value())));
        }
        if (node.required()) {
            out.append(" required");
        }
        if (node.invalid()) {
            out.append(" invalid");
            if (node.errorMessage() != null
                    && !node.errorMessage().isBlank()) {
                out.append("=\"").append(shorten(node.errorMessage()))
                        .append('"');
            }
        }
        // Reasons follow, joined by commas, as in "unusable=disabled".
        if (!node.usable()) {
            out.append(" unusable");
            if (!isEmpty(node.reasons())) {
                out.append('=').append(String.join(",", node.reasons()));
            }
        }
        if (!isEmpty(node.can())) {
            out.append(" can=").append(String.join(",", node.can()));
        }
        if (!isEmpty(node.detail())) {
            out.append(" {").append(String.join("; ", node.detail()))
                    .append('}');
        }
    }

    private static String simpleType(String type) {
        if (type == null) {
            return "?";
        }
        // Drop the package, then any enclosing class.
        String simple = type.substring(type.lastIndexOf('.') + 1);
        // Example: "com.example.Outer$Inner" becomes "Outer$Inner" and then "Inner"; a name
        // without dots or dollar signs is unchanged.
        return simple.substring(simple.lastIndexOf('$') + 1);
    }

    private static String shorten(String s) {
        // Newlines become spaces before the length check. An 81-character string keeps 79
        // characters plus "…", which is 80 in total.
        String oneLine = s.replace('\n', ' ').strip();
        return oneLine.length() <= MAX_TEXT ? oneLine
                : oneLine.substring(0, MAX_TEXT - 1) + "…";
    }

    private static boolean isEmpty(List<?> list) {
        return list == null || list.isEmpty();
    }
}
