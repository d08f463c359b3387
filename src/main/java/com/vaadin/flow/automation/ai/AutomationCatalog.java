/*
 * Exposes a component tree to an automation client as plain-value operations: inspecting subtrees
 * into NodeView trees or compact text, finding matches, reading values, invoking capabilities and
 * placing highlights. Each public method wraps its work in onUi, so it runs through UiAccess under
 * the configured timeout and returns a method-specific fallback when access fails. Targets first
 * pass through selector, which turns "#n" references into selectors through the last compact
 * snapshot. They then pass through match, which prefers the component HandleMemory remembers for a
 * string target and otherwise re-resolves the selector with ignored subtrees removed. Rendering
 * walks the tree with Snapshot.walk into Builder nodes, and handleOf records every handle it emits
 * so later calls can reach the same component; "#n" references resolve only after inspectText, and
 * each call to it replaces the previous snapshot.
 */
package com.vaadin.flow.automation.ai;

import com.vaadin.flow.automation.ActOutcome;
import com.vaadin.flow.automation.Activatable;
import com.vaadin.flow.automation.Automation;
import com.vaadin.flow.automation.Capability;
import com.vaadin.flow.automation.CapabilityDescriptor;
import com.vaadin.flow.automation.CapabilityNotSupportedException;
import com.vaadin.flow.automation.CapabilitySet;
import com.vaadin.flow.automation.Indexable;
import com.vaadin.flow.automation.NotUsableException;
import com.vaadin.flow.automation.Readable;
import com.vaadin.flow.automation.Selectable;
import com.vaadin.flow.automation.Settable;
import com.vaadin.flow.automation.Usable;
import com.vaadin.flow.automation.component.Paging;
import com.vaadin.flow.automation.indication.Highlight;
import com.vaadin.flow.component.Component;
import com.vaadin.flow.component.HasLabel;
import com.vaadin.flow.component.HasValue;
import com.vaadin.flow.component.UI;
import com.vaadin.flow.component.query.AmbiguousComponentException;
import com.vaadin.flow.component.query.By;
import com.vaadin.flow.component.query.ComponentNotFoundException;
import com.vaadin.flow.component.query.Selector;
import com.vaadin.flow.component.snapshot.DescribeOptions;
import com.vaadin.flow.component.snapshot.DescriptionContributors;
import com.vaadin.flow.component.snapshot.NodeFacts;
import com.vaadin.flow.component.snapshot.Snapshot;
import com.vaadin.flow.dom.Element;

import java.time.Duration;
import java.time.temporal.TemporalAccessor;
import java.util.ArrayDeque;
import java.util.ArrayList;
import java.util.Deque;
import java.util.LinkedHashMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Objects;
import java.util.Optional;
import java.util.function.Consumer;
import java.util.function.Function;
import java.util.function.Supplier;
import java.util.function.UnaryOperator;

/**
 * The automation surface of a component tree: resolve, describe, read,
 * mutate and highlight components.
 * <p>
 * Every method is a self-contained operation that takes and returns plain
 * values and does its own {@link UiAccess}.
 */
public final class AutomationCatalog {

    /**
     * Used for selection, per-component capability sets, the ignore rule and generic invocation;
     * lookups and actions in this class go through it.
     */
    private final Automation automation;
    /**
     * The component UiAccess runs against, and the boundary for isWithinRoot and isIgnored; it is
     * read back from the automation, not stored from a constructor argument.
     */
    private final Component root;
    /**
     * Only inspect reads this, so callers can default to a narrower subtree when they pass no
     * target, while listCapabilities and vocabulary still cover the root.
     */
    private final Component noTargetRoot;

    /**
     * Builds a catalog over a component tree.
     *
     * @param root
     *            the root component
     */
    public AutomationCatalog(Component root) {
        this(root, null);
    }

    /**
     * Builds a catalog over a component tree, inspecting a separate component
     * when no target is given.
     *
     * @param root
     *            the root component
     * @param noTargetRoot
     *            the component inspected when no target is given, or
     *            {@code null} for the root
     */
    public AutomationCatalog(Component root, Component noTargetRoot) {
        // Automation.in builds the registry for the tree; the root used afterwards is whatever
        // that automation reports.
        this(Automation.in(root), noTargetRoot);
    }

    /**
     * Builds a catalog over the given automation surface.
     *
     * @param automation
     *            the behavior registry and resolution context
     */
    public AutomationCatalog(Automation automation) {
        this(automation, null);
    }

    /**
     * Every constructor ends here, so root is always taken from automation.root(), and
     * noTargetRoot may be null.
     */
    private AutomationCatalog(Automation automation, Component noTargetRoot) {
        this.automation = automation;
        this.root = automation.root();
        this.noTargetRoot = noTargetRoot;
    }

    /** How long one access to the UI thread may take. */
    private Duration uiAccessTimeout = UiAccess.DEFAULT_TIMEOUT;

    /**
     * Sets how long one access to the UI thread may take before the call
     * falls back to its failure result.
     *
     * @param timeout
     *            the access budget
     * @return this catalog, for chaining
     */
    public AutomationCatalog withUiAccessTimeout(Duration timeout) {
        // A null timeout fails here with NullPointerException rather than at the next UI access;
        // the new budget applies to all later calls on this catalog.
        this.uiAccessTimeout = Objects.requireNonNull(timeout);
        return this;
    }

