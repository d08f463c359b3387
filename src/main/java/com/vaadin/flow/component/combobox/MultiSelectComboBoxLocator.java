package com.vaadin.flow.component.combobox;

import com.vaadin.browserless.Clickable;
import com.vaadin.browserless.locator.HasAriaLabelFilter;
import com.vaadin.browserless.locator.HasLabelFilter;
import com.vaadin.browserless.locator.HasPlaceholderFilter;
import com.vaadin.browserless.locator.HasThemeFilter;
import com.vaadin.browserless.locator.HasValueFilter;
import com.vaadin.browserless.locator.Locator;

import java.util.List;
import java.util.Set;

/**
 * Locator class for finding and interacting with MultiSelectComboBox components in tests.
 */
public class MultiSelectComboBoxLocator<Y>
    extends Locator<MultiSelectComboBox<Y>, MultiSelectComboBoxLocator<Y>>
    implements Clickable<MultiSelectComboBox<Y>>,
    HasLabelFilter<MultiSelectComboBox<Y>, MultiSelectComboBoxLocator<Y>>,
    HasAriaLabelFilter<MultiSelectComboBox<Y>, MultiSelectComboBoxLocator<Y>>,
    HasPlaceholderFilter<MultiSelectComboBox<Y>, MultiSelectComboBoxLocator<Y>>,
    HasValueFilter<MultiSelectComboBox<Y>, Set<Y>, MultiSelectComboBoxLocator<Y>>,
    HasThemeFilter<MultiSelectComboBox<Y>, MultiSelectComboBoxLocator<Y>> {

    public MultiSelectComboBoxLocator(Class<Y> yType) {
        super(MultiSelectComboBox.class);
    }

    public MultiSelectComboBoxLocator(MultiSelectComboBox<Y> component) {
        super(MultiSelectComboBox.class, component);
    }

    @Override
    public MultiSelectComboBox<Y> getComponent() {
        return component();
    }

    @Override
    public void ensureComponentIsUsable() {
        new MultiSelectComboBoxTester<>(component()).ensureComponentIsUsable();
    }

    /**
     * Sets the text in the {@link MultiSelectComboBox}'s filter field, causing the suggestions
     * to be filtered accordingly.
     */
    public void setFilter(String filter) {
        // A new tester is made on every call, so the filter can only reach later getSuggestions
        // calls through the component.
        new MultiSelectComboBoxTester<>(component()).setFilter(filter);
    }

    /**
     * Selects the items of the {@link MultiSelectComboBox} that match the given labels.
     */
    public void selectItem(String... selection) {
        // Several labels can be given in one call. With no arguments the tester receives an empty
        // array. Unlike ComboBoxLocator, there is no single-String overload.
        new MultiSelectComboBoxTester<>(component()).selectItem(selection);
    }

    /**
     * Returns the currently selected items in the {@link MultiSelectComboBox}.
     */
    public Set<Y> getSelected() {
        // The selection is a Set<Y>, matching the value type declared for HasValueFilter on this
        // locator.
        return new MultiSelectComboBoxTester<>(component()).getSelected();
    }

    /**
     * Returns the labels of the current suggestions in the {@link MultiSelectComboBox}.
     *
     * @return labels of the current suggestions
     */
    public List<String> getSuggestions() {
        // Labels here and items in getSuggestionItems come from separate tester instances.
        return new MultiSelectComboBoxTester<>(component()).getSuggestions();
    }

    /**
     * Returns the items of the current suggestions in the {@link MultiSelectComboBox}.
     *
     * @return current suggestions items
     */
    public List<Y> getSuggestionItems() {
        return new MultiSelectComboBoxTester<>(component()).getSuggestionItems();
    }

}
