/*
 * Registers BigDecimalField with the shared settable-field base by passing the component class and
 * BigDecimal as its value type; nothing else is overridden.
 */
package com.vaadin.flow.component.textfield;

import com.vaadin.flow.automation.component.FieldSettableProviderBase;

import java.math.BigDecimal;

/**
 * Capability provider for {@link BigDecimalField}, with values of type
 * {@link BigDecimal}.
 */
public final class BigDecimalFieldCapabilityProvider
        extends FieldSettableProviderBase {

    public BigDecimalFieldCapabilityProvider() {
        super(BigDecimalField.class, BigDecimal.class);
    }
}