    /**
     * The most recent snapshot rendered to text, kept so a later reference
     * like {@code "#3"} can be resolved against it.
     */
    private volatile CompactSnapshot lastText = CompactSnapshot.of(null);

    /**
     * Caps how many nested-field hints collectNestedFields adds to one failure, so a large form
     * yields at most five suggestions.
     */
    private static final int MAX_NESTED_HINTS = 5;

    /** The longest string value carried before it is cut. */
    static final int MAX_VALUE_LENGTH = 200;

    /**
     * Only a string that is a hash followed by digits after stripping, such as "#3" or " #12 ", is
     * looked up in the last compact snapshot; every other target goes straight to the codec.
     */
    private Selector selector(Object target) {
        if (target instanceof String s && s.strip().matches("#\\d+")) {
            var handled = lastText.sel(s);
            // A reference the latest snapshot does not know is rejected with
            // IllegalArgumentException; inspect, find and highlight catch it and return their
            // empty or failed result.
            if (handled == null) {
                throw new IllegalArgumentException("unknown handle " + s
                        + ": inspect again");
            }
            return codec.toSelector(handled);
        }
        return codec.toSelector(target);
    }

    /**
     * Converts target descriptions to Selector objects and selectors to the handle strings
     * returned in results; one codec serves all calls.
     */
    private final SelectorCodec codec = new SelectorCodec();

    /**
     * Runs the task through UiAccess against the root with the current timeout; onFailure receives
     * a reason string and supplies the value returned when the access fails or times out, which is
     * why each public method passes its own fallback.
     */
    private <T> T onUi(Supplier<T> task, Function<String, T> onFailure) {
        return UiAccess.call(root, uiAccessTimeout, task, onFailure);
    }

    /**
     * Renders the subtree rooted at the target (or the no-target root, or the
     * whole view root, when omitted) as structured data.
     *
     * @param target
     *            a {@code #handle}, a {@code By.*} selector or an id; {@code null}
     *            for the no-target root
     * @param options
     *            rendering options, or {@code null} for a summary
     * @return the rendered tree, or {@code null} when the target matches nothing
     */
    public NodeView inspect(Object target, DescribeOptions options) {
        // Any runtime exception while choosing the start component, including an unknown #n
        // reference, yields null, just like a selector that matches nothing.
        return onUi(() -> {
            Component from;
            try {
                from = target == null
                        ? noTargetRoot != null ? noTargetRoot : root
                        : match(target, selector(target));
            } catch (RuntimeException e) {
                return null;
            }
            DescribeOptions opts = options == null ? DescribeOptions.summary()
                    : options;
            // node also returns null when the start component itself is not selectable, ignored or
            // hidden by a contributor, so a null result does not by itself mean the target was
            // missing.
            return from == null ? null : node(from, opts);
        }, reason -> null);
    }

    /**
     * Renders the subtree rooted at the target to compact text and keeps the
     * snapshot so its {@code #n} handles can be used in later calls.
     *
     * @param target
     *            a {@code #handle}, a {@code By.*} selector or an id; {@code null}
     *            for the no-target root
     * @param options
     *            rendering options
     * @return the compact rendering
     */
    public String inspectText(Object target, DescribeOptions options) {
        // inspect runs on the UI thread first; the snapshot built from its result, even a null
        // one, replaces the stored one, so #n references are resolved against this rendering from
        // now on.
        var snapshot = CompactSnapshot.of(inspect(target, options));
        lastText = snapshot;
        return snapshot.text();
    }

    /**
     * Resolves a selector to ordered matches, capped at {@code max}.
     *
     * @param selector
     *            a {@code By.*}-shaped selector description
     * @param max
     *            the maximum number of matches, or {@code null} for no cap
     * @return the ordered matches; empty when nothing matches
     */
    public List<Match> find(Object selector, Integer max) {
        return onUi(() -> {
            Selector sel;
            List<Component> all;
            try {
                sel = selector(selector);
                // resolveAll drops components that are ignored or under an ignored ancestor inside
                // the root; a bad selector or unknown handle gives an empty list rather than an
                // error.
                all = resolveAll(sel);
            } catch (RuntimeException e) {
                return List.of();
            }
            // Math.min keeps the cap within the match count: with 5 matches and max 3 the first 3
            // are returned, with max 10 all 5, and a zero or negative max leaves the loop unrun
            // and the list empty.
            int limit = max == null ? all.size() : Math.min(max, all.size());
            List<Match> out = new ArrayList<>();
            for (int i = 0; i < limit; i++) {
                Component c = all.get(i);
                // handleOf also records each returned handle in the UI's HandleMemory, so a handle
                // from find can be passed back as a target and reach this same component.
                out.add(new Match(handleOf(c), sel.describe(), typeToken(c),
                        idOf(c), labelOf(c)));
            }
            return out;
        }, reason -> List.of());
    }

    /**
     * Sets the value of the target's {@link Settable} capability.
     *
     * @param target
     *            the target
     * @param value
     *            the value to set
     * @return the result
     */
    public ActResult set(Object target, Object value) {
        // act resolves the target, runs the set and reports success with a depth-1 rendering;
        // refusals thrown by the capability become failed results there.
        return onUi(
                () -> act(target,
                        c -> automation.of(c).as(Settable.class).set(value)),
                ActResult::unreachable);
    }

