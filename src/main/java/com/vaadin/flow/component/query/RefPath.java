/*
 * Describes a component by its chain of parents as a list of steps, one per component from the
 * root down, each keyed by id, label, text or sibling index. The same list can be rendered to a '
 * > '-separated string, parsed back from one, and compared with the path computed for a candidate.
 * Matching is positional: both paths must have the same length and agree step by step.
 */
package com.vaadin.flow.component.query;

import com.vaadin.flow.component.Component;
import com.vaadin.flow.component.HasLabel;

import java.util.ArrayList;
import java.util.LinkedList;
import java.util.List;
import java.util.Objects;

/**
 * Computes, renders, parses and matches key paths, as used by
 * {@link By#ref(String)} and {@link By#refOf(Component)}.
 */
final class RefPath {

    private RefPath() {
    }

    /** Builds the ordered key path from the root down to {@code component}. */
    static List<RefStep> of(Component component) {
        // Calling addFirst while climbing parents puts the root first and the component last.
        LinkedList<RefStep> steps = new LinkedList<>();
        Component current = component;
        while (current != null) {
            steps.addFirst(step(current));
            current = current.getParent().orElse(null);
        }
        return steps;
    }

    private static RefStep step(Component c) {
        // Key priority is id, then a non-blank label, then non-blank trimmed text, and only then a
        // sibling index; the first one present wins.
        String type = TypeNames.typeToken(c.getClass());
        if (c.getId().isPresent()) {
            return new RefStep(type, "id", c.getId().get(), -1);
        }
        if (c instanceof HasLabel hl
                && hl.getLabel() != null && !hl.getLabel().isBlank()) {
            return new RefStep(type, "label", hl.getLabel(), -1);
        }
        String text = c.getElement().getText();
        if (text != null && !text.isBlank()) {
            return new RefStep(type, "text", text.trim(), -1);
        }
        return new RefStep(type, null, null, indexAmongSameTypeSiblings(c));
    }

    private static int indexAmongSameTypeSiblings(Component c) {
        return c.getParent().map(p -> {
            // Siblings count only when their class is exactly the same, not a subclass. If the
            // parent's children cannot be read, the list is empty and indexOf gives -1; a
            // component with no parent gets index 0.
            List<Component> sameType = ComponentReach.children(p).stream()
                    .filter(s -> s.getClass().equals(c.getClass()))
                    .toList();
            return sameType.indexOf(c);
        }).orElse(0);
    }

    /** Renders the human-readable, copyable form of a key path. */
    static String render(List<RefStep> steps) {
        List<String> rendered = new ArrayList<>();
        for (RefStep s : steps) {
            rendered.add(renderStep(s));
        }
        // Steps are joined with ' > ', for example '#account > Div[0] > Button(text:'Save')' for
        // an id step, an index step and a text step.
        return String.join(" > ", rendered);
    }

    private static String renderStep(RefStep s) {
        if ("id".equals(s.keyKind())) {
            // Id steps drop the type token, which is consistent with stepMatches ignoring the type
            // for id steps.
            return "#" + s.keyValue();
        }
        if (s.keyKind() != null) {
            return s.typeToken() + "(" + s.keyKind() + ":'"
                    + escape(s.keyValue()) + "')";
        }
        if (s.index() >= 0) {
            return s.typeToken() + "[" + s.index() + "]";
        }
        return s.typeToken();
    }

    private static String escape(String v) {
        // Backslashes are doubled first, so the backslashes added before quotes are not doubled
        // again; it's becomes it\'s.
        return v.replace("\\", "\\\\").replace("'", "\\'");
    }

    /**
     * Parses a string key path (e.g.
     * {@code "#account > EmailForm > MuiButton(text:'Save')"}) into steps.
     */
    static List<RefStep> parse(String path) {
        List<RefStep> steps = new ArrayList<>();
        for (String raw : splitTopLevel(path)) {
            steps.add(parseStep(raw.trim()));
        }
        return steps;
    }

