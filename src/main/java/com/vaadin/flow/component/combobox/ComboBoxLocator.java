package com.vaadin.flow.component.combobox;

import com.vaadin.browserless.Clickable;
import com.vaadin.browserless.locator.HasAriaLabelFilter;
import com.vaadin.browserless.locator.HasLabelFilter;
import com.vaadin.browserless.locator.HasPlaceholderFilter;
import com.vaadin.browserless.locator.HasThemeFilter;
import com.vaadin.browserless.locator.HasValueFilter;
import com.vaadin.browserless.locator.Locator;

import java.util.List;

/**
 * Locator class for finding and interacting with ComboBox components in tests.
 */
public class ComboBoxLocator<Y>
    extends Locator<ComboBox<Y>, ComboBoxLocator<Y>>
    implements Clickable<ComboBox<Y>>,
    HasLabelFilter<ComboBox<Y>, ComboBoxLocator<Y>>,
    HasAriaLabelFilter<ComboBox<Y>, ComboBoxLocator<Y>>,
    HasPlaceholderFilter<ComboBox<Y>, ComboBoxLocator<Y>>,
    HasValueFilter<ComboBox<Y>, Y, ComboBoxLocator<Y>>,
    HasThemeFilter<ComboBox<Y>, ComboBoxLocator<Y>> {

    public ComboBoxLocator(Class<Y> yType) {
        super(ComboBox.class);
    }

    public ComboBoxLocator(ComboBox<Y> component) {
        super(ComboBox.class, component);
    }

    @Override
    public ComboBox<Y> getComponent() {
        return component();
    }

    @Override
    public void ensureComponentIsUsable() {
        new ComboBoxTester<>(component()).ensureComponentIsUsable();
    }

    /**
     * Sets the text in the {@link ComboBox}'s filter field, causing the suggestions to be
     * filtered accordingly.
     */
    public void setFilter(String filter) {
        // A new tester is made on every call, so a filter set here cannot be held by a tester.
        // Later getSuggestions calls can only see it through the component.
        new ComboBoxTester<>(component()).setFilter(filter);
    }

    /**
     * Selects the item of the {@link ComboBox} that matches the given label.
     */
    public void selectItem(String selection) {
        // Matches by displayed label, like the strings getSuggestions returns, not by item value.
        new ComboBoxTester<>(component()).selectItem(selection);
    }

    /**
     * Returns the currently selected item in the {@link ComboBox}.
     */
    public Y getSelected() {
        return new ComboBoxTester<>(component()).getSelected();
    }

    /**
     * Returns the labels of the current suggestions in the {@link ComboBox}.
     *
     * @return labels of the current suggestions
     */
    public List<String> getSuggestions() {
        // Labels and items come from separate calls, each on its own tester instance.
        return new ComboBoxTester<>(component()).getSuggestions();
    }

    /**
     * Returns the items of the current suggestions in the {@link ComboBox}.
     *
     * @return current suggestions items
     */
    public List<Y> getSuggestionItems() {
        return new ComboBoxTester<>(component()).getSuggestionItems();
    }

}