    /**
     * Activates the target's {@link Activatable} capability.
     *
     * @param target
     *            the target
     * @return the result
     */
    public ActResult activate(Object target) {
        return onUi(() -> act(target,
                c -> automation.of(c).as(Activatable.class).activate()),
                ActResult::unreachable);
    }

    /**
     * Selects by content on the target's {@link Selectable} capability.
     *
     * @param target
     *            the target
     * @param content
     *            the option content
     * @param mode
     *            not used; matching follows whether the selectable has
     *            composite content
     * @return the result
     */
    public ActResult select(Object target, String content, String mode) {
        // Selectables with composite content are matched through selectByContentMatching, the
        // others through selectByContent; the mode argument plays no part in this choice.
        return onUi(() -> act(target, c -> {
            Selectable selectable = automation.of(c).as(Selectable.class);
            if (selectable.compositeContent()) {
                selectable.selectByContentMatching(content);
            } else {
                selectable.selectByContent(content);
            }
        }), ActResult::unreachable);
    }

    /**
     * Selects by order on the target's {@link Indexable} capability.
     *
     * @param target
     *            the target
     * @param index
     *            the zero-based index
     * @return the result
     */
    public ActResult selectByIndex(Object target, int index) {
        // The index is passed through unchanged; if the capability rejects it with
        // IllegalArgumentException, act returns a failed result with the message and any
        // nested-field hints.
        return onUi(() -> act(target,
                c -> automation.of(c).as(Indexable.class).selectByIndex(index)),
                ActResult::unreachable);
    }

    /**
     * Navigates the root, which must be a {@link UI}.
     *
     * @param route
     *            the route to navigate to
     * @return the result
     */
    public ActResult navigate(String route) {
        return onUi(() -> {
            // Only a UI root can navigate; a null route becomes the empty route, and success
            // carries a summary rendering of the UI taken after navigation.
            if (root instanceof UI ui) {
                try {
                    ui.navigate(route == null ? "" : route);
                    return ActResult.ok(
                            node(ui, DescribeOptions.summary()));
                } catch (RuntimeException e) {
                    // The failure keeps the requested route in the slot other results use for the
                    // selector description.
                    return ActResult.failed(List.of(
                            "navigation failed: " + e.getMessage()), route);
                }
            }
            return ActResult.failed(
                    List.of("navigate requires a UI root"), null);
        }, ActResult::unreachable);
    }

    /**
     * Reads the target's {@link com.vaadin.flow.automation.Readable}
     * capability.
     *
     * @param target
     *            the target
     * @param filter
     *            a filter for the item and option listings, or {@code null}
     * @param offset
     *            the listing offset, or {@code null} for 0
     * @param limit
     *            the listing limit, or {@code null} for 100
     * @return the view
     */
    public ReadResult read(Object target, String filter, Integer offset,
            Integer limit) {
        return onUi(() -> {
            Component c = match(target, selector(target));
            // A target that resolves to nothing gives no value and empty lists, the same shape
            // used for read errors and for UI access failures.
            if (c == null) {
                return new ReadResult(null, List.of(), List.of(), List.of());
            }
            try {
                Readable r = automation.of(c)
                        .as(Readable.class);
                // Paging defaults to offset 0 and limit 100 and applies to items and options alike
                // with the same filter; value and values are read without paging.
                int off = offset == null ? 0 : offset;
                int lim = limit == null ? Paging.MAX_LIMIT : limit;
                return new ReadResult(r.value(), r.values(),
                        r.items(filter, off, lim),
                        r.options(filter, off, lim));
            } catch (RuntimeException e) {
                return new ReadResult(null, List.of(), List.of(), List.of());
            }
        }, reason -> new ReadResult(null, List.of(), List.of(), List.of()));
    }

    /**
     * The capabilities present on the target. With no target, it is the set
     * present across the view root and its described descendants.
     *
     * @param target
     *            the target; {@code null} for the whole view root
     * @return capability descriptors; empty when nothing resolves
     */
    public List<CapabilityDescriptor> listCapabilities(Object target) {
        return onUi(() -> {
            if (target == null) {
                return capabilitiesInView();
            }
            Component c = match(target, selector(target));
            List<CapabilityDescriptor> out = new ArrayList<>();
            if (c == null) {
                return out;
            }
            // Usable is left out because NodeView carries usability in its own field; the order
            // follows automation.of(c).all().
            for (Class<? extends Capability> type : automation.of(c).all()) {
                if (type != Usable.class) {
                    out.add(CapabilityDescriptor.of(type));
                }
            }
            return out;
        }, reason -> new ArrayList<>());
    }

    /**
     * Collects capability types from each walked component that passes the same filter node uses,
     * so the answer matches what inspect would show; the LinkedHashSet keeps first-seen order and
     * drops repeats.
     */
    private List<CapabilityDescriptor> capabilitiesInView() {
        LinkedHashSet<Class<? extends Capability>> types = new LinkedHashSet<>();
        Snapshot.walk(root, (c, facts, depth) -> {
            // As in node, where the callback's result limits depth, returning false keeps the walk
            // from going below this component, so hidden or ignored subtrees add nothing.
            if (!facts.selectable() || automation.ignores(c)
                    || DescriptionContributors.global().hides(c)) {
                return false;
            }
            for (Class<? extends Capability> type : automation.of(c).all()) {
                if (type != Usable.class) {
                    types.add(type);
                }
            }
            return true;
        });
        List<CapabilityDescriptor> out = new ArrayList<>();
        for (Class<? extends Capability> type : types) {
            out.add(CapabilityDescriptor.of(type));
        }
        return out;
    }

