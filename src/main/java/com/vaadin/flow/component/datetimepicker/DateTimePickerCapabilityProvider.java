package com.vaadin.flow.component.datetimepicker;

import com.vaadin.flow.automation.component.FieldSettableProviderBase;

import java.time.LocalDateTime;

/** Settable-field capability provider for {@link DateTimePicker}. */
public final class DateTimePickerCapabilityProvider extends FieldSettableProviderBase {

    /**
     * Declares DateTimePicker a settable field taking LocalDateTime values;
     * FieldSettableProviderBase does the work from these two classes.
     */
    public DateTimePickerCapabilityProvider() {
        super(DateTimePicker.class, LocalDateTime.class);
    }
}
