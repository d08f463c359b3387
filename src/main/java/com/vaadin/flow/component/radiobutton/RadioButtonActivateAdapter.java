/*
 * Activates a RadioButton by setting it checked on the server; activating a button that is already
 * checked sets the same state again.
 */
package com.vaadin.flow.component.radiobutton;

import com.vaadin.flow.automation.Activatable;

/** {@link Activatable} behaviour for {@link RadioButton}: turns it on. */
final class RadioButtonActivateAdapter implements Activatable {

    private final RadioButton<?> radioButton;

    RadioButtonActivateAdapter(RadioButton<?> radioButton) {
        this.radioButton = radioButton;
    }

    @Override
    public void activate() {
        radioButton.setChecked(true);
    }
}
