package com.vaadin.flow.automation.ai;

import java.util.List;

/**
 * Blind view of one live component — what an agent needs to decide an action,
 * in plain types.
 *
 * @param sel
 *            the selector handle naming this node
 * @param type
 *            component type name
 * @param id
 *            Vaadin component id, null when unset
 * @param label
 *            {@code HasLabel} label or {@code aria-label}, null when unlabeled
 * @param text
 *            short visible text
 * @param value
 *            current value; null where the component has none
 * @param required
 *            whether the component declares itself required
 * @param invalid
 *            whether the component is currently invalid
 * @param errorMessage
 *            current error message, null when valid or absent
 * @param can
 *            verbs the component admits now
 * @param usable
 *            true when the component can currently be acted on
 * @param reasons
 *            named blockers; empty when usable
 * @param detail
 *            content hints; empty otherwise
 * @param children
 *            child node views
 */
public record NodeView(String sel, String type, String id, String label,
        String text, Object value, boolean required, boolean invalid,
        String errorMessage, List<String> can, boolean usable,
        List<String> reasons, List<String> detail, List<NodeView> children) {
}
