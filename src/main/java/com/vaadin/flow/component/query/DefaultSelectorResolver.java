/*
 * Evaluates a selector against a component tree by walking it depth-first in pre-order from a root
 * and testing each component. Children are read through ComponentReach, so unreadable subtrees
 * count as leaves. Positional and subtree selectors are handled at the top of resolveAll; every
 * other selector kind is tested per component by matches. resolveOne and tryResolveOne build on
 * resolveAll and add single-result checks.
 */
package com.vaadin.flow.component.query;

import com.vaadin.flow.component.Component;
import com.vaadin.flow.component.HasAriaLabel;
import com.vaadin.flow.component.HasLabel;
import com.vaadin.flow.component.HasPlaceholder;
import com.vaadin.flow.component.HasValue;

import java.util.ArrayList;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Objects;
import java.util.Optional;

/**
 * Evaluates selectors by recursing the whole component tree from the root
 * (matches anywhere in the tree).
 */
public final class DefaultSelectorResolver implements SelectorResolver {

    @Override
    public List<Component> resolveAll(Selector selector, Component root) {
        // Positional/subtree results are sequences, not flattenable into a
        // global fold: Nth picks index-i of the inner match list; Under needs
        // the full set of ancestors and their descendants. Handle them first.
        return switch (selector) {
            case Selector.Nth n -> {
                List<Component> all = resolveAll(n.selector(), root);
                // A negative index counts from the end: with four matches, index -1 gives position
                // 3, while index -5 gives -1, which yields an empty list rather than throwing.
                int at = n.index() < 0 ? all.size() + n.index() : n.index();
                yield at >= 0 && at < all.size() ? List.of(all.get(at))
                        : List.of();
            }
            case Selector.Under u -> {
                // every ancestor match, then descendants of it that match.
                // LinkedHashSet preserves tree order and drops overlaps.
                LinkedHashSet<Component> out = new LinkedHashSet<>();
                // The ancestor selector is resolved recursively, so it may itself be an Nth or an
                // Under; the descendant selector goes through matches and therefore may not.
                for (Component ancestor : resolveAll(u.ancestor(), root)) {
                    // Only strict descendants are tested, so an ancestor is never added as its own
                    // descendant.
                    for (Component d : descendants(ancestor)) {
                        if (matches(u.descendant(), d)) {
                            out.add(d);
                        }
                    }
                }
                yield new ArrayList<>(out);
            }
            default -> {
                List<Component> out = new ArrayList<>();
                // The root itself is tested too, so a search started from a component can return
                // that component.
                collect(selector, root, out);
                yield out;
            }
        };
    }

    /** All descendants of {@code node}, in pre-order. */
    private List<Component> descendants(Component node) {
        // Recursion depth equals tree depth, and calling this once per ancestor revisits shared
        // subtrees when matched ancestors are nested.
        List<Component> out = new ArrayList<>();
        ComponentReach.children(node).forEach(c -> {
            out.add(c);
            out.addAll(descendants(c));
        });
        return out;
    }

    private void collect(Selector s, Component node, List<Component> out) {
        if (matches(s, node)) {
            out.add(node);
        }
        ComponentReach.children(node).forEach(c -> collect(s, c, out));
    }

