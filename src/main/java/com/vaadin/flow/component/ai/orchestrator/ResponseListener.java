package com.vaadin.flow.component.ai.orchestrator;

import com.vaadin.flow.component.ai.provider.LlmProvider;

import java.io.Serializable;
import java.util.EventObject;
import java.util.Optional;

/**
 * Notified when a turn ends, after the answer is shown.
 */
@FunctionalInterface
public interface ResponseListener extends Serializable {

    void onResponse(ResponseEvent event);

    /** What the model reported about an answer. */
    record Metadata(LlmProvider.TokenUsage tokenUsage) implements Serializable {
    }

    /** The model's answer that ends a turn. */
    class ResponseEvent extends EventObject {

        private final String response;
        private final Metadata metadata;

        public ResponseEvent(AiOrchestrator source, String response,
                Metadata metadata) {
            super(source);
            this.response = response;
            this.metadata = metadata;
        }

        public String getResponse() {
            return response;
        }

        /** Empty when the model reported nothing about the answer. */
        public Optional<Metadata> getMetadata() {
            return Optional.ofNullable(metadata);
        }
    }
}
