/*
 * Holds static helpers that the click and path adapters use to replay a menu opening or closing on
 * the server. One sets the opened property through the client update path, with a server-side
 * fallback. The other fires a closed DOM event. The class cannot be instantiated.
 */
package com.vaadin.flow.automation.components;

import com.vaadin.flow.component.contextmenu.ContextMenuBase;
import com.vaadin.flow.dom.DomEvent;
import com.vaadin.flow.dom.Element;
import com.vaadin.flow.internal.JacksonUtils;
import com.vaadin.flow.internal.nodefeature.ElementListenerMap;
import com.vaadin.flow.internal.nodefeature.ElementPropertyMap;
import com.vaadin.flow.internal.nodefeature.PropertyChangeDeniedException;

/** Shared mechanics for menu adapters to mimic a real open/close gesture. */
final class MenuOpening {

    private MenuOpening() {
    }

    /** Sets a menu's {@code opened} flag as a client would. */
    static void setOpenedAsClient(Element menu, boolean opened) {
        try {
            // The deferred update is applied only when run is called, so listeners see a change
            // from the client. If that update is denied, the property is set on the server and
            // listeners see a server-side change.
            menu.getNode().getFeature(ElementPropertyMap.class).deferredUpdateFromClient("opened", opened).run();
        } catch (PropertyChangeDeniedException e) {
            // The client update was denied; set the property on the server instead.
            menu.setProperty("opened", opened);
        }
    }

    /** Fires a client {@code closed} event on a menu. */
    static void fireClosed(ContextMenuBase<?, ?, ?> menu) {
        // Fired straight through the listener map with an empty payload, reaching the listeners
        // registered for closed.
        menu.getElement().getNode().getFeature(ElementListenerMap.class)
                .fireEvent(new DomEvent(menu.getElement(), "closed", JacksonUtils.createObjectNode()));
    }
}
