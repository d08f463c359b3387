/*
 * Finds the nearest closed Details that hides a component by walking up from the component's
 * parent through each ancestor. The walk also tracks the child one level below the current
 * ancestor. A closed Details counts only when that child did not come through the summary branch,
 * which inSummary checks by climbing from the summary toward the details.
 */
package com.vaadin.flow.component.details;

import com.vaadin.flow.automation.indication.Concealment;
import com.vaadin.flow.component.Component;

import java.util.Optional;

/**
 * Reports the nearest closed {@link Details} ancestor that hides a component. A component inside the
 * summary of a closed details stays visible and is not concealed by it.
 */
public final class DetailsConcealment implements Concealment {

    @Override
    public Optional<Component> concealer(Component target) {
        // Holds the ancestor one level below c, which tells inSummary which branch of a details
        // the target came through.
        Component child = target;
        for (Component c = target.getParent().orElse(null); c != null; c = c.getParent().orElse(null)) {
            if (c instanceof Details details && !details.isOpened() && !inSummary(child, details)) {
                return Optional.of(details);
            }
            child = c;
        }
        return Optional.empty();
    }

    /** Whether {@code child} is the summary of {@code details} or one of the summary's ancestors below it. */
    private static boolean inSummary(Component child, Details details) {
        Component summary = details.getSummary();
        // Climbs from the summary itself and stops at the details, so only components between them
        // count as summary.
        for (Component c = summary; c != null; c = c.getParent().orElse(null)) {
            if (c == child) {
                return true;
            }
            if (c == details) {
                return false;
            }
        }
        return false;
    }
}
