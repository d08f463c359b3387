package com.vaadin.flow.component.ai.orchestrator;

import com.vaadin.flow.function.SerializableRunnable;
import com.vaadin.flow.server.VaadinSession;
import com.vaadin.flow.server.streams.InMemoryUploadCallback;
import com.vaadin.flow.server.streams.InMemoryUploadHandler;
import com.vaadin.flow.server.streams.UploadEvent;

import java.io.IOException;
import java.io.Serializable;

/**
 * Counts concurrent file receptions and notifies a listener on every change.
 */
class UploadTracker implements Serializable {

    /**
     * Transient, so the count is zero again after deserialization.
     */
    private transient int receiving;
    private SerializableRunnable listener;

    /**
     * Creates an in-memory handler that reports the reception start and end to
     * {@link #receivingChanged(int)}.
     */
    InMemoryUploadHandler createHandler(InMemoryUploadCallback callback) {
        return new InMemoryUploadHandler(callback) {
            @Override
            public void handleUploadRequest(UploadEvent event)
                    throws IOException {
                VaadinSession session = event.getSession();
                // Counting goes through session access, so the counter and listener are touched
                // under the session lock. The finally block queues the matching decrement even
                // when handling throws, keeping the count balanced.
                session.access(() -> receivingChanged(1));
                try {
                    super.handleUploadRequest(event);
                } finally {
                    session.access(() -> receivingChanged(-1));
                }
            }
        };
    }

    boolean isReceiving() {
        // Above zero rather than one, since several uploads can be in progress at once.
        return receiving > 0;
    }

    /**
     * Sets the listener notified on every change of the number of files being
     * received.
     */
    void setListener(SerializableRunnable listener) {
        this.listener = listener;
    }

    private void receivingChanged(int change) {
        receiving += change;
        if (listener != null) {
            listener.run();
        }
    }
}
