/*
 * Replays pointer gestures on a component that has context menus attached, so the server sees a
 * click together with the menu opening that a browser would cause. Ordinary click events go
 * through a ClickAdapter, and menu opening is replayed on the server in openMenu. A left click
 * does both, a right click only opens menus, other buttons only click, and a double click only
 * forwards. openMenu fires the before-open event on the target first, then visits the closed menus
 * of this target found under the UI or the active modal component.
 */
package com.vaadin.flow.automation.components;

import com.vaadin.flow.automation.Clickable;
import com.vaadin.flow.automation.MetaKey;
import com.vaadin.flow.automation.MouseButton;
import com.vaadin.flow.automation.component.ClickAdapter;
import com.vaadin.flow.component.Component;
import com.vaadin.flow.component.UI;
import com.vaadin.flow.component.contextmenu.ContextMenuBase;
import com.vaadin.flow.dom.DomEvent;
import com.vaadin.flow.internal.JacksonUtils;
import com.vaadin.flow.internal.nodefeature.ElementListenerMap;

import java.util.Set;
import java.util.stream.Stream;

import tools.jackson.databind.node.ObjectNode;

/**
 * Clicks a context-menu target and opens its attached menus as the client would: a left click opens the
 * open-on-click menus, a right click the others.
 */
final class ContextMenuClickAdapter implements Clickable {

    private final Component target;
    private final Clickable clicks;

    ContextMenuClickAdapter(Component target) {
        this.target = target;
        // Delegate for the plain click and double-click events; it never opens menus.
        this.clicks = new ClickAdapter(target);
    }

    public void click() {
        click(MouseButton.LEFT, Set.of());
    }

    @Override
    public void click(MouseButton button, Set<MetaKey> modifiers) {
        // A right click fires no click event on the target; it only opens the menus that are not
        // set to open on click.
        if (button == MouseButton.RIGHT) {
            openMenu(false);
            return;
        }
        clicks.click(button, modifiers);
        // Any button other than left or right produces the click alone, and no menu opens.
        if (button == MouseButton.LEFT) {
            openMenu(true);
        }
    }

    public void rightClick() {
        openMenu(false);
    }

    @Override
    public void doubleClick() {
        clicks.doubleClick();
    }

    // Fires the target's before-open event, then opens the closed menus that react to this gesture
    // and sends a closed event to the others.
    private void openMenu(boolean onClick) {
        fireBeforeOpen(target);
        // Menus are matched to the target by identity, and only closed ones are touched; a
        // detached target opens nothing. Example: one open-on-click menu and one right-click menu,
        // left click: the first is opened, the second receives a closed event.
        target.getUI().ifPresent(ui -> attachedMenus(ui).filter(m -> m.getTarget() == target && !m.isOpened())
                .forEach(m -> {
                    if (m.isOpenOnClick() == onClick) {
                        MenuOpening.setOpenedAsClient(m.getElement(), true);
                    } else {
                        MenuOpening.fireClosed(m);
                    }
                }));
    }

    // Fires the before-open event on the target, with no grid row under the pointer.
    private static void fireBeforeOpen(Component target) {
        ObjectNode detail = JacksonUtils.createObjectNode();
        detail.put("key", "");
        ObjectNode data = JacksonUtils.createObjectNode();
        data.set("event.detail", detail);
        target.getElement().getNode().getFeature(ElementListenerMap.class)
                .fireEvent(new DomEvent(target.getElement(), ContextMenuTargetProvider.BEFORE_OPEN, data));
    }

    /**
     * The menus whose target is the given component. A menu joins the UI when its target fires the
     * before-open event, as a browser does before opening it, so that event is fired first.
     */
    static Stream<ContextMenuBase<?, ?, ?>> menusOf(Component target) {
        fireBeforeOpen(target);
        return target.getUI().stream().flatMap(ContextMenuClickAdapter::attachedMenus)
                .filter(m -> m.getTarget() == target);
    }

    // Menus are children of the UI, or of the active modal component.
    private static Stream<ContextMenuBase<?, ?, ?>> attachedMenus(UI ui) {
        // Only direct children are scanned, so a menu nested deeper in the tree is not found.
        Stream<Component> candidates = ui.getChildren();
        if (ui.getInternals().hasModalComponent()) {
            candidates = Stream.concat(candidates,
                    ui.getInternals().getActiveModalComponent().getChildren());
        }
        return candidates.filter(ContextMenuBase.class::isInstance).map(c -> (ContextMenuBase<?, ?, ?>) c);
    }
}
