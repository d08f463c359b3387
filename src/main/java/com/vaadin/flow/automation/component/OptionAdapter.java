/*
 * Resolves text, indexes and collections to the items of a live selection component and writes
 * single or multi selections through Interactions.setValue. Items come from the component's list
 * or generic data view on every call. Labels come from its item-label generator, with
 * String.valueOf as the fallback. Matching for set and selectByContentMatching goes through
 * ContentMatch. The exact-content methods compare lowercased labels. Every select and deselect
 * first checks the component's item-enabled predicate. Multi-select writes replace the whole value
 * set with an edited copy of the current selection.
 */
package com.vaadin.flow.automation.component;

import com.vaadin.flow.automation.CapabilityDescriptor;
import com.vaadin.flow.automation.Indexable;
import com.vaadin.flow.automation.NotUsableException;
import com.vaadin.flow.automation.Readable;
import com.vaadin.flow.automation.Selectable;
import com.vaadin.flow.automation.Settable;
import com.vaadin.flow.automation.UsabilityReason;
import com.vaadin.flow.component.Component;
import com.vaadin.flow.component.HasValue;
import com.vaadin.flow.component.ItemLabelGenerator;
import com.vaadin.flow.data.provider.HasDataView;
import com.vaadin.flow.data.provider.HasListDataView;
import com.vaadin.flow.data.selection.MultiSelect;

import java.lang.reflect.Method;
import java.util.ArrayList;
import java.util.Collection;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Objects;
import java.util.Optional;
import java.util.Set;
import java.util.function.BiPredicate;
import java.util.function.Predicate;

/**
 * Serves {@link Selectable} for components with a single- or multi-option value
 * selection, resolving labels and items against the live component. A
 * single-select component's value is the selected item; a multi-select
 * component's value is the selected items.
 */
