/*
 * Activates entries of a Grid's context menus by choosing a menu and passing the path to a
 * MenuPathActivateAdapter over it. No opening gesture is replayed, so the menu stays closed and
 * the delegate's close step does nothing. Text paths choose by top-level label, falling back to
 * the first menu, and index paths take the first menu.
 */
package com.vaadin.flow.automation.components;

import com.vaadin.flow.automation.PathActivatable;
import com.vaadin.flow.component.HasText;
import com.vaadin.flow.component.grid.Grid;
import com.vaadin.flow.component.grid.contextmenu.GridContextMenu;

import java.util.List;

/**
 * Path activation on a {@link Grid}'s context menus. A text path picks the first menu whose top-level items contain
 * the text, else the first menu; an index path uses the first menu. The entry is activated without a gesture on the
 * grid.
 */
final class GridContextMenuPathAdapter implements PathActivatable {

    private final Grid<?> grid;

    GridContextMenuPathAdapter(Grid<?> grid) {
        this.grid = grid;
    }

    @Override
    public void activateItem(String item) {
        // Unknown text falls back to the first menu, where the delegate throws
        // IllegalArgumentException for the missing item.
        new MenuPathActivateAdapter(menuWith(item)).activateItem(item);
    }

    @Override
    public void activateItem(String parent, String child) {
        new MenuPathActivateAdapter(menuWith(parent)).activateItem(parent, child);
    }

    @Override
    public void activateItemAt(int index) {
        new MenuPathActivateAdapter(firstMenu()).activateItemAt(index);
    }

    @Override
    public void activateItemAt(int index, int childIndex) {
        new MenuPathActivateAdapter(firstMenu()).activateItemAt(index, childIndex);
    }

    private GridContextMenu<?> menuWith(String text) {
        // Case-insensitive exact match on top-level labels only; items with null text never match,
        // and null input becomes an empty needle.
        String needle = text == null ? "" : text.toLowerCase();
        return menus().stream()
                .filter(menu -> menu.getItems().stream().map(HasText::getText)
                        .anyMatch(t -> t != null && t.toLowerCase().equals(needle)))
                .findFirst().orElseGet(this::firstMenu);
    }

    private GridContextMenu<?> firstMenu() {
        // Throws IllegalStateException when the grid has no context menu at the time of the call.
        return (GridContextMenu<?>) menus().stream().findFirst()
                .orElseThrow(() -> new IllegalStateException("The grid has no context menu"));
    }

    private List<GridContextMenu<?>> menus() {
        return ContextMenuClickAdapter.menusOf(grid).filter(GridContextMenu.class::isInstance)
                .<GridContextMenu<?>>map(m -> (GridContextMenu<?>) m).toList();
    }
}
