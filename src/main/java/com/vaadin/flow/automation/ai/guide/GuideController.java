/*
 * Runs an AI chat that guides the user by pointing at parts of the screen instead of acting on it.
 * The model gets three tools (inspect, highlight, clear_highlights), all backed by an
 * AutomationCatalog built over the screen. onRequest and onResponse set an answering flag around
 * each turn. The listener that continueIn installs reads that flag to decide whether a "✓"
 * confirmation is prompted at once or held until the turn ends. stop sets a flag that every tool
 * and both message paths check; onRequest clears it at the start of the next request.
 */
package com.vaadin.flow.automation.ai.guide;

import com.vaadin.flow.automation.Automation;
import com.vaadin.flow.automation.ai.ActResult;
import com.vaadin.flow.automation.ai.AutomationCatalog;
import com.vaadin.flow.automation.ai.Highlighted;
import com.vaadin.flow.automation.indication.Highlight;
import com.vaadin.flow.component.Component;
import com.vaadin.flow.component.ai.orchestrator.AiController;
import com.vaadin.flow.component.ai.orchestrator.AiOrchestrator;
import com.vaadin.flow.component.ai.orchestrator.RequestListener;
import com.vaadin.flow.component.ai.orchestrator.ResponseListener;
import com.vaadin.flow.component.ai.provider.LlmProvider;
import com.vaadin.flow.component.ai.provider.ToolException;
import com.vaadin.flow.component.snapshot.DescribeOptions;

import java.util.ArrayList;
import java.util.List;
import java.util.function.Function;
import java.util.function.UnaryOperator;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

import tools.jackson.databind.JsonNode;

/**
 * A guide. The agent does not do anything for the user — it has no tool
 * that types, clicks or opens anything — it points at things instead
 * ({@link Highlight}).
 * <p>
 * When the user does what the agent pointed to, a confirmation starting
 * with "✓" is sent to the chat as the user's next message. If it arrives
 * while the agent is still answering, it is held and sent once that turn
 * has ended.
 */
public class GuideController implements AiController {

    /**
     * Its wording names the tools from getTools and the "✓" prefix built in continueIn, so
     * renaming either means changing this text as well.
     */
    public static final String INSTRUCTIONS = """
            You cannot do anything for the user: you have no tool that \
            types, clicks or opens anything. Instead, SHOW them: call inspect \
            to see their screen, then highlight what they should use next, \
            and say in one or two sentences what to do. Never claim that you \
            did something.
            
            Highlight only what the user can act on now, on the current \
            screen: a few steps at most. Each note is a short instruction of a \
            few words, e.g. "Open Billing" or "Type the new address". If the \
            next step is in another view, highlight its menu item. If it is \
            on a tab that is not selected, highlight the tab. Something inside \
            a closed section or menu you can highlight as it is: the highlight \
            goes to what opens it.
            
            You see automatically when the user has done the last step you \
            highlighted: you get a message starting with "✓" and that step's \
            note. Then inspect again and show the next steps, or tell them \
            they are done. A ✓ for the step that finishes the task (Save, \
            Submit, Send…) means it is done: say so and highlight nothing. \
            Never ask the user to tell you anything or to let you know: end \
            with the instruction itself.
            
            Answer in the user's language. Keep answers short.
            
            """;

    private static final Logger log = LoggerFactory
            .getLogger(GuideController.class);

    /**
     * Arguments for the highlight tool: a required "steps" array of objects that each require
     * "sel" and "note". The doubled backslash in the text block becomes \" in the JSON, so the
     * description string contains literal quotes.
     */
    private static final String HIGHLIGHT_SCHEMA = """
            {"type": "object",
             "properties": {"steps": {
               "type": "array",
               "description": "The steps, in the order the user should take them",
               "items": {"type": "object",
                 "properties": {
                   "sel": {"type": "string", "description": "The component's handle from inspect, e.g. #7"},
                   "note": {"type": "string", "description": "A short instruction shown beside it, e.g. \\"Open Billing\\""}},
                 "required": ["sel", "note"]}}},
             "required": ["steps"]}""";

