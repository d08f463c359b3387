/*
 * Highlights components that automation has changed. markIfMutating filters by capability key and
 * hands off to mark. mark resolves the component's UI, or else the current one, and picks the
 * per-UI style stored as component data or else the global default. It then injects the shared CSS
 * once per UI and either runs a client-side flash script or adds a sticky class that a
 * value-change listener later removes. Global settings live in volatile static fields shared by
 * every UI, while per-UI and per-component state is kept in ComponentUtil data under the private
 * keys below.
 */
package com.vaadin.flow.automation.indication;

import com.vaadin.flow.component.Component;
import com.vaadin.flow.component.ComponentUtil;
import com.vaadin.flow.component.HasValue;
import com.vaadin.flow.component.UI;
import com.vaadin.flow.dom.Element;
import com.vaadin.flow.shared.Registration;

import java.util.Set;

/**
 * Marks automation component mutations with a "changed" indication so a user
 * can tell which components were touched by automation. Two display styles
 * are available: a one-shot <em>flash</em> and a <em>sticky</em> tint that
 * stays until the field's value next changes.
 * <p>
 * A CSS baseline is injected once per UI, only when a style other than
 * {@link IndicationStyle#OFF} is active. Flash is animated via
 * {@code element.executeJs}.
 */
public final class ChangeIndication {

    /** The selectable change-indication styles. */
    public enum IndicationStyle {

        /** Disabled — no automation change indication is rendered. */
        OFF,

        /** A one-shot glow that plays once and is then removed. */
        FLASH,

        /** Tints (via CSS) until the field's value next changes. */
        STICKY
    }

    /**
     * Class behind the sticky tint; BASE_CSS styles the input-field and label parts of elements
     * that carry it.
     */
    public static final String CHANGED_CLASS = "automation-changed";

    /**
     * Class toggled by the flash script; BASE_CSS binds the glow keyframes to it, so the script's
     * choice of timeout depends on whether this class yields an animation.
     */
    public static final String FLASH_CLASS = "automation-changed-flash";

    /**
     * UI data key holding an IndicationStyle override; styleOf ignores any value here that is not
     * an IndicationStyle.
     */
    private static final String STYLE_KEY = "automation-indication-style";
    /**
     * UI data key recording that the injection script was already sent; only its presence is
     * checked.
     */
    private static final String INJECTED_KEY =
            "automation-indication-injected";
    /**
     * Component data key holding the Registration of the pending sticky cleanup listener.
     */
    private static final String CLEANUP_KEY =
            "automation-indication-cleanup";
    /**
     * DOM id of the injected style element; the client script checks for it, so the styles are
     * appended to a document at most once, even if more than one UI sends the script.
     */
    private static final String STYLE_ELEMENT_ID =
            "automation-indication-styles";

    /** Baseline CSS shared by both {@link IndicationStyle#FLASH} and
     * {@link IndicationStyle#STICKY}. */
    private static final String BASE_CSS = """
            @keyframes automation-changed-glow {
                0%   { box-shadow: 0 0 0 0 rgba(139, 92, 246, 0); }
                12%  { box-shadow: 0 0 0 4px rgba(139, 92, 246, 0.65); }
                55%  { box-shadow: 0 0 0 4px rgba(139, 92, 246, 0.45); }
                100% { box-shadow: 0 0 0 0 rgba(139, 92, 246, 0); }
            }
            .automation-changed-flash {
                animation: automation-changed-glow 2.8s ease-out;
                border-radius: var(--vaadin-radius-m, 0.5em);
            }
            .automation-changed::part(input-field) {
                background-color: var(--automation-changed-background, rgba(139, 92, 246, 0.10));
            }
            .automation-changed::part(label)::after {
                content: " \\2726";
                color: var(--automation-changed-color, #8b5cf6);
            }
            """;

