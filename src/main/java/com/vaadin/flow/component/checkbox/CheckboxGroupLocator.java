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
        return component();
    }

    @Override
    public void ensureComponentIsUsable() {
        // Each call builds a new tester around the current component, so nothing is cached in the
        // locator between calls.
        new CheckboxGroupTester<>(component()).ensureComponentIsUsable();
    }

    /**
     * Selects the item displayed with the specified text.
     */
    public void selectItem(String selection) {
        // The selection methods here take displayed text, not values of type V.
        new CheckboxGroupTester<>(component()).selectItem(selection);
    }

    /**
     * Selects the items displayed with the specified texts.
     */
    public void selectItems(String... selection) {
        new CheckboxGroupTester<>(component()).selectItems(selection);
    }

    /**
     * Selects the items displayed with the specified texts.
     */
    public void selectItems(Collection<String> selection) {
        // The array and collection overloads forward their argument unchanged. An empty array or
        // collection still reaches the tester.
        new CheckboxGroupTester<>(component()).selectItems(selection);
    }

    /**
     * Selects all available items.
     */
    public void selectAll() {
        new CheckboxGroupTester<>(component()).selectAll();
    }

    /**
     * Deselects the item displayed with the specified text.
     */
    public void deselectItem(String selection) {
        new CheckboxGroupTester<>(component()).deselectItem(selection);
    }

    /**
     * Deselects the items displayed with the specified texts.
     */
    public void deselectItems(String... selection) {
        new CheckboxGroupTester<>(component()).deselectItems(selection);
    }

    /**
     * Deselects the items displayed with the specified texts.
     */
    public void deselectItems(Collection<String> selection) {
        new CheckboxGroupTester<>(component()).deselectItems(selection);
    }

    /**
     * Deselects all available items.
     */
    public void deselectAll() {
        new CheckboxGroupTester<>(component()).deselectAll();
    }

    /**
     * Gets the selected values.
     */
    public Set<V> getSelected() {
        // The returned set comes straight from the tester; this locator does not copy it.
        return new CheckboxGroupTester<>(component()).getSelected();
    }

    /**
     * Updates the selection based on the given displayed labels and applies the given merge
     * operation.
     */
    public void updateSelection(Collection<String> selection,
                                BiConsumer<Collection<V>, Collection<V>> updater) {
        // The updater is a BiConsumer, so it must change one of the collections in place. It
        // cannot return a new selection.
        new CheckboxGroupTester<>(component()).updateSelection(selection, updater);
    }

}