    private final Component screen;
    private final AutomationCatalog catalog;
    /**
     * Passed to the catalog with every highlight; by default a note "Type the new address" becomes
     * "Open, then: Type the new address".
     */
    private UnaryOperator<String> revealNote = note -> "Open, then: " + note;
    private AiOrchestrator chat;
    /**
     * Set by stop and cleared by onRequest; volatile, so a change made on one thread is seen by
     * reads on another, such as in a tool's execute.
     */
    private volatile boolean stopped;
    /**
     * True from onRequest until onResponse; while it is set, confirmations are held instead of
     * prompted.
     */
    private boolean answering;
    /**
     * Holds only the latest confirmation: a second step followed during the same turn overwrites
     * the first.
     */
    private String followedMeanwhile;
    /**
     * Used only to log how long a turn took.
     */
    private long turnStarted;

    public GuideController(Component screen) {
        this(Automation.in(screen));
    }

    public GuideController(Automation screen) {
        // The root is kept for registering the followed listener and for finding the UI when a
        // held message is flushed.
        this.screen = screen.root();
        this.catalog = new AutomationCatalog(screen);
    }

    /**
     * Sets the function passed to the catalog that rewrites a step's note
     * when what opens the step is highlighted instead
     * ({@link Highlighted#OPENER}).
     */
    public GuideController withRevealNote(UnaryOperator<String> revealNote) {
        // No null check is made here; returning this allows chaining after the constructor.
        this.revealNote = revealNote;
        return this;
    }

    /**
     * Sends a "✓" message with the step's note to the given chat whenever
     * the user follows a highlight.
     */
    public void continueIn(AiOrchestrator chat) {
        this.chat = chat;
        Highlight.addFollowedListener(screen, followed -> {
            if (stopped) {
                return;
            }
            // For example, a step with note "Open Billing" produces "✓ Open Billing".
            String message = "✓ " + followed.note();
            // While the agent is answering, hold the message until the
            // turn has ended.
            if (answering) {
                followedMeanwhile = message;
            } else {
                chat.prompt(message);
            }
        });
    }

    /**
     * Stops guiding: clears the highlights, drops any held message and
     * makes the tools fail until the next request.
     */
    public void stop() {
        // The flag is set first, so a held message whose round trip is still pending is dropped
        // when it completes.
        stopped = true;
        followedMeanwhile = null;
        catalog.clearHighlights();
    }

    @Override
    public List<LlmProvider.ToolSpec> getTools() {
        // inspect and clear_highlights pass a null schema because they take no arguments; every
        // tool goes through tool(), so all of them fail while stopped.
        return List.of(
                tool("inspect",
                        "What is on the user's screen now: the menu and "
                                + "the open view, one line per component with a #n "
                                + "handle, its type, label, text and value. "
                                + "Pass the #n to highlight.",
                        null, arguments -> inspect()),
                tool("highlight",
                        "Show the user what to do, by highlighting components "
                                + "on their screen, in order. Each one gets an "
                                + "outline and your short note; with more than one "
                                + "they are numbered. Replaces the highlights "
                                + "shown before. Something inside a closed section "
                                + "or menu is shown by highlighting what opens it.",
                        HIGHLIGHT_SCHEMA, this::highlight),
                tool("clear_highlights",
                        "Remove every highlight from the user's screen.",
                        null, arguments -> {
                            catalog.clearHighlights();
                            return "cleared";
                        }));
    }

    @Override
    public void onRequest(RequestListener.RequestEvent event) {
        // Re-enables the tools and confirmations after a stop, because a new request means the
        // user is back.
        stopped = false;
        answering = true;
        turnStarted = System.currentTimeMillis();
        log.debug("user: {}", event.getUserMessage());
    }