    /**
     * The core capabilities followed by every other capability with
     * operations found in the described view.
     *
     * @return the capability vocabulary, core first; falls back to the core on
     *         failure
     */
    public List<CapabilityDescriptor> vocabulary() {
        return onUi(() -> {
            // Keyed by descriptor key so core entries come first and putIfAbsent never replaces
            // them with a descriptor of the same key found in the view.
            LinkedHashMap<String, CapabilityDescriptor> out = new LinkedHashMap<>();
            for (var d : CapabilityDescriptor.core()) {
                out.put(d.key(), d);
            }
            Snapshot.walk(root, (c, facts, depth) -> {
                if (!facts.selectable() || automation.ignores(c)
                        || DescriptionContributors.global().hides(c)) {
                    return false;
                }
                for (Class<? extends Capability> type : automation.of(c).all()) {
                    var d = CapabilityDescriptor.of(type);
                    // Unlike listCapabilities, capabilities with no operations are left out of the
                    // vocabulary.
                    if (type != Usable.class && !d.operations().isEmpty()) {
                        out.putIfAbsent(d.key(), d);
                    }
                }
                return true;
            });
            // On UI access failure only the core descriptors are returned, as a fresh mutable
            // list.
            return new ArrayList<>(out.values());
        }, reason -> new ArrayList<>(CapabilityDescriptor.core()));
    }

    /**
     * Invokes any operation of any capability, by name.
     *
     * @param target
     *            the target
     * @param capabilityKey
     *            the capability key
     * @param operation
     *            the operation name
     * @param args
     *            the positional arguments
     * @return the result
     */
    public ActResult apply(Object target, String capabilityKey,
            String operation, List<Object> args) {
        return onUi(() -> {
            Selector sel = selector(target);
            Component c = match(target, sel);
            if (c == null) {
                return ActResult.failed(List.of("no match"), sel.describe());
            }

            // invoke dispatches by capability key and operation name with positional args,
            // reporting success, a result and refusal reasons in the ActOutcome.
            ActOutcome outcome = automation.invoke(c, capabilityKey, operation,
                    args);
            if (outcome.ok()) {
                // Success renders the target one level deep and passes the operation's own result
                // back alongside it.
                return ActResult.ok(
                        node(c, new DescribeOptions(1, false)),
                        outcome.result());
            }
            // A component that refuses without reasons may still take the
            // text through its single inner text input.
            var input = outcome.reasons().isEmpty()
                    ? textInputFor(c, capabilityKey, operation, args)
                    : null;
            // The retry counts only if the inner input accepts the same call; for example a
            // composite field with one inner text field given set("12") gets "12" written into
            // that inner field.
            if (input != null
                    && automation.invoke(input, capabilityKey, operation,
                            args).ok()) {
                // A field that still reads empty after its inner input took the text did not take
                // it as its value, so this is reported as a failure; args.get(0) exists because
                // textInputFor required exactly one argument.
                if (c instanceof HasValue<?, ?> field && field.isEmpty()) {
                    return ActResult.failed(List.of("The field did not take \""
                            + args.get(0) + "\" as a value: its text input"
                            + " now shows it, but the field's value is empty"
                            + ". Write it the way the field reads it."),
                            sel.describe());
                }
                return ActResult.ok(
                        node(c, new DescribeOptions(1, false)), null);
            }
            // Reasons are formatted as code: detail; when there are none, the outcome's own detail
            // string becomes the single reason.
            List<String> reasons = new ArrayList<>();
            outcome.reasons().forEach(r -> reasons.add(r.code() + ": "
                    + r.detail()));
            if (reasons.isEmpty() && outcome.detail() != null) {
                reasons.add(outcome.detail());
            }
            // point at nested fields that can be driven instead
            if ("settable".equals(capabilityKey)
                    || "selectable".equals(capabilityKey)) {
                // Hints are added only for the settable and selectable keys, so other capabilities
                // report just their own reasons.
                reasons.addAll(nestedFieldHints(c));
            }
            return ActResult.failed(reasons, sel.describe());
        }, ActResult::unreachable);
    }

    /**
     * Shows a highlight on the target.
     *
     * @param target
     *            the target
     * @param note
     *            the note the highlight carries
     * @param step
     *            the step number, or {@code null} for none
     * @return the result
     */
    public ActResult highlight(Object target, String note, Integer step) {
        return highlight(target, note, step, null);
    }

