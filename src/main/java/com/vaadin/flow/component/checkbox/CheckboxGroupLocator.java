package com.vaadin.flow.component.checkbox;

import com.vaadin.browserless.Clickable;
import com.vaadin.browserless.locator.HasAriaLabelFilter;
import com.vaadin.browserless.locator.HasLabelFilter;
import com.vaadin.browserless.locator.HasThemeFilter;
import com.vaadin.browserless.locator.HasValueFilter;
import com.vaadin.browserless.locator.Locator;

import java.util.Collection;
import java.util.Set;
import java.util.function.BiConsumer;

/**
 * Locator class for finding and interacting with CheckboxGroup components in tests.
 */
public class CheckboxGroupLocator<V>
    extends Locator<CheckboxGroup<V>, CheckboxGroupLocator<V>>
    implements Clickable<CheckboxGroup<V>>,
    HasLabelFilter<CheckboxGroup<V>, CheckboxGroupLocator<V>>,
    HasAriaLabelFilter<CheckboxGroup<V>, CheckboxGroupLocator<V>>,
    HasValueFilter<CheckboxGroup<V>, Set<V>, CheckboxGroupLocator<V>>,
    HasThemeFilter<CheckboxGroup<V>, CheckboxGroupLocator<V>> {

    public CheckboxGroupLocator(Class<V> vType) {
        super(CheckboxGroup.class);
    }

    public CheckboxGroupLocator(CheckboxGroup<V> component) {
        super(CheckboxGroup.class, component);
    }

    @Override
    public CheckboxGroup<V> getComponent() {
        // The superclass is given the raw CheckboxGroup.class, so component() must be cast. The
        // cast is unchecked, so V is not verified at runtime.
        return (CheckboxGroup<V>) component();
    }

    @Override
    public void ensureComponentIsUsable() {
        // Each call builds a new tester around the current component, so nothing is cached in the
        // locator between calls.
        new CheckboxGroupTester<>((CheckboxGroup<V>) component()).ensureComponentIsUsable();
    }

    /**
     * Selects the item displayed with the specified text.
     */
    public void selectItem(String selection) {
        // The selection methods here take displayed text, not values of type V.
        new CheckboxGroupTester<>((CheckboxGroup<V>) component()).selectItem(selection);
    }

    /**
     * Selects the items displayed with the specified texts.
     */
    public void selectItems(String... selection) {
        new CheckboxGroupTester<>((CheckboxGroup<V>) component()).selectItems(selection);
    }

    /**
     * Selects the items displayed with the specified texts.
     */
    public void selectItems(Collection<String> selection) {
        // The array and collection overloads forward their argument unchanged. An empty array or
        // collection still reaches the tester.
        new CheckboxGroupTester<>((CheckboxGroup<V>) component()).selectItems(selection);
    }

    /**
     * Selects all available items.
     */
    public void selectAll() {
        new CheckboxGroupTester<>((CheckboxGroup<V>) component()).selectAll();
    }

    /**
     * Deselects the item displayed with the specified text.
     */
    public void deselectItem(String selection) {
        new CheckboxGroupTester<>((CheckboxGroup<V>) component()).deselectItem(selection);
    }

    /**
     * Deselects the items displayed with the specified texts.
     */
    public void deselectItems(String... selection) {
        new CheckboxGroupTester<>((CheckboxGroup<V>) component()).deselectItems(selection);
    }

    /**
     * Deselects the items displayed with the specified texts.
     */
    public void deselectItems(Collection<String> selection) {
        new CheckboxGroupTester<>((CheckboxGroup<V>) component()).deselectItems(selection);
    }

    /**
     * Deselects all available items.
     */
    public void deselectAll() {
        new CheckboxGroupTester<>((CheckboxGroup<V>) component()).deselectAll();
    }

    /**
     * Gets the selected values.
     */
    public Set<V> getSelected() {
        // The returned set comes straight from the tester; this locator does not copy it.
        return new CheckboxGroupTester<>((CheckboxGroup<V>) component()).getSelected();
    }

    /**
     * Updates the selection based on the given displayed labels and applies the given merge
     * operation.
     */
    public void updateSelection(Collection<String> selection,
                                BiConsumer<Collection<V>, Collection<V>> updater) {
        // The updater is a BiConsumer, so it must change one of the collections in place. It
        // cannot return a new selection.
        new CheckboxGroupTester<>((CheckboxGroup<V>) component()).updateSelection(selection, updater);
    }

}
