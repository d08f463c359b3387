/*
 * Highlights components in the live browser page from the server. The first show call on a UI
 * sends a script that keeps a map of highlighted elements and redraws a box and note for each one
 * on every animation frame. When the user presses or focuses a highlighted element, the script
 * fires FOLLOWED_EVENT, and addFollowedListener relays that event to the server from the UI
 * element. hiddenBy and concealerOf work only on the server component tree and explain why a
 * component cannot be seen: it is not attached, it has an invisible ancestor, or a container found
 * by a Concealment hides it.
 */
package com.vaadin.flow.automation.indication;

import com.vaadin.flow.component.Component;
import com.vaadin.flow.component.ComponentUtil;
import com.vaadin.flow.component.UI;
import com.vaadin.flow.function.SerializableConsumer;
import com.vaadin.flow.function.SerializableRunnable;
import com.vaadin.flow.shared.Registration;

import java.io.Serializable;
import java.util.Optional;

/**
 * Draws a highlight over the live UI: a pulsing box around a component and a
 * note beside it.
 * <p>
 * The highlight lives in a fixed, click-through layer in the browser's top
 * layer that exists only in the browser, so it never reaches the
 * application's components.
 */
public final class Highlight {

    /**
     * Fired on the element when the user follows the highlight by acting on the
     * component: clicking or tabbing into it.
     */
    public static final String FOLLOWED_EVENT = "automation-highlight-followed";

    /**
     * Fired on the document when the layer is shown again in the top layer, so
     * that content of its own can move back on top.
     */
    public static final String RAISED_EVENT = "automation-highlight-raised";

    /**
     * Key for a per-UI flag stored with ComponentUtil; a new UI instance has no flag, so the
     * script is sent again, and the script's own window check stops a second copy in the same
     * window.
     */
    private static final String INSTALLED_KEY = "automation-highlight-installed";

    /**
     * No instances; every member is static.
     */
    private Highlight() {
    }

    /**
     * Highlights a component. Does nothing when the component is not attached.
     */
    public static void show(Component component, String note) {
        // Step 0 draws no number figure, and the three-argument overload makes the highlight lead
        // on.
        show(component, note, 0);
    }

    /**
     * Highlights a component, with a numbered step. Zero draws no figure.
     */
    public static void show(Component component, String note, int step) {
        show(component, note, step, true);
    }

    /**
     * Highlights a component. Following a highlight that does not lead on is
     * not reported to the followed listeners.
     */
    public static void show(Component component, String note, int step,
            boolean leadsOn) {
        // Without a UI there is no browser to run the script in, so a detached component is
        // skipped silently and nothing is installed.
        Optional<UI> ui = component.getUI();
        if (ui.isEmpty()) {
            return;
        }
        // Install is queued before the add call, so the browser has defined
        // window.__automationHighlight by the time add runs.
        install(ui.get());
        // $0..$2 are note, step and leadsOn, and `this` is the component's element. A null note
        // becomes "" and a negative step becomes 0, so -2 draws no figure. The script's add first
        // removes any entry for the same element, so showing a component again replaces its
        // highlight.
        component.getElement().executeJs(
                "window.__automationHighlight"
                        + " && window.__automationHighlight.add(this, $0, $1, $2)",
                note == null ? "" : note, Math.max(step, 0), leadsOn);
    }

    /**
     * Carries the note of the followed highlight, or an empty string when that highlight had none.
     */
    public record Followed(String note) implements Serializable {
    }

    /**
     * Listens, on the owner's UI, for the user following the last highlight,
     * when that highlight leads on. The listener moves along when the owner is
     * attached again and is removed when the owner is detached.
     */
    public static Registration addFollowedListener(Component owner,
            SerializableConsumer<Followed> listener) {
        // One-slot array so the lambdas below can replace the current UI listener; it holds at
        // most one registration at a time.
        Registration[] onUi = new Registration[1];
        SerializableConsumer<UI> listen = ui -> {
            // The filter runs in the browser, so only qualifying events reach the server. The
            // script sets last when the followed entry is the only one or its step is at least the
            // highest step present. With steps 1, 2 and 3 shown, clicking step 3 sends an event
            // and clicking step 2 does not. The listener is on the UI element because the event
            // bubbles and is composed, which carries it out of shadow roots up to that element.
            onUi[0] = ui.getElement()
                    .addEventListener(FOLLOWED_EVENT, e -> listener.accept(
                            new Followed(e.getEventData()
                                    .get("event.detail.note").asString())))
                    .addEventData("event.detail.note")
                    .setFilter("event.detail.last && event.detail.leadsOn");
        };
        // Idempotent: it removes the current UI listener if there is one and empties the slot. It
        // is serializable, as the lifecycle listeners that hold it are kept with the session.
        SerializableRunnable stop = () -> {
            if (onUi[0] != null) {
                onUi[0].remove();
                onUi[0] = null;
            }
        };
        // Covers an owner that is already attached; later attaches go through the attach listener.
        owner.getUI().ifPresent(listen);
        Registration attach = owner.addAttachListener(e -> {
            // Dropping the old listener first keeps repeated attaches from stacking a second
            // listener, and it lets the new one bind to whatever UI the owner is attached to now.
            stop.run();
            listen.accept(e.getUI());
        });
        // Detach only drops the UI listener; the attach listener stays, so a later attach restores
        // it.
        Registration detach = owner.addDetachListener(e -> stop.run());
        // Removing the returned registration undoes all three: both lifecycle listeners and the
        // live UI listener.
        return () -> {
            attach.remove();
            detach.remove();
            stop.run();
        };
    }

