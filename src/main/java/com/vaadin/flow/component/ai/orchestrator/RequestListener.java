package com.vaadin.flow.component.ai.orchestrator;

import java.io.Serializable;
import java.util.EventObject;

/**
 * Notified when a turn starts, before the model is asked.
 */
@FunctionalInterface
public interface RequestListener extends Serializable {

    void onRequest(RequestEvent event);

    /** The user's message that starts a turn. */
    class RequestEvent extends EventObject {

        private final String userMessage;

        public RequestEvent(AiOrchestrator source, String userMessage) {
            super(source);
            this.userMessage = userMessage;
        }

        public String getUserMessage() {
            return userMessage;
        }
    }
}