    /**
     * Shows a highlight on the target; when the target is hidden inside a
     * closed concealer that can open it, highlights that concealer instead.
     *
     * @param target
     *            the target
     * @param note
     *            the note the highlight carries
     * @param step
     *            the step number, or {@code null} for none
     * @param revealNote
     *            turns the note into the one shown on the concealer, or
     *            {@code null} to report the hiding part instead
     * @return the result
     */
    public ActResult highlight(Object target, String note, Integer step,
            UnaryOperator<String> revealNote) {
        return onUi(() -> {
            Selector sel;
            try {
                // An unknown #n reference becomes a failure here that echoes the raw target, since
                // there is no selector to describe.
                sel = selector(target);
            } catch (IllegalArgumentException e) {
                return ActResult.failed(List.of(String.valueOf(e.getMessage())),
                        String.valueOf(target));
            }
            Component c = match(target, sel);
            if (c == null) {
                return ActResult.failed(List.of("no match"), sel.describe());
            }
            // A missing step number becomes 0 for Highlight.show.
            int number = step == null ? 0 : step;
            // hiddenBy names what keeps c from being seen, c itself or an enclosing component;
            // empty means c can be highlighted directly.
            Optional<Component> hidden = Highlight.hiddenBy(c);
            if (hidden.isEmpty()) {
                Highlight.show(c, note, number);
                return ActResult.ok(
                        node(c, new DescribeOptions(0, false)),
                        Highlighted.TARGET);
            }
            Component h = hidden.get();
            // Hidden by itself, not by an ancestor: nothing to open.
            if (h == c) {
                return ActResult.failed(List.of("not visible: it is hidden"),
                        sel.describe());
            }
            var concealer = node(h, new DescribeOptions(0, false));
            // Only the concealer that hides the target, and only when it is
            // itself visible, can be highlighted as the way to reveal it.
            var opener = Highlight.concealerOf(c).filter(o -> o.component() == h);
            if (revealNote != null && opener.isPresent()
                    && Highlight.hiddenBy(h).isEmpty()) {
                // A concealer that does not show content when open is treated as a menu; the last
                // show argument is true only for the non-menu case, and the result tells the
                // caller which of the two was highlighted.
                boolean menu = !opener.get().showsContentWhenOpen();
                Highlight.show(h, revealNote.apply(note), number, !menu);
                return ActResult.ok(concealer,
                        menu ? Highlighted.MENU : Highlighted.OPENER);
            }
            // Nothing can open it: name the hiding part.
            String what = "it is inside " + simpleName(typeToken(h))
                    + nameOf(h, concealer) + ", which is hidden or not open";
            // Unlike the other failures, this one carries the concealer rendering; a closed
            // Details labelled Advanced gives: not visible: it is inside Details "Advanced", which
            // is hidden or not open.
            return new ActResult(false, List.of("not visible: " + what),
                    sel.describe(), concealer, null);
        }, ActResult::unreachable);
    }

    /**
     * Strips package and enclosing-class prefixes: a.b.Outer$Inner becomes Inner, and a plain
     * Button stays Button.
     */
    private static String simpleName(String type) {
        String simple = type.substring(type.lastIndexOf('.') + 1);
        return simple.substring(simple.lastIndexOf('$') + 1);
    }

    /** The quoted name of a concealer, or an empty string when it has none. */
    private static String nameOf(Component c, NodeView node) {
        // The order tried is the rendered label, the rendered text, the aria-label attribute, then
        // the first non-empty text of a child in the summary slot.
        String name = node.label() != null && !node.label().isBlank()
                ? node.label() : node.text();
        // fall back to the aria-label, then to the text of a summary slot
        if (name == null || name.isBlank()) {
            name = c.getElement().getAttribute("aria-label");
        }
        if (name == null || name.isBlank()) {
            name = c.getElement().getChildren()
                    .filter(e -> "summary".equals(e.getAttribute("slot")))
                    .map(e -> e.getTextRecursively().strip())
                    .filter(t -> !t.isEmpty()).findFirst().orElse(null);
        }
        // Names over 60 characters keep their first 59 plus an ellipsis, so a 100-character label
        // comes out as 60 characters.
        if (name != null && name.length() > 60) {
            name = name.substring(0, 59) + "…";
        }
        // The leading space lets the caller append this right after the type name; an unnamed
        // concealer adds nothing.
        return name == null || name.isBlank() ? "" : " \"" + name.strip()
                + "\"";
    }

    /**
     * Clears every highlight on the UI.
     *
     * @return the result
     */
    public ActResult clearHighlights() {
        return onUi(() -> {
            // Highlights are cleared per UI, so a root that is not itself a UI must be attached to
            // one.
            UI ui = root instanceof UI u ? u
                    : root.getUI().orElse(null);
            if (ui == null) {
                return ActResult.failed(List.of(
                        "the catalog's root is not attached to a UI"), null);
            }
            Highlight.clear(ui);
            return ActResult.ok(null);
        }, ActResult::unreachable);
    }

    /**
     * Shared by set, activate, select and selectByIndex: resolves the target, runs the action and
     * turns the listed exception types into failed results; other exceptions are not caught here.
     */
    private ActResult act(Object target, Consumer<Component> action) {
        Selector sel = selector(target);
        Component c = match(target, sel);
        if (c == null) {
            return ActResult.failed(List.of("no match"), sel.describe());
        }
        try {
            action.accept(c);
            // Success renders the target with depth 1 so the caller sees its state after the
            // action.
            return ActResult.ok(node(c, new DescribeOptions(1, false)));
        } catch (NotUsableException e) {
            // Each refusal reason is rendered as code: detail, the same format the views and apply
            // use.
            List<String> reasons = new ArrayList<>();
            e.reasons().forEach(
                    r -> reasons.add(r.code() + ": " + r.detail()));
            return ActResult.failed(reasons, sel.describe());
        } catch (CapabilityNotSupportedException e) {
            // The component cannot do it; nested fields may.
            List<String> reasons = new ArrayList<>(
                    List.of("unsupported: " + e.getMessage()));
            reasons.addAll(nestedFieldHints(c));
            return ActResult.failed(reasons, sel.describe());
        } catch (AmbiguousComponentException
                | ComponentNotFoundException e) {
            return ActResult.failed(List.of(e.getMessage()), sel.describe());
        } catch (IllegalArgumentException e) {
            // Rejected argument: name the nested alternatives too.
            List<String> reasons = new ArrayList<>(
                    List.of(String.valueOf(e.getMessage())));
            reasons.addAll(nestedFieldHints(c));
            return ActResult.failed(reasons, sel.describe());
        }
    }

