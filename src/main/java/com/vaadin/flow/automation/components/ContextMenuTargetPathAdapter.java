/*
 * Implements path activation for a component with ContextMenus attached. It picks one of the
 * menus, replays the opening gesture on the target through ContextMenuClickAdapter, and hands the
 * activation to a MenuPathActivateAdapter over that menu. Text paths choose the menu by top-level
 * label, and index paths take the first menu. Any path throws IllegalStateException when the
 * target has no menu.
 */
package com.vaadin.flow.automation.components;

import com.vaadin.flow.automation.PathActivatable;
import com.vaadin.flow.component.Component;
import com.vaadin.flow.component.HasText;
import com.vaadin.flow.component.contextmenu.ContextMenu;

import java.util.List;

/**
 * Path activation of a context menu reached from its target: the menu is opened with the gesture it reacts to, then
 * the entry is activated on that menu.
 *
 * <p>A text path picks the first menu whose top-level items contain the text, else the {@link #firstMenu() first}
 * menu attached to the target; an index path always uses the first menu.
 */
final class ContextMenuTargetPathAdapter implements PathActivatable {

    private final Component target;

    ContextMenuTargetPathAdapter(Component target) {
        this.target = target;
    }

    @Override
    public void activateItem(String item) {
        open(menuWith(item)).activateItem(item);
    }

    @Override
    public void activateItem(String parent, String child) {
        // The menu is chosen by the parent label alone; the child is then looked up inside that
        // menu.
        open(menuWith(parent)).activateItem(parent, child);
    }

    @Override
    public void activateItemAt(int index) {
        open(firstMenu()).activateItemAt(index);
    }

    @Override
    public void activateItemAt(int index, int childIndex) {
        open(firstMenu()).activateItemAt(index, childIndex);
    }

    /**
     * Opens the given menu with the pointer gesture the target reacts to (an open-on-click menu opens on a click,
     * others on a right click) and returns a path adapter over that menu.
     */
    private PathActivatable open(ContextMenu menu) {
        ContextMenuClickAdapter gestures = new ContextMenuClickAdapter(target);
        if (menu.isOpenOnClick()) {
            // The gesture acts on every closed menu of the target, not just the chosen one, and a
            // left click also fires a plain click on the target.
            gestures.click();
        } else {
            gestures.rightClick();
        }
        return new MenuPathActivateAdapter(menu);
    }

    /** The menu that owns an entry labelled {@code text} (case-insensitive), else the first attached. */
    private ContextMenu menuWith(String text) {
        // Example: menus A with Copy and B with Paste; "paste" picks B, while "Cut" falls back to
        // A, where the delegate then throws IllegalArgumentException.
        String needle = text == null ? "" : text.toLowerCase();
        return menus().stream()
                .filter(menu -> menu.getItems().stream().map(HasText::getText)
                        .anyMatch(t -> t != null && t.toLowerCase().equals(needle)))
                .findFirst().orElseGet(this::firstMenu);
    }

    /** The first menu attached to the target. */
    private ContextMenu firstMenu() {
        return menus().stream().findFirst().orElseThrow(() -> new IllegalStateException(
                "No context menu on " + target.getClass().getSimpleName()));
    }

    private List<ContextMenu> menus() {
        return ContextMenuClickAdapter.menusOf(target).filter(ContextMenu.class::isInstance)
                .map(ContextMenu.class::cast).toList();
    }
}
