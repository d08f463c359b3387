/*
 * Accumulates a selector that starts with a type match and gains conjuncts through and(), then
 * hands it, with a search root, to a SelectorResolver and casts the results to the requested type.
 * The narrowing methods and from() mutate this same instance and return it, so a query object is a
 * mutable builder. Terminal methods resolve afresh on every call through all(), which also
 * enforces any optional result-count bounds; exists() calls the resolver directly and skips those
 * bounds. The root is the component given to from(), otherwise the current UI.
 */
package com.vaadin.flow.component.query;

import com.vaadin.flow.component.Component;
import com.vaadin.flow.component.UI;

import java.util.ArrayList;
import java.util.List;
import java.util.NoSuchElementException;
import java.util.Objects;
import java.util.function.Function;
import java.util.function.Predicate;

/**
 * Fluent, type-aware search for Vaadin components in the live tree.
 * <p>
 * Create one for a component type and narrow it; the generic type flows to
 * the terminal methods:
 *
 * <pre>{@code
 * Button save = new ComponentQuery<>(Button.class).withText("Save").single();
 * new ComponentQuery<>(Button.class).withLabel("Save").first();
 * new ComponentQuery<>(TextField.class).from(dialog).exists();
 * }</pre>
 * <p>
 * Semantics:
 * <ul>
 * <li>{@code first()} is the earliest match in this query's tree.</li>
 * <li>{@code single()} throws if the result is not exactly one;
 * {@code last()} returns the final match; {@code atIndex(i)} returns the
 * {@code i}-th match and throws if out of range.</li>
 * <li>With no explicit root ({@code from(...)}), the search starts at the
 * current {@code UI}. The {@link SelectorResolver} implementation decides
 * which components are reachable.</li>
 * </ul>
 * <p>
 * Shorthands ({@link #id(String)}, {@link #testId(String)}) run the query and
 * return the single match; use the {@code withX} variants to keep narrowing.
 */
public class ComponentQuery<T extends Component> {

    /**
     * Seeds the selector and is the target of the casts in all(); with the default resolver every
     * match passes the type conjunct, so each cast succeeds.
     */
    private final Class<T> type;
    private final SelectorResolver resolver;
    /**
     * Reassigned by each and() to the conjunction of the previous selector and the new one.
     */
    private Selector selector;
    /**
     * Null until from() is called; while it is null, root() falls back to the current UI.
     */
    private Component context;

    public ComponentQuery(Class<T> type) {
        this(type, new DefaultSelectorResolver());
    }

    public ComponentQuery(Class<T> type, SelectorResolver resolver) {
        this.type = Objects.requireNonNull(type, "type");
        this.resolver = Objects.requireNonNull(resolver, "resolver");
        // Seeding with a type match keeps results castable to T, and a query with no narrowing
        // returns every component of that type under the root.
        this.selector = By.type(type);
    }

    /** Narrow by component id. */
    public ComponentQuery<T> withId(String id) {
        return and(By.id(id));
    }

    /** Narrow by {@code data-testid}. */
    public ComponentQuery<T> withTestId(String testId) {
        return and(By.testId(testId));
    }

    /** Narrow by exact text content. */
    public ComponentQuery<T> withText(String text) {
        return and(By.text(text));
    }

    /** Narrow by text containing the given substring. */
    public ComponentQuery<T> withTextContaining(String text) {
        return and(By.textContaining(text));
    }

    /** Narrow by accessible label. */
    public ComponentQuery<T> withLabel(String label) {
        return and(By.label(label));
    }

    /** Narrow by accessible label containing the given substring. */
    public ComponentQuery<T> withLabelContaining(String label) {
        return and(By.labelContaining(label));
    }

    /**
     * Narrow by accessible caption (label, aria-label or text).
     */
    public ComponentQuery<T> withCaption(String caption) {
        return and(By.caption(caption));
    }

    /**
     * Narrow by accessible caption (label, aria-label or text), substring.
     */
    public ComponentQuery<T> withCaptionContaining(String caption) {
        return and(By.captionContaining(caption));
    }

    /** Narrow by {@code aria-label}. */
    public ComponentQuery<T> withAriaLabel(String value) {
        return and(By.aria("label", value));
    }

    /** Narrow by {@code aria-label} containing the given substring. */
    public ComponentQuery<T> withAriaLabelContaining(String value) {
        return and(By.ariaContaining("label", value));
    }

    /** Narrow by {@code placeholder}. */
    public ComponentQuery<T> withPlaceholder(String text) {
        return and(By.placeholder(text));
    }

    /** Narrow by {@code placeholder} containing the given substring. */
    public ComponentQuery<T> withPlaceholderContaining(String text) {
        return and(By.placeholderContaining(text));
    }

