package com.vaadin.flow.automation.ai;

import java.util.List;

/**
 * Readback result of the {@code read} operation, gathered from a
 * {@link com.vaadin.flow.automation.Readable} capability.
 */
public record ReadResult(Object value, List<Object> values, List<String> items, List<String> options) {
}
