/*
 * Registers NumberField with the settable-field base, passing the component class and Double as
 * the value type it handles.
 */
package com.vaadin.flow.component.textfield;

import com.vaadin.flow.automation.component.FieldSettableProviderBase;

/**
 * Capability provider for {@link NumberField}, with values of type
 * {@link Double}.
 */
public final class NumberFieldCapabilityProvider
        extends FieldSettableProviderBase {

    public NumberFieldCapabilityProvider() {
        super(NumberField.class, Double.class);
    }
}
