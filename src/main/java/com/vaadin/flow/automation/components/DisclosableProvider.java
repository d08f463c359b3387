/*
 * Offers the Disclosable capability for Dialog, Details, ConfirmDialog, LoginOverlay and Popover,
 * each wrapped in an OpenedAdapter. Both capabilities and resolve go through supports, so any
 * other component yields nothing. Asking for any other capability type yields an empty Optional.
 */
package com.vaadin.flow.automation.components;

import com.vaadin.flow.automation.Capability;
import com.vaadin.flow.automation.CapabilityProvider;
import com.vaadin.flow.automation.Disclosable;
import com.vaadin.flow.automation.component.OpenedAdapter;
import com.vaadin.flow.component.Component;
import com.vaadin.flow.component.confirmdialog.ConfirmDialog;
import com.vaadin.flow.component.details.Details;
import com.vaadin.flow.component.dialog.Dialog;
import com.vaadin.flow.component.login.LoginOverlay;
import com.vaadin.flow.component.popover.Popover;

import java.util.Optional;
import java.util.Set;

/**
 * Surfaces the disclosure components (Dialog, Details, ConfirmDialog, LoginOverlay, Popover) as a
 * {@link Disclosable} via {@link OpenedAdapter}.
 */
public final class DisclosableProvider implements CapabilityProvider {

    @Override
    public boolean supports(Component c) {
        // each is a disclosure overlay exposing an `opened` property.
        return c instanceof Dialog || c instanceof Details || c instanceof ConfirmDialog
                || c instanceof LoginOverlay || c instanceof Popover;
    }

    @Override
    public Set<Class<? extends Capability>> capabilities(Component c) {
        return supports(c) ? Set.of(Disclosable.class) : Set.of();
    }

    @Override
    @SuppressWarnings("unchecked")
    public <C extends Capability> Optional<C> resolve(Component c, Class<C> type) {
        // The unchecked cast to C is reached only after type has been compared with
        // Disclosable.class.
        return supports(c) && type == Disclosable.class ? Optional.of((C) new OpenedAdapter(c)) : Optional.empty();
    }

    @Override
    public int priority() {
        // Same priority as the other providers in this package.
        return 100;
    }
}
