/*
 * Declares the hook through which a component registers its recording listeners with a session.
 * Per the session's contract, each listener reports interactions as recorded calls and each
 * registration is handed to the session's track.
 */
package com.vaadin.flow.automation;

/**
 * The recording interface: registers listeners that turn user interaction into
 * replayable steps, emitted to a {@link RecordingSession}.
 */
@CapabilityType(key = "recordable", description = "Registers listeners that turn user interactions into replayable steps")
public interface Recordable extends Capability {
    /**
     * Registers the component's recording listeners with the session.
     *
     * @param session
     *            the active recording session
     */
    void record(RecordingSession session);

    @Override
    default CapabilityDescriptor descriptor() {
        return CapabilityDescriptor.of(Recordable.class);
    }
}
