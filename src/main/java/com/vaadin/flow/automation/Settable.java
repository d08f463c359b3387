/*
 * Declares setting a single value, documented as coerced to the field's value type, with null
 * clearing it. The one abstract method leaves coercion and failure handling to implementations.
 */
package com.vaadin.flow.automation;

/**
 * A single editable value, coerced to the field's type.
 */
@CapabilityType(key = "settable", description = "A single editable value; coerced to the field's type")
public interface Settable extends Capability {
    /**
     * Sets the value, coerced to the component's value type. {@code null}
     * clears.
     */
    @Operation(description = "Set the value (coerced to the component's value type; null clears)")
    void set(@Param(name = "value", description = "value to set; coerced to the field's type") Object value);

    @Override
    default CapabilityDescriptor descriptor() {
        return CapabilityDescriptor.of(Settable.class);
    }
}
