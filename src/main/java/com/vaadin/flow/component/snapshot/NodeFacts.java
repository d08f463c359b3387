package com.vaadin.flow.component.snapshot;

/**
 * Per-component snapshot fact set read by {@link Snapshot}. The thirteen
 * fields are always present: {@code selectable} / {@code visible} /
 * {@code id} / {@code label} / {@code ariaLabel} / {@code text} / {@code value}
 * / {@code enabled} / {@code placeholder} / {@code helperText} /
 * {@code required} / {@code invalid} / {@code errorMessage}. Components lacking
 * the corresponding capability yield {@code null} (or {@code false}) for the
 * matching field.
 *
 * @param selectable
 *            {@code true} when the component is reachable from the walk root
 * @param visible
 *            {@code true} when the component is visible, or when visibility
 *            is not supported
 * @param id
 *            component id, or {@code null}
 * @param label
 *            {@link com.vaadin.flow.component.HasLabel} label, or
 *            {@code null}
 * @param ariaLabel
 *            {@code aria-label}, or {@code null}
 * @param text
 *            visible text content, stripped of leading / trailing whitespace
 *            per {@link String#strip()}
 * @param value
 *            {@link com.vaadin.flow.component.HasValue#getValue()}, or
 *            {@code null}
 * @param enabled
 *            whether the component's element is enabled
 * @param placeholder
 *            {@link com.vaadin.flow.component.HasPlaceholder} text, or
 *            {@code null}
 * @param helperText
 *            {@link com.vaadin.flow.component.HasHelper#getHelperText()}, or
 *            {@code null}
 * @param required
 *            {@link com.vaadin.flow.component.HasValue#isRequiredIndicatorVisible()}
 * @param invalid
 *            {@link com.vaadin.flow.component.HasValidation#isInvalid()}
 * @param errorMessage
 *            {@link com.vaadin.flow.component.HasValidation#getErrorMessage()},
 *            or {@code null}
 */
public record NodeFacts(
        boolean selectable,
        boolean visible,
        String id,
        String label,
        String ariaLabel,
        String text,
        Object value,
        boolean enabled,
        String placeholder,
        String helperText,
        boolean required,
        boolean invalid,
        String errorMessage) {
}
