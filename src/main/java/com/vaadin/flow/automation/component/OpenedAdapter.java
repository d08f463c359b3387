/*
 * Opens, closes and toggles a component through its public isOpened and setOpened methods, found
 * by reflection on each call. It does not keep its own open state, so every read goes to the
 * component. Reflection failures are turned into unchecked exceptions.
 */
package com.vaadin.flow.automation.component;

import com.vaadin.flow.automation.Disclosable;
import com.vaadin.flow.component.Component;

import java.lang.reflect.InvocationTargetException;

/**
 * Serves {@link Disclosable} for components exposing an {@code opened}
 * property.
 */
public final class OpenedAdapter implements Disclosable {

    private final Component component;

    /**
     * Creates an adapter for the given component.
     *
     * @param component
     *            the component with an {@code isOpened}/{@code setOpened} pair,
     *            not {@code null}
     */
    public OpenedAdapter(Component component) {
        this.component = component;
    }

    @Override
    public void open() {
        setOpened(true);
    }

    @Override
    public void close() {
        setOpened(false);
    }

    @Override
    public void toggle() {
        // The current state is read, then the inverse is written, which takes two separate
        // reflective calls.
        setOpened(!isOpen());
    }

    @Override
    public boolean isOpen() {
        // The result is cast to Boolean and unboxed, so an isOpened that returns null fails here.
        return (Boolean) invoke("isOpened", new Class<?>[0]);
    }

    private void setOpened(boolean opened) {
        // The lookup asks for a primitive boolean parameter, so a setOpened(Boolean) overload
        // would not be found.
        invoke("setOpened", new Class<?>[] { boolean.class }, opened);
    }

    private Object invoke(String name, Class<?>[] paramTypes, Object... args) {
        try {
            // getMethod sees only public methods, including inherited ones, of the runtime class.
            return component.getClass().getMethod(name, paramTypes)
                    .invoke(component, args);
        } catch (NoSuchMethodException e) {
            throw new IllegalStateException(
                    name + " not available on " + component.getClass(), e);
        } catch (InvocationTargetException e) {
            // The component's own runtime exceptions and errors are rethrown unchanged, so callers
            // see what the component threw. Only checked causes get wrapped.
            Throwable cause = e.getCause();
            if (cause instanceof RuntimeException re) {
                throw re;
            }
            if (cause instanceof Error err) {
                throw err;
            }
            throw new IllegalStateException(cause);
        } catch (IllegalAccessException e) {
            throw new IllegalStateException(
                    "Cannot invoke " + name + " on " + component.getClass(), e);
        }
    }
}