    /**
     * The single settable text input beneath a component that a plain text
     * {@code set} can be retried on. {@code null} when the call is not a
     * plain set of text, when the component is read-only, or when there is no
     * single such input beneath it.
     */
    private Component textInputFor(Component c, String capabilityKey,
            String operation, List<Object> args) {
        // Only settable.set with exactly one text argument qualifies; a number, a list or several
        // arguments never trigger the retry.
        if (!"settable".equals(capabilityKey) || !"set".equals(operation)
                || args == null || args.size() != 1
                || !(args.get(0) instanceof CharSequence)) {
            return null;
        }
        // A read-only field is not bypassed through its inner input.
        if (c instanceof HasValue<?, ?> field && field.isReadOnly()) {
            return null;
        }
        List<Component> inputs = new ArrayList<>();
        collectTextInputs(c, inputs);
        // Exactly one: with two the destination would be a guess.
        return inputs.size() == 1 ? inputs.get(0) : null;
    }

    /**
     * Depth-first search that stops adding once two inputs are found, because two already rule out
     * a single target, and that does not look inside a field it counted.
     */
    private void collectTextInputs(Component parent, List<Component> inputs) {
        parent.getChildren().forEach(child -> {
            if (inputs.size() > 1 || automation.ignores(child)) {
                return;
            }
            // a settable field with a text value counts; other components are
            // searched further down
            if (child instanceof HasValue<?, ?> field
                    && field.getEmptyValue() instanceof String
                    && automation.of(child).has(Settable.class)) {
                inputs.add(child);
            } else {
                collectTextInputs(child, inputs);
            }
        });
    }

    private List<String> nestedFieldHints(Component c) {
        List<String> hints = new ArrayList<>();
        collectNestedFields(c, hints);
        return hints;
    }

    private void collectNestedFields(Component parent, List<String> hints) {
        parent.getChildren().forEach(child -> {
            // The cap is checked before each child, so at most five hints are collected; ignored
            // children and their subtrees are skipped.
            if (hints.size() >= MAX_NESTED_HINTS || automation.ignores(child)) {
                return;
            }
            var caps = automation.of(child);
            List<String> can = new ArrayList<>();
            if (caps.has(Selectable.class)) {
                can.add("selectable");
            }
            if (caps.has(Settable.class)) {
                can.add("settable");
            }
            // A component offering selectable or settable is reported and not searched further;
            // any other component is treated as a container and searched below.
            if (!can.isEmpty()) {
                String label = labelOf(child);
                // A hint reads like: nested field you can drive instead: TextField label="City"
                // can=[settable] sel= followed by the handle, and producing that handle also
                // remembers it for later calls.
                hints.add("nested field you can drive instead: "
                        + typeToken(child)
                        + (label == null ? "" : " label=\"" + label + "\"")
                        + " can=" + can + " sel=" + handleOf(child));
            } else {
                // containers stay transparent: the field may be deeper
                collectNestedFields(child, hints);
            }
        });
    }

    /**
     * Builds the NodeView tree in one walk: path holds the builders of the current component's
     * ancestors, and each visited component is attached to the builder on top after deeper entries
     * are popped.
     */
    private NodeView node(Component from, DescribeOptions options) {
        int depthCap = options.depthOr(Integer.MAX_VALUE);
        Deque<Builder> path = new ArrayDeque<>();
        // A one-element array lets the lambda set the root builder, since captured locals must be
        // effectively final.
        Builder[] root = { null };
        Snapshot.walk(from, (c, facts, depth) -> {
            if (!facts.selectable() || automation.ignores(c)
                    || DescriptionContributors.global().hides(c)) {
                return false;
            }
            // Trace with the start at depth 0: it becomes root[0] and is pushed; a child at depth
            // 1 pops nothing and goes under it; its next sibling at depth 1 pops the first child
            // (size 2 > 1) and also goes under the start.
            while (path.size() > depth) {
                path.pop();
            }
            var b = builderFor(c, facts, options);
            if (path.isEmpty()) {
                root[0] = b;
            } else {
                path.peek().children.add(b);
            }
            path.push(b);
            // Whether depth is below the cap decides descent, so with a cap of 1 the start is
            // expanded and its children at depth 1 are kept but not expanded.
            return depth < depthCap;
        });
        // root[0] stays null when the start component itself is filtered out, and then no view is
        // produced.
        return root[0] == null ? null : root[0].build();
    }

