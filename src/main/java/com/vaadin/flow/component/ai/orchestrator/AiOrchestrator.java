package com.vaadin.flow.component.ai.orchestrator;

import com.vaadin.flow.component.ai.provider.LlmProvider;
import com.vaadin.flow.component.ai.provider.ToolException;
import com.vaadin.flow.component.ai.ui.AIFileReceiver;
import com.vaadin.flow.component.ai.ui.AIInput;
import com.vaadin.flow.component.messages.MessageList;
import com.vaadin.flow.component.messages.MessageListItem;

import java.io.Serializable;
import java.time.Instant;
import java.util.ArrayList;
import java.util.List;

import tools.jackson.databind.JsonNode;

/**
 * Runs a chat: each message the user submits, or that {@link #prompt(String)}
 * sends, is one turn. A turn disables submitting, tells the controller, shows
 * the message, asks the model with the conversation so far and the
 * controller's tools, shows the answer and tells the controller again.
 */
public class AiOrchestrator implements Serializable {

    private final LlmProvider provider;
    private final AiController controller;
    private final MessageList messages;
    private final AIFileReceiver fileReceiver;
    private final ProcessingFlag processing = new ProcessingFlag();
    private final SubmitDisabler submitDisabler;
    private final List<LlmProvider.Message> history = new ArrayList<>();

    public AiOrchestrator(LlmProvider provider, AiController controller,
            AIInput input, MessageList messages) {
        this(provider, controller, input, messages, null);
    }

    public AiOrchestrator(LlmProvider provider, AiController controller,
            AIInput input, MessageList messages, AIFileReceiver fileReceiver) {
        this.provider = provider;
        this.controller = controller;
        this.messages = messages;
        this.fileReceiver = fileReceiver;
        this.submitDisabler = new SubmitDisabler(processing, input, fileReceiver);
        input.addSubmitListener(this::prompt);
    }

    /**
     * Runs one turn with {@code message} as the user's message. A message
     * that arrives while a turn runs is dropped.
     */
    public void prompt(String message) {
        if (!processing.compareAndSet(false, true)) {
            return;
        }
        try {
            submitDisabler.update();
            controller.onRequest(new RequestListener.RequestEvent(this, message));
            messages.addItem(new MessageListItem(message, Instant.now(), "You"));
            List<LlmProvider.Attachment> files = fileReceiver == null ? List.of()
                    : fileReceiver.takeFiles();
            List<LlmProvider.ToolSpec> tools = controller.getTools().stream()
                    .<LlmProvider.ToolSpec>map(ReportingTool::new).toList();
            LlmProvider.Reply reply = provider.answer(message, files,
                    List.copyOf(history), tools);
            history.add(new LlmProvider.Message(true, message));
            history.add(new LlmProvider.Message(false, reply.text()));
            if (!reply.text().isBlank()) {
                messages.addItem(new MessageListItem(reply.text(), Instant.now(), "AI"));
            }
            controller.onResponse(new ResponseListener.ResponseEvent(this, reply.text(),
                    reply.tokenUsage() == null ? null
                            : new ResponseListener.Metadata(reply.tokenUsage())));
        } finally {
            processing.set(false);
        }
    }

    /** Hands a tool's {@link ToolException} to the model as the tool's result. */
    private record ReportingTool(LlmProvider.ToolSpec tool) implements LlmProvider.ToolSpec {

        @Override
        public String getName() {
            return tool.getName();
        }

        @Override
        public String getDescription() {
            return tool.getDescription();
        }

        @Override
        public String getParametersSchema() {
            return tool.getParametersSchema();
        }

        @Override
        public String execute(JsonNode arguments) {
            try {
                return tool.execute(arguments);
            } catch (ToolException e) {
                return "Error: " + e.getMessage();
            }
        }
    }
}
