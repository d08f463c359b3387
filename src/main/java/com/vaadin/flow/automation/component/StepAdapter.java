/*
 * Steps a numeric spinner up or down by reading its current value and its getStep, getMin and
 * getMax results on every call. The target is clamped to the limits, converted to the current
 * value's boxed type, and written with the full focus, change and blur event sequence.
 */
package com.vaadin.flow.automation.component;

import com.vaadin.flow.automation.Steppable;
import com.vaadin.flow.component.Component;
import com.vaadin.flow.component.HasValue;

/**
 * Serves {@link Steppable} for spinner components reading step/min/max/current
 * from the live component each call.
 */
public final class StepAdapter implements Steppable {

    private final Component component;

    /**
     * Creates an adapter for the given component.
     *
     * @param component
     *            the spinner component, not {@code null}
     */
    public StepAdapter(Component component) {
        this.component = component;
    }

    @Override
    public void increment(int steps) {
        stepBy(steps);
    }

    @Override
    public void decrement(int steps) {
        // Decrementing is just a negative step, so both directions share the same clamping.
        stepBy(-steps);
    }

    private void stepBy(int steps) {
        HasValue<?, Object> field = (HasValue<?, Object>) component;
        Object currentValue = field.getValue();
        // The current value must be a Number. A null value fails at doubleValue.
        double current = ((Number) currentValue).doubleValue();
        double target = current + steps * numberFrom("getStep");
        double clamped = Math.max(numberFrom("getMin"),
                Math.min(target, numberFrom("getMax")));
        Interactions.setValue(field, convert(clamped, currentValue));
    }

    private double numberFrom(String getter) {
        try {
            // Each getter is looked up publicly by name on the runtime class and must return a
            // Number.
            return ((Number) component.getClass().getMethod(getter)
                    .invoke(component)).doubleValue();
        } catch (ReflectiveOperationException e) {
            throw new IllegalStateException(
                    getter + "() not available on " + component.getClass(), e);
        }
    }

    private static Object convert(double value, Object currentValue) {
        if (currentValue instanceof Integer) {
            // The cast truncates toward zero, so a clamped 2.7 becomes 2 for Integer and Long
            // fields. Any other value type gets a Double.
            return (int) value;
        }
        if (currentValue instanceof Long) {
            return (long) value;
        }
        return value;
    }
}
