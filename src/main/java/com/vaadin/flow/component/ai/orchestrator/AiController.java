package com.vaadin.flow.component.ai.orchestrator;

import com.vaadin.flow.component.ai.provider.LlmProvider;

import java.util.List;

/**
 * Gives an {@link AiOrchestrator} its tools and follows each turn's request
 * and response.
 */
public interface AiController extends RequestListener, ResponseListener {

    /** The tools the model may call in the next turn. */
    List<LlmProvider.ToolSpec> getTools();
}
