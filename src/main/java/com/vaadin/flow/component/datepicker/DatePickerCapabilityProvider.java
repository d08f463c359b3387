package com.vaadin.flow.component.datepicker;

import com.vaadin.flow.automation.component.FieldSettableProviderBase;

import java.time.LocalDate;

/** Settable-field capability provider for {@link DatePicker}. */
public final class DatePickerCapabilityProvider extends FieldSettableProviderBase {

    /**
     * Declares DatePicker a settable field taking LocalDate values; FieldSettableProviderBase does
     * the work from these two classes.
     */
    public DatePickerCapabilityProvider() {
        super(DatePicker.class, LocalDate.class);
    }
}
