package com.vaadin.flow.component.accordion;

import com.vaadin.browserless.Clickable;
import com.vaadin.browserless.locator.Locator;

/**
 * Locator class for finding and interacting with Accordion components in tests.
 */
public class AccordionLocator
    extends Locator<Accordion, AccordionLocator> implements Clickable<Accordion> {

    public AccordionLocator() {
        super(Accordion.class);
    }

    /**
     * Binds the locator to an existing component. The no-argument constructor gives only the class
     * to search for.
     */
    public AccordionLocator(Accordion component) {
        super(Accordion.class, component);
    }

    @Override
    public Accordion getComponent() {
        return component();
    }

    @Override
    public void ensureComponentIsUsable() {
        // Every method wraps component() in a new tester, so this locator keeps no tester state
        // between calls.
        new AccordionTester<>(component()).ensureComponentIsUsable();
    }

    /**
     * Opens the details panel with the specified summary.
     */
    public void openDetails(String summary) {
        // Panels are addressed by their summary text, not by index.
        new AccordionTester<>(component()).openDetails(summary);
    }

    /**
     * Checks if the panel with the specified summary is open.
     */
    public boolean isOpen(String summary) {
        return new AccordionTester<>(component()).isOpen(summary);
    }

    /**
     * Gets the panel with the specified summary.
     */
    public AccordionPanel getPanel(String summary) {
        return new AccordionTester<>(component()).getPanel(summary);
    }

    /**
     * Checks if a panel with the specified summary exists.
     */
    public boolean hasPanel(String summary) {
        return new AccordionTester<>(component()).hasPanel(summary);
    }

}