    /** Capability keys treated as mutations worth marking.  Can be replaced
     * via {@link #setMutatingCapabilities(Set)}. */
    private static volatile Set<String> mutatingCapabilities = Set.of(
            "settable", "selectable", "selectable-cell", "indexable",
            "submittable", "steppable", "filterable", "disclosable");

    /**
     * Used by styleOf when a UI has no override; starting at OFF means nothing is marked until a
     * style is configured.
     */
    private static volatile IndicationStyle defaultStyle =
            IndicationStyle.OFF;

    /** When false, the baseline CSS is not injected — the consuming
     * application supplies its own styling for the change indication. */
    private static volatile boolean injectBaseStyles = true;

    /**
     * Only static members exist, so the class is never instantiated.
     */
    private ChangeIndication() {
    }

    /** Sets the global default style applied when no per-UI style has been
     * configured; {@code null} means {@link IndicationStyle#OFF}. */
    public static void setDefaultStyle(IndicationStyle style) {
        // Normalizing null keeps styleOf from ever returning null through the default.
        defaultStyle = style == null ? IndicationStyle.OFF : style;
    }

    /** Overrides the change-indication style for a single UI. */
    public static void setStyle(UI ui, IndicationStyle style) {
        // Passing null stores nothing usable, so styleOf falls back to the global default for this
        // UI.
        ComponentUtil.setData(ui, STYLE_KEY, style);
    }

    /** The effective style for {@code ui}: the per-UI override if set,
     * otherwise the global default. */
    public static IndicationStyle styleOf(UI ui) {
        var value = ComponentUtil.getData(ui, STYLE_KEY);
        // The pattern match also rejects null, which is what getData yields when no override was
        // set.
        return value instanceof IndicationStyle s ? s : defaultStyle;
    }

    /** Sets whether the baseline {@code automation-changed} CSS should be
     * injected into the page when a styled mutation is marked.  Defaults to
     * {@code true}; set to {@code false} when the host application supplies
     * its own styling for the {@code automation-changed} class. */
    public static void setInjectBaseStyles(boolean inject) {
        // Read on every ensureBaseStyles call, so enabling it later still injects into UIs that
        // have not yet been flagged.
        injectBaseStyles = inject;
    }

    /**
     * Markers use an immutable copy, so later edits to the caller's set have no effect; Set.copyOf
     * throws NullPointerException for a null set or a null element.
     */
    public static void setMutatingCapabilities(Set<String> capabilityKeys) {
        mutatingCapabilities = Set.copyOf(capabilityKeys);
    }

    /**
     * Marks {@code component} if {@code capabilityKey} is one of the
     * mutating capabilities.
     */
    public static void markIfMutating(Component component,
            String capabilityKey) {
        // Both possible sets are immutable Set.of-style sets, whose contains throws
        // NullPointerException for a null key.
        if (mutatingCapabilities.contains(capabilityKey)) {
            mark(component);
        }
    }

    /** Marks {@code component} according to the effective
     * {@link IndicationStyle} of its UI, falling back to the current UI.
     * Nothing is done when no UI is available. */
    public static void mark(Component component) {
        // A detached component has no UI, so the thread's current UI is tried; with neither
        // available the mark is silently dropped.
        UI ui = component.getUI().orElseGet(UI::getCurrent);
        if (ui == null) {
            return;
        }
        IndicationStyle style = styleOf(ui);
        if (style == IndicationStyle.OFF) {
            return;
        }
        // Queued before the flash script, so on the client the style element exists by the time
        // the flash reads animationName; otherwise the first flash could see 'none' and use the
        // short timeout.
        ensureBaseStyles(ui);
        // OFF has already returned, so only FLASH and STICKY reach this switch.
        switch (style) {
            case FLASH -> flash(component);
            case STICKY -> stick(component);
        }
    }

    /** Timeout used when the element has no running animation. */
    private static final int FLASH_STATIC_MS = 3000;

    /** Fallback timeout used when an animation runs but
     * {@code animationend} never fires. */
    private static final int FLASH_MAX_MS = 10_000;