    boolean matches(Selector s, Component c) {
        return switch (s) {
            // A component without an id never matches.
            case Selector.Id x -> c.getId().filter(x.id()::equals).isPresent();
            case Selector.Label x ->
                matchesLabel(c, x.label(), x.mode());
            // Text nodes are excluded and surrounding whitespace is trimmed before comparing, so
            // an element with text '  Save ' matches text("Save").
            case Selector.Text x -> !c.getElement().isTextNode()
                    && x.mode().test(x.text(), c.getElement().getText().trim());
            case Selector.Type x ->
                x.type().isAssignableFrom(c.getClass());
            case Selector.Aria x -> x.mode().test(x.value(),
                    c.getElement().getAttribute("aria-" + x.name()));
            case Selector.Caption x ->
                matchesCaption(c, x.text(), x.mode());
            case Selector.Placeholder x -> c instanceof HasPlaceholder hp
                    && x.mode().test(x.text(), hp.getPlaceholder());
            case Selector.Theme x ->
                c.getElement().getThemeList().contains(x.token());
            // Rebuilds the candidate's full key path from the root for every node tested.
            case Selector.Ref x -> RefPath.matches(x.steps(), c);
            case Selector.And x ->
                matches(x.left(), c) && matches(x.right(), c);
            case Selector.Or x -> matches(x.left(), c) || matches(x.right(), c);
            // Under and Nth are supported only at the top level of resolveAll; reaching them here,
            // for example inside And, Or or Not, throws.
            case Selector.Under x -> throw new IllegalArgumentException(
                    "under(...) cannot be nested inside and()/or() in v1: "
                            + s.describe());
            case Selector.Nth x -> throw new IllegalArgumentException(
                    "first()/nth() must be the outermost selector in v1: "
                            + s.describe());
            case Selector.Not x -> !matches(x.child(), c);
            case Selector.Predicate x -> x.test().test(c);
            // Calling equals on the expected value makes a component without the attribute fail to
            // match rather than throw.
            case Selector.TestId x ->
                x.testId().equals(c.getElement().getAttribute("data-testid"));
            case Selector.ClassName x ->
                c.getElement().getClassList().containsAll(x.classes());
            // A null expected value means a presence test only; otherwise the attribute string
            // must be exactly equal.
            case Selector.Attribute x ->
                x.value() == null
                        ? c.getElement().hasAttribute(x.name())
                        : x.value().equals(c.getElement().getAttribute(x.name()));
            case Selector.Property x ->
                x.value() == null
                        ? c.getElement().hasProperty(x.name())
                        : x.value().equals(
                                c.getElement().getProperty(x.name()));
            case Selector.Value x -> c instanceof HasValue<?, ?> hv
                    && Objects.equals(hv.getValue(), x.expected());
        };
    }

    private static boolean matchesLabel(Component c, String label, MatchMode mode) {
        // Fallback order is HasLabel, then HasAriaLabel, then the raw aria-label attribute.
        // MatchMode returns false for a null actual value, so the chain moves on.
        if (c instanceof HasLabel hl && mode.test(label, hl.getLabel())) {
            return true;
        }
        // aria-label as fallback
        if (c instanceof HasAriaLabel hal
                && hal.getAriaLabel().filter(v -> mode.test(label, v)).isPresent()) {
            return true;
        }
        return mode.test(label, c.getElement().getAttribute("aria-label"));
    }

    private static boolean matchesCaption(Component c, String text,
            MatchMode mode) {
        // Uses the same order as matchesLabel, with the component's trimmed text as a fourth
        // fallback for components that are not text nodes.
        if (c instanceof HasLabel hl && hl.getLabel() != null
                && mode.test(text, hl.getLabel())) {
            return true;
        }
        if (c instanceof HasAriaLabel hal
                && hal.getAriaLabel().filter(v -> mode.test(text, v))
                        .isPresent()) {
            return true;
        }
        if (mode.test(text, c.getElement().getAttribute("aria-label"))) {
            return true;
        }
        return !c.getElement().isTextNode()
                && mode.test(text, c.getElement().getText().trim());
    }

    @Override
    public Component resolveOne(Selector selector, Component root) {
        // The whole list is resolved before its size is checked, so ambiguity is reported with the
        // exact match count.
        List<Component> all = resolveAll(selector, root);
        if (all.isEmpty()) {
            throw new ComponentNotFoundException(selector);
        }
        if (all.size() > 1) {
            throw new AmbiguousComponentException(selector, all.size());
        }
        return all.get(0);
    }

    @Override
    public Optional<Component> tryResolveOne(Selector selector, Component root) {
        List<Component> all = resolveAll(selector, root);
        // Unlike resolveOne, zero matches give an empty Optional, but more than one match still
        // throws.
        if (all.size() > 1) {
            throw new AmbiguousComponentException(selector, all.size());
        }
        return all.stream().findFirst();
    }
}
