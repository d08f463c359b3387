/*
 * Turns client-side clicks on a grid context menu's items into recorded steps: first a right click
 * on the row the click applies to, when one is known, then activation of the item's path by text
 * or by index. record() attaches click listeners to the current top-level items and to their
 * direct sub-menu children, and repeats that pass on every menu open so items added later are
 * covered. An identity set shared by all passes keeps each item to one listener. The row from the
 * last open event is kept in a field and is used when a click carries no row of its own. Every
 * listener is passed to the session's track, so stopping the session detaches them.
 */
package com.vaadin.flow.component.grid;

import com.vaadin.flow.automation.ItemClickable;
import com.vaadin.flow.automation.PathActivatable;
import com.vaadin.flow.automation.Recordable;
import com.vaadin.flow.automation.RecordingSession;
import com.vaadin.flow.component.grid.contextmenu.GridContextMenu;
import com.vaadin.flow.component.grid.contextmenu.GridMenuItem;

import java.util.Collections;
import java.util.IdentityHashMap;
import java.util.List;
import java.util.Optional;
import java.util.Set;
import java.util.function.Consumer;

/**
 * Records clicks on a {@link GridContextMenu}'s {@link GridMenuItem}s (top
 * level, or a child inside a sub-menu): a right click on the row the menu
 * applies to, when known, followed by activating the item path (the item texts
 * when every level has text, else its index at each level).
 *
 * <p>
 * A top-level item that has children (a sub-menu) is not recorded on its own
 * click; only its children are.
 */
public final class GridContextMenuRecordableAdapter<T> implements Recordable {

    private final GridContextMenu<T> menu;
    /**
     * Row from the most recent open event; empty until the menu opens, and replaced on every open,
     * possibly with an empty value.
     */
    private Optional<T> openedOn = Optional.empty();

    public GridContextMenuRecordableAdapter(GridContextMenu<T> menu) {
        this.menu = menu;
    }

    @Override
    public void record(RecordingSession session) {
        // Per-item listeners are tracked so a stopped session detaches them.
        // The identity set ensures one listener per item across repeated
        // calls to listen().
        Set<GridMenuItem<T>> listened = Collections
                .newSetFromMap(new IdentityHashMap<>());
        // Listens on the items that exist now; the open listener repeats this pass, and the shared
        // set makes a repeat add nothing for items already seen.
        listen(session, listened);
        // Re-listen on every open so items added after record() are captured;
        // tracked too, so an open after stop doesn't keep recording into the
        // stopped session.
        session.track(menu.addGridContextMenuOpenedListener(e -> {
            // Close events are ignored, so openedOn keeps the row of the last open.
            if (e.isOpened()) {
                openedOn = e.getItem();
                listen(session, listened);
            }
        }));
    }

    /**
     * Attaches a listener only to items not already in listened, and only one sub-menu level deep.
     * Positions are captured as index and childIndex when the listener is attached, so an
     * index-based path reflects the item's position at that moment.
     */
    private void listen(RecordingSession session,
            Set<GridMenuItem<T>> listened) {
        List<GridMenuItem<T>> top = menu.getItems();
        for (int i = 0; i < top.size(); i++) {
            GridMenuItem<T> item = top.get(i);
            int index = i;
            // Only a top-level item without children records its own click;
            // a parent item's children are recorded instead.
            if (listened.add(item)) {
                // isFromClient keeps server-triggered clicks out of the recording. The sub-menu
                // check runs at click time, so an item that gains children later stops recording
                // its own clicks.
                session.track(item.addMenuItemClickListener(e -> {
                    if (e.isFromClient()
                            && item.getSubMenu().getItems().isEmpty()) {
                        record(session, rowOf(e), path -> {
                            // A top item with the text "Edit" records activateItem("Edit"); a null
                            // or blank text falls back to its position, for example
                            // activateItemAt(2).
                            if (hasText(item)) {
                                path.activateItem(item.getText());
                            } else {
                                path.activateItemAt(index);
                            }
                        });
                    }
                }));
            }
            List<GridMenuItem<T>> children = item.getSubMenu().getItems();
            for (int j = 0; j < children.size(); j++) {
                GridMenuItem<T> child = children.get(j);
                int childIndex = j;
                if (listened.add(child)) {
                    session.track(child.addMenuItemClickListener(e -> {
                        if (e.isFromClient()) {
                            record(session, rowOf(e), path -> {
                                // Text is used only when both levels have text; if either is
                                // blank, the whole path uses indexes, so a parent at 1 and a child
                                // at 0 give activateItemAt(1, 0) and never a mix of text and
                                // index.
                                if (hasText(item) && hasText(child)) {
                                    path.activateItem(item.getText(),
                                            child.getText());
                                } else {
                                    path.activateItemAt(index, childIndex);
                                }
                            });
                        }
                    }));
                }
            }
        }
    }

    /**
     * The row a context-menu item click applies to: the event's own item, else
     * the row the menu was last opened on.
     */
    private Optional<T> rowOf(
            GridContextMenu.GridContextMenuItemClickEvent<T> event) {
        // When the event has no row, openedOn may itself be empty, and in that case no right click
        // is recorded.
        return event.getItem().isPresent() ? event.getItem() : openedOn;
    }

    /**
     * Writes the steps through the session's proxies for the grid. Nothing at all is recorded when
     * the menu's target is not a Grid, including a null target, since instanceof is false for
     * null.
     */
    private void record(RecordingSession session, Optional<T> row,
            Consumer<PathActivatable> choice) {
        if (!(menu.getTarget() instanceof Grid<?>)) {
            return;
        }
        Grid<T> grid = (Grid<T>) menu.getTarget();
        // The right click is recorded before the path, so replay opens the menu on the same row
        // (matched by its selector text) before it activates the item.
        row.ifPresent(item -> session.on(grid, ItemClickable.class)
                .rightClickItemMatching(
                        GridRecordableAdapter.rowSelectorText(grid, item)));
        choice.accept(session.on(grid, PathActivatable.class));
    }

    /**
     * Null or whitespace-only text counts as no text, so such items are addressed by index.
     */
    private static boolean hasText(GridMenuItem<?> item) {
        return item.getText() != null && !item.getText().isBlank();
    }
}