    /**
     * Plays a one-shot glow on the component by re-adding
     * {@link #FLASH_CLASS}.  The class is removed on {@code animationend} or
     * {@code animationcancel}, or after a timeout.
     * <p>
     * A previous flash still running on the same element is ended first
     * (see {@code __automationFlashEnd}), so listeners never accumulate.
     */
    private static void flash(Component component) {
        // The script ends any earlier flash through the stored end function. It then removes the
        // class and reads offsetWidth to force a reflow, so re-adding the class restarts the
        // animation. The listener ends the flash only for events from this element with the
        // captured animation name, which ignores animations bubbling up from children. If there is
        // no animation, an empty name or 'none', the class is dropped after 3000 ms; otherwise
        // 10000 ms is the backstop.
        component.getElement().executeJs("""
                const el = this, c = $0;
                if (el.__automationFlashEnd) { el.__automationFlashEnd(); }
                el.classList.remove(c);
                void el.offsetWidth;
                el.classList.add(c);
                const name = getComputedStyle(el).animationName;
                const on = (e) => { if (e.target === el && e.animationName === name) { end(); } };
                const end = () => {
                  clearTimeout(timer);
                  el.removeEventListener('animationend', on);
                  el.removeEventListener('animationcancel', on);
                  el.classList.remove(c);
                  el.__automationFlashEnd = null;
                };
                el.addEventListener('animationend', on);
                el.addEventListener('animationcancel', on);
                const timer = setTimeout(end, !name || name === 'none' ? $1 : $2);
                el.__automationFlashEnd = end;
                """, FLASH_CLASS, FLASH_STATIC_MS, FLASH_MAX_MS);
    }

    /**
     * Adds the sticky tint class and clears it on the next value change
     * (when the indication is no longer needed).
     */
    private static void stick(Component component) {
        Element el = component.getElement();
        // The class is added to every component, but only HasValue components get a listener that
        // later removes it.
        el.getClassList().add(CHANGED_CLASS);
        if (component instanceof HasValue<?, ?> value) {
            // Replace any previous cleanup so marking N times doesn't leak.
            if (ComponentUtil.getData(component, CLEANUP_KEY) instanceof
                    Registration old) {
                old.remove();
            }
            // A one-element array lets the lambda reach its own Registration, which exists only
            // after addValueChangeListener returns.
            Registration[] cleanup = new Registration[1];
            cleanup[0] = value.addValueChangeListener(
                    (HasValue.ValueChangeListener) e -> {
                        el.getClassList().remove(CHANGED_CLASS);
                        // The listener removes itself, so only the first value change after a mark
                        // clears the tint. Clearing the data stops the next stick call from
                        // removing an already removed registration.
                        cleanup[0].remove();
                        ComponentUtil.setData(component, CLEANUP_KEY, null);
                    });
            // Stored so that the next stick call on this component can remove this listener first.
            ComponentUtil.setData(component, CLEANUP_KEY, cleanup[0]);
        }
    }

    /**
     * Injects the baseline CSS as a {@code <style>} element into
     * {@code document.head} once per UI.  Skipped entirely when
     * {@link #setInjectBaseStyles(boolean)} is false — the host application
     * supplies its own styling for the {@code automation-changed} class.
     */
    private static void ensureBaseStyles(UI ui) {
        // The flag is set on the server before the script is sent, so repeated marks within one
        // round trip queue only one injection.
        if (!injectBaseStyles
                || ComponentUtil.getData(ui, INJECTED_KEY) != null) {
            return;
        }
        ComponentUtil.setData(ui, INJECTED_KEY, Boolean.TRUE);
        ui.getElement().executeJs("""
                if (!document.getElementById($0)) {
                    const s = document.createElement('style');
                    s.id = $0;
                    s.textContent = $1;
                    document.head.append(s);
                }""", STYLE_ELEMENT_ID, BASE_CSS);
    }
}
