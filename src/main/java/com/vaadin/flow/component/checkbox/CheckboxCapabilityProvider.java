package com.vaadin.flow.component.checkbox;

import com.vaadin.flow.automation.component.FieldSettableProviderBase;

/**
 * Exposes a Vaadin {@link Checkbox} as a field whose value is set as a
 * {@link Boolean}.
 */
public final class CheckboxCapabilityProvider extends FieldSettableProviderBase {

    public CheckboxCapabilityProvider() {
        // Values set on a Checkbox field are taken as Boolean.
        super(Checkbox.class, Boolean.class);
    }
}
