package com.vaadin.flow.component.contextmenu;

import com.vaadin.browserless.Clickable;
import com.vaadin.browserless.locator.Locator;

/**
 * Locator class for finding and interacting with ContextMenu components in tests.
 */
public class ContextMenuLocator
    extends Locator<ContextMenu, ContextMenuLocator>
    implements Clickable<ContextMenu> {

    public ContextMenuLocator() {
        super(ContextMenu.class);
    }

    public ContextMenuLocator(ContextMenu component) {
        super(ContextMenu.class, component);
    }

    @Override
    public ContextMenu getComponent() {
        return component();
    }

    @Override
    public void ensureComponentIsUsable() {
        // Every method wraps component() in a new tester, so the open state cannot be held between
        // calls by a tester.
        new ContextMenuTester<>(component()).ensureComponentIsUsable();
    }

    /**
     * Opens the context menu.
     */
    public void open() {
        new ContextMenuTester<>(component()).open();
    }

    /**
     * Closes the context menu.
     */
    public void close() {
        new ContextMenuTester<>(component()).close();
    }

    /**
     * Clicks the menu item with the given text.
     */
    public void clickItem(String topLevelText, String... nestedItemsText) {
        // The first argument picks a top-level item and each further argument goes one level
        // deeper. Text and position paths cannot be mixed, since each overload takes only Strings
        // or only ints.
        new ContextMenuTester<>(component()).clickItem(topLevelText, nestedItemsText);
    }

    /**
     * Clicks the menu item at the given position index.
     */
    public void clickItem(int topLevelPosition, int... nestedItemsPositions) {
        // Positions are indexes at each level, following the same path rule as the text overload.
        new ContextMenuTester<>(component()).clickItem(topLevelPosition, nestedItemsPositions);
    }

    /**
     * Gets the check status of the menu item with the given text.
     */
    public boolean isItemChecked(String topLevelText, String... nestedItemsText) {
        // Uses the same path rules as clickItem.
        return new ContextMenuTester<>(component()).isItemChecked(topLevelText, nestedItemsText);
    }

    /**
     * Gets the check status of the menu item at the given position index.
     */
    public boolean isItemChecked(int topLevelPosition, int... nestedItemsPositions) {
        return new ContextMenuTester<>(component()).isItemChecked(topLevelPosition, nestedItemsPositions);
    }

    /**
     * Gets the tooltip text of the menu item with the given text.
     */
    public String getItemTooltipText(String topLevelText, String... nestedItemsText) {
        // Uses the same path rules as clickItem.
        return new ContextMenuTester<>(component()).getItemTooltipText(topLevelText, nestedItemsText);
    }

    /**
     * Gets the tooltip text of the menu item at the given position index.
     */
    public String getItemTooltipText(int topLevelPosition, int... nestedItemsPositions) {
        return new ContextMenuTester<>(component()).getItemTooltipText(topLevelPosition, nestedItemsPositions);
    }

}
