/*
 * Drives a Tabs or TabSheet from automation as a single-choice list addressed by visible text or
 * visible position. Three small accessors hide the Tabs-versus-TabSheet split, and every lookup by
 * content or index goes through the filtered visibleTabs list, so index 0 means the first visible
 * tab rather than the first tab. All selection funnels through selectTab, which checks enablement,
 * while value, values, items and options all read text produced by tabText.
 */
package com.vaadin.flow.component.tabs;

import com.vaadin.flow.automation.CapabilityDescriptor;
import com.vaadin.flow.automation.Indexable;
import com.vaadin.flow.automation.NotUsableException;
import com.vaadin.flow.automation.Readable;
import com.vaadin.flow.automation.Selectable;
import com.vaadin.flow.automation.UsabilityReason;
import com.vaadin.flow.automation.component.ContentMatch;
import com.vaadin.flow.automation.component.Paging;
import com.vaadin.flow.component.Component;

import java.util.ArrayList;
import java.util.List;
import java.util.Optional;
import java.util.function.BiPredicate;

/**
 * {@link Selectable}, {@link com.vaadin.flow.automation.Readable} and
 * {@link Indexable} behaviour for {@link Tabs} and {@link TabSheet}: tabs are
 * content-addressed like the options of a select, and always a set with
 * exactly one selected tab.
 * <p>
 * Tabs are matched by their visible text (label, or inner text); hidden tabs
 * are skipped, and selecting a disabled tab is rejected with the
 * {@code "disabled"} reason.
 * {@link com.vaadin.flow.automation.Readable#value()} is the selected tab's
 * text, or {@code null} when none is selected.
 */