    /**
     * Removes every highlight from the UI.
     */
    public static void clear(UI ui) {
        // Does nothing in the browser if the script was never installed; the installed flag is
        // kept, so later show calls do not resend the script.
        ui.getElement().executeJs(
                "window.__automationHighlight && window.__automationHighlight.clear()");
    }

    /**
     * The component that keeps a component from being seen, when one does: the
     * component itself when it is not attached, an ancestor that is not
     * visible, or a container that is not showing its content.
     */
    public static Optional<Component> hiddenBy(Component component) {
        // A detached component counts as hiding itself.
        if (component.getUI().isEmpty()) {
            return Optional.of(component);
        }
        // Walks from the component up to the root, so the nearest invisible ancestor, or the
        // component itself, is reported.
        for (Component c = component; c != null; c = c.getParent().orElse(null)) {
            if (!c.isVisible()) {
                return Optional.of(c);
            }
        }
        // Reached only when the whole chain is visible; the Concealer is reduced to its component,
        // dropping showsContentWhenOpen.
        return concealerOf(component).map(Concealer::component);
    }

    /**
     * The container keeping a component from being seen, and whether it shows
     * its content again when it opens.
     */
    public record Concealer(Component component, boolean showsContentWhenOpen) {
    }

    /**
     * The container keeping a component from being seen, as named by the first
     * {@link Concealment} that finds one.
     */
    public static Optional<Concealer> concealerOf(Component component) {
        // Concealments are tried in the order all() returns them, and the first one that names a
        // container wins.
        for (Concealment concealment : Concealment.all()) {
            Optional<Component> concealer = concealment.concealer(component);
            if (concealer.isPresent()) {
                return Optional.of(new Concealer(concealer.get(),
                        concealment.showsContentWhenOpen()));
            }
        }
        // No concealment claimed the component.
        return Optional.empty();
    }

