/*
 * Flips a boolean field's value whenever it is activated, using the shared interaction event
 * sequence.
 */
package com.vaadin.flow.automation.component;

import com.vaadin.flow.automation.Activatable;
import com.vaadin.flow.component.HasValue;

/**
 * Serves {@link Activatable} for toggle components by flipping the live boolean
 * state.
 */
public final class ToggleAdapter implements Activatable {

    private final HasValue<?, Boolean> field;

    /**
     * Creates an activatable wrapping the given boolean field.
     *
     * @param field
     *            the toggle field, not {@code null}
     */
    public ToggleAdapter(HasValue<?, Boolean> field) {
        this.field = field;
    }

    @Override
    public void activate() {
        // Only TRUE counts as on, so a null value activates to true.
        Interactions.setValue(field, !Boolean.TRUE.equals(field.getValue()));
    }
}
