package com.vaadin.flow.component.ai.provider;

import java.io.Serializable;
import java.util.List;

import tools.jackson.databind.JsonNode;

/**
 * A language model. It answers a user's message, calling the given tools as
 * often as it needs before it answers.
 */
public interface LlmProvider extends Serializable {

    /**
     * Answers {@code message}, following the earlier messages of the
     * conversation in {@code history}.
     *
     * @param message
     *            the user's message
     * @param attachments
     *            the files sent with the message
     * @param history
     *            the earlier messages, oldest first
     * @param tools
     *            the tools the model may call
     * @return the model's answer
     */
    Reply answer(String message, List<Attachment> attachments,
            List<Message> history, List<ToolSpec> tools);

    /** A tool the model can call. */
    interface ToolSpec {

        String getName();

        String getDescription();

        /** The JSON schema of the arguments, or null when it takes none. */
        String getParametersSchema();

        /**
         * Runs the tool.
         *
         * @throws ToolException
         *             when the tool cannot do what was asked
         */
        String execute(JsonNode arguments);
    }

    /** An earlier message of the conversation. */
    record Message(boolean fromUser, String text) implements Serializable {
    }

    /** A file sent with a message. */
    record Attachment(String fileName, String mimeType, byte[] data)
            implements Serializable {
    }

    /** The tokens a reply took, as the model reports them. */
    record TokenUsage(long inputTokens, long outputTokens)
            implements Serializable {
    }

    /** The model's answer; {@code tokenUsage} is null when not reported. */
    record Reply(String text, TokenUsage tokenUsage) implements Serializable {
    }
}
