/*
 * find scans the candidates once, comparing each lowercased content with the lowercased query. It
 * returns at the first exact match and collects substring matches. It throws with the message from
 * ambiguous when there are several, and only then tries sameWords. noMatch is separate: callers
 * build the no-match message with it when find returns empty, and both messages name at most NAMED
 * candidates.
 */
package com.vaadin.flow.automation.component;

import java.util.ArrayList;
import java.util.List;
import java.util.Locale;
import java.util.Optional;
import java.util.function.Function;

/**
 * Content-based selection over a named result set: the rows of a grid, the
 * sections of a form, the option labels of a select.
 *
 * <p>Matching is case-blind; an exact match wins outright; a single substring
 * match is taken; several substring matches fail and name the candidates.
 * Failing that, a single candidate whose letters and digits equal those of the
 * query is taken. A query that matches nothing gets a message naming the
 * candidates that share words with it, or all candidates.</p>
 */
public final class ContentMatch {

    private ContentMatch() {
    }

    /**
     * At most this many names go into a message.
     */
    private static final int NAMED = 8;

    /**
     * The candidate whose content matches the query: an exact match outranks a
     * single substring match, several substring matches throw, and otherwise
     * a single candidate equal on letters and digits alone, or empty.
     */
    public static <T> Optional<T> find(String query, List<T> candidates,
            Function<T, String> content, String what) {
        // A null query counts as empty, and every text contains the empty string. An empty query
        // therefore makes each candidate a substring match: one candidate is returned and several
        // throw, unless some content is itself empty.
        String needle = query == null ? "" : query.toLowerCase(Locale.ROOT);
        List<T> containing = new ArrayList<>();
        for (T candidate : candidates) {
            String text = content.apply(candidate);
            String lower = text == null ? "" : text.toLowerCase(Locale.ROOT);
            // The first exact match in list order returns at once, even after others were
            // collected as substring matches. "Box" among "Box A" and "Box" returns "Box", while
            // "box" among "Box A" and "Box B" throws.
            if (lower.equals(needle)) {
                return Optional.of(candidate);
            }
            if (lower.contains(needle)) {
                containing.add(candidate);
            }
        }

        if (containing.size() > 1) {
            throw new IllegalArgumentException(ambiguous(query, containing, content, what));
        }
        if (!containing.isEmpty()) {
            return Optional.of(containing.get(0));
        }

        // Fall back to a content equal to the query on letters and digits alone.
        return sameWords(query, candidates, content);
    }

    private static <T> Optional<T> sameWords(String query, List<T> candidates,
            Function<T, String> content) {
        String wanted = lettersAndDigits(query);
        // A query of only punctuation or spaces has no letters or digits, so it matches nothing
        // here rather than every candidate.
        if (wanted.isEmpty()) {
            return Optional.empty();
        }

        List<T> same = new ArrayList<>();
        for (T candidate : candidates) {
            if (lettersAndDigits(content.apply(candidate)).equals(wanted)) {
                same.add(candidate);
            }
        }

        // For example, "Order #42" and the content "order-42" both reduce to "order42". Two or
        // more such candidates give empty, not an error.
        return same.size() == 1 ? Optional.of(same.get(0)) : Optional.empty();
    }

    private static String lettersAndDigits(String text) {
        return text == null ? ""
                : text.toLowerCase(Locale.ROOT).replaceAll("[^\\p{L}\\p{N}]", "");
    }

    /**
     * The message for a query that matched nothing: the candidates that share a
     * word with the query, or else all candidates.
     */
    public static <T> String noMatch(String query, List<T> candidates,
            Function<T, String> content, String what) {
        String q = query == null ? "" : query;
        List<String> words = new ArrayList<>();
        // "Box - large" gives the words box and large.
        for (String word : q.toLowerCase(Locale.ROOT).split("[\\s:;,./()\\-\u2013]+")) {
            // Words shorter than three characters are not used.
            if (word.length() >= 3) {
                words.add(word);
            }
        }

        List<String> nearest = new ArrayList<>();
        List<String> all = new ArrayList<>();
        for (T candidate : candidates) {
            String text = content.apply(candidate);
            String name = text == null ? "" : text;
            all.add(name);
            String lower = name.toLowerCase(Locale.ROOT);
            for (String word : words) {
                if (lower.contains(word)) {
                    // break counts a candidate once, however many words it contains.
                    nearest.add(name);
                    break;
                }
            }
        }

        List<String> shown = nearest.isEmpty() ? all : nearest;
        String label = nearest.isEmpty() ? "Available" : "Nearest";

        List<String> names = new ArrayList<>();
        for (String name : shown.subList(0, Math.min(NAMED, shown.size()))) {
            // Names longer than 60 characters are cut to 60 and end with an ellipsis.
            names.add("'" + (name.length() > 60 ? name.substring(0, 60) + "\u2026" : name) + "'");
        }

        // With 11 names to show, 8 are listed, followed by ", and 3 more".
        String more = shown.size() > NAMED ? ", and " + (shown.size() - NAMED) + " more" : "";

        // With no candidates, the message is only the first sentence, such as "No row matching
        // 'x'."
        return "No " + what + " matching '" + q + "'." + (names.isEmpty() ? ""
                : " " + label + ": " + String.join(", ", names) + more + ".");
    }

    private static <T> String ambiguous(String query, List<T> containing,
            Function<T, String> content, String what) {
        List<String> names = new ArrayList<>();
        for (T candidate : containing.subList(0, Math.min(NAMED, containing.size()))) {
            // Unlike noMatch, names here are not shortened, and a null content shows as 'null'.
            names.add("'" + content.apply(candidate) + "'");
        }

        String more = containing.size() > NAMED ? ", and " + (containing.size() - NAMED) + " more" : "";

        // The plural adds "s" to what, so "row" reads "rows".
        return "'" + query + "' matches " + containing.size() + " " + what + "s: " + String.join(", ", names) + more
                + ". Use selectByContent with the exact content.";
    }
}