    // Installs the overlay script once per UI; the script itself also guards
    // against running twice in the same window.
    private static void install(UI ui) {
        // The flag is set on the server before the script is sent, so later calls on this UI skip
        // straight to executeJs.
        if (ComponentUtil.getData(ui, INSTALLED_KEY) != null) {
            return;
        }
        ComponentUtil.setData(ui, INSTALLED_KEY, Boolean.TRUE);
        // The script receives CSS as $0, the followed event name as $1 and the raised event name
        // as $2. Placement runs every frame while entries exist. An element that leaves the DOM
        // has its box hidden and is dropped after 1500 ms away. A note goes to the right when the
        // free space past the element exceeds note width plus 24px, for example 1280 − 1100 = 180
        // against a 200px note needs 224, so no. Otherwise it goes above when the element's top is
        // over 48px, else below. Fully off-screen elements are scrolled to the centre.
        ui.getElement().executeJs("""
                if (window.__automationHighlight) { return; }
                const style = document.createElement('style');
                style.textContent = $0;
                document.head.append(style);
                const entries = new Map(); // element -> { box, note, off, step, text, leadsOn }
                let layer = null, frame = null;

                // The layer is a popover, in the browser's top layer, so the highlights are drawn
                // above dialogs and other overlays too. The top layer stacks by the order things are
                // shown, so the layer is shown again whenever a highlight is added or another overlay
                // opens, and then tells the page, so that controls of its own can go back on top.
                const raise = () => {
                  if (!layer || !layer.isConnected || !entries.size || !layer.showPopover) { return; }
                  try {
                    if (layer.matches(':popover-open')) { layer.hidePopover(); }
                    layer.showPopover();
                    document.dispatchEvent(new CustomEvent($2));
                  } catch (e) {
                    // A highlight must never break the page it decorates.
                  }
                };
                const ensureLayer = () => {
                  if (!layer || !layer.isConnected) {
                    layer = document.createElement('div');
                    layer.className = 'automation-highlight-layer';
                    if (layer.showPopover) { layer.popover = 'manual'; }
                    document.body.append(layer);
                  }
                  return layer;
                };
                // Let Vaadin finish opening the overlay first, or its own showPopover lands after ours.
                document.body.addEventListener('vaadin-overlay-open',
                    () => requestAnimationFrame(() => requestAnimationFrame(raise)));
                const remove = (el) => {
                  const e = entries.get(el);
                  if (!e) { return; }
                  e.off();
                  e.box.remove();
                  entries.delete(el);
                };
                const place = () => {
                  frame = null;
                  const now = performance.now();
                  for (const [el, e] of entries) {
                    // Gone for a moment is a re-render (a menu bar moving its items); gone for good is
                    // another view.
                    if (!el.isConnected) {
                      e.goneSince = e.goneSince || now;
                      e.box.style.display = 'none';
                      if (now - e.goneSince > 1500) { remove(el); }
                      continue;
                    }
                    e.goneSince = 0;
                    const r = el.getBoundingClientRect();
                    const shown = r.width > 0 || r.height > 0;
                    e.box.style.display = shown ? '' : 'none';
                    if (!shown) { continue; }
                    Object.assign(e.box.style, { top: r.top + 'px', left: r.left + 'px',
                      width: r.width + 'px', height: r.height + 'px' });
                    // Beside the component when there is room, so stacked steps do not cover each
                    // other; else above it, or below it at the top of the page.
                    const right = innerWidth - r.right > e.note.offsetWidth + 24;
                    const above = !right && r.top > 48;
                    e.note.classList.toggle('right', right);
                    e.note.classList.toggle('above', above);
                    e.note.classList.toggle('below', !right && !above);
                  }
                  if (entries.size) { frame = requestAnimationFrame(place); }
                };
                const add = (el, text, step, leadsOn) => {
                  remove(el);
                  const box = document.createElement('div');
                  box.className = 'automation-highlight';
                  const note = document.createElement('div');
                  note.className = 'automation-highlight-note';
                  if (step > 0) {
                    const n = document.createElement('span');
                    n.className = 'automation-highlight-step';
                    n.textContent = step;
                    note.append(n);
                  }
                  if (text) { note.append(document.createTextNode(text)); }
                  note.classList.toggle('empty', !text && !(step > 0));
                  box.append(note);
                  ensureLayer().append(box);
                  // The user followed the pointer: clicked or tabbed into the component.
                  const done = () => {
                    const steps = [...entries.values()].map((e) => e.step);
                    const last = entries.size === 1 || step >= Math.max(...steps);
                    remove(el);
                    el.dispatchEvent(new CustomEvent($1, { bubbles: true, composed: true,
                      detail: { note: text || '', last, leadsOn: leadsOn !== false } }));
                  };
                  el.addEventListener('pointerdown', done, true);
                  el.addEventListener('focusin', done, true);
                  const off = () => {
                    el.removeEventListener('pointerdown', done, true);
                    el.removeEventListener('focusin', done, true);
                  };
                  entries.set(el, { box, note, off, step, text, leadsOn });
                  raise();
                  const r = el.getBoundingClientRect();
                  if (r.bottom < 0 || r.top > innerHeight || r.right < 0 || r.left > innerWidth) {
                    el.scrollIntoView({ block: 'center', behavior: 'smooth' });
                  }
                  if (!frame) { frame = requestAnimationFrame(place); }
                };
                const clear = () => { for (const el of [...entries.keys()]) { remove(el); } };
                window.__automationHighlight = { add, remove, clear };
                """,
                CSS, FOLLOWED_EVENT, RAISED_EVENT);
    }

    // Styles of the layer, the highlight box and its note.
    private static final String CSS = """
            .automation-highlight-layer { position: fixed; inset: 0; pointer-events: none;
              z-index: 2147483600; width: auto; height: auto; margin: 0; padding: 0; border: 0;
              background: transparent; overflow: visible; color: inherit; }
            .automation-highlight { position: absolute; box-sizing: border-box; border-radius: 6px;
              --_c: var(--automation-highlight-color, var(--lumo-primary-color,
                var(--aura-accent-color, #1a5fd8)));
              outline: 3px solid var(--_c); outline-offset: 3px;
              box-shadow: 0 0 0 6px color-mix(in srgb, var(--_c) 18%, transparent),
                          0 0 24px color-mix(in srgb, var(--_c) 45%, transparent);
              animation: automation-highlight-in 0.9s ease-out 2; }
            @media (prefers-reduced-motion: reduce) { .automation-highlight { animation: none; } }
            @keyframes automation-highlight-in {
              0% { outline-offset: 12px; outline-color: transparent; }
              60% { outline-offset: 2px; }
              100% { outline-offset: 3px; } }
            .automation-highlight-note { position: absolute; left: -3px; display: flex; gap: 6px;
              align-items: center; max-width: min(22rem, 90vw); width: max-content;
              padding: 4px 10px 4px 4px; border-radius: 14px; background: var(--_c); color: #fff;
              font: 600 13px/1.35 var(--lumo-font-family, var(--aura-font-family, system-ui,
                sans-serif));
              box-shadow: 0 2px 8px rgba(0, 0, 0, 0.25); }
            .automation-highlight-note:not(:has(.automation-highlight-step)) { padding-left: 10px; }
            .automation-highlight-note.right { left: calc(100% + 14px); top: 50%;
              transform: translateY(-50%); }
            .automation-highlight-note.above { bottom: calc(100% + 10px); }
            .automation-highlight-note.below { top: calc(100% + 10px); }
            .automation-highlight-note.empty { display: none; }
            .automation-highlight-step { flex: none; width: 20px; height: 20px; border-radius: 50%;
              background: #fff; color: var(--_c); display: grid; place-items: center;
              font-size: 12px; font-weight: 700; }
            """;

}
