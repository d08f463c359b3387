/*
 * Tests a guide that walks the user through a view by highlighting components, driven by the
 * word-matching KeywordLlmProvider. Each test builds a fresh view with a name field, a closed
 * Contact section holding an email field, and a save button. It wires a GuideController over that
 * view into an AiOrchestrator that shares the message list and input. Tests then either submit
 * text to the input or fire the followed event that the client sends when a highlighted step is
 * followed. Assertions read the message texts in order and the JavaScript queued for the client.
 */
package com.vaadin.flow.automation.ai.guide;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertThrows;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.vaadin.browserless.BrowserlessTest;
import com.vaadin.flow.automation.Automation;
import com.vaadin.flow.automation.Submittable;
import com.vaadin.flow.automation.indication.Highlight;
import com.vaadin.flow.component.UI;
import com.vaadin.flow.component.ai.orchestrator.AiOrchestrator;
import com.vaadin.flow.component.ai.provider.ToolException;
import com.vaadin.flow.component.ai.ui.AIMessageInput;
import com.vaadin.flow.component.button.Button;
import com.vaadin.flow.component.details.Details;
import com.vaadin.flow.component.internal.PendingJavaScriptInvocation;
import com.vaadin.flow.component.messages.MessageInput;
import com.vaadin.flow.component.messages.MessageList;
import com.vaadin.flow.component.messages.MessageListItem;
import com.vaadin.flow.component.orderedlayout.VerticalLayout;
import com.vaadin.flow.component.textfield.TextField;
import com.vaadin.flow.dom.DomEvent;
import com.vaadin.flow.internal.JacksonUtils;
import com.vaadin.flow.internal.nodefeature.ElementListenerMap;

import java.util.List;

import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;

import stubs.KeywordLlmProvider;
import tools.jackson.databind.node.ObjectNode;

class GuideControllerTest extends BrowserlessTest {

    private final MessageList messages = new MessageList();
    private final MessageInput input = new MessageInput();
    private final Details contact = new Details("Contact", new TextField("Email"));
    private GuideController guide;
    /**
     * Runs inside each provider call before the keyword answer, so a test can act while a turn is
     * still in progress. The default does nothing.
     */
    private Runnable duringTurn = () -> { };

    @BeforeEach
    void view() {
        VerticalLayout view = new VerticalLayout(new TextField("Name"), contact, new Button("Save"));
        UI.getCurrent().add(view, messages, input);
        guide = new GuideController(view);
        KeywordLlmProvider keywords = new KeywordLlmProvider();
        // The guide is both the orchestrator's controller, whose tools reach the provider, and the
        // receiver of the orchestrator through continueIn. The tests show that this is what turns
        // followed steps into new "✓" messages.
        guide.continueIn(new AiOrchestrator((message, files, history, tools) -> {
            duringTurn.run();
            return keywords.answer(message, files, history, tools);
        }, guide, new AIMessageInput(input), messages));
    }

    @Test
    void guidesThroughClosedSectionUntilDone() {
        // Item 0 is the question and item 1 the reply. The stub picks the Email line because it
        // shares the word "email". The section is closed, so the reply mentions a closed section
        // and the queued highlight carries the note "Open, then: Use Email".
        Automation.in(input).of(input).as(Submittable.class).submit("where do I set the email");
        assertTrue(texts().get(1).contains("closed section"), texts().get(1));
        assertTrue(pendingScripts().contains("Open, then: Use Email"));

        // Opening the section does what the step asked. Because the last reply mentioned a closed
        // section, the "✓" follow-up makes the stub rerun the original question, and this time the
        // highlight result ends with "shown".
        contact.setOpened(true);
        follow("Open, then: Use Email");
        assertEquals("✓ Open, then: Use Email", texts().get(2));
        assertTrue(texts().get(3).endsWith(": shown"), texts().get(3));

        // The last reply no longer mentions a closed section, so the stub answers "Done:" with the
        // note minus its check mark.
        follow("Use Email");
        assertEquals(List.of("✓ Use Email", "Done: Use Email."), texts().subList(4, 6));
    }

    @Test
    void stopMakesToolsFailAndDropsFollowUps() {
        // After stop, a followed event adds no message, and the first tool throws ToolException
        // even for null arguments.
        guide.stop();
        follow("Use Email");
        assertTrue(texts().isEmpty());
        assertThrows(ToolException.class, () -> guide.getTools().getFirst().execute(null));
    }

    @Test
    void stepFollowedDuringATurnIsSentAfterIt() {
        // Resets itself first, so only the first provider call fires the follow, while the "hello"
        // turn is still running.
        duringTurn = () -> {
            duringTurn = () -> { };
            follow("Use Email");
        };
        Automation.in(input).of(input).as(Submittable.class).submit("hello");
        // Only the question and its reply are listed, because the follow-up was not sent during
        // the turn.
        assertEquals(2, texts().size());
        // Flushes before-response executions and completes each subscribed invocation with null as
        // the client would. After that, the held "✓ Use Email" message goes out as the next turn.
        UI.getCurrent().getInternals().getStateTree().runExecutionsBeforeClientResponse();
        UI.getCurrent().getInternals().dumpPendingJavaScriptInvocations()
                .stream().filter(PendingJavaScriptInvocation::isSubscribed)
                .forEach(invocation -> invocation.complete(null));
        assertEquals("✓ Use Email", texts().get(2));
    }

    private static String pendingScripts() {
        // Flushes before-response executions first so their scripts are included. Each invocation
        // becomes its expression followed by its parameter list, and all of them are concatenated
        // so a note can be found by substring.
        UI.getCurrent().getInternals().getStateTree().runExecutionsBeforeClientResponse();
        return UI.getCurrent().getInternals().dumpPendingJavaScriptInvocations().stream()
                .map(i -> i.getInvocation().getExpression() + i.getInvocation().getParameters())
                .reduce("", String::concat);
    }

    private List<String> texts() {
        return messages.getItems().stream().map(MessageListItem::getText).toList();
    }

    /**
     * Fires the followed event on the UI element as the client would. The event data is keyed by
     * client-side expressions: the step's note, and the combined last-and-leadsOn flag set to
     * true.
     */
    private static void follow(String note) {
        UI ui = UI.getCurrent();
        ObjectNode data = JacksonUtils.createObjectNode();
        data.put("event.detail.note", note);
        data.put("event.detail.last && event.detail.leadsOn", true);
        ui.getElement().getNode().getFeature(ElementListenerMap.class)
                .fireEvent(new DomEvent(ui.getElement(), Highlight.FOLLOWED_EVENT, data));
    }
}
