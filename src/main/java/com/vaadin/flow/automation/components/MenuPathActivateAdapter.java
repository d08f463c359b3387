/*
 * Resolves a one- or two-level path against a MenuBar or ContextMenuBase, activates the item, then
 * closes an open context menu. Lookups fail with IllegalArgumentException naming the path.
 * Activation flips a checkable item before firing its click. The Readable side pages the top-level
 * labels, and it reports no value.
 */
package com.vaadin.flow.automation.components;

import com.vaadin.flow.automation.CapabilityDescriptor;
import com.vaadin.flow.automation.PathActivatable;
import com.vaadin.flow.automation.Readable;
import com.vaadin.flow.automation.component.Paging;
import com.vaadin.flow.component.ClickEvent;
import com.vaadin.flow.component.ClickNotifier;
import com.vaadin.flow.component.Component;
import com.vaadin.flow.component.ComponentUtil;
import com.vaadin.flow.component.contextmenu.ContextMenuBase;
import com.vaadin.flow.component.contextmenu.MenuItemBase;
import com.vaadin.flow.component.menubar.MenuBar;
import com.vaadin.flow.dom.DomEvent;
import com.vaadin.flow.internal.JacksonUtils;
import com.vaadin.flow.internal.nodefeature.ElementListenerMap;

import java.util.ArrayList;
import java.util.List;

/**
 * Resolves a one- or two-level path against a menu root (a {@link MenuBar} or a {@link ContextMenuBase}) and fires
 * the item's click. Items are matched by text (case-insensitive) or index; the readable side lists the top-level
 * labels.
 */
final class MenuPathActivateAdapter implements PathActivatable, Readable {

    private final Component component;

    MenuPathActivateAdapter(Component component) {
        this.component = component;
    }

    @SuppressWarnings({"unchecked", "rawtypes"})
    private List<MenuItemBase<?, ?, ?>> topItems() {
        // Any component that is not a MenuBar is cast to ContextMenuBase, so any other type fails
        // with ClassCastException on first use.
        return component instanceof MenuBar mb ? (List) mb.getItems() : ((ContextMenuBase) component).getItems();
    }

    @Override
    public void activateItem(String item) {
        // The third argument is used only in the error message.
        activate(byText(topItems(), item, "'" + item + "'"));
        closeIfOpen();
    }

    @Override
    public void activateItem(String parent, String child) {
        MenuItemBase<?, ?, ?> p = byText(topItems(), parent, "'" + parent + "'");
        // The parent needs a non-empty submenu, else IllegalArgumentException is thrown before the
        // child is looked up.
        activate(byText(subItems(p, "'" + parent + "'"), child, "'" + parent + "' > '" + child + "'"));
        closeIfOpen();
    }

    @Override
    public void activateItemAt(int index) {
        activate(byIndex(topItems(), index, "index " + index));
        closeIfOpen();
    }

    @Override
    public void activateItemAt(int index, int childIndex) {
        MenuItemBase<?, ?, ?> p = byIndex(topItems(), index, "index " + index);
        // Example: activateItemAt(1, 2) picks the third child of the second top item, and an error
        // names it "index 1/2".
        activate(byIndex(subItems(p, "index " + index), childIndex, "index " + index + "/" + childIndex));
        closeIfOpen();
    }

    /** Closes an open context menu after an activation, as the client would. */
    private void closeIfOpen() {
        // A MenuBar is never closed. The property is cleared first, then the closed event is
        // fired.
        if (component instanceof ContextMenuBase<?, ?, ?> menu && menu.isOpened()) {
            MenuOpening.setOpenedAsClient(menu.getElement(), false);
            MenuOpening.fireClosed(menu);
        }
    }

    private static MenuItemBase<?, ?, ?> byText(List<MenuItemBase<?, ?, ?>> items, String text, String desc) {
        // The first case-insensitive exact match wins; items with null text never match.
        String needle = text == null ? "" : text.toLowerCase();
        return items.stream().filter(it -> it.getText() != null && it.getText().toLowerCase().equals(needle))
                .findFirst().orElseThrow(() -> new IllegalArgumentException("No menu item " + desc));
    }

    private static MenuItemBase<?, ?, ?> byIndex(List<MenuItemBase<?, ?, ?>> items, int index, String desc) {
        // Example: with 3 items, index 3 or -1 throws, and the message reports count 3.
        if (index < 0 || index >= items.size()) {
            throw new IllegalArgumentException("No menu item at " + desc + " (count " + items.size() + ")");
        }
        return items.get(index);
    }

    @SuppressWarnings({"unchecked", "rawtypes"})
    private static List<MenuItemBase<?, ?, ?>> subItems(MenuItemBase<?, ?, ?> parent, String desc) {
        List<MenuItemBase<?, ?, ?>> sub = (List) parent.getSubMenu().getItems();
        if (sub.isEmpty()) {
            throw new IllegalArgumentException("Menu item " + desc + " has no submenu");
        }
        return sub;
    }

    /**
     * Toggles a checkable item, then fires its click as coming from the client: a {@code ClickEvent} for a
     * {@link ClickNotifier}, else a DOM {@code click} event.
     */
    private static void activate(MenuItemBase<?, ?, ?> item) {
        // The check state flips before the click, so click listeners see the new state.
        if (item.isCheckable()) {
            item.setChecked(!item.isChecked());
        }
        if (item instanceof ClickNotifier) {
            // Fired as from the client, at zero coordinates, with click count one, button zero and
            // no modifier keys.
            ComponentUtil.fireEvent(item, new ClickEvent<>(
                    (Component) item, true, 0, 0, 0, 0, 1, 0, false, false, false, false));
        } else {
            item.getElement().getNode().getFeature(ElementListenerMap.class)
                    .fireEvent(new DomEvent(item.getElement(), "click",
                            JacksonUtils.createObjectNode()));
        }
    }

    @Override
    public Object value() {
        // A menu holds no selected value, so value is null and values is empty.
        return null;
    }

    @Override
    public List<Object> values() {
        return List.of();
    }

    @Override
    public List<String> items(String filter, int offset, int limit) {
        List<String> labels = new ArrayList<>();
        for (MenuItemBase<?, ?, ?> it : topItems()) {
            // Null labels become empty strings, so every item stays in the list before paging.
            labels.add(it.getText() == null ? "" : it.getText());
        }
        return Paging.page(labels, filter, offset, limit);
    }

    @Override
    public List<String> options(String filter, int offset, int limit) {
        // Options are the same top-level labels as items.
        return items(filter, offset, limit);
    }

    @Override
    public CapabilityDescriptor descriptor() {
        return CapabilityDescriptor.of(PathActivatable.class);
    }
}
