/*
 * Carries out Clickable calls on the component fixed at construction through
 * Interactions.fireClick. click and rightClick reduce to the button-and-modifiers form, while
 * doubleClick calls fireClick directly with a count of 2 and no modifiers.
 */
package com.vaadin.flow.automation.component;

import com.vaadin.flow.automation.Clickable;
import com.vaadin.flow.automation.MetaKey;
import com.vaadin.flow.automation.MouseButton;
import com.vaadin.flow.component.Component;

import java.util.Set;

/**
 * A {@link com.vaadin.flow.automation.Clickable} that fires click events on a
 * component, with the given mouse button, click count and modifier keys.
 *
 * @see com.vaadin.flow.automation.Clickable
 */
public final class ClickAdapter implements Clickable {
    private final Component c;
    public ClickAdapter(Component c) { this.c = c; }
    @Override public void click() { click(MouseButton.LEFT, Set.of()); }
    @Override
    public void click(MouseButton button, Set<MetaKey> modifiers) {
        // The button goes over as its enum ordinal with a count of 1, and each modifier flag is
        // true only when the set holds that key.
        Interactions.fireClick(c, button.ordinal(), 1,
                modifiers.contains(MetaKey.CTRL), modifiers.contains(MetaKey.SHIFT),
                modifiers.contains(MetaKey.ALT), modifiers.contains(MetaKey.META));
    }
    @Override public void rightClick() { click(MouseButton.RIGHT, Set.of()); }
    @Override
    public void doubleClick() {
        Interactions.fireClick(c, MouseButton.LEFT.ordinal(), 2, false, false, false, false);
    }
}
