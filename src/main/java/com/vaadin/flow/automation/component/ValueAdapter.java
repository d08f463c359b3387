/*
 * Sets and reads a plain HasValue control for a given declared value type. Incoming values,
 * usually text, are converted with ValueCoercion before going through Interactions.setValue. Type
 * problems are reported as an IllegalArgumentException that names the short type. Option listings
 * are always empty, because the control has no items.
 */
package com.vaadin.flow.automation.component;

import com.vaadin.flow.automation.CapabilityDescriptor;
import com.vaadin.flow.automation.Readable;
import com.vaadin.flow.automation.Settable;
import com.vaadin.flow.automation.ValueCoercion;
import com.vaadin.flow.component.HasValue;

import java.lang.reflect.Type;
import java.lang.reflect.TypeVariable;
import java.util.List;

/**
 * Serves {@link Settable} for a {@link HasValue} control given its value-type
 * {@link Type}, coercing a textual value to the control's value type
 * ({@link ValueCoercion#coerce(Object, Type)}) before setting. Also serves
 * {@link com.vaadin.flow.automation.Readable} for the plain (non-select)
 * case: {@link #value()} projects {@link HasValue#getValue() getValue()}, and
 * option data is empty.
 */
final class ValueAdapter implements Settable, Readable {

    /**
     * The field is cast to accept Object, so type safety depends on coercion producing the
     * declared type.
     */
    private final HasValue<?, Object> field;
    private final Type targetType;

    ValueAdapter(HasValue<?, ?> field, Type targetType) {
        this.field = (HasValue<?, Object>) field;
        this.targetType = targetType;
    }

    @Override
    public void set(Object value) {
        try {
            // A ClassCastException from coercion or from the field's setter becomes the
            // descriptive error, with the original as its cause.
            Interactions.setValue(field, coerce(value));
        } catch (ClassCastException e) {
            throw cannotSetFromText(e);
        }
    }

    private Object coerce(Object value) {
        if (targetType instanceof TypeVariable<?> tv) {
            // Only the first bound is used. For T extends Number, values are coerced to Number.
            Type bound = tv.getBounds()[0];
            // an unbounded type variable gives no type to convert text to
            if (bound == Object.class && value instanceof CharSequence) {
                // A value that is not text still passes to ValueCoercion with the Object bound.
                throw cannotSetFromText(null);
            }
            return ValueCoercion.coerce(value, bound);
        }
        return ValueCoercion.coerce(value, targetType);
    }

    private IllegalArgumentException cannotSetFromText(Throwable cause) {
        String type = targetType == null ? "not text"
                : "'" + targetType.getTypeName().replaceAll("[\\w.]*[.$]", "")
                        + "'";
        return new IllegalArgumentException(
                "Cannot set this field from text: its value type is " + type
                        + ", which text does not convert to.",
                cause);
    }

    @Override
    public Object value() {
        return field.getValue();
    }

    @Override
    public List<Object> values() {
        Object v = field.getValue();
        // A null value gives an empty list. Any other value is returned as a one-element list,
        // even a collection.
        return v == null ? List.of() : List.of(v);
    }

    @Override
    public List<String> items(String filter, int offset, int limit) {
        return List.of();
    }

    @Override
    public List<String> options(String filter, int offset, int limit) {
        return List.of();
    }

    @Override
    public CapabilityDescriptor descriptor() {
        return CapabilityDescriptor.of(Settable.class);
    }
}
