/*
 * Builds selector values for each supported matching rule. Most factories only wrap their
 * arguments in a Selector record, and matching happens later, when a resolver such as
 * DefaultSelectorResolver evaluates the selector against a tree. The key-path factories differ:
 * they parse or compute the path immediately.
 */
package com.vaadin.flow.component.query;

import com.vaadin.flow.component.Component;

import java.util.List;
import java.util.function.Predicate;

/**
 * Factory for basic {@link Selector}s. Combine them with
 * {@link Selector#and(Selector)} and {@link #not(Selector)}.
 */
public final class By {

    private By() {
    }

    /** Matches a component by {@code getId()}. */
    public static Selector id(String id) {
        return new Selector.Id(id);
    }

    /** Matches a component whose label or aria-label equals. */
    public static Selector label(String label) {
        // With the default resolver, an exact label is checked against HasLabel, then
        // HasAriaLabel, then the raw aria-label attribute, and the first hit wins.
        return new Selector.Label(label);
    }

    /** Matches a component whose direct text content equals. */
    public static Selector text(String text) {
        // The default resolver compares against the element's trimmed text and never matches text
        // nodes themselves.
        return new Selector.Text(text);
    }

    /** Matches components assignable to the given type. */
    public static Selector type(Class<? extends Component> type) {
        // Matching is by assignability, so subclasses match too, and type(Component.class) matches
        // every component.
        return new Selector.Type(type);
    }

    /**
     * Matches a component by the value of its {@code aria-<name>} attribute
     * (e.g. {@code aria("label", "Menu")} matches {@code aria-label}).
     */
    public static Selector aria(String name, String value) {
        // The name is prefixed with "aria-", so aria("label", "Menu") reads the aria-label
        // attribute and compares it exactly.
        return new Selector.Aria(name, value);
    }

    /** Matches a component carrying this theme token. */
    public static Selector theme(String token) {
        return new Selector.Theme(token);
    }

    /**
     * Matches a component by a key-path string (e.g.
     * {@code "#account > EmailForm > Button(text:'Save')"}).
     */
    public static Selector ref(String keyedPath) {
        // The path is parsed here, so a malformed string fails when the selector is created rather
        // than at search time.
        return new Selector.Ref(RefPath.parse(keyedPath));
    }

    /** Matches a component by a key-path built from the component itself. */
    public static Selector refOf(Component component) {
        // The path is captured now; if the component later gains an id, changes its label or
        // moves, this selector still describes the old path.
        return new Selector.Ref(RefPath.of(component));
    }

    /** Matches components that do not match the given selector. */
    public static Selector not(Selector selector) {
        // Negation also matches components the inner selector can never apply to:
        // not(placeholder(...)) matches every component that is not HasPlaceholder.
        return new Selector.Not(selector);
    }

    /**
     * Matches components that satisfy the given predicate.
     * <p>
     * <b>Note:</b> predicate selectors cannot be serialized or compared, so
     * only {@link Selector#describe()} is stable.
     */
    public static Selector matching(Predicate<Component> test) {
        return new Selector.Predicate(test, null);
    }

    /**
     * Matches components that satisfy the given predicate, with a label for
     * {@link Selector#describe()}.
     * <p>
     * <b>Note:</b> predicate selectors cannot be serialized or compared, so
     * only {@link Selector#describe()} is stable.
     */
    public static Selector matching(Predicate<Component> test, String label) {
        return new Selector.Predicate(test, label);
    }

    /**
     * Matches a component whose text contains the given substring
     * (i18n-friendly alternative to exact {@link #text(String)}).
     */
    public static Selector textContaining(String text) {
        return new Selector.Text(text, MatchMode.CONTAINS);
    }

    /** Matches by label containing the given substring. */
    public static Selector labelContaining(String label) {
        return new Selector.Label(label, MatchMode.CONTAINS);
    }

    /** Matches by {@code aria-<name>} attribute using the given mode. */
    public static Selector aria(String name, String value, MatchMode mode) {
        return new Selector.Aria(name, value, mode);
    }

    /** Matches by {@code aria-<name>} attribute containing the given value. */
    public static Selector ariaContaining(String name, String value) {
        return new Selector.Aria(name, value, MatchMode.CONTAINS);
    }

    /**
     * Matches a component by its accessible caption: its {@code HasLabel},
     * its {@code HasAriaLabel}, its {@code aria-label} attribute or its text.
     */
    public static Selector caption(String text) {
        // Candidates are tried in order, so a component whose label is 'Save' and whose text is
        // 'OK' matches both caption("Save") and caption("OK").
        return new Selector.Caption(text, MatchMode.EXACT);
    }

    /** Matches by caption containing the given substring. */
    public static Selector captionContaining(String text) {
        return new Selector.Caption(text, MatchMode.CONTAINS);
    }

    /** Matches a {@code HasPlaceholder} whose placeholder equals. */
    public static Selector placeholder(String text) {
        // Components that are not HasPlaceholder never match, whatever the text.
        return new Selector.Placeholder(text, MatchMode.EXACT);
    }

    /** Matches a {@code HasPlaceholder} whose placeholder contains. */
    public static Selector placeholderContaining(String text) {
        return new Selector.Placeholder(text, MatchMode.CONTAINS);
    }

    /** Matches by the {@code data-testid} attribute. */
    public static Selector testId(String testId) {
        // The data-testid attribute is compared exactly; a component without it never matches.
        return new Selector.TestId(testId);
    }

    /**
     * Matches components whose class list contains all of the given classes
     * (not a CSS selector).
     */
    public static Selector className(String... classes) {
        // List.of copies the varargs and rejects null entries. With no arguments the list is
        // empty, and because containsAll of an empty list is true, every component matches.
        return new Selector.ClassName(List.of(classes));
    }

    /**
     * Matches components having the given HTML attribute (any value).
     */
    public static Selector attribute(String name) {
        // A null value tells the resolver to test only whether the attribute is present.
        return new Selector.Attribute(name, null);
    }

    /** Matches components having the given HTML attribute with this value. */
    public static Selector attribute(String name, String value) {
        return new Selector.Attribute(name, value);
    }

    /**
     * Matches components having the given JS property (any value).
     */
    public static Selector property(String name) {
        // As with attribute, a null value means a presence test only.
        return new Selector.Property(name, null);
    }

    /** Matches components having the given JS property with this value. */
    public static Selector property(String name, String value) {
        return new Selector.Property(name, value);
    }

    /** Matches a {@code HasValue} whose value equals. */
    public static Selector value(Object expected) {
        // Values are compared with Objects.equals, so value(null) matches a HasValue whose value
        // is null; components that are not HasValue never match.
        return new Selector.Value(expected);
    }
}
