/*
 * Stand-in for a language model, which is an outside server that cannot be reached here. It
 * answers by matching words: it calls inspect, picks the screen line whose label or text shares
 * the most words with the user's question, highlights it with the highlight tool, and answers with
 * what the tool returned. After a "✓" message it continues with the question while the last
 * highlight pointed at a closed section, and otherwise says the task is done.
 */
package stubs;

import com.vaadin.flow.component.ai.provider.LlmProvider;

import java.util.Arrays;
import java.util.List;
import java.util.Locale;
import java.util.Set;
import java.util.regex.Matcher;
import java.util.regex.Pattern;
import java.util.stream.Collectors;

import tools.jackson.databind.node.JsonNodeFactory;
import tools.jackson.databind.node.ObjectNode;

/** A language model stand-in that guides by shared words. */
public class KeywordLlmProvider implements LlmProvider {

    /** A line's handle, its type and its quoted label or text. */
    private static final Pattern LINE = Pattern.compile("(#\\d+) (\\S+)(?: \"([^\"]*)\")?(.*)");

    @Override
    public Reply answer(String message, List<Attachment> attachments, List<Message> history,
            List<ToolSpec> tools) {
        String question = message;
        if (message.startsWith("✓")) {
            Message last = history.isEmpty() ? null : history.getLast();
            if (last == null || !last.text().contains("closed section")) {
                return new Reply("Done: " + message.substring(1).trim() + ".", null);
            }
            question = history.reversed().stream().filter(m -> m.fromUser() && !m.text().startsWith("✓"))
                    .map(Message::text).findFirst().orElse(message);
        }
        String screen = call(tools, "inspect", JsonNodeFactory.instance.objectNode());
        if (screen.startsWith("Error:")) {
            return new Reply("", null);
        }
        Set<String> wanted = words(question);
        Matcher best = null;
        long bestScore = 0;
        for (String line : screen.split("\n")) {
            Matcher m = LINE.matcher(line.trim());
            if (m.matches() && m.group(3) != null) {
                long score = words(m.group(3)).stream().filter(wanted::contains).count();
                if (score > bestScore) {
                    best = m;
                    bestScore = score;
                }
            }
        }
        if (best == null) {
            return new Reply("I found nothing on your screen for: " + question, null);
        }
        String note = "Use " + best.group(3);
        ObjectNode step = JsonNodeFactory.instance.objectNode().put("sel", best.group(1)).put("note", note);
        ObjectNode arguments = JsonNodeFactory.instance.objectNode();
        arguments.putArray("steps").add(step);
        String result = call(tools, "highlight", arguments);
        return result.startsWith("Error:") ? new Reply("", null)
                : new Reply(note + " (" + best.group(2) + "): " + result, null);
    }

    private static String call(List<ToolSpec> tools, String name, ObjectNode arguments) {
        return tools.stream().filter(t -> t.getName().equals(name)).findFirst()
                .map(t -> t.execute(arguments)).orElse("Error: no tool " + name);
    }

    /** The words of at least four letters, lower case. */
    private static Set<String> words(String text) {
        return Arrays.stream(text.toLowerCase(Locale.ROOT).split("[^\\p{L}\\p{N}]+"))
                .filter(w -> w.length() >= 4).collect(Collectors.toSet());
    }
}
