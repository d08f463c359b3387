/*
 * Finds a Checkbox in browserless tests and acts on it. Each action builds a new CheckboxTester
 * around the component returned by component() and delegates to it, so no tester state is kept
 * between calls.
 */
package com.vaadin.flow.component.checkbox;

import com.vaadin.browserless.Clickable;
import com.vaadin.browserless.MetaKeys;
import com.vaadin.browserless.locator.HasAriaLabelFilter;
import com.vaadin.browserless.locator.HasLabelFilter;
import com.vaadin.browserless.locator.HasThemeFilter;
import com.vaadin.browserless.locator.HasValueFilter;
import com.vaadin.browserless.locator.Locator;

/**
 * Locator class for finding and interacting with Checkbox components in tests.
 */
public class CheckboxLocator
    extends Locator<Checkbox, CheckboxLocator> implements Clickable<Checkbox>,
    HasLabelFilter<Checkbox, CheckboxLocator>,
    HasAriaLabelFilter<Checkbox, CheckboxLocator>,
    HasValueFilter<Checkbox, Boolean, CheckboxLocator>,
    HasThemeFilter<Checkbox, CheckboxLocator> {

    /**
     * Passes only the Checkbox type, so no component is bound at construction.
     */
    public CheckboxLocator() {
        super(Checkbox.class);
    }

    /**
     * Binds an already found checkbox instance.
     */
    public CheckboxLocator(Checkbox component) {
        super(Checkbox.class, component);
    }

    @Override
    public Checkbox getComponent() {
        return component();
    }

    @Override
    public void ensureComponentIsUsable() {
        new CheckboxTester<>(component()).ensureComponentIsUsable();
    }

    /**
     * Clicks the {@link Checkbox} component.
     */
    @Override
    public void click(int button, MetaKeys metaKeys) {
        // The click goes through CheckboxTester rather than the inherited Clickable behaviour.
        new CheckboxTester<>(component()).click(button, metaKeys);
    }

}
