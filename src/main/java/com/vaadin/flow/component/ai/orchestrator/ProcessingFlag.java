package com.vaadin.flow.component.ai.orchestrator;

import com.vaadin.flow.function.SerializableConsumer;

import java.io.Serializable;
import java.util.concurrent.atomic.AtomicBoolean;

/**
 * A lock-free processing flag with change listening.
 */
class ProcessingFlag implements Serializable {

    private final AtomicBoolean value = new AtomicBoolean();
    private SerializableConsumer<Boolean> changeListener;

    /**
     * @return whether processing is currently in progress
     */
    boolean get() {
        return value.get();
    }

    /**
     * Atomically changes the flag and notifies the listener if it changed.
     *
     * @return {@code true} if the flag was changed
     */
    boolean compareAndSet(boolean expect, boolean update) {
        boolean changed = value.compareAndSet(expect, update);
        // A successful swap with equal expect and update leaves the value as it was, so no
        // listener is notified.
        if (changed && expect != update) {
            notifyListener(update);
        }
        return changed;
    }

    /**
     * Unconditionally sets the flag and notifies the listener if it changed.
     */
    void set(boolean processing) {
        // getAndSet returns the previous value, so the listener fires only on a real transition.
        if (value.getAndSet(processing) != processing) {
            notifyListener(processing);
        }
    }

    /**
     * Sets the listener notified on every change.
     */
    void setListener(SerializableConsumer<Boolean> listener) {
        this.changeListener = listener;
    }

    /**
     * The listener runs synchronously on whichever thread changed the flag.
     */
    private void notifyListener(boolean processing) {
        if (changeListener != null) {
            changeListener.accept(processing);
        }
    }

}