final class TabSelectAdapter
        implements Selectable, Readable, Indexable {

    private final Component component;

    TabSelectAdapter(Component component) {
        this.component = component;
    }

    /**
     * Anything that is not a Tabs is cast to TabSheet; TabsCapabilityProvider builds this adapter
     * only for those two types, and any other component would fail the cast.
     */
    private int tabCount() {
        return component instanceof Tabs t ? t.getTabCount()
                : ((TabSheet) component).getTabCount();
    }

    private Tab tabAt(int index) {
        return component instanceof Tabs t ? t.getTabAt(index)
                : ((TabSheet) component).getTabAt(index);
    }

    private int selectedIndex() {
        return component instanceof Tabs t ? t.getSelectedIndex()
                : ((TabSheet) component).getSelectedIndex();
    }

    /** The visible tabs, in document order. */
    private List<Tab> visibleTabs() {
        List<Tab> visible = new ArrayList<>();
        // Walks all tabs, hidden ones included, and keeps the visible ones; a tab set with no tabs
        // yields an empty list.
        for (int i = 0; i < tabCount(); i++) {
            Tab tab = tabAt(i);
            if (tab.isVisible()) {
                visible.add(tab);
            }
        }
        return visible;
    }

    /** The currently selected tab, or {@code null} when none is selected. */
    private Tab selectedTab() {
        int i = selectedIndex();
        // Any negative index is treated as no selection and mapped to null instead of being passed
        // to tabAt.
        return i < 0 ? null : tabAt(i);
    }

    private void selectTab(Tab tab) {
        // Enablement is checked here rather than in the callers, so selection by content, by
        // pattern and by index all report a disabled tab the same way, with reason code disabled.
        if (!tab.isEnabled()) {
            throw new NotUsableException(List.of(
                    UsabilityReason.of("disabled",
                            "tab '" + tabText(tab) + "' is disabled")));
        }
        if (component instanceof Tabs t) {
            t.setSelectedTab(tab);
        } else {
            ((TabSheet) component).setSelectedTab(tab);
        }
    }

    /**
     * Positions count visible tabs only: with tabs A, hidden B and C, index 1 is C, and index 2
     * throws with count 2.
     */
    private Tab visibleTabAt(int index) {
        List<Tab> visible = visibleTabs();
        if (index < 0 || index >= visible.size()) {
            throw new IllegalArgumentException(
                    "tab index " + index + " out of bounds (count "
                            + visible.size() + ")");
        }
        return visible.get(index);
    }

    /** The tab's visible text: its label, or its stripped inner text otherwise. */
    static String tabText(Tab tab) {
        String label = tab.getLabel();
        if (label != null && !label.isBlank()) {
            return label;
        }
        // A label that is null or only whitespace counts as missing, so the text of the tab's
        // element tree is used instead, stripped at both ends, with null becoming the empty
        // string.
        String text = tab.getElement().getTextRecursively();
        return text == null ? "" : text.strip();
    }

    private Optional<Tab> matchVisible(String content,
            BiPredicate<String, String> matcher) {
        // Both sides are lowercased, so matching ignores case; a null content is searched as the
        // empty string, which with equals matches only a tab whose text is empty.
        String needle = content == null ? "" : content.toLowerCase();
        for (Tab tab : visibleTabs()) {
            // The first visible tab in document order that matches wins, so duplicate texts
            // resolve to the earliest one.
            if (matcher.test(tabText(tab).toLowerCase(), needle)) {
                return Optional.of(tab);
            }
        }
        return Optional.empty();
    }

    @Override
    public void selectByContent(String content) {
        // Exact after lowercasing: content "home" selects a tab labelled "Home" but not one
        // labelled "Home page".
        selectTab(matchVisible(content, String::equals).orElseThrow(
                () -> new IllegalArgumentException(
                        "No tab exactly matching '" + content + "'")));
    }

    @Override
    public void selectByContentMatching(String content) {
        // Looser matching is left to ContentMatch, and the failure message is built by
        // ContentMatch from the same visible tab texts.
        selectTab(ContentMatch.find(content, visibleTabs(),
                TabSelectAdapter::tabText, "tab").orElseThrow(() -> new IllegalArgumentException(
                        ContentMatch.noMatch(content, visibleTabs(), TabSelectAdapter::tabText, "tab"))));
    }

    @Override
    public void deselectByContent(String content) {
        // A tab set always has one selected tab; there is no "none".
        throw new UnsupportedOperationException(
                "a tab set always has one selected tab");
    }

    @Override
    public boolean isSelectedByContent(String content) {
        // Asking about a text that matches no visible tab throws instead of returning false.
        Tab match = matchVisible(content, String::equals).orElseThrow(
                () -> new IllegalArgumentException(
                        "No tab exactly matching '" + content + "'"));
        // Reference comparison against the first match: if two tabs share a text and the second is
        // selected, this returns false.
        return match == selectedTab();
    }

    @Override
    public boolean multiSelect() {
        return false;
    }

    @Override
    public boolean compositeContent() {
        return false;
    }

    @Override
    public void selectByIndex(int index) {
        selectTab(visibleTabAt(index));
    }

    @Override
    public void deselectByIndex(int index) {
        // A tab set always has one selected tab; there is no "none".
        throw new UnsupportedOperationException(
                "a tab set always has one selected tab");
    }

    @Override
    public boolean isSelectedByIndex(int index) {
        // The index is bounds-checked against visible tabs first, so an out-of-range index throws
        // instead of returning false.
        return visibleTabAt(index) == selectedTab();
    }

    @Override
    public Object value() {
        Tab sel = selectedTab();
        return sel == null ? null : tabText(sel);
    }

    @Override
    public List<Object> values() {
        Object v = value();
        // At most one value, since only one tab can be selected; an empty list stands for no
        // selection.
        return v == null ? List.of() : List.of(v);
    }

    @Override
    public List<String> items(String filter, int offset, int limit) {
        List<String> all = new ArrayList<>();
        for (Tab tab : visibleTabs()) {
            all.add(tabText(tab));
        }
        // Filtering, offset and limit are applied by Paging over the texts of visible tabs only,
        // in document order.
        return Paging.page(all, filter, offset, limit);
    }

    @Override
    public List<String> options(String filter, int offset, int limit) {
        // Tabs have no separate option list, so options returns the same page as items.
        return items(filter, offset, limit);
    }

    @Override
    public CapabilityDescriptor descriptor() {
        return CapabilityDescriptor.of(Selectable.class);
    }
}
