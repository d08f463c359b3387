package com.vaadin.flow.component.ai.orchestrator;

import com.vaadin.flow.component.ai.ui.AIFileReceiver;
import com.vaadin.flow.function.SerializableRunnable;

/**
 * A file receiver that is aware of upload progress, able to report whether it
 * is currently receiving files.
 */
interface UploadTrackingReceiver extends AIFileReceiver {

    /**
     * @return whether files are currently being received
     */
    boolean isReceivingFiles();

    /**
     * Sets the listener notified whenever the receiver starts or stops
     * receiving files.
     *
     * @param listener
     *            the listener executed on every change of the receiving state
     */
    void setUploadStateListener(SerializableRunnable listener);

}
