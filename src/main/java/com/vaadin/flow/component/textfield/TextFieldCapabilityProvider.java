/*
 * Registers TextFieldBase with String values through the settable-field base and overrides only
 * the priority it reports, fixing it at 90.
 */
package com.vaadin.flow.component.textfield;

import com.vaadin.flow.automation.component.FieldSettableProviderBase;

/**
 * Capability provider for all text fields, registered once over
 * {@link TextFieldBase}, with values of type {@link String}.
 */
public final class TextFieldCapabilityProvider
        extends FieldSettableProviderBase {

    public TextFieldCapabilityProvider() {
        super(TextFieldBase.class, String.class);
    }

    @Override
    public int priority() {
        return 90;
    }
}
