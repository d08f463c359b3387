/*
 * Registers IntegerField with the settable-field base, passing the component class and Integer as
 * the value type it works with.
 */
package com.vaadin.flow.component.textfield;

import com.vaadin.flow.automation.component.FieldSettableProviderBase;

/**
 * Capability provider for {@link IntegerField}, with values of type
 * {@link Integer}.
 */
public final class IntegerFieldCapabilityProvider
        extends FieldSettableProviderBase {

    public IntegerFieldCapabilityProvider() {
        super(IntegerField.class, Integer.class);
    }
}
