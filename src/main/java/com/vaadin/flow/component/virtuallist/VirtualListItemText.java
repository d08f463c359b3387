/*
 * Derives display text for a VirtualList item from three sources in order, using each later one
 * only when the earlier gives null, or blank text in the case of the name generator. Renderers are
 * reached by reading private fields through reflection, and a field that is missing or cannot be
 * read gives null, so the next source is used.
 */
package com.vaadin.flow.component.virtuallist;

import com.vaadin.flow.component.Component;
import com.vaadin.flow.data.renderer.ComponentRenderer;
import com.vaadin.flow.data.renderer.LitRenderer;
import com.vaadin.flow.data.renderer.Renderer;
import com.vaadin.flow.function.SerializableFunction;
import com.vaadin.flow.function.ValueProvider;

import java.lang.reflect.Field;
import java.util.Map;

/**
 * Best-effort, server-side text for {@link VirtualList} rows.
 *
 * <p>Order: the list's item accessible name generator; else the text of the
 * component created by a {@link ComponentRenderer}, or the single {@code label}
 * property of a {@link LitRenderer}; else {@code toString}.
 */
final class VirtualListItemText {

    private VirtualListItemText() {
    }

    static <T> String of(VirtualList<T> list, T item) {
        // A blank result such as "  " counts as no name and falls through to the renderer.
        SerializableFunction<T, String> nameGen = list.getItemAccessibleNameGenerator();
        if (nameGen != null) {
            String name = nameGen.apply(item);
            if (name != null && !name.isBlank()) {
                return name;
            }
        }

        String fromRenderer = fromRenderer(rendererOf(list), item);
        if (fromRenderer != null) {
            return fromRenderer;
        }

        // String.valueOf keeps a null item from throwing and yields the text "null".
        return String.valueOf(item);
    }

    private static <T> String fromRenderer(Renderer<T> renderer, T item) {
        // The renderer really runs: a new component is created for the item just to read its
        // recursive text, and a null component gives "", which ends the lookup instead of falling
        // back to toString.
        if (renderer instanceof ComponentRenderer) {
            @SuppressWarnings("unchecked")
            ComponentRenderer<Component, T> cr = (ComponentRenderer<Component, T>) renderer;
            Component c = cr.createComponent(item);
            return c == null ? "" : c.getElement().getTextRecursively();
        }
        if (renderer instanceof LitRenderer) {
            @SuppressWarnings("unchecked")
            LitRenderer<T> lit = (LitRenderer<T>) renderer;
            return fromSingleLabelLitRenderer(lit, item);
        }
        return null;
    }

    /** Only the standard single-{@code label} binding; anything richer is not evaluated here. */
    @SuppressWarnings("unchecked")
    private static <T> String fromSingleLabelLitRenderer(LitRenderer<T> renderer, T item) {
        // Any client callable, or a value-provider count other than one, means a template richer
        // than a single label, so null is returned.
        try {
            Field vpField = litRendererField("valueProviders");
            Map<String, ValueProvider<T, ?>> valueProviders = (Map<String, ValueProvider<T, ?>>) vpField
                    .get(renderer);
            Field ccField = litRendererField("clientCallables");
            Map<String, ?> clientCallables = (Map<String, ?>) ccField.get(renderer);
            if (!clientCallables.isEmpty() || valueProviders.size() != 1) {
                return null;
            }
            // The one provider must still be keyed "label"; a lone "title" provider, for example,
            // gives null.
            ValueProvider<T, ?> label = valueProviders.get("label");
            if (label == null) {
                return null;
            }
            // A null label value gives "" rather than null, so it does not fall through to
            // toString.
            Object value = label.apply(item);
            return value == null ? "" : value.toString();
        } catch (ReflectiveOperationException | RuntimeException ignored) {
            return null;
        }
    }

    private static Field litRendererField(String name) throws NoSuchFieldException {
        Field f = LitRenderer.class.getDeclaredField(name);
        f.setAccessible(true);
        return f;
    }

    @SuppressWarnings("unchecked")
    private static <T> Renderer<T> rendererOf(VirtualList<T> list) {
        // Starts at VirtualList.class, not the list's runtime class, and climbs superclasses until
        // one declares a field named renderer.
        for (Class<?> c = VirtualList.class; c != null; c = c.getSuperclass()) {
            try {
                Field f = c.getDeclaredField("renderer");
                f.setAccessible(true);
                return (Renderer<T>) f.get(list);
            } catch (NoSuchFieldException ignored) {
                // walk superclasses
            } catch (IllegalAccessException e) {
                return null;
            }
        }
        return null;
    }
}