    private Builder builderFor(Component c, NodeFacts facts,
            DescribeOptions options) {
        // capabilities with operations, except usable, which the view carries
        // directly
        var caps = automation.of(c);
        // Lists the keys of capabilities that have operations, in the order the capability set
        // reports them, skipping Usable.
        List<String> can = new ArrayList<>();
        for (Class<? extends Capability> type : caps.all()) {
            if (type == Usable.class) {
                continue;
            }
            CapabilityDescriptor desc = CapabilityDescriptor.of(type);
            if (desc.operations().isEmpty()) {
                continue;
            }
            can.add(desc.key());
        }
        Usable usable = caps.as(Usable.class);
        List<String> reasons = new ArrayList<>();
        // Usability and its refusal reasons go into the view as a flag and code: detail strings.
        usable.reasons().forEach(
                r -> reasons.add(r.code() + ": " + r.detail()));
        List<String> detail = DescriptionContributors.global().describe(c,
                options);
        // without a label, the placeholder is put first in the detail
        String label = labelOf(c, facts);
        if ((label == null || label.isBlank()) && facts.placeholder() != null
                && !facts.placeholder().isBlank()) {
            // The contributors' list is copied before the placeholder is inserted; a placeholder
            // Search becomes placeholder="Search" at the front.
            detail = new ArrayList<>(detail);
            detail.add(0, "placeholder="
                    + quoted(facts.placeholder().strip()));
        }
        return new Builder(handleOf(c), typeToken(c), idOf(c), label,
                textOf(facts), valueOf(c, caps), facts.required(),
                facts.invalid(), facts.errorMessage(), can, usable.isUsable(),
                reasons, detail);
    }

    /**
     * Mutable holder for one node while the walk runs: its values are fixed when created, children
     * grow as later visits attach to it, and build converts the whole tree once the walk ends.
     */
    private static final class Builder {
        final String sel;
        final String type;
        final String id;
        final String label;
        final String text;
        final Object value;
        final boolean required;
        final boolean invalid;
        final String errorMessage;
        final List<String> can;
        final boolean usable;
        final List<String> reasons;
        final List<String> detail;
        final List<Builder> children = new ArrayList<>();

        Builder(String sel, String type, String id, String label, String text,
                Object value,
                boolean required, boolean invalid, String errorMessage,
                List<String> can, boolean usable, List<String> reasons,
                List<String> detail) {
            this.sel = sel;
            this.type = type;
            this.id = id;
            this.label = label;
            this.text = text;
            this.value = value;
            this.required = required;
            this.invalid = invalid;
            this.errorMessage = errorMessage;
            this.can = can;
            this.usable = usable;
            this.reasons = reasons;
            this.detail = detail;
        }

        /**
         * Children are built first, recursively, so the returned view is complete and keeps the
         * walk's visit order.
         */
        NodeView build() {
            List<NodeView> kids = new ArrayList<>();
            for (Builder child : children) {
                kids.add(child.build());
            }
            return new NodeView(sel, type, id, label, text, value, required,
                    invalid, errorMessage, can, usable, reasons, detail, kids);
        }
    }

    private Component match(Object target, Selector sel) {
        // The component remembered for the handle wins while it is still
        // attached inside the root and not ignored.
        // A "#n" target is looked up under the handle the last compact snapshot holds for it.
        HandleMemory.Minted minted = target instanceof String handle
                ? HandleMemory.of(uiOf(root)).minted(handle.strip().matches("#\\d+")
                        ? lastText.sel(handle) : handle.strip()) : null;
        Component seen = minted == null ? null : minted.get();
        // A remembered component is used only while it is attached, has the root as itself or an
        // ancestor, and is not under an ignored ancestor.
        if (seen != null && seen.isAttached() && isWithinRoot(seen)
                && !isIgnored(seen)) {
            return seen;
        }
        // Otherwise the selector's match counts only when it has the
        // remembered type and name; with no match, look for a counterpart.
        Component byPath = firstMatch(sel);
        if (minted == null) {
            return byPath;
        }
        if (byPath != null) {
            // For a remembered handle, a component now found at the same selector is rejected
            // unless it has exactly the remembered class and name, so an action does not land on
            // an unrelated component.
            return byPath.getClass() == minted.type()
                    && Objects.equals(minted.name(),
                            HandleMemory.nameOf(byPath)) ? byPath : null;
        }
        // With no selector match at all, the search falls back to a counterpart in a container
        // that replaced the former one.
        return counterpart(minted);
    }

    /**
     * The single component of the remembered type and name inside the single
     * container of the remembered container type that replaced the former
     * one, or {@code null}.
     */
    private Component counterpart(HandleMemory.Minted minted) {
        // Both a remembered name and a container type are needed to identify a counterpart.
        if (minted.name() == null || minted.containerType() == null) {
            return null;
        }
        Component former = minted.formerContainer();
        // the former container is still there: it was not replaced
        if (former != null && former.isAttached()) {
            return null;
        }
        // Exactly one other container of exactly the remembered class must exist, and exactly one
        // matching component inside it; zero or several at either step give null rather than a
        // guess.
        List<Component> containers = resolveAll(By.type(minted.containerType()))
                .stream()
                .filter(c -> c.getClass() == minted.containerType()
                        && c != former)
                .toList();
        if (containers.size() != 1) {
            return null;
        }
        List<Component> twins = automation.selectAll(By.type(minted.type()))
                .stream()
                .filter(c -> c.getClass() == minted.type()
                        && !isIgnored(c)
                        && minted.name().equals(HandleMemory.nameOf(c))
                        && isInside(c, containers.get(0)))
                .toList();
        return twins.size() == 1 ? twins.get(0) : null;
    }

