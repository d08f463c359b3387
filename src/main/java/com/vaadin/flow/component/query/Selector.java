/*
 * Describes components by a tree of immutable records. Leaf records hold one matching criterion
 * each. The default builder methods wrap the receiver in the composite records And, Or, Under, Nth
 * and Not, so chained calls nest from the inside out. Every record renders itself through
 * describe(), and composites build their text from their children's descriptions. isSerializable()
 * is answered the same way: composites combine their children's answers, and Predicate is the only
 * record that returns false for itself, so one Predicate leaf anywhere makes the whole tree report
 * false.
 */
package com.vaadin.flow.component.query;

import com.vaadin.flow.component.Component;

import java.util.List;

/**
 * A descriptor that names one or more {@link com.vaadin.flow.component.Component
 * components}. Each selector carries a typed payload. The set of built-in
 * variants is sealed.
 *
 * <p>
 * Selectors compose via {@link #and(Selector)}, {@link #or(Selector)},
 * {@link #under(Selector)}, {@link #nth(int)} and {@link #negate()}.
 */
public sealed interface Selector permits Selector.Id, Selector.Label,
        Selector.Text, Selector.Type, Selector.Aria, Selector.Theme,
        Selector.Ref, Selector.And, Selector.Or, Selector.Under, Selector.Nth,
        Selector.Not, Selector.Predicate, Selector.Caption,
        Selector.Placeholder, Selector.TestId, Selector.ClassName,
        Selector.Attribute, Selector.Property, Selector.Value {

    /**
     * Human-readable description of this selector.
     */
    String describe();

    /**
     * Whether this selector avoids arbitrary JVM-lambda predicates. The
     * default is {@code true}; only {@link Predicate} returns {@code false}.
     * Composite selectors ({@link And}, {@link Or}, {@link Under}, etc.)
     * conjunct their children's {@code isSerializable} so that a single
     * non-serializable leaf inside a composite is detected.
     */
    default boolean isSerializable() {
        // Only Predicate overrides this with false. Every other leaf keeps this true, and the
        // composites derive their answer from their children.
        return true;
    }

    /** Compose this selector with {@code other}: both must match. */
    default Selector and(Selector other) {
        // The receiver becomes the left side and the argument the right side. For example, new
        // Id("a").and(new Text("OK")) describes as "#a 'OK'".
        return new And(this, other);
    }

    /** Compose this selector with {@code other}: either may match. */
    default Selector or(Selector other) {
        // The receiver stays on the left, so a.or(b) describes as "<a> or <b>".
        return new Or(this, other);
    }

    /** Match this selector only as a descendant of {@code ancestor}. */
    default Selector under(Selector ancestor) {
        // Argument order is swapped when the record is built: x.under(y) builds Under(y, x), with
        // the ancestor first, and describes as "<x> under <y>".
        return new Under(ancestor, this);
    }

    /** Take the first match of this selector (sugar for {@link #nth(int)} 0). */
    default Selector first() {
        // This is the same record nth(0) builds, so its description ends in "[0]".
        return new Nth(this, 0);
    }

    /** Take the {@code index}th match (0-based) of this selector. */
    default Selector nth(int index) {
        // The index is stored exactly as passed and shown in brackets. For example, new
        // Text("Save").nth(2) describes as "'Save'[2]".
        return new Nth(this, index);
    }

    /**
     * Allow this selector to match any number of components. Identity:
     * returns this selector unchanged.
     */
    default Selector all() {
        // Returns the same instance, so no record is added and describe() is unchanged.
        return this;
    }

    /**
     * Negation: match any component that this selector does NOT match.
     */
    default Selector negate() {
        // Each call adds one layer, so calling negate() twice yields Not(Not(x)) rather than x.
        return new Not(this);
    }

    /**
     * Selector by HTML {@code id} attribute.
     *
     * @param id
     *            the {@code id} attribute value to match
     */
    record Id(String id) implements Selector {
        @Override
        public String describe() {
            // For example, new Id("save") describes as "#save".
            return "#" + id;
        }
    }

    /**
     * Selector by label.
     *
     * @param label
     *            the label to match
     * @param mode
     *            exact vs. substring match
     */
    record Label(String label, MatchMode mode) implements Selector {
        /** Exact {@code label} match. */
        Label(String label) {
            // Convenience constructor that fixes the mode to EXACT.
            this(label, MatchMode.EXACT);
        }

        @Override
        public String describe() {
            // Only CONTAINS produces the "~=" form; any other mode value renders "=". For example,
            // a CONTAINS match on "Name" gives "label~='Name'".
            return mode == MatchMode.CONTAINS ? "label~='" + label + "'"
                    : "label='" + label + "'";
        }
    }

    /**
     * Selector by visible text content.
     *
     * @param text
     *            the text to match
     * @param mode
     *            exact vs. substring match
     */
    record Text(String text, MatchMode mode) implements Selector {
        /** Exact text match. */
        Text(String text) {
            this(text, MatchMode.EXACT);
        }

        @Override
        public String describe() {
            // An exact text match renders as the bare quoted text with no prefix: new Text("OK")
            // gives "'OK'".
            return mode == MatchMode.CONTAINS ? "text~='" + text + "'"
                    : "'" + text + "'";
        }
    }

    /**
     * Selector by Java class.
     *
     * @param type
     *            the component type to match
     */
    record Type(Class<? extends Component> type)
            implements Selector {
        /**
         * The description is only the type token with no prefix. That keeps compositions readable,
         * for example a Type and a Text joined by And read as "Button 'Save'".
         */
        @Override
        public String describe() {
            // Framework components are shown by their simple name.
            return TypeNames.typeToken(type);
        }
    }

    /**
     * Selector by ARIA attribute.
     *
     * @param name
     *            the ARIA attribute name (without the {@code aria-} prefix)
     * @param value
     *            the expected value
     * @param mode
     *            exact vs. substring match on the rendered value
     */
    record Aria(String name, String value, MatchMode mode) implements Selector {
        /** Exact ARIA match. */
        Aria(String name, String value) {
            this(name, value, MatchMode.EXACT);
        }

        @Override
        public String describe() {
            // The "aria-" prefix is added here, so name must be passed without it. For example,
            // new Aria("pressed", "true") renders "@aria-pressed='true'".
            return "@aria-" + name + (mode == MatchMode.CONTAINS ? "~='" : "='")
                    + value + "'";
        }
    }

    /**
     * Selector by theme token.
     *
     * @param token
     *            the theme token, e.g. {@code "primary"}
     */
    record Theme(String token) implements Selector {
        @Override
        public String describe() {
            // The token is not quoted: "theme=primary".
            return "theme=" + token;
        }
    }

    /**
     * Selector by structural ref path.
     *
     * @param steps
     *            the path steps
     */
    record Ref(List<RefStep> steps) implements Selector {
        @Override
        public String describe() {
            // The whole description comes from RefPath.render applied to the step list.
            return RefPath.render(steps);
        }
    }

    /** And-composition: both must match the same candidate. */
    record And(Selector left, Selector right) implements Selector {
        @Override
        public String describe() {
            // Joined by a single space, like a chained CSS compound selector.
            return left.describe() + " " + right.describe();
        }

        @Override
        public boolean isSerializable() {
            // Both sides must be serializable. With &&, the right child is not asked when the left
            // is already false.
            return left.isSerializable() && right.isSerializable();
        }
    }

    /** Or-composition: either may match. */
    record Or(Selector left, Selector right) implements Selector {
        @Override
        public String describe() {
            // The two descriptions are separated by " or ".
            return left.describe() + " or " + right.describe();
        }

        @Override
        public boolean isSerializable() {
            // Both branches are part of the tree, so a Predicate on either side makes the Or
            // non-serializable.
            return left.isSerializable() && right.isSerializable();
        }
    }

    /** Descendant relationship: {@code descendant} must be under {@code ancestor}. */
    record Under(Selector ancestor, Selector descendant) implements Selector {
        @Override
        public String describe() {
            // The descendant comes first here, which is the reverse of the record's field order.
            return descendant.describe() + " under " + ancestor.describe();
        }

        @Override
        public boolean isSerializable() {
            return ancestor.isSerializable() && descendant.isSerializable();
        }
    }

    /** Match position: take the {@code index}th match (0-based) of the inner selector. */
    record Nth(Selector selector, int index) implements Selector {
        @Override
        public String describe() {
            // For example, the inner selector "#a" with index 1 renders "#a[1]".
            return selector.describe() + "[" + index + "]";
        }

        @Override
        public boolean isSerializable() {
            return selector.isSerializable();
        }
    }

    /**
     * Negation: match any component that the inner selector does NOT
     * match. The default {@link Selector#negate()} builder produces this
     * variant.
     */
    record Not(Selector child) implements Selector {
        @Override
        public String describe() {
            // The child's description is wrapped: not(#a).
            return "not(" + child.describe() + ")";
        }

        @Override
        public boolean isSerializable() {
            return child.isSerializable();
        }
    }

    /**
     * Arbitrary predicate over the candidate component. The {@code label}
     * is an optional human-readable summary used in the description; it does
     * not affect the predicate itself.
     *
     * <p>This variant wraps an opaque JVM lambda, so
     * {@link #isSerializable()} returns {@code false}.
     */
    record Predicate(java.util.function.Predicate<Component> test, String label)
            implements Selector {
        @Override
        public String describe() {
            // A null label renders "matching(<predicate>)"; otherwise the label is quoted, as in
            // matching('is empty').
            return "matching(" + (label == null ? "<predicate>" : "'" + label + "'") + ")";
        }

        @Override
        public boolean isSerializable() {
            // Returns false whatever the label, since the lambda itself is the criterion.
            return false;
        }
    }

    /**
     * Selector by caption text.
     *
     * @param text
     *            the caption text to match
     * @param mode
     *            exact vs. substring match
     */
    record Caption(String text, MatchMode mode) implements Selector {
        @Override
        public String describe() {
            // Unlike Label and Text, there is no one-argument constructor, so a mode must always
            // be given.
            return mode == MatchMode.CONTAINS ? "caption~='" + text + "'"
                    : "caption='" + text + "'";
        }
    }

    /**
     * Selector by placeholder text.
     *
     * @param text
     *            the placeholder value to match
     * @param mode
     *            exact vs. substring match
     */
    record Placeholder(String text, MatchMode mode) implements Selector {
        @Override
        public String describe() {
            // Same shape as Caption: CONTAINS renders "placeholder~='x'", any other mode renders
            // "placeholder='x'".
            return mode == MatchMode.CONTAINS
                    ? "placeholder~='" + text + "'"
                    : "placeholder='" + text + "'";
        }
    }

    /**
     * Selector by {@code data-testid} attribute.
     *
     * @param testId
     *            the test id value to match
     */
    record TestId(String testId) implements Selector {
        @Override
        public String describe() {
            // Rendered in attribute form, as if it were an Attribute selector on data-testid.
            return "@data-testid='" + testId + "'";
        }
    }

    /**
     * Selector by CSS class name(s).
     *
     * @param classes
     *            the CSS class names
     */
    record ClassName(List<String> classes) implements Selector {
        @Override
        public String describe() {
            // The classes are chained with dots: ["btn", "primary"] becomes ".btn.primary". An
            // empty list renders as a lone ".".
            return "." + String.join(".", classes);
        }
    }

    /**
     * Selector by HTML attribute.
     *
     * @param name
     *            the attribute name
     * @param value
     *            the expected value, or {@code null} for presence-only
     */
    record Attribute(String name, String value) implements Selector {
        @Override
        public String describe() {
            // A null value means presence only. For example, ("disabled", null) gives "@disabled"
            // and ("type", "text") gives "@type='text'".
            return value == null ? "@" + name : "@" + name + "='" + value + "'";
        }
    }

    /**
     * Selector by element DOM property.
     *
     * @param name
     *            the DOM property name
     * @param value
     *            the expected value, or {@code null} for presence-only
     */
    record Property(String name, String value) implements Selector {
        @Override
        public String describe() {
            // Uses brackets to set DOM properties apart from "@" attributes: "[checked]" or
            // "[value='x']".
            return value == null ? "[" + name + "]"
                    : "[" + name + "='" + value + "']";
        }
    }

    /**
     * Selector by current value.
     *
     * @param expected
     *            the expected value
     */
    record Value(Object expected) implements Selector {
        @Override
        public String describe() {
            // expected is rendered by string concatenation, so its toString() is used and null
            // renders "value=null".
            return "value=" + expected;
        }
    }
}
