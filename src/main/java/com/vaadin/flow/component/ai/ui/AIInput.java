package com.vaadin.flow.component.ai.ui;

import com.vaadin.flow.function.SerializableConsumer;
import com.vaadin.flow.shared.Registration;

import java.io.Serializable;

/**
 * Where the user types messages for the AI.
 */
public interface AIInput extends Serializable {

    boolean isSubmitDisabled();

    void setSubmitDisabled(boolean disabled);

    /** Adds a listener that gets each message the user submits. */
    Registration addSubmitListener(SerializableConsumer<String> listener);
}
