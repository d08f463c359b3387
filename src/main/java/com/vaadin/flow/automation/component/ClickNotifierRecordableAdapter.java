/*
 * Turns client clicks into recorded activations. record registers a click listener and hands its
 * registration to session.track. Each client click then asks the session for the component's
 * Activatable and calls activate on it.
 */
package com.vaadin.flow.automation.component;

import com.vaadin.flow.automation.Activatable;
import com.vaadin.flow.automation.Recordable;
import com.vaadin.flow.automation.RecordingSession;
import com.vaadin.flow.component.ClickNotifier;
import com.vaadin.flow.component.Component;
import com.vaadin.flow.component.ComponentEventListener;

/**
 * Adapter that records user-triggered clicks as activation intents.
 *
 * <p>This adapter listens for clicks via the {@link ClickNotifier} API and,
 * for clicks that came from the client, records an
 * {@link Activatable#activate()} intent in the given
 * {@link RecordingSession}.</p>
 *
 * @see com.vaadin.flow.automation.Recordable
 * @see RecordingSession
 * @see com.vaadin.flow.automation.Activatable
 */
final class ClickNotifierRecordableAdapter implements Recordable {

    private final ClickNotifier<?> clickNotifier;
    private final Component component;

    /**
     * In the provider shown, both arguments are the same component: typed as ClickNotifier for
     * listening and as Component for the capability lookup.
     */
    ClickNotifierRecordableAdapter(ClickNotifier<?> clickNotifier, Component component) {
        this.clickNotifier = clickNotifier;
        this.component = component;
    }

    @Override
    @SuppressWarnings({"unchecked", "rawtypes"})
    public void record(RecordingSession session) {
        // Only clicks from the client are user acts; clicks fired on the server
        // are not recorded.
        session.track(clickNotifier.addClickListener(
                (ComponentEventListener) e -> {
                    if (!e.isFromClient()) {
                        return;
                    }

                    // The session, not this adapter, supplies the Activatable the component gets.
                    Activatable activatable = session.on(component, Activatable.class);
                    activatable.activate();
                }));
    }
}
