/*
 * Records client clicks on a ContextMenu's items as path activations on the menu's target. record
 * wires click listeners on the current top-level and second-level items, then wires the items
 * again each time the menu opens. An identity set shared by those calls keeps each item to one
 * listener. Every listener and the opened listener are handed to the session through track. Leaf
 * clicks record a text path when the labels have text, else an index path.
 */
package com.vaadin.flow.automation.components;

import com.vaadin.flow.automation.PathActivatable;
import com.vaadin.flow.automation.Recordable;
import com.vaadin.flow.automation.RecordingSession;
import com.vaadin.flow.component.Component;
import com.vaadin.flow.component.ComponentEventListener;
import com.vaadin.flow.component.contextmenu.ContextMenu;
import com.vaadin.flow.component.contextmenu.MenuItem;

import java.util.Collections;
import java.util.IdentityHashMap;
import java.util.List;
import java.util.Optional;
import java.util.Set;

/**
 * Records client clicks on a {@link ContextMenu}'s items as path activations on the menu's
 * {@link #on(RecordingSession) target} (by text, else by index).
 */
final class ContextMenuRecordableAdapter implements Recordable {

    private final ContextMenu menu;

    ContextMenuRecordableAdapter(ContextMenu menu) {
        this.menu = menu;
    }

    @Override
    public void record(RecordingSession session) {
        // Identity rather than equals, so the same item is never wired twice, while two distinct
        // items that compare equal each get a listener.
        Set<MenuItem> listened = Collections
                .newSetFromMap(new IdentityHashMap<>());
        listen(session, listened);
        // Items added since the last open are wired when the menu opens again.
        session.track(menu.addOpenedChangeListener(event -> {
            // Closing events are ignored; only an opening rescans the items.
            if (event.isOpened()) {
                listen(session, listened);
            }
        }));
    }

    private void listen(RecordingSession session, Set<MenuItem> listened) {
        List<MenuItem> top = menu.getItems();
        for (int i = 0; i < top.size(); i++) {
            MenuItem item = top.get(i);
            // The position is captured when the listener is added and is not updated if the items
            // are reordered later.
            int index = i;
            // add returns false for an item already wired, which skips it; its children are still
            // scanned.
            if (listened.add(item)) {
                session.track(item.addClickListener((ComponentEventListener) event -> {
                    // Only client clicks on items whose submenu is empty at click time are
                    // recorded, so a click that just expands a submenu records nothing.
                    if (event.isFromClient() && item.getSubMenu().getItems().isEmpty()) {
                        on(session).ifPresent(target -> {
                            if (hasText(item)) {
                                target.activateItem(item.getText());
                            } else {
                                // Icon-only or blank label: address by index.
                                target.activateItemAt(index);
                            }
                        });
                    }
                }));
            }
            // Second-level items, addressed by parent and child.
            List<MenuItem> children = item.getSubMenu().getItems();
            for (int j = 0; j < children.size(); j++) {
                MenuItem child = children.get(j);
                int childIndex = j;
                if (listened.add(child)) {
                    session.track(child.addClickListener((ComponentEventListener) event -> {
                        if (event.isFromClient()) {
                            on(session).ifPresent(target -> {
                                // Both labels need text for a text path; otherwise both indexes
                                // are used, e.g. the second child of the first item records (0,
                                // 1).
                                if (hasText(item) && hasText(child)) {
                                    target.activateItem(item.getText(), child.getText());
                                } else {
                                    target.activateItemAt(index, childIndex);
                                }
                            });
                        }
                    }));
                }
            }
        }
    }

    private Optional<PathActivatable> on(RecordingSession session) {
        Component target = menu.getTarget();
        // A menu without a target records nothing.
        return target == null ? Optional.empty()
                : Optional.of(session.on(target, PathActivatable.class));
    }

    private static boolean hasText(MenuItem item) {
        return item.getText() != null && !item.getText().isBlank();
    }
}