    /** Splits on ' > ' but not inside quoted key values. */
    private static List<String> splitTopLevel(String path) {
        List<String> out = new ArrayList<>();
        StringBuilder cur = new StringBuilder();
        boolean inQuote = false;
        for (int i = 0; i < path.length(); i++) {
            char ch = path.charAt(i);
            if (inQuote) {
                if (ch == '\\' && i + 1 < path.length()) {
                    // Escapes are copied with their backslash so that unquote still sees them, and
                    // an escaped quote does not end the quoted run.
                    cur.append(ch).append(path.charAt(i + 1));
                    i++;
                    continue;
                }
                if (ch == '\'') {
                    inQuote = false;
                }
                cur.append(ch);
                continue;
            }
            if (ch == '\'') {
                inQuote = true;
                cur.append(ch);
                continue;
            }
            // Only the exact three-character ' > ' separator splits: 'a>b' stays one step, and 'a
            // > b' inside quotes is kept because inQuote is checked first.
            if (ch == ' ' && path.startsWith(" > ", i)) {
                out.add(cur.toString());
                cur.setLength(0);
                i += 2; // skip the rest of ' > '
                continue;
            }
            cur.append(ch);
        }
        out.add(cur.toString());
        return out;
    }

    private static RefStep parseStep(String raw) {
        if (raw.startsWith("#")) {
            return new RefStep(null, "id", raw.substring(1), -1);
        }
        int paren = raw.indexOf('(');
        int bracket = raw.indexOf('[');
        // A parenthesis before any bracket marks a keyed step such as Button(text:'Save'); the
        // kind is the text between '(' and the first ':' after it.
        if (paren >= 0 && (bracket < 0 || paren < bracket)) {
            String type = raw.substring(0, paren);
            int colon = raw.indexOf(':', paren);
            String kind = raw.substring(paren + 1, colon);
            // unquote skips the character at colon + 1, which must be the opening quote.
            String value = unquote(raw, colon + 1);
            return new RefStep(type, kind, value, -1);
        }
        if (bracket >= 0) {
            String type = raw.substring(0, bracket);
            // The index is the text between '[' and the last character; Div[2] gives 2, and a
            // non-numeric index throws NumberFormatException.
            int index = Integer.parseInt(raw.substring(bracket + 1, raw.length() - 1));
            return new RefStep(type, null, null, index);
        }
        return new RefStep(raw, null, null, -1);
    }

    /** Reads a single-quoted value starting at the quote, honoring escapes. */
    private static String unquote(String raw, int start) {
        StringBuilder sb = new StringBuilder();
        for (int i = start + 1; i < raw.length(); i++) {
            char ch = raw.charAt(i);
            if (ch == '\\' && i + 1 < raw.length()) {
                // The backslash is dropped and the next character kept literally, so it\'s reads
                // back as it's; reading stops at the first unescaped quote.
                sb.append(raw.charAt(i + 1));
                i++;
                continue;
            }
            if (ch == '\'') {
                break;
            }
            sb.append(ch);
        }
        return sb.toString();
    }

    /** Whether a target path matches a candidate's key path. */
    static boolean matches(List<RefStep> steps, Component candidate) {
        List<RefStep> actual = of(candidate);
        // Paths are absolute from the root, so a target with fewer steps than the candidate's
        // depth never matches.
        if (actual.size() != steps.size()) {
            return false;
        }
        for (int i = 0; i < steps.size(); i++) {
            if (!stepMatches(steps.get(i), actual.get(i))) {
                return false;
            }
        }
        return true;
    }

    private static boolean stepMatches(RefStep expected, RefStep actual) {
        if ("id".equals(expected.keyKind())) {
            return "id".equals(actual.keyKind())
                    && expected.keyValue().equals(actual.keyValue());
        }
        if (!Objects.equals(expected.typeToken(), actual.typeToken())) {
            return false;
        }
        // A keyed step needs the same kind and value. A bare type step matches any component of
        // that type; an indexed step matches only a keyless actual step with the same index.
        if (expected.keyKind() != null) {
            return expected.keyKind().equals(actual.keyKind())
                    && expected.keyValue().equals(actual.keyValue());
        }
        return expected.index() < 0
                || actual.keyKind() == null && expected.index() == actual.index();
    }
}
