package com.vaadin.flow.component.breadcrumbs;

import com.vaadin.flow.component.shared.ThemeVariant;

/**
 * Breadcrumbs component variants.
 */
public enum BreadcrumbsVariant implements ThemeVariant {

    /**
     * Use slash separator
     */
    SLASH("slash"),

    /**
     * Use primary style
     */
    LUMO_PRIMARY("primary"),

    /**
     * Use accent style
     */
    AURA_ACCENT("accent");

    /**
     * Holds the variant name, which differs from the constant name: LUMO_PRIMARY gives "primary".
     */
    private final String variant;

    BreadcrumbsVariant(String variant) {
        this.variant = variant;
    }

    @Override
    public String getVariantName() {
        return variant;
    }
}
