/*
 * Ties the submit button's disabled state to a processing flag and, when the file receiver tracks
 * uploads, to upload activity. Both sources trigger update, which reads the flag and upload state
 * and then sets or clears the disable.
 */
package com.vaadin.flow.component.ai.orchestrator;

import com.vaadin.flow.component.ai.ui.AIFileReceiver;
import com.vaadin.flow.component.ai.ui.AIInput;
import com.vaadin.flow.server.VaadinSession;

import java.io.Serializable;

/**
 * Keeps an AIInput's submit button disabled while processing is in progress or
 * a file upload is active.
 */
class SubmitDisabler implements Serializable {

    private final ProcessingFlag processing;
    private final AIInput input;
    private final UploadTrackingReceiver uploadReceiver;
    /**
     * True only while this class itself disabled submit, so update never re-enables a button that
     * other code disabled.
     */
    private boolean disabled;
    // The session current when processing started; used to dispatch the
    // re-enable once processing ends.
    private transient volatile VaadinSession session;

    SubmitDisabler(ProcessingFlag processing, AIInput input,
            AIFileReceiver fileReceiver) {
        this.processing = processing;
        this.input = input;
        processing.setListener(this::processingChanged);
        // Upload state is tracked only for receivers of this type; any other receiver counts as
        // never uploading.
        if (fileReceiver instanceof UploadTrackingReceiver receiver) {
            uploadReceiver = receiver;
            receiver.setUploadStateListener(this::update);
        } else {
            uploadReceiver = null;
        }
    }

    void update() {
        var uploading = uploadReceiver != null
                && uploadReceiver.isReceivingFiles();
        if (processing.get() || uploading) {
            // If submit was already disabled elsewhere, disabled stays false, so when processing
            // ends the button is left as it was.
            if (!disabled && !input.isSubmitDisabled()) {
                input.setSubmitDisabled(true);
                disabled = true;
            }
        } else if (disabled) {
            input.setSubmitDisabled(false);
            disabled = false;
        }
    }

    /**
     * A start event only records the current session and does not call update; an end event runs
     * update through that session's access, so the change is made under the session lock.
     */
    private void processingChanged(boolean isProcessing) {
        if (isProcessing) {
            VaadinSession current = VaadinSession.getCurrent();
            if (current != null) {
                session = current;
            }
            return;
        }
        var observedSession = session;
        if (observedSession != null) {
            observedSession.access(this::update);
        }
    }
}
