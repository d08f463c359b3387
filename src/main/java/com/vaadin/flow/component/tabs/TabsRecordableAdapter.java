/*
 * Records user tab switches into a RecordingSession. record registers a selected-change listener
 * on the TabSheet, or on a Tabs whose direct parent is not a TabSheet, and passes the registration
 * to session.track. Each client-side change is then written to the session as a Selectable
 * selectByContent call on this same component, using the text tabText gives for the new tab.
 */
package com.vaadin.flow.component.tabs;

import com.vaadin.flow.automation.Recordable;
import com.vaadin.flow.automation.RecordingSession;
import com.vaadin.flow.automation.Selectable;
import com.vaadin.flow.component.Component;

/**
 * {@link Recordable} behaviour for {@link Tabs} / {@link TabSheet}: attaches a
 * selected-change listener that records each client tab switch as a
 * {@code select} step matched by the tab's visible text. A {@code Tabs}
 * nested inside a TabSheet does not record itself.
 */
final class TabsRecordableAdapter implements Recordable {

    private final Component component;

    TabsRecordableAdapter(Component component) {
        this.component = component;
    }

    @Override
    public void record(RecordingSession session) {
        if (component instanceof TabSheet sheet) {
            session.track(sheet.addSelectedChangeListener(
                    e -> {
                        // Only client-originated changes are recorded; a selection set from server
                        // code also fires the listener but is ignored here.
                        if (e.isFromClient()) {
                            recordSelection(session, e.getSelectedTab());
                        }
                    }));
        } else if (component instanceof Tabs tabs && !insideTabSheet(tabs)) {
            // A Tabs inside a TabSheet is skipped; the TabSheet records it.
            session.track(tabs.addSelectedChangeListener(
                    e -> {
                        if (e.isFromClient()) {
                            recordSelection(session, e.getSelectedTab());
                        }
                    }));
        }
    }

    private void recordSelection(RecordingSession session, Tab tab) {
        // A change that leaves no tab selected gives null and records nothing.
        if (tab != null) {
            session.on(component, Selectable.class)
                    .selectByContent(TabSelectAdapter.tabText(tab));
        }
    }

    private static boolean insideTabSheet(Tabs tabs) {
        // Only the direct parent is checked, so a Tabs nested deeper inside a TabSheet still
        // records its own switches.
        return tabs.getParent().filter(TabSheet.class::isInstance).isPresent();
    }
}
