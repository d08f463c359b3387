package com.vaadin.flow.component.query;

/**
 * One step of a key path: a type token plus a key discriminator. The key is
 * one of an id, a label/text, or a sibling-index fallback.
 *
 * @param typeToken type token of the component (e.g. {@code Button})
 * @param keyKind one of {@code "id"}, {@code "label"},
 *            {@code "text"}, or {@code null} for sibling-index fallback
 * @param keyValue the key value (id, label or text), or {@code null} when
 *            {@code keyKind} is {@code null}
 * @param index the sibling index, used only when {@code keyKind} is
 *            {@code null}
 */
public record RefStep(String typeToken, String keyKind, String keyValue,
        int index) {
}
