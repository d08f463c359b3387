/*
 * Adapts a MessageInput to AIInput. Disabling submit disables the whole input, so isSubmitDisabled
 * reports the inverse of its enabled state. Each submit event's value is passed on to the
 * listener.
 */
package com.vaadin.flow.component.ai.ui;

import com.vaadin.flow.component.messages.MessageInput;
import com.vaadin.flow.function.SerializableConsumer;
import com.vaadin.flow.shared.Registration;

/**
 * An {@link AIInput} over a {@link MessageInput}; submitting is disabled by
 * disabling the input.
 */
public class AIMessageInput implements AIInput {

    private final MessageInput input;

    public AIMessageInput(MessageInput input) {
        this.input = input;
    }

    @Override
    public boolean isSubmitDisabled() {
        return !input.isEnabled();
    }

    @Override
    public void setSubmitDisabled(boolean disabled) {
        input.setEnabled(!disabled);
    }

    @Override
    public Registration addSubmitListener(SerializableConsumer<String> listener) {
        return input.addSubmitListener(event -> listener.accept(event.getValue()));
    }
}
