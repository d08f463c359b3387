/*
 * Tests how an AiOrchestrator turn disables the message input, and how SubmitDisabler combines the
 * processing flag, the application's own disabled state and active uploads. The controller helper
 * appends request and response events to seen, so tests check the order of events along with
 * whether the input is enabled.
 */
package com.vaadin.flow.component.ai.orchestrator;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.vaadin.browserless.BrowserlessTest;
import com.vaadin.flow.component.UI;
import com.vaadin.flow.component.ai.provider.LlmProvider;
import com.vaadin.flow.component.ai.provider.ToolException;
import com.vaadin.flow.component.ai.ui.AIMessageInput;
import com.vaadin.flow.component.messages.MessageInput;
import com.vaadin.flow.component.messages.MessageList;
import com.vaadin.flow.component.upload.Upload;
import com.vaadin.flow.server.VaadinSession;

import java.util.ArrayList;
import java.util.List;

import org.junit.jupiter.api.Test;

class SubmitDisablerTest extends BrowserlessTest {

    private final MessageInput input = new MessageInput();
    private final List<String> seen = new ArrayList<>();

    /**
     * Builds a controller exposing the one given tool. Each response is logged with its text and
     * its input token count, or null when metadata is absent.
     */
    private AiController controller(LlmProvider.ToolSpec tool) {
        return new AiController() {
            @Override
            public List<LlmProvider.ToolSpec> getTools() {
                return List.of(tool);
            }

            @Override
            public void onRequest(RequestListener.RequestEvent event) {
                seen.add("request " + event.getUserMessage());
            }

            @Override
            public void onResponse(ResponseListener.ResponseEvent event) {
                seen.add("response " + event.getResponse() + " " + event.getMetadata()
                        .map(m -> m.tokenUsage().inputTokens()).orElse(null));
            }
        };
    }

    @Test
    void turnDisablesSubmitAndReportsToolErrors() {
        MessageList list = new MessageList();
        UI.getCurrent().add(list, input);
        // A tool that always throws ToolException. The provider still receives the string "Error:
        // closed", which shows the orchestrator turns the exception into an error result.
        LlmProvider.ToolSpec failing = new LlmProvider.ToolSpec() {
            public String getName() {
                return "fail";
            }

            public String getDescription() {
                return "";
            }

            public String getParametersSchema() {
                return null;
            }

            public String execute(tools.jackson.databind.JsonNode arguments) {
                throw new ToolException("closed");
            }
        };
        // Logs whether the input is disabled while the provider runs, then replies with the tool
        // result and the history size. The size is 0 on the first prompt and 2 on the second,
        // after the first question and reply.
        LlmProvider provider = (message, files, history, tools) -> {
            seen.add("disabled " + !input.isEnabled());
            return new LlmProvider.Reply(tools.getFirst().execute(null) + " " + history.size(),
                    new LlmProvider.TokenUsage(7, 1));
        };
        AiOrchestrator chat = new AiOrchestrator(provider, controller(failing),
                new AIMessageInput(input), list);
        chat.prompt("hi");
        chat.prompt("again");
        assertEquals(List.of("request hi", "disabled true", "response Error: closed 0 7",
                "request again", "disabled true", "response Error: closed 2 7"), seen);
        // Re-enabling runs as an access task, so the input is enabled only after pending tasks
        // run. The list then holds both questions and both replies, four items.
        VaadinSession.getCurrent().getService().runPendingAccessTasks(VaadinSession.getCurrent());
        assertTrue(input.isEnabled());
        assertEquals(4, list.getItems().size());
    }

    @Test
    void submitDisabledByTheAppStaysDisabled() {
        // The application disabled the input before processing began, and clearing the flag must
        // leave it disabled.
        ProcessingFlag flag = new ProcessingFlag();
        UploadFileReceiver receiver = new UploadFileReceiver(new Upload());
        AIMessageInput ai = new AIMessageInput(input);
        SubmitDisabler disabler = new SubmitDisabler(flag, ai, receiver);
        input.setEnabled(false);
        flag.set(true);
        disabler.update();
        flag.set(false);
        disabler.update();
        assertFalse(input.isEnabled());
    }

    @Test
    void submitWaitsForAnActiveUpload() {
        Upload upload = new Upload();
        UploadFileReceiver receiver = new UploadFileReceiver(upload);
        // Logs each change together with whether the receiver is still receiving. This shows
        // submit is disabled during the upload and enabled only after it ends.
        new SubmitDisabler(new ProcessingFlag(), new AIMessageInput(input) {
            @Override
            public void setSubmitDisabled(boolean disabled) {
                seen.add("disabled " + disabled + " while uploading " + receiver.isReceivingFiles());
                super.setSubmitDisabled(disabled);
            }
        }, receiver);
        UI.getCurrent().add(input, upload);
        // Uploads one one-byte file. The re-enable runs as a pending access task, after which the
        // receiver hands over the single file.
        test(upload).upload("a.txt", "text/plain", new byte[] { 1 });
        VaadinSession.getCurrent().getService().runPendingAccessTasks(VaadinSession.getCurrent());
        assertEquals(List.of("disabled true while uploading true",
                "disabled false while uploading false"), seen);
        assertTrue(input.isEnabled());
        assertEquals(1, receiver.takeFiles().size());
    }
}