    /** Narrow by theme token. */
    public ComponentQuery<T> withTheme(String token) {
        return and(By.theme(token));
    }

    /** Narrow to components NOT carrying the given theme token. */
    public ComponentQuery<T> withoutTheme(String token) {
        return and(By.not(By.theme(token)));
    }

    /**
     * Narrow by class names (all of them must be present).
     */
    public ComponentQuery<T> withClassName(String... classes) {
        return and(By.className(classes));
    }

    /** Narrow to components NOT carrying all of the given class names. */
    public ComponentQuery<T> withoutClassName(String... classes) {
        return and(By.not(By.className(classes)));
    }

    /** Narrow by the presence of an HTML attribute (any value). */
    public ComponentQuery<T> withAttribute(String name) {
        return and(By.attribute(name));
    }

    /** Narrow by an HTML attribute value. */
    public ComponentQuery<T> withAttribute(String name, String value) {
        return and(By.attribute(name, value));
    }

    /** Narrow to components NOT having the given HTML attribute. */
    public ComponentQuery<T> withoutAttribute(String name) {
        return and(By.not(By.attribute(name)));
    }

    /** Narrow by the presence of a JS property (any value). */
    public ComponentQuery<T> withProperty(String name) {
        return and(By.property(name));
    }

    /** Narrow by a JS property value. */
    public ComponentQuery<T> withProperty(String name, String value) {
        return and(By.property(name, value));
    }

    /** Narrow to components NOT having the given JS property. */
    public ComponentQuery<T> withoutProperty(String name) {
        return and(By.not(By.property(name)));
    }

    /** Narrow by {@code HasValue} value. */
    public ComponentQuery<T> withValue(Object value) {
        return and(By.value(value));
    }

    /**
     * Narrow by an arbitrary predicate on the typed component.
     * <p>
     * <b>Note:</b> condition selectors cannot be serialized or compared, so
     * only {@link Selector#describe()} is stable.
     */
    public ComponentQuery<T> withCondition(Predicate<T> condition) {
        Objects.requireNonNull(condition, "condition");
        // The instance check guards the cast, so the predicate can be evaluated on any component
        // without a ClassCastException.
        return and(By.matching(c -> type.isInstance(c)
                && condition.test(type.cast(c)), "condition"));
    }

    /**
     * Narrow by a typed property value (instanceof-safe helper): keeps
     * components where the getter evaluates to an equal value (using
     * {@link java.util.Objects#equals}).
     * <p>
     * <b>Note:</b> predicate selectors cannot be serialized or compared, so
     * only {@link Selector#describe()} is stable.
     */
    public <V> ComponentQuery<T> withPropertyValue(
            Function<T, V> getter, V expected) {
        Objects.requireNonNull(getter, "getter");
        // Uses the same instance guard as withCondition; Objects.equals allows a null expected
        // value, which matches components whose getter returns null.
        return and(By.matching(c -> type.isInstance(c)
                && Objects.equals(getter.apply(type.cast(c)),
                        expected),
                "propertyValue"));
    }

    /**
     * Optional bounds, where null means unbounded on that side. Only all() checks them.
     */
    private Integer minResults;
    private Integer maxResults;

    /**
     * Assert that exactly {@code count} matches exist. Checked lazily on
     * {@link #all()} and the terminal operations based on it.
     */
    public ComponentQuery<T> withResultsSize(int count) {
        // Sets both bounds; a later withMinResults or withMaxResults overrides just one side.
        this.minResults = count;
        this.maxResults = count;
        return this;
    }

    /** Assert the number of matches falls in {@code [min, max]}. */
    public ComponentQuery<T> withResultsSize(int min,
            int max) {
        this.minResults = min;
        this.maxResults = max;
        return this;
    }

    /** Assert at least {@code min} matches. */
    public ComponentQuery<T> withMinResults(int min) {
        // Leaves any maximum set earlier in place.
        this.minResults = min;
        return this;
    }

    /** Assert at most {@code max} matches. */
    public ComponentQuery<T> withMaxResults(int max) {
        this.maxResults = max;
        return this;
    }

    /** Set the search root explicitly instead of the current UI. */
    public ComponentQuery<T> from(Component context) {
        // Passing null restores the default current-UI root.
        this.context = context;
        return this;
    }

    /** @return all matches, in tree order */
    public List<T> all() {
        // Resolves again on each call, so the results reflect the tree as it is now. The bound
        // check runs before casting and throws AssertionError, not NoSuchElementException.
        List<Component> found = resolver.resolveAll(selector, root());
        checkCardinality(found.size());
        List<T> out = new ArrayList<>(found.size());
        for (Component c : found) {
            out.add(type.cast(c));
        }
        return out;
    }

