/*
 * Turns capability descriptors into newline-joined text. Each capability gets a line with its key
 * and optional description, then each operation gets a two-space-indented signature built from its
 * parameter names. For capabilities selected by key, four-space-indented parameter descriptions
 * follow each signature.
 */
package com.vaadin.flow.automation.ai;

import com.vaadin.flow.automation.CapabilityDescriptor;

import java.util.ArrayList;
import java.util.List;
import java.util.Set;

/**
 * Renders a {@link CapabilityDescriptor} list as a terse text briefing: one
 * line per capability, then one indented line per operation with its
 * parameter names.
 */
public final class CapabilityBriefing {

    private CapabilityBriefing() {
    }

    /** Terse briefing without parameter descriptions. */
    public static String render(List<CapabilityDescriptor> descriptors) {
        // An empty key set means no capability gets parameter description lines.
        return render(descriptors, Set.of());
    }

    /**
     * Terse briefing; capabilities whose keys are listed in {@code detailed}
     * also get a line per described parameter.
     */
    public static String render(List<CapabilityDescriptor> descriptors,
            Set<String> detailed) {
        List<String> lines = new ArrayList<>();
        for (var d : descriptors) {
            // The ": description" suffix is dropped when the description is blank, so an
            // undescribed capability prints only its key; isBlank requires description() to be
            // non-null.
            lines.add(d.key() + (d.description().isBlank() ? "" : ": "
                    + d.description()));
            boolean withParams = detailed.contains(d.key());
            for (var op : d.operations()) {
                List<String> params = new ArrayList<>();
                for (var p : op.params()) {
                    params.add(p.name());
                }
                // For example, operation add with parameters title and due and no description
                // renders as "  add(title, due)".
                lines.add(
                        "  " + op.name() + "(" + String.join(", ", params) + ")"
                                + (op.description().isBlank()
                                        ? ""
                                        : " - " + op.description()));
                if (withParams) {
                    for (var p : op.params()) {
                        // Parameters with a blank description are skipped even in detailed mode,
                        // so detail lines appear only where there is text to show.
                        if (!p.description().isBlank()) {
                            lines.add("    " + p.name() + ": "
                                    + p.description());
                        }
                    }
                }
            }
        }
        // There is no trailing newline, and an empty descriptor list yields an empty string.
        return String.join("\n", lines);
    }

}
