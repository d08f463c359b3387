/*
 * Walks a component subtree depth-first, pre-order, building a NodeFacts for each node and handing
 * it to the visitor before any child is visited. Child lists come from the global contributors'
 * exposed() when a node is opaque, and otherwise from ComponentUtil.getAllChildren. The selectable
 * flag starts true at the root and is ANDed down the tree with membership in ComponentReach's
 * children of each parent. Facts are read from whichever optional component interfaces the node
 * implements, with element text as the fallback.
 */
package com.vaadin.flow.component.snapshot;

import com.vaadin.flow.component.Component;
import com.vaadin.flow.component.ComponentUtil;
import com.vaadin.flow.component.HasAriaLabel;
import com.vaadin.flow.component.HasHelper;
import com.vaadin.flow.component.HasLabel;
import com.vaadin.flow.component.HasPlaceholder;
import com.vaadin.flow.component.HasValidation;
import com.vaadin.flow.component.HasValue;
import com.vaadin.flow.component.query.ComponentReach;
import com.vaadin.flow.dom.Element;

import java.util.Set;

import org.jsoup.Jsoup;

/**
 * Subtree walk that reports per-component {@link NodeFacts} to a
 * {@link NodeVisitor}.
 */
public final class Snapshot {

    private Snapshot() {
    }

    /**
     * Walk {@code root} and its descendants, invoking {@code visitor} for
     * every node. {@code NodeFacts.selectable} on the visited facts is
     * {@code true} iff every step from {@code root} down to the component is
     * among the reachable children of its parent. Opaque nodes are walked
     * through their exposed children.
     */
    public static void walk(Component root, NodeVisitor visitor) {
        // The root always starts at depth 0 and counts as selectable.
        walk(root, 0, true, visitor);
    }

    private static void walk(Component node, int depth, boolean selectable,
            NodeVisitor visitor) {
        var facts = factsOf(node, selectable);
        // Returning false prunes only this node's subtree; its siblings are still walked by the
        // parent's loop.
        if (!visitor.visit(node, facts, depth)) {
            return;
        }
        // Exposed children inherit the parent's flag unchanged: they are not checked against
        // ComponentReach.
        if (DescriptionContributors.global().opaque(node)) {
            DescriptionContributors.global().exposed(node)
                    .forEach(child -> walk(child, depth + 1, selectable,
                            visitor));
            return;
        }
        // Computed once per node, so each child's membership test is a set lookup.
        var named = reachableChildren(node);
        // For example, under a selectable parent, a child missing from the reachable set gets
        // false. All of that child's descendants then stay false, because the flag is only ever
        // ANDed.
        ComponentUtil.getAllChildren(node).forEach(
                child -> walk(child, depth + 1,
                        selectable && named.contains(child), visitor));
    }

    private static NodeFacts factsOf(Component c, boolean selectable) {
        boolean visible;
        try {
            // A component whose isVisible() throws UnsupportedOperationException is reported as
            // visible.
            visible = c.isVisible();
        } catch (UnsupportedOperationException ignore) {
            visible = true;
        }
        var id = c.getId().orElse(null);
        var label = c instanceof HasLabel hl
                ? hl.getLabel()
                : null;
        // Without HasAriaLabel, the raw attribute is read instead, and that may be null when the
        // attribute is absent.
        var ariaLabel = c instanceof HasAriaLabel hal
                ? hal.getAriaLabel().orElse(null)
                : c.getElement().getAttribute("aria-label");
        var text = textOf(c.getElement());
        var value = c instanceof HasValue<?, ?> hv
                ? hv.getValue()
                : null;
        var enabled = c.getElement().isEnabled();
        var placeholder = c instanceof HasPlaceholder hp
                ? hp.getPlaceholder()
                : null;
        var helperText = c instanceof HasHelper hh
                ? hh.getHelperText()
                : null;
        // The boolean facts default to false for components without the interface, while the
        // string facts default to null.
        boolean required = c instanceof HasValue<?, ?> req
                && req.isRequiredIndicatorVisible();
        boolean invalid = c instanceof HasValidation val
                && val.isInvalid();
        var errorMessage = c instanceof HasValidation valMsg
                ? valMsg.getErrorMessage()
                : null;
        return new NodeFacts(selectable, visible, id, label, ariaLabel, text,
                value, enabled, placeholder, helperText, required, invalid,
                errorMessage);
    }

    /**
     * Read the visible text content of {@code element}, falling back to the
     * text of the {@code innerHTML} property when {@link Element#getText()}
     * is empty. Strips HTML tags and entities (so {@code <span>Priority</span>}
     * renders as {@code Priority}; {@code A &amp; B} renders as {@code A & B}).
     * Returns {@code null} only when the element text is {@code null} and no
     * usable {@code innerHTML} is present.
     */
    private static String textOf(Element element) {
        var raw = element.getText();
        // Stripping before the emptiness test sends whitespace-only text on to the innerHTML
        // fallback.
        var text = raw == null ? "" : raw.strip();
        if (!text.isEmpty()) {
            return text;
        }
        if (element.hasProperty("innerHTML")) {
            var html = element.getProperty("innerHTML");
            if (html != null && !html.isBlank()) {
                org.jsoup.nodes.Document parsed = Jsoup
                        .parseBodyFragment(html);
                // jsoup's text() drops tags, decodes entities and normalises whitespace. The
                // result can be empty if the HTML holds only markup.
                return parsed.body().text().strip();
            }
        }
        // Whitespace-only text yields an empty string; null is returned only when getText()
        // returned null.
        return raw == null ? null : text;
    }

    /**
     * Set of children of {@code c} reported by {@link ComponentReach}.
     */
    private static Set<Component> reachableChildren(Component c) {
        // Copied into an immutable set so the walk's contains checks use set lookup and ignore
        // list order.
        return Set.copyOf(ComponentReach.children(c));
    }
}
