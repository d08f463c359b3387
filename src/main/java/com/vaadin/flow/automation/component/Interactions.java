/*
 * Dispatches simulated user interactions on server-side components by going through the same
 * listener paths the client would trigger, without a browser. Clicks go through
 * ComponentUtil.fireEvent with a synthesized ClickEvent. Value changes are wrapped in a focus,
 * set, optional change, and blur sequence of DOM events. Change events go to enclosing value
 * components when the value really moved. The adapters in this package route all their value
 * writes through setValue, so they share this event order.
 */
package com.vaadin.flow.automation.component;

import com.vaadin.flow.component.AbstractField;
import com.vaadin.flow.component.ClickEvent;
import com.vaadin.flow.component.Component;
import com.vaadin.flow.component.ComponentUtil;
import com.vaadin.flow.component.HasValue;
import com.vaadin.flow.component.internal.AbstractFieldSupport;
import com.vaadin.flow.dom.DomEvent;
import com.vaadin.flow.internal.JacksonUtils;
import com.vaadin.flow.internal.nodefeature.ElementListenerMap;

import java.lang.reflect.Field;
import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.util.Objects;

/**
 * Fires interaction events (click, set-value) on components through their
 * existing listener machinery.
 */
final class Interactions {
    private Interactions() {
    }

    /**
     * Fires the component's click listeners with a synthesized click event.
     *
     * @param component
     *            the component to click, not {@code null}
     */
    static void fireClick(Component component) {
        // The event is marked as coming from the client, with all four coordinates zero, a click
        // count of 1, button 0 and no modifier keys.
        ComponentUtil.fireEvent(component, new ClickEvent(component, true,
                0, 0, 0, 0, 1, 0, false, false, false, false));
    }

    /**
     * Fires the component's click listeners with a synthesized click event
     * carrying the given button, click count and modifier keys.
     *
     * @param component
     *            the component to click, not {@code null}
     * @param button
     *            the mouse button (0 = main/left, 1 = auxiliary/middle,
     *            2 = secondary/right)
     * @param clickCount
     *            the number of consecutive clicks (1 single, 2 double)
     * @param ctrl
     *            whether the control modifier was held
     * @param shift
     *            whether the shift modifier was held
     * @param alt
     *            whether the alt modifier was held
     * @param meta
     *            whether the meta modifier was held
     */
    static void fireClick(Component component, int button,
            int clickCount, boolean ctrl, boolean shift, boolean alt,
            boolean meta) {
        // Coordinates are still all zero, so listeners that read screen or client positions see
        // the origin.
        ComponentUtil.fireEvent(component, new ClickEvent(component, true,
                0, 0, 0, 0, clickCount, button, ctrl, shift, alt, meta));
    }

    /**
     * Sets the field's value. A {@code focus} DOM event is dispatched on the
     * field before the value change and a {@code blur} event after it. When
     * the value actually changes, a {@code change} event is dispatched on
     * every ancestor that is itself a {@link HasValue}.
     *
     * @param field
     *            the field to update, not {@code null}
     * @param value
     *            the new value
     * @param <V>
     *            the value type
     */
    static <V> void setValue(HasValue<?, V> field, V value) {
        // A HasValue that is not a Component gets no focus, change or blur events, because
        // fireDomEvent and the bubbling check both skip a null component. Only its value is set.
        Component component = field instanceof Component c ? c : null;
        fireDomEvent(component, "focus");
        // The baseline is read after the focus dispatch, so a value changed by a focus listener
        // counts as the starting value.
        Object before = field.getValue();
        setFieldValue(field, value);
        // Objects.equals decides what counts as a change, so writing an equal value, or null over
        // null, fires no change events.
        if (component != null && !Objects.equals(before, field.getValue())) {
            bubbleChange(component);
        }
        // Blur runs whether or not the value changed, but an exception from setFieldValue leaves
        // the blur unsent.
        fireDomEvent(component, "blur");
    }

    /**
     * The event goes straight into the element's server-side listener map with an empty JSON
     * object as event data, so listeners that read event details find none.
     */
    private static void fireDomEvent(Component component, String type) {
        if (component != null) {
            component.getElement().getNode()
                    .getFeature(ElementListenerMap.class).fireEvent(
                            new DomEvent(component.getElement(), type,
                                    JacksonUtils.createObjectNode()));
        }
    }

    /**
     * Fires a {@code change} event on every ancestor of {@code from} that is
     * itself a {@link HasValue}.
     */
    private static void bubbleChange(Component from) {
        // The walk starts at the parent, so the changed component itself gets no change event. It
        // continues to the root and fires on every HasValue ancestor, not just the nearest one.
        for (Component c = from.getParent().orElse(null); c != null; c = c
                .getParent().orElse(null)) {
            if (c instanceof HasValue<?, ?>) {
                fireDomEvent(c, "change");
            }
        }
    }

    /*
     * Sets the value through AbstractField's internal field support via
     * reflection (AbstractFieldSupport has no public API for this); the call
     * is guarded and falls back to the public setter when that API cannot be reached.
     */
    private static <V> void setFieldValue(HasValue<?, V> field, V value) {
        // Fields that are not AbstractField subclasses go directly to the public setter.
        if (field instanceof AbstractField<?, ?> af) {
            try {
                Field fieldSupportField = AbstractField.class
                        .getDeclaredField("fieldSupport");
                fieldSupportField.setAccessible(true);
                Object fieldSupport = fieldSupportField.get(af);
                Method m = AbstractFieldSupport.class
                        .getDeclaredMethod("setValue", Object.class,
                                boolean.class, boolean.class);
                m.setAccessible(true);
                // The internal setValue is given the value and the flags false and true. Its
                // result is not checked.
                m.invoke(fieldSupport, value, false, true);
                return;
            } catch (InvocationTargetException e) {
                // An exception thrown inside the internal setValue, such as one from a value
                // change listener, reaches the caller as it was thrown.
                throw e.getCause() instanceof RuntimeException r ? r
                        : new IllegalStateException(e.getCause());
            } catch (ReflectiveOperationException ignore) {
                // fall through to the public setter
            }
        }
        // This is also reached when a reflective step fails to find or open the internal setValue.
        field.setValue(value);
    }
}
