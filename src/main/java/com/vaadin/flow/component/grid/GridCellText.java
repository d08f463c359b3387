/*
 * Turns one grid cell into plain text by dispatching on the column's renderer type. Component
 * renderers are read from a freshly created component, Lit templates from their value providers,
 * and path renderers from their value provider. Private renderer fields are read by reflection. A
 * renderer of any other type, or a failed reflective read in the Lit or path branches, yields "".
 */
package com.vaadin.flow.component.grid;

import com.vaadin.flow.component.Component;
import com.vaadin.flow.data.renderer.ComponentRenderer;
import com.vaadin.flow.data.renderer.LitRenderer;
import com.vaadin.flow.data.renderer.Renderer;
import com.vaadin.flow.function.ValueProvider;

import java.lang.reflect.Field;
import java.util.Map;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * Extracts a grid cell's text without attaching the cell to the page. A {@link ComponentRenderer} cell
 * is rendered to a fresh, unattached component ({@link ComponentRenderer#createComponent}) whose text is
 * read via {@code getTextRecursively()}. {@link LitRenderer} cells are resolved from the template's value
 * providers; bindings inside a tag (attributes/events/properties) are not content and are excluded.
 * {@link ColumnPathRenderer} cells are read from their value provider.
 */
final class GridCellText {

    private GridCellText() {
    }

    static <T> String of(Grid.Column<T> column, T row) {
        Renderer<T> renderer = column.getRenderer();
        if (renderer instanceof ComponentRenderer) {
            Component c = ((ComponentRenderer<?, T>) renderer).createComponent(row);
            // createComponent may return null, which is treated as an empty cell.
            return c == null ? "" : c.getElement().getTextRecursively();
        }
        if (renderer instanceof LitRenderer) {
            return litText((LitRenderer<T>) renderer, row);
        }
        if (renderer instanceof ColumnPathRenderer) {
            // Path columns bind via a ColumnPathRenderer; read its value provider.
            try {
                // Reads the renderer's private provider field by reflection; any failure, or an
                // exception thrown by the provider, gives "".
                Field f = ColumnPathRenderer.class.getDeclaredField("provider");
                f.setAccessible(true);
                @SuppressWarnings("unchecked")
                ValueProvider<T, ?> vp = (ValueProvider<T, ?>) f.get(renderer);
                Object v = vp == null ? null : vp.apply(row);
                return v == null ? "" : v.toString();
            } catch (ReflectiveOperationException | RuntimeException ignored) {
                return "";
            }
        }
        return "";
    }

    /** {@code ${item.key}} value-provider bindings. */
    private static final Pattern ITEM_BINDING = Pattern.compile("\\$\\{\\s*item\\.(\\w+)\\s*}");

    private static <T> String litText(LitRenderer<T> renderer, T row) {
        try {
            Field f = LitRenderer.class.getDeclaredField("templateExpression");
            f.setAccessible(true);
            String template = (String) f.get(renderer);
            Map<String, ValueProvider<T, ?>> providers = renderer.getValueProviders();
            StringBuilder text = new StringBuilder();
            Matcher m = ITEM_BINDING.matcher(template);
            while (m.find()) {
                // A binding after an unclosed '<' is inside a tag (attribute/event/property) — not
                // content text, so only bindings outside tags are picked up.
                int at = m.start();
                // Example: for the template <span title=${item.x}>${item.y}</span>, the binding x
                // has its last '<' at 0 and no earlier '>', so it is inside the tag; y follows the
                // '>' that closes the opening span, so it counts as content.
                boolean insideTag = template.lastIndexOf('<', at) > template.lastIndexOf('>', at);
                // A binding whose name has no value provider contributes nothing.
                ValueProvider<T, ?> provider = providers.get(m.group(1));
                Object v = !insideTag && provider != null ? provider.apply(row) : null;
                // Non-blank values are stripped and joined with single spaces.
                if (v != null && !v.toString().isBlank()) {
                    if (text.length() > 0) {
                        text.append(' ');
                    }
                    text.append(v.toString().strip());
                }
            }
            return text.toString();
        } catch (ReflectiveOperationException | RuntimeException ignored) {
            // Any reflection or provider failure yields "" rather than partial text.
            return "";
        }
    }
}
