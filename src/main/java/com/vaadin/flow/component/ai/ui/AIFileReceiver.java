package com.vaadin.flow.component.ai.ui;

import com.vaadin.flow.component.ai.provider.LlmProvider;

import java.io.Serializable;
import java.util.List;

/**
 * Receives the files the user sends with the next message.
 */
public interface AIFileReceiver extends Serializable {

    /** Returns the files received since the last call, and forgets them. */
    List<LlmProvider.Attachment> takeFiles();
}
