package com.vaadin.flow.automation.ai;

/**
 * One row of {@code find}: the {@code sel} handle to inspect or act on, plus enough
 * identity to disambiguate.
 */
public record Match(String sel, String describe, String type, String id, String label) {
}
