/*
 * Adds an "icon=<name>" description for Icon and SvgIcon components, taking the name from nameOf.
 * Nothing is added when the name is null or blank.
 */
package com.vaadin.flow.automation.components;

import com.vaadin.flow.component.Component;
import com.vaadin.flow.component.icon.Icon;
import com.vaadin.flow.component.icon.SvgIcon;
import com.vaadin.flow.component.snapshot.DescriptionContributor;

import java.util.function.Consumer;

/** Describes an {@link Icon} or {@link SvgIcon} by its icon name ({@code icon=plus}). */
public final class IconDescriptionContributor implements DescriptionContributor {

    @Override
    public boolean supports(Component component) {
        return component instanceof Icon || component instanceof SvgIcon;
    }

    @Override
    public void contribute(Component component, Consumer<String> sink) {
        String name = nameOf(component);
        if (name != null && !name.isBlank()) {
            sink.accept("icon=" + name);
        }
    }

    /**
     * The icon name: an {@code Icon}'s ref without its namespace, or an {@code SvgIcon}'s symbol, else the fragment
     * of its src file, else that file name without extension.
     */
    static String nameOf(Component component) {
        if (component instanceof Icon icon) {
            String full = icon.getIcon();
            if (full == null) {
                return null;
            }
            // Example: "vaadin:plus" gives "plus"; a value without a colon is returned whole.
            int colon = full.indexOf(':');
            return colon < 0 ? full : full.substring(colon + 1);
        }
        if (component instanceof SvgIcon svg) {
            String symbol = svg.getSymbol();
            // A non-blank symbol takes precedence over src.
            if (symbol != null && !symbol.isBlank()) {
                return symbol;
            }
            String src = svg.getSrc();
            if (src == null || src.isBlank()) {
                return null;
            }
            // If src has no slash, lastIndexOf gives -1 and the whole src is kept. Example:
            // "img/icons.svg#plus" gives file "icons.svg#plus", and the fragment is "plus".
            String file = src.substring(src.lastIndexOf('/') + 1);
            int hash = file.indexOf('#');
            if (hash >= 0) {
                return file.substring(hash + 1);
            }
            int dot = file.lastIndexOf('.');
            // Example: "plus.svg" gives "plus"; dot > 0 keeps a name such as ".hidden" whole.
            return dot > 0 ? file.substring(0, dot) : file;
        }
        return null;
    }
}
