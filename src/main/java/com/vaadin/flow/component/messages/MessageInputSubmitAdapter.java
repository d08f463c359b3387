/*
 * Submits text to a MessageInput by firing its SubmitEvent directly on the server-side component,
 * so submit listeners registered on it run with the given value.
 */
package com.vaadin.flow.component.messages;

import com.vaadin.flow.automation.Submittable;
import com.vaadin.flow.component.ComponentUtil;

/** {@link Submittable} behaviour for {@link MessageInput}. */
final class MessageInputSubmitAdapter implements Submittable {

    private final MessageInput messageInput;

    MessageInputSubmitAdapter(MessageInput messageInput) {
        this.messageInput = messageInput;
    }

    @Override
    public void submit(String value) {
        ComponentUtil.fireEvent(messageInput,
                new MessageInput.SubmitEvent(messageInput, true, value));
    }
}