    @Override
    public void onResponse(ResponseListener.ResponseEvent event) {
        answering = false;
        // The token count is logged as null when the response carries no metadata.
        log.debug("agent ({} ms, {} tokens in): {}",
                System.currentTimeMillis() - turnStarted,
                event.getMetadata().map(
                        m -> m.tokenUsage()).map(t -> t.inputTokens()).orElse(null),
                event.getResponse());
        // A message held during the turn is sent after a round trip to
        // the page.
        if (followedMeanwhile != null && chat != null) {
            // The empty script only waits for a round trip to the browser. followedMeanwhile is
            // read when that completes, not now, so a stop in between discards it. Without an
            // attached UI nothing is sent, and the message stays held until a later response.
            screen.getUI().ifPresent(ui -> ui.getPage().executeJs("")
                    .then(ignored -> {
                        String message = followedMeanwhile;
                        followedMeanwhile = null;
                        if (message != null && !stopped) {
                            chat.prompt(message);
                        }
                    }));
        }
    }

    private String inspect() {
        // Returns the catalog's summary description of the screen unchanged; the text is also
        // logged with its length.
        String text = catalog.inspectText(null, DescribeOptions.summary());
        log.debug("inspect: {} chars\n{}", text.length(), text);
        return text;
    }

    /**
     * Highlights the steps in order, numbering them when there is more
     * than one, and reports each step's outcome; a step that failed is
     * reported with its reasons. Stops after a step whose opener or menu
     * was highlighted instead.
     */
    private String highlight(JsonNode arguments) {
        // Clearing first makes each call replace the earlier highlights. A missing or empty
        // "steps" clears everything and returns an empty string.
        catalog.clearHighlights();
        List<JsonNode> steps = new ArrayList<>();
        arguments.path("steps").forEach(steps::add);
        List<String> results = new ArrayList<>();
        for (int i = 0; i < steps.size(); i++) {
            // A missing sel or note becomes "", which the catalog receives as is.
            String sel = steps.get(i).path("sel").asString("");
            String note = steps.get(i).path("note").asString("");
            // A single step gets 0; with three steps they are numbered 1, 2 and 3.
            int number = steps.size() > 1 ? i + 1 : 0;
            ActResult result = catalog.highlight(sel, note, number, revealNote);
            // Each line pairs the handle with its outcome, for example "#7: shown".
            results.add(sel + ": " + describe(result));
            // Steps after one hidden behind an opener or a menu cannot be
            // shown yet.
            if (result.value() == Highlighted.OPENER
                    || result.value() == Highlighted.MENU) {
                // The opener or menu step is already reported; the steps after it are neither
                // highlighted nor reported.
                break;
            }
        }
        log.debug("highlight {} → {}", arguments.path("steps"), results);
        // The model receives one line per step that was processed.
        return String.join("\n", results);
    }

    private static String describe(ActResult result) {
        // A failed step returns the catalog's reasons joined with "; ", for example "a; b".
        if (!result.ok()) {
            return String.join("; ", result.reasons());
        }
        // These texts go back to the model as tool output and tell it whether to keep going or
        // stop and wait for a ✓.
        return switch ((Highlighted) result.value()) {
            case Highlighted.TARGET ->
                "shown";
            case Highlighted.OPENER ->
                "it is in a closed section: highlighted the section "
                        + "instead. Stop here; you get a ✓ when the user has "
                        + "opened it.";
            case Highlighted.MENU ->
                "it is in a menu: highlighted the menu instead, "
                        + "which is the last step. Say which item to choose.";
        };
    }

    private LlmProvider.ToolSpec tool(String name, String description,
            String schema, Function<JsonNode, String> run) {
        // Each spec captures its name, description, schema and function; a null schema is returned
        // as null.
        return new LlmProvider.ToolSpec() {
            @Override
            public String getName() {
                return name;
            }

            @Override
            public String getDescription() {
                return description;
            }

            @Override
            public String getParametersSchema() {
                return schema;
            }

            @Override
            public String execute(JsonNode arguments) {
                // Throwing instead of returning lets the orchestrator report a tool error whose
                // message tells the model to stay silent after the user closed the help.
                if (stopped) {
                    throw new ToolException(
                            "The user closed the help. Stop, and do "
                                    + "not answer.");
                }
                return run.apply(arguments);
            }
        };
    }
}