    /**
     * Counts c itself as inside, so a container is inside itself.
     */
    private static boolean isInside(Component c, Component container) {
        for (Component at = c; at != null;
                at = at.getParent().orElse(null)) {
            if (at == container) {
                return true;
            }
        }
        return false;
    }

    /**
     * Walks up the parents from c; a component in another tree never meets the root and is
     * rejected.
     */
    private boolean isWithinRoot(Component c) {
        for (Component at = c; at != null; at = at.getParent().orElse(null)) {
            if (at == root) {
                return true;
            }
        }
        return false;
    }

    private static UI uiOf(Component c) {
        return c instanceof UI ui ? ui : c.getUI().orElse(null);
    }

    /**
     * The first match in the order selectAll returns, after ignored components are removed.
     */
    private Component firstMatch(Selector sel) {
        return resolveAll(sel).stream().findFirst().orElse(null);
    }

    // Components that are ignored, or under an ignored ancestor, are left out.
    private List<Component> resolveAll(Selector sel) {
        return automation.selectAll(sel).stream().filter(c -> !isIgnored(c))
                .toList();
    }

    /**
     * The walk stops at the root, so ignore marks above the root do not count, and a component
     * whose parents never reach the root gives false.
     */
    private boolean isIgnored(Component c) {
        for (Component at = c; at != null; at = at.getParent().orElse(null)) {
            if (automation.ignores(at)) {
                return true;
            }
            if (at == root) {
                return false;
            }
        }
        return false;
    }

    private String handleOf(Component c) {
        // The id is used only when the component owns its element.
        boolean ownsId = c.getId().isPresent()
                && c.getElement().getComponent().orElse(null) == c;
        Selector sel = ownsId ? By.id(c.getId().get()) : By.refOf(c);
        String handle = codec.handle(sel);
        // Remembering the handle here is what lets match find this component again by handle, even
        // after the selector no longer matches it.
        HandleMemory.of(uiOf(c)).remember(handle, c);
        return handle;
    }

    private static String idOf(Component c) {
        return c.getId().orElse(null);
    }

    private static String labelOf(Component c) {
        return c instanceof HasLabel hl ? hl.getLabel() : null;
    }

    /**
     * Blank labels fall through to the aria-label, which is stripped; a blank aria-label gives
     * null.
     */
    private static String labelOf(Component c, NodeFacts facts) {
        // the component's own label first, then the aria-label
        var live = c instanceof HasLabel hl ? hl.getLabel() : null;
        if (live != null && !live.isBlank()) {
            return live;
        }
        String label = facts.ariaLabel();
        return label == null || label.isBlank() ? null : label.strip();
    }

    private static Object valueOf(Component c, CapabilitySet caps) {
        Object v;
        // a reader that throws yields no value
        try {
            // A missing Readable gives null, and any runtime exception from reading also gives
            // null.
            v = caps.tryAs(Readable.class)
                    .map(Readable::value)
                    .orElse(null);
        } catch (RuntimeException e) {
            return null;
        }
        // Empty text gives null; password fields get a fixed mask whatever their length; other
        // text over 200 characters keeps its first 200 plus an ellipsis, so a 250-character value
        // becomes 201 characters.
        if (v instanceof CharSequence cs) {
            // no blanks and no passwords: a password is masked
            if (cs.isEmpty()) {
                return null;
            }
            if (isPassword(c)) {
                return "********";
            }
            String s = cs.toString();
            return s.length() > MAX_VALUE_LENGTH
                    ? s.substring(0, MAX_VALUE_LENGTH) + "…" : s;
        }
        // Numbers and booleans pass through, enums become their constant name and date-time values
        // their toString; any other type, such as a collection, gives null.
        if (v instanceof Number || v instanceof Boolean) {
            return v;
        }
        if (v instanceof Enum<?> e) {
            return e.name();
        }
        if (v instanceof TemporalAccessor) {
            return v.toString();
        }
        return null;
    }

    /**
     * A password field is recognised by its tag, its type attribute or its type property, the last
     * two compared without regard to case.
     */
    private static boolean isPassword(Component c) {
        Element element = c.getElement();
        return "vaadin-password-field".equals(element.getTag())
                || "password".equalsIgnoreCase(element.getAttribute("type"))
                || "password".equalsIgnoreCase(element.getProperty("type"));
    }

    private static String textOf(NodeFacts facts) {
        // trimmed, and null when blank
        String t = facts.text();
        // Surrounding whitespace is trimmed, and blank or missing text becomes null so the view
        // omits it.
        return t == null || t.isBlank() ? null : t.trim();
    }

    /**
     * Classes in com.vaadin. packages are shown by simple name, such as Button; any other class
     * keeps its fully qualified name.
     */
    private static String typeToken(Component c) {
        String fqn = c.getClass().getName();
        return fqn.startsWith("com.vaadin.") ? c.getClass().getSimpleName()
                : fqn;
    }

    /**
     * Backslashes are escaped first so the escapes added for quotes and newlines are not doubled;
     * the input a"b becomes "a\"b".
     */
    private static String quoted(String value) {
        return "\"" + value.replace("\\", "\\\\").replace("\"", "\\\"")
                .replace("\n", "\\n") + "\"";
    }
}
