/*
 * Carries out activation by handing the component fixed at construction to Interactions.fireClick,
 * the same helper ClickAdapter uses for clicks.
 */
package com.vaadin.flow.automation.component;

import com.vaadin.flow.automation.Activatable;
import com.vaadin.flow.component.Component;

/**
 * An {@link com.vaadin.flow.automation.Activatable} that activates a component
 * by firing a click on it.
 *
 * @see com.vaadin.flow.automation.Activatable
 */
public final class ActivatableAdapter implements Activatable {
    private final Component c;
    public ActivatableAdapter(Component c) { this.c = c; }
    @Override public void activate() { Interactions.fireClick(c); }
}
