/*
 * Drives an Accordion through selection calls: a panel is found by title or position, and opening
 * it selects it while closing it deselects it. Every operation re-reads the accordion's
 * AccordionPanel children, so panels added or removed between calls are seen. Indexes count panels
 * only, not other children. Titles come from the summary text, falling back to the panel's
 * recursive text. Exact lookups compare titles case-insensitively, and looser lookups go through
 * ContentMatch. Reads report the open panel's title or null, and listings page the titles through
 * Paging.
 */
package com.vaadin.flow.component.accordion;

import com.vaadin.flow.automation.CapabilityDescriptor;
import com.vaadin.flow.automation.Indexable;
import com.vaadin.flow.automation.Readable;
import com.vaadin.flow.automation.Selectable;
import com.vaadin.flow.automation.component.ContentMatch;
import com.vaadin.flow.automation.component.Paging;

import java.util.ArrayList;
import java.util.List;
import java.util.OptionalInt;
import java.util.function.BiPredicate;

/**
 * The accordion expanded by panel exposed as the common {@link Selectable}
 * surface (one open panel at a time, by title text). An accordion is
 * single-select — many panels, one open — so the multi-select and
 * compositional surface are advertised absent ({@code multiSelect()/compositeContent() ==
 * false}). Deselecting the open panel closes the accordion; the opened
 * panel's title is the read-back value.
 */
final class AccordionSelectAdapter implements Selectable, Readable, Indexable {

    private final Accordion accordion;

    AccordionSelectAdapter(Accordion accordion) {
        this.accordion = accordion;
    }

    /**
     * Non-panel children are dropped, so with children [Span, Panel A, Panel B] the helpers here
     * treat A as index 0.
     */
    private List<AccordionPanel> panels() {
        return accordion.getChildren()
                .filter(AccordionPanel.class::isInstance)
                .map(AccordionPanel.class::cast)
                .toList();
    }

    /** A panel's title — its summary text (or its stripped content text). */
    private static String title(AccordionPanel p) {
        String t = p.getSummaryText();
        if (t != null && !t.isBlank()) {
            return t;
        }
        // Used only when the summary is null or blank; surrounding whitespace is stripped and null
        // text becomes an empty title.
        String text = p.getElement().getTextRecursively();
        return text == null ? "" : text.strip();
    }

    /** Index of the first panel whose lower-cased title satisfies {@code rel(title, needle)}, if any. */
    private OptionalInt indexMatching(String content, BiPredicate<String, String> rel) {
        // Both sides are lower-cased, so "Billing" finds a panel titled "billing". A null content
        // is compared as an empty string.
        String needle = content == null ? "" : content.toLowerCase();
        List<AccordionPanel> ps = panels();
        // The first match wins, so a later panel with a duplicate title can only be reached by
        // index.
        for (int i = 0; i < ps.size(); i++) {
            if (rel.test(title(ps.get(i)).toLowerCase(), needle)) {
                return OptionalInt.of(i);
            }
        }
        return OptionalInt.empty();
    }

    private void requireInRange(int index) {
        // The count is taken at call time; with three panels, index 3 or -1 throws
        // IllegalArgumentException naming count 3.
        int count = panels().size();
        if (index < 0 || index >= count) {
            throw new IllegalArgumentException("panel index " + index
                    + " out of bounds (count " + count + ")");
        }
    }

    private void closeIfOpen(int index) {
        OptionalInt opened = accordion.getOpenedIndex();
        // Only the panel at this index is closed; if another panel or none is open, the call does
        // nothing and does not throw.
        if (opened.isPresent() && opened.getAsInt() == index) {
            accordion.close();
        }
    }

    @Override
    public void selectByContent(String content) {
        // Needs an exact title match ignoring case; no match throws IllegalArgumentException
        // instead of leaving the accordion unchanged silently.
        accordion.open(indexMatching(content, String::equals)
                .orElseThrow(() -> new IllegalArgumentException(
                        "No accordion panel exactly matching '" + content + "'")));
    }

    @Override
    public void selectByContentMatching(String content) {
        List<AccordionPanel> ps = panels();
        AccordionPanel panel = ContentMatch
                .find(content, ps, AccordionSelectAdapter::title, "accordion panel")
                .orElseThrow(() -> new IllegalArgumentException(ContentMatch
                        .noMatch(content, ps, AccordionSelectAdapter::title, "accordion panel")));
        // ps is the same list ContentMatch searched, so indexOf gives the panel's position among
        // panels.
        accordion.open(ps.indexOf(panel));
    }

    public void deselectByContent(String content) {
        // A title that matches no panel throws. A matching panel that is not open is left as it
        // is.
        closeIfOpen(indexMatching(content, String::equals)
                .orElseThrow(() -> new IllegalArgumentException(
                        "No accordion panel exactly matching '" + content + "'")));
    }

    @Override
    public void selectAll() {
        // An accordion opens exactly one panel at a time, so selecting all is
        // reported unsupported.
        throw new UnsupportedOperationException("an accordion opens one panel at a time");
    }

    @Override
    public void deselectAll() {
        // Closes whichever panel is open and needs no lookup.
        accordion.close();
    }

    public boolean multiSelect() {
        return false; // one panel open at a time
    }

    public boolean compositeContent() {
        return false; // a panel title is plain text
    }

    public void selectByIndex(int index) {
        // Checks the range first, so a bad index fails with the panel count in the message.
        requireInRange(index);
        accordion.open(index);
    }

    public void deselectByIndex(int index) {
        requireInRange(index);
        closeIfOpen(index);
    }

    public Object value() {
        // Gives the open panel's title, or null when every panel is closed.
        return accordion.getOpenedPanel().map(AccordionSelectAdapter::title).orElse(null);
    }

    public List<Object> values() {
        Object v = value();
        // Holds at most one entry, since only one panel can be open.
        return v == null ? List.of() : List.of(v);
    }

    public List<String> items(String filter, int offset, int limit) {
        List<String> titles = new ArrayList<>();
        // Titles are gathered in panel order before Paging applies filter, offset and limit.
        for (AccordionPanel p : panels()) {
            titles.add(title(p));
        }
        return Paging.page(titles, filter, offset, limit);
    }

    public List<String> options(String filter, int offset, int limit) {
        return items(filter, offset, limit);
    }

    public CapabilityDescriptor descriptor() {
        return CapabilityDescriptor.of(Selectable.class);
    }
}
