package com.vaadin.flow.automation.ai;

/**
 * Roles a component can play when highlighted.
 */
public enum Highlighted {

    /** The acted-on component. */
    TARGET,
    /**
     * The component whose activation opened a dialog, when it was not the
     * target itself.
     */
    OPENER,
    /** Menu options to reveal. */
    MENU
}