    /**
     * Returns the first match.
     *
     * @throws NoSuchElementException
     *             if there is no match
     */
    public T first() {
        // Because required goes through all(), first() can also throw AssertionError when
        // result-count bounds are set and not met.
        return required(0);
    }

    /**
     * Returns the last match.
     *
     * @throws NoSuchElementException
     *             if there is no match
     */
    public T last() {
        List<T> all = all();
        if (all.isEmpty()) {
            // last() does not go through required, so an empty result raises its own
            // NoSuchElementException with a different message.
            throw new NoSuchElementException(
                    "No match for " + selector.describe());
        }
        return all.get(all.size() - 1);
    }

    /**
     * Returns the match at the given index.
     *
     * @throws NoSuchElementException
     *             if there is no match at that index
     */
    public T atIndex(int index) {
        // Negative indexes throw here; unlike a positional Nth selector, they do not count from
        // the end.
        return required(index);
    }

    /**
     * Returns the single match, throwing if there is not exactly one.
     *
     * @throws NoSuchElementException
     *             if there is not exactly one match
     */
    public T single() {
        List<T> all = all();
        // Checks the actual count: with matches [a, b] this throws with 'found 2', even though
        // first() would return a.
        if (all.size() != 1) {
            throw new NoSuchElementException("Expected exactly 1 but "
                    + "found " + all.size() + " for " + selector.describe());
        }
        return all.get(0);
    }

    /** Check there is at least one match. */
    public boolean exists() {
        // Calls the resolver directly, bypassing all(), so withResultsSize bounds are not applied.
        return !resolver.resolveAll(selector, root()).isEmpty();
    }

    /**
     * Resolves a single component by id. Equivalent to
     * {@code withId(id).single()}.
     *
     * @throws NoSuchElementException if there is not exactly one match
     */
    public T id(String id) {
        // Narrows this query permanently before resolving, so the id conjunct stays on the
        // selector for any later call on the same object.
        return withId(id).single();
    }

    /** Single component by {@code data-testid}. */
    public T testId(String testId) {
        return withTestId(testId).single();
    }

    /**
     * Drills into the first match's subtree via a fresh query of another
     * type, e.g.
     * {@code new ComponentQuery<>(Div.class).withId("dialog").thenOnFirst(Button.class)
     * .withText("Save").first()}, which returns a Button whose {@code from(...)}
     * root is the dialog subtree.
     */
    public <E extends Component> ComponentQuery<E> thenOnFirst(Class<E> type) {
        // first() resolves immediately, so the new query's root is fixed to the component found
        // now. The new query shares this resolver but none of this query's conjuncts or bounds.
        return new ComponentQuery<>(type, resolver).from(first());
    }

    /**
     * Drills into the subtree of the {@code index}-th match via a fresh query
     * of another type.
     *
     * @throws NoSuchElementException if there is no match at {@code index}
     */
    public <E extends Component> ComponentQuery<E> thenOn(int index,
            Class<E> type) {
        // Same as thenOnFirst but rooted at the index-th match; an out-of-range index throws
        // before the new query is built.
        return new ComponentQuery<E>(type, resolver).from(atIndex(index));
    }

    /** @return the selector built for this query */
    public Selector toSelector() {
        return selector;
    }

    /** Adds a conjunct to this query's selector. */
    public ComponentQuery<T> and(Selector s) {
        this.selector = this.selector.and(s);
        return this;
    }

    /**
     * UI.getCurrent() is bound to the current thread, so without from(...) the query must run
     * where a UI is current, otherwise it fails with IllegalStateException.
     */
    private Component root() {
        if (context != null) {
            return context;
        }
        UI ui = UI.getCurrent();
        if (ui == null) {
            throw new IllegalStateException("No search root: pass from(component)"
                    + " or run within a UI");
        }
        return ui;
    }

    private T required(int index) {
        List<T> all = all();
        // The check runs on the already-filtered list: with three matches, index 3 or -1 throws.
        if (index < 0 || index >= all.size()) {
            throw new NoSuchElementException(
                    "No match at index " + index + " for " + selector.describe());
        }
        return all.get(index);
    }

    /**
     * Each side is checked only when set. With bounds [2, 2], one match fails the first branch and
     * three matches fail the second.
     */
    private void checkCardinality(int size) {
        if (minResults != null && size < minResults) {
            throw new AssertionError("Expected >= " + minResults + " but found "
                    + size + " for " + selector.describe());
        }
        if (maxResults != null && size > maxResults) {
            throw new AssertionError("Expected <= " + maxResults + " but found "
                    + size + " for " + selector.describe());
        }
    }
}
