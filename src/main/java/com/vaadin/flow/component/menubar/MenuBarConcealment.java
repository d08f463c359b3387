/*
 * Maps a nested menu-bar item to what must be opened to reveal it: the bar's top-level item whose
 * sub-menu tree holds it, or the bar itself when no top-level item does. Root items and components
 * that are not menu-bar items get an empty result.
 */
package com.vaadin.flow.component.menubar;

import com.vaadin.flow.automation.indication.Concealment;
import com.vaadin.flow.component.Component;
import com.vaadin.flow.component.contextmenu.MenuItem;

import java.util.Optional;

/**
 * Finds the component concealing a nested {@link MenuBarItem}: the top-level
 * item of the bar whose sub-menu tree contains it, else the {@link MenuBar}
 * itself. Root items and any other components have no concealer.
 *
 * <p>
 * {@link #showsContentWhenOpen()} is {@code false}.
 */
public final class MenuBarConcealment implements Concealment {

    @Override
    public Optional<Component> concealer(Component component) {
        if (!(component instanceof MenuBarItem item)
                || component instanceof MenuBarRootItem) {
            return Optional.empty();
        }
        MenuBar bar = item.menuBar;
        // Top-level items are checked in bar order and the first one whose tree holds the item
        // wins; if none matches, the bar is returned.
        return bar.getItems().stream().filter(top -> contains(top, item))
                .findFirst().<Component> map(top -> top)
                .or(() -> Optional.of(bar));
    }

    @Override
    public boolean showsContentWhenOpen() {
        return false;
    }

    /** Whether {@code item} sits anywhere below {@code parent}. */
    private static boolean contains(MenuItem parent, MenuItem item) {
        // Searches depth-first, comparing by identity; an item that is not a parent ends its
        // branch at once.
        return parent.isParentItem() && parent.getSubMenu().getItems().stream()
                .anyMatch(child -> child == item || contains(child, item));
    }
}
