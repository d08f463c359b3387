/*
 * Turns a component class into the short token used in type-selector descriptions: classes under
 * com.vaadin. show their simple name, all others their full name.
 */
package com.vaadin.flow.component.query;

import com.vaadin.flow.component.Component;

/**
 * Display-name shortening for component FQCNs. Uses the simple name only for
 * classes under {@code com.vaadin.}
 * ({@code com.vaadin.flow.component.button.Button} → {@code Button}); other
 * classes keep their fully qualified name.
 */
final class TypeNames {

    private TypeNames() {
    }

    /**
     * Short token used as a selector type.
     */
    static String typeToken(Class<? extends Component> type) {
        String fqn = type.getName();
        // The test runs on getName(), the binary name, so a nested class outside com.vaadin. keeps
        // its "$" form.
        return fqn.startsWith("com.vaadin.") ? type.getSimpleName() : fqn;
    }
}