public final class OptionAdapter
        implements Selectable, Readable, Indexable,
        Settable {

    /**
     * This is the only state. Items, labels, selection and enabled flags are all read again from
     * it on each operation.
     */
    private final Component component;

    /**
     * Creates an adapter for the given component.
     *
     * @param component
     *            the option-selection component, not {@code null}
     */
    public OptionAdapter(Component component) {
        this.component = component;
    }

    @Override
    public void set(Object value) {
        // firstItem lowercases both sides and needs an equal label, so "  " clears the selection
        // unless some option's label is exactly "  ".
        if (value instanceof CharSequence text
                && (text.toString().isBlank() && firstItem(text.toString(),
                        String::equals).isEmpty())) {
            // a blank text with no blank item clears the selection
            value = null;
        }
        // A null value on a component that is neither MultiSelect nor HasValue is silently
        // ignored.
        if (value == null) {
            if (component instanceof MultiSelect) {
                setSelection(new LinkedHashSet<>());
            } else if (component instanceof HasValue<?, ?> field) {
                Interactions.setValue((HasValue<?, Object>) field, null);
            }
            return;
        }
        // In multi-select mode the given values replace the selection instead of adding to it.
        // Each entry is matched by its String.valueOf text. Any unmatched or disabled entry throws
        // before setSelection, so nothing is applied partially. Duplicates collapse and the given
        // order is kept.
        if (component instanceof MultiSelect) {
            // Text that matches no single option is split on the recorder's separator, ','.
            if (value instanceof CharSequence text && matching(text.toString()).isEmpty()) {
                value = List.of(text.toString().split(","));
            }
            Set<Object> items = new LinkedHashSet<>();
            for (Object v : (value instanceof Collection<?> c) ? c
                    : List.of(value)) {
                Object item = matchItem(String.valueOf(v));
                ensureItemEnabled(item);
                items.add(item);
            }
            setSelection(items);
            return;
        }
        // Non-text values are matched by their text, so Integer 3 is looked up as "3".
        select(matchItem(String.valueOf(value)));
    }

    /**
     * Resolves content to an item via {@link #matching(String)}, failing with
     * the no-match message.
     */
    private Object matchItem(String content) {
        return matching(content).orElseThrow(
                () -> new IllegalArgumentException(noMatch(content)));
    }

    @Override
    public void selectByContent(String content) {
        // The match is exact but case-insensitive, because firstItem lowercases both sides. On a
        // multi-select component the item is added to the existing selection.
        select(firstItem(content, String::equals).orElseThrow(() -> new IllegalArgumentException(
                "No option exactly matching '" + content + "'. "
                        + noMatch(content))));
    }

    @Override
    public void selectByContentMatching(String content) {
        select(matching(content).orElseThrow(
                () -> new IllegalArgumentException(noMatch(content))));
    }

    /**
     * The failure message for content that matches no option.
     */
    private String noMatch(String content) {
        // It delegates to ContentMatch with the same items and labels that matching() uses, so the
        // message reflects the options that were actually searched.
        return ContentMatch.noMatch(content, allItems(), labeller()::apply,
                "option");
    }

    /**
     * The first option matching content, or empty.
     */
    private Optional<Object> matching(String content) {
        return ContentMatch.find(content, allItems(), labeller()::apply,
                "option");
    }

    private void select(Object item) {
        // A disabled option throws before any value is written.
        ensureItemEnabled(item);
        if (component instanceof MultiSelect) {
            // The item is added to a copy of the current selection, so earlier picks stay
            // selected.
            setSelection(addTo(currentSelection(), item));
        } else if (component instanceof HasValue<?, ?> hv) {
            Interactions.setValue((HasValue<?, Object>) hv, item);
        }
    }

    /**
     * Refuses to act on a disabled option, reading the component's live
     * item-enabled predicate.
     */
    private void ensureItemEnabled(Object item) {
        if (!itemEnabled(item)) {
            throw new NotUsableException(List.of(UsabilityReason.of("disabled",
                    "option '" + labeller().apply(item) + "' is disabled")));
        }
    }

    /**
     * Whether the item is enabled per the component's live item-enabled
     * predicate; defaults to enabled when unavailable.
     */
    private boolean itemEnabled(Object item) {
        // The getItemEnabledProvider accessor is looked up publicly on the runtime class. If it is
        // missing, returns null or a non-Predicate, or throws, the item counts as enabled. An
        // exception from the predicate itself still propagates.
        try {
            Object provider = component.getClass()
                    .getMethod("getItemEnabledProvider").invoke(component);
            if (!(provider instanceof Predicate<?> pred)) {
                return true;
            }
            return ((Predicate<Object>) pred).test(item);
        } catch (ReflectiveOperationException e) {
            return true;
        }
    }

    @Override
    public void deselectByContent(String content) {
        // This uses the same exact, case-insensitive lookup as selectByContent.
        deselect(firstItem(content, String::equals).orElseThrow(() -> new IllegalArgumentException(
                "No option exactly matching '" + content + "'")));
    }

    private void deselect(Object item) {
        // Deselection is also refused for a disabled option.
        ensureItemEnabled(item);
        if (component instanceof MultiSelect) {
            setSelection(removeFrom(currentSelection(), item));
        } else if (component instanceof HasValue<?, ?> hv
                && Objects.equals(hv.getValue(), item)) {
            // A single-select field is cleared only when the item is its current value. clear() is
            // called directly, so no focus, change or blur events are sent.
            hv.clear();
        }
    }

    @Override
    public void selectByIndex(int index) {
        // The index refers to the unfiltered item order from allItems.
        select(itemAt(index));
    }

    @Override
    public void deselectByIndex(int index) {
        deselect(itemAt(index));
    }

    @Override
    public boolean isSelectedByContent(String content) {
        Object item = firstItem(content, String::equals).orElseThrow(() -> new IllegalArgumentException(
                "No option exactly matching '" + content + "'"));
        // A missing option throws instead of returning false.
        return isItemSelected(item);
    }

    @Override
    public boolean isSelectedByIndex(int index) {
        return isItemSelected(itemAt(index));
    }

    private boolean isItemSelected(Object item) {
        if (component instanceof MultiSelect) {
            return currentSelection().contains(item);
        }
        return component instanceof HasValue<?, ?> hv
                && Objects.equals(hv.getValue(), item);
    }

    @Override
    public void selectAll() {
        requireMultiSelect("selectAll");
        Set<Object> enabled = new LinkedHashSet<>();
        // Disabled items are left out, and the result replaces any previous selection.
        for (Object item : allItems()) {
            if (itemEnabled(item)) {
                enabled.add(item);
            }
        }
        setSelection(enabled);
    }

    @Override
    public void deselectAll() {
        if (component instanceof MultiSelect) {
            setSelection(new LinkedHashSet<>());
        } else if (component instanceof HasValue<?, ?>) {
            HasValue<?, Object> field = (HasValue<?, Object>) component;
            // The field's own empty value is used instead of null, and the change goes through the
            // full event sequence.
            Interactions.setValue(field, field.getEmptyValue());
        }
    }

    private void requireMultiSelect(String op) {
        if (!multiSelect()) {
            throw new UnsupportedOperationException(
                    op + " requires a multi-select component");
        }
    }

    private Object itemAt(int index) {
        List<Object> items = allItems();
        // For example, with 3 items index 3 throws "index 3 out of bounds (size 3)", and so does
        // -1.
        if (index < 0 || index >= items.size()) {
            throw new IllegalArgumentException(
                    "index " + index + " out of bounds (size " + items.size()
                            + ")");
        }
        return items.get(index);
    }

    @Override
    public boolean multiSelect() {
        return component instanceof MultiSelect;
    }

    @Override
    public boolean compositeContent() {
        // It always returns false. Labels are plain strings from the labeller.
        return false;
    }

    @Override
    public Object value() {
        Object v = component instanceof HasValue<?, ?> hv ? hv.getValue()
                : null;
        if (v instanceof Collection<?> col) {
            // For a multi-select this is the first element in the collection's iteration order, or
            // null when nothing is selected.
            return col.stream().findFirst().orElse(null);
        }
        return v;
    }

    @Override
    public List<Object> values() {
        Object v = component instanceof HasValue<?, ?> hv ? hv.getValue()
                : null;
        if (v instanceof Collection<?> col) {
            // A copy is returned, so callers cannot change the component's value set.
            return new ArrayList<>(col);
        }
        return v == null ? List.of() : List.of(v);
    }

    @Override
    public List<String> items(String filter, int offset, int limit) {
        return options(filter, offset, limit);
    }

    @Override
    public List<String> options(String filter, int offset, int limit) {
        // Pages are cut from the unfiltered labels list. With no filter and offset 0, position i
        // matches selectByIndex(i) as long as the items do not change between calls.
        return Paging.page(labels(), filter, offset, limit);
    }

    @Override
    public CapabilityDescriptor descriptor() {
        return CapabilityDescriptor.of(Selectable.class);
    }

    // --- live resolution helpers ---

    /**
     * All items, via the strict list-data view (throwing unless bound to a list
     * provider), else the generic data view.
     */
    private List<Object> allItems() {
        if (component instanceof HasListDataView<?, ?> listView) {
            try {
                // getListDataView throws IllegalStateException when the component is not backed by
                // an in-memory list, which is the cue to try the generic view.
                return (List<Object>) listView.getListDataView().getItems()
                        .toList();
            } catch (IllegalStateException e) {
                // not list-bound; fall through to the generic data view
            }
        }
        if (component instanceof HasDataView<?, ?, ?>) {
            HasDataView<Object, Object, ?> dataView = (HasDataView<Object, Object, ?>) component;
            return dataView.getGenericDataView().getItems().toList();
        }
        // Components with neither view report no options, so every content or index lookup then
        // fails.
        return List.of();
    }

    private List<String> labels() {
        ItemLabelGenerator<Object> labeller = labeller();
        List<String> out = new ArrayList<>();
        for (Object item : allItems()) {
            // Labels keep the allItems order, one per item, including null labels.
            out.add(labeller.apply(item));
        }
        return out;
    }

    private Optional<Object> firstItem(String content,
            BiPredicate<String, String> match) {
        // A null content becomes an empty needle. Lowercasing uses the default locale, unlike
        // Paging's Locale.ROOT.
        String needle = content == null ? "" : content.toLowerCase();
        ItemLabelGenerator<Object> labeller = labeller();
        return allItems().stream().filter(it -> {
            String label = labeller.apply(it);
            return label != null && match.test(label.toLowerCase(), needle);
        }).findFirst();
    }

    private ItemLabelGenerator<Object> labeller() {
        return itemLabels(component).orElse(String::valueOf);
    }

    /**
     * The component's item-label generator via its public accessor, or empty
     * when
     * none is set.
     */
    static Optional<ItemLabelGenerator<Object>> itemLabels(
            Component component) {
        try {
            // The accessor is found by name, so any component with a public getItemLabelGenerator
            // works, whatever its type.
            Method m = component.getClass()
                    .getMethod("getItemLabelGenerator");
            Object g = m.invoke(component);
            if (g instanceof ItemLabelGenerator<?> ilg) {
                return Optional
                        .of((ItemLabelGenerator<Object>) ilg);
            }
        } catch (ReflectiveOperationException ignore) {
            // fall back to toString labels
        }
        return Optional.empty();
    }

    // --- selection set mutation ---

    private Set<Object> currentSelection() {
        // A mutable copy is returned so addTo and removeFrom never edit the set the component
        // holds. A non-Set value gives an empty selection.
        Object v = component instanceof HasValue<?, ?> hv ? hv.getValue()
                : null;
        return (v instanceof Set<?>) ? new LinkedHashSet<>((Set<Object>) v)
                : new LinkedHashSet<>();
    }

    private static Set<Object> addTo(Set<Object> sel, Object item) {
        sel.add(item);
        return sel;
    }

    private static Set<Object> removeFrom(Set<Object> sel, Object item) {
        sel.remove(item);
        return sel;
    }

    private void setSelection(Set<Object> selection) {
        // Every caller reaches this only for MultiSelect components, through an instanceof check
        // or requireMultiSelect, so the cast targets a set-valued HasValue.
        Interactions.setValue((HasValue<?, Set<Object>>) component, selection);
    }
}
