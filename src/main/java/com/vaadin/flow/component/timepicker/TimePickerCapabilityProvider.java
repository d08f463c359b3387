/*
 * Registers TimePicker with the settable-field base, passing the component class and LocalTime as
 * the value type it works with.
 */
package com.vaadin.flow.component.timepicker;

import com.vaadin.flow.automation.component.FieldSettableProviderBase;

import java.time.LocalTime;

/**
 * Capability provider for {@link TimePicker}, with values of type
 * {@link LocalTime}.
 */
public final class TimePickerCapabilityProvider
        extends FieldSettableProviderBase {

    public TimePickerCapabilityProvider() {
        super(TimePicker.class, LocalTime.class);
    }
}
