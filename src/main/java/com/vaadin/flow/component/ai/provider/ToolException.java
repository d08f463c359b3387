package com.vaadin.flow.component.ai.provider;

/**
 * Thrown by a tool's {@link LlmProvider.ToolSpec#execute} when it cannot do
 * what was asked. The message goes back to the model as the tool's result.
 */
public class ToolException extends RuntimeException {

    public ToolException(String message) {
        super(message);
    }
}
