/*
 * Wraps a root component with a selector resolver, a capability registry, an optional value
 * dialect and an optional ignore predicate, and routes selection, capability lookup and operation
 * calls through them. Each configuring method builds a fresh instance that carries the other
 * fields over, so a configured instance is never mutated. Selection filters the resolver's results
 * through the ignore predicate. Invocation goes to a CapabilityInvoker that the constructor builds
 * over the registry.
 */
package com.vaadin.flow.automation;

import com.vaadin.flow.component.Component;
import com.vaadin.flow.component.query.AmbiguousComponentException;
import com.vaadin.flow.component.query.ComponentNotFoundException;
import com.vaadin.flow.component.query.ComponentQuery;
import com.vaadin.flow.component.query.DefaultSelectorResolver;
import com.vaadin.flow.component.query.Selector;
import com.vaadin.flow.component.query.SelectorResolver;

import java.util.List;
import java.util.function.BiFunction;
import java.util.function.Predicate;

/**
 * The automation SPI facade: the one typed entry point for selecting
 * components and invoking their automation {@link Capability}s. Built
 * over a root component; the {@link SelectorResolver},
 * {@link CapabilityRegistry}, value dialect, and ignore predicate are
 * held by the instance, which is immutable — every configuring method
 * returns a derived copy.
 * <p>
 * From a single {@code Automation}, callers can select a
 * {@link #select(Selector) component}, discover its {@link #of
 * capabilities}, and {@link #invoke(Component, String, String, List)
 * invoke} an operation by (capability key, operation name), without
 * touching the reflection {@link CapabilityInvoker} underneath.
 */
public final class Automation {

    private final Component root;
    private final SelectorResolver resolver;
    private final CapabilityRegistry registry;
    /**
     * Applied before ValueCoercion in coerce; null means values pass through unchanged.
     */
    private final BiFunction<Object, Class<?>, Object> dialect;
    /**
     * Null means nothing is ignored; ignoring ORs each new predicate onto this one.
     */
    private final Predicate<Component> ignore;
    private final CapabilityInvoker invoker;

    private Automation(Component root, SelectorResolver resolver,
            CapabilityRegistry registry,
            BiFunction<Object, Class<?>, Object> dialect,
            Predicate<Component> ignore) {
        this.root = root;
        this.resolver = resolver;
        this.registry = registry;
        this.dialect = dialect;
        this.ignore = ignore;
        // Built per instance from the current registry, so using() yields an invoker over the
        // replacement registry rather than the old one.
        this.invoker = new CapabilityInvoker(registry);
    }

    /**
     * Creates an {@link Automation} rooted at a component, with the
     * default {@link SelectorResolver} and the global
     * {@link CapabilityRegistry}.
     */
    public static Automation in(Component root) {
        // Starts with no dialect and no ignore predicate; both stay null until withCoercion or
        // ignoring supplies them.
        return new Automation(root, new DefaultSelectorResolver(),
                CapabilityRegistry.global(), null, null);
    }

    /** Replaces the {@link CapabilityRegistry} used to resolve capabilities. */
    public Automation using(CapabilityRegistry registry) {
        return new Automation(root, resolver, registry, dialect, ignore);
    }

    /**
     * Replaces the host-type &rarr; Java-type value dialect used by
     * {@link #coerce}. {@code null} (the default) means no dialect — a
     * value is coerced toward the target type via {@link ValueCoercion}
     * as-is.
     */
    public Automation withCoercion(
            BiFunction<Object, Class<?>, Object> dialect) {
        return new Automation(root, resolver, registry, dialect, ignore);
    }

    /**
     * Adds components excluded from selector resolution. Additive across
     * calls: a later exclusion does not replace an earlier one.
     */
    public Automation ignoring(Predicate<Component> excluded) {
        // The first call stores the predicate as given; later calls combine with or, so a
        // component is excluded if any registered predicate matches it.
        Predicate<Component> combined = ignore == null ? excluded
                : ignore.or(excluded);
        return new Automation(root, resolver, registry, dialect, combined);
    }

    /**
     * Re-roots this automation at another component, keeping
     * registry/dialect/ignore.
     */
    public Automation within(Component root) {
        return new Automation(root, resolver, registry, dialect, ignore);
    }

    /** The root component this automation is scoped to. */
    public Component root() {
        return root;
    }

    /** Whether the ignore predicate excludes a component. */
    public boolean ignores(Component component) {
        // Returns false whenever no predicate has been configured.
        return ignore != null && ignore.test(component);
    }

    /**
     * Builds a {@link ComponentQuery} scoped to this automation's root,
     * with the ignore predicate applied as a match condition.
     */
    public <T extends Component> ComponentQuery<T> query(Class<T> type) {
        ComponentQuery<T> q = new ComponentQuery<>(type).from(root);
        // Ignored components are dropped by adding the negated predicate as an extra query
        // condition; without a predicate the plain root-scoped query is returned.
        return ignore == null ? q : q.withCondition(c -> !ignore.test(c));
    }

    /** Returns the capabilities available for a component. */
    public CapabilitySet of(Component component) {
        return registry.of(component);
    }

    /**
     * Invokes one operation of one capability on a component — see
     * {@link CapabilityInvoker#invoke}, which this delegates to with
     * this automation's registry.
     */
    public ActOutcome invoke(Component component, String capabilityKey,
            String operation, List<Object> args) {
        return invoker.invoke(component, capabilityKey, operation, args);
    }

    /**
     * Resolves the unique component matching a selector, using this
     * automation's {@link SelectorResolver}, and returns its
     * {@link CapabilitySet}.
     * <p>
     * Throws {@link ComponentNotFoundException} if the selector matches
     * no component, or {@link AmbiguousComponentException} if it
     * matches more than one, rather than silently picking whichever
     * came first.
     */
    public CapabilitySet select(Selector selector) {
        if (ignore == null) {
            // No ignore predicate in play: delegate straight to the resolver,
            // preserving its exact single-match and error-signaling contract.
            return registry.of(resolver.resolveOne(selector, root));
        }
        // With an ignore predicate the uniqueness check runs on the filtered list, so ignored
        // matches do not count: a selector matching three components, two of them ignored,
        // resolves to the remaining one.
        List<Component> all = selectAll(selector);
        if (all.isEmpty()) {
            throw new ComponentNotFoundException(selector);
        }
        if (all.size() > 1) {
            // The exception carries the count after filtering, e.g. two when two components that
            // are not ignored match.
            throw new AmbiguousComponentException(selector, all.size());
        }
        return registry.of(all.get(0));
    }

    /**
     * Returns all components matching a selector, minus any component
     * {@link #ignoring(Predicate)} excludes.
     */
    public List<Component> selectAll(Selector selector) {
        // The resolver's list is returned unfiltered when no predicate is set; otherwise a new
        // list with ignored components removed, in the resolver's order.
        List<Component> all = resolver.resolveAll(selector, root);
        return ignore == null ? all
                : all.stream().filter(c -> !ignore.test(c)).toList();
    }

    /**
     * Applies the configured dialect (if any), then
     * {@link ValueCoercion#coerce} toward {@code targetType}.
     */
    public Object coerce(Object value, Class<?> targetType) {
        // The dialect sees the raw value and the target type first; whatever it returns, including
        // null, is what ValueCoercion then coerces.
        Object dialected = dialect != null ? dialect.apply(value, targetType)
                : value;
        return ValueCoercion.coerce(dialected, targetType);
    }
}
