/*
 * Translates between wire targets and Selector trees. toSelector accepts a ready Selector, a Map
 * or a string; strings are routed by their shape to JSON parsing, By.id or By.ref, and maps go
 * through mapToSelector. mapToSelector ANDs the recognized leaf keys, then applies or,
 * under/within and nth in that fixed order. handle goes the other way: selectorToMap flattens a
 * Selector into a map with the same key names, which the shared ObjectMapper serializes; a shape
 * that such a map would read back as another selector is refused.
 */
package com.vaadin.flow.automation.ai;

import com.vaadin.flow.component.Component;
import com.vaadin.flow.component.query.By;
import com.vaadin.flow.component.query.Selector;

import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.regex.Pattern;

import tools.jackson.databind.ObjectMapper;

/**
 * Converts between the selector handles on the wire and the real
 * {@link Selector} tree the engine navigates.
 *
 * <p>
 * A target is one of:
 * <ul>
 * <li>a selector <b>object</b> (JSON) — {@code id}, {@code label},
 * {@code text}, {@code type}, {@code placeholder}, {@code theme},
 * {@code aria:{name:value}}, {@code ref}, combined with {@code and}, with
 * optional {@code or}, {@code under}/{@code within} and
 * {@code nth}/{@code index};</li>
 * <li>the <b>shorthand</b> string {@code "#id"} — sugar for {@code {"id": …}};</li>
 * <li>a <b>ref</b> string — a tree path, resolved through {@code By.ref}.</li>
 * </ul>
 */
public final class SelectorCodec {

    /**
     * One mapper serves both parsing and writing and is never reconfigured after construction.
     */
    private static final ObjectMapper JSON = new ObjectMapper();

    /**
     * Tree-path markers: a leading {@code #}, a ` > ` separator, an
     * {@code [i]} index, or a {@code (word:'} segment.
     */
    private static final Pattern TREE_PATH_MARKER = Pattern
            .compile("(^#)|( > )|(\\[\\d+])|(\\(\\w+:')");

    /**
     * Component class simple name → fully qualified name, so the common
     * components can be expressed by their short Java name in JSON targets.
     */
    private static final Map<String, String> TYPE_FQN = Map
            .ofEntries(
                    Map.entry("Button",
                            "com.vaadin.flow.component.button.Button"),
                    Map.entry("TextField",
                            "com.vaadin.flow.component.textfield.TextField"),
                    Map.entry("TextArea",
                            "com.vaadin.flow.component.textfield.TextArea"),
                    Map.entry("EmailField",
                            "com.vaadin.flow.component.textfield.EmailField"),
                    Map.entry("PasswordField",
                            "com.vaadin.flow.component.textfield.PasswordField"),
                    Map.entry("NumberField",
                            "com.vaadin.flow.component.textfield.NumberField"),
                    Map.entry("IntegerField",
                            "com.vaadin.flow.component.textfield.IntegerField"),
                    Map.entry("BigDecimalField",
                            "com.vaadin.flow.component.textfield.BigDecimalField"),
                    Map.entry("DatePicker",
                            "com.vaadin.flow.component.datepicker.DatePicker"),
                    Map.entry("TimePicker",
                            "com.vaadin.flow.component.timepicker.TimePicker"),
                    Map.entry("DateTimePicker",
                            "com.vaadin.flow.component.datetimepicker.DateTimePicker"),
                    Map.entry("Checkbox",
                            "com.vaadin.flow.component.checkbox.Checkbox"),
                    Map.entry("CheckboxGroup",
                            "com.vaadin.flow.component.checkbox.CheckboxGroup"),
                    Map.entry("ComboBox",
                            "com.vaadin.flow.component.combobox.ComboBox"),
                    Map.entry("Select",
                            "com.vaadin.flow.component.select.Select"),
                    Map.entry("ListBox",
                            "com.vaadin.flow.component.listbox.ListBox"),
                    Map.entry("RadioButtonGroup",
                            "com.vaadin.flow.component.radiobutton.RadioButtonGroup"),
                    Map.entry("Grid",
                            "com.vaadin.flow.component.grid.Grid"));

    /**
     * Decodes a target — a {@link Selector}, a JSON object {@link Map}, an
     * {@code #id} shorthand, a tree-path ref string, or a JSON-object string —
     * into a {@link Selector}.
     */
    public Selector toSelector(Object target) {
        // An existing Selector passes through untouched.
        if (target instanceof Selector s) {
            return s;
        }
        Map<String, Object> map;
        if (target instanceof Map<?, ?> m) {
            @SuppressWarnings("unchecked")
            Map<String, Object> typed = (Map<String, Object>) m;
            map = typed;
        } else if (target instanceof String str) {
            String trimmed = str.strip();
            // The order of string checks matters. A leading "{" is parsed as JSON, then "#"
            // without " > " is the id shorthand, and only then the tree-path markers apply. So
            // "#name" becomes By.id("name") while "#root > Button" goes to By.ref.
            if (trimmed.startsWith("{")) {
                try {
                    @SuppressWarnings("unchecked")
                    Map<String, Object> parsed = (Map<String, Object>) JSON
                            .readValue(trimmed, Map.class);
                    map = parsed;
                } catch (Exception e) {
                    // Malformed JSON is reported with the generic rejection message, with the
                    // parser's exception kept as the cause.
                    throw notASelectorHandle(str, e);
                }
            } else if (trimmed.startsWith("#")
                    && !trimmed.contains(" > ")) {
                return By.id(trimmed.substring(1));
            } else if (TREE_PATH_MARKER.matcher(trimmed).find()) {
                try {
                    return By.ref(trimmed);
                } catch (RuntimeException e) {
                    throw notASelectorHandle(str, e);
                }
            } else {
                throw notASelectorHandle(str, null);
            }
        } else {
            // Any other type, null included, is rejected; a null target prints as "null" in the
            // message.
            throw new IllegalArgumentException("Unsupported target: " + target
                    + ". A target must be a sel handle from inspect — a JSON object such as {\"id\":\"task-name\"} or {\"ref\":\"...\"} (or that same value as a string). Re-run inspect and copy the sel= value verbatim.");
        }
        return mapToSelector(map);
    }

    /**
     * Rejection for a target string that is neither a JSON handle, an
     * {@code #id}, nor a tree path.
     */
    private static IllegalArgumentException notASelectorHandle(String target,
            Exception cause) {
        return new IllegalArgumentException("Not a selector handle: \"" + target
                + "\". A target must be the exact sel= value copied from an "
                + "inspect line — a JSON object such as {\"id\":\"task-name\"} "
                + "or {\"ref\":\"...\"}. Do not build a target from component "
                + "types or indices; re-run inspect and copy the sel= token "
                + "verbatim.", cause);
    }

    /**
     * Encodes a {@link Selector} as a JSON handle. The inverse of
     * {@link #toSelector}.
     */
    public String handle(Selector selector) {
        try {
            return JSON.writeValueAsString(selectorToMap(selector));
        } catch (Exception e) {
            throw new IllegalStateException("Cannot serialize selector", e);
        }
    }

    @SuppressWarnings("unchecked")
    private Selector mapToSelector(Map<String, Object> map) {
        // Leaves are combined left to right in the order type, id, label, text, placeholder,
        // theme, aria, ref. For example, {"type":"Button","label":"Save"} yields the Button type
        // selector ANDed with By.label("Save").
        Selector acc = null;
        if (map.get("type") != null) {
            acc = combine(acc, typeSelector((String) map.get("type")));
        }
        acc = combine(acc,
                map.get("id") != null ? By.id((String) map.get("id")) : null);
        acc = combine(acc, map.get("label") != null
                ? By.label((String) map.get("label"))
                : null);
        acc = combine(acc,
                map.get("text") != null ? By.text((String) map.get("text"))
                        : null);
        acc = combine(acc,
                map.get("placeholder") != null
                        ? By.placeholder((String) map.get("placeholder"))
                        : null);
        acc = combine(acc,
                map.get("theme") != null ? By.theme((String) map.get("theme"))
                        : null);
        // Only the first entry the aria map's iterator yields is used; other entries are ignored.
        // Key and value are converted with String.valueOf.
        if (map.get("aria") instanceof Map<?, ?> aria && !aria.isEmpty()) {
            var e = aria.entrySet().iterator().next();
            acc = combine(acc,
                    By.aria(String.valueOf(e.getKey()),
                            String.valueOf(e.getValue())));
        }
        if (map.get("ref") instanceof String ref) {
            acc = combine(acc, By.ref(ref));
        }
        // A map with only or, under or nth keys and no leaf key fails here, because those
        // modifiers need a base selector to apply to.
        if (acc == null) {
            throw new IllegalArgumentException(
                    "Empty selector: " + map + " — no recognized keys "
                            + "(expected id/ref/type/label/text/placeholder). "
                            + "Copy the exact sel= value from an inspect line.");
        }
        // Alternatives: {"or": {...}} adds a second selector as an alternative.
        if (map.get("or") instanceof Map<?, ?>) {
            Selector right = mapToSelector((Map<String, Object>) map.get("or"));
            // The alternative applies to the whole AND chain built so far, and it comes before
            // under and nth, so those then wrap both alternatives together.
            acc = acc.or(right);
        }
        // Containment: {"under" (or "within"): {...}} narrows to matches under
        // an ancestor matching the nested selector.
        Object under = map.get("under");
        if (under == null) {
            // When both keys are present, "under" wins and "within" is ignored; nth and index
            // behave the same way.
            under = map.get("within");
        }
        if (under instanceof Map<?, ?> ancestorMap) {
            Selector ancestor = mapToSelector((Map<String, Object>) ancestorMap);
            acc = acc.under(ancestor);
        }
        // Positional pick among matches: "nth" or "index", as a number or a
        // numeric string.
        Object nth = map.get("nth");
        if (nth == null) {
            nth = map.get("index");
        }
        // Numbers are truncated by intValue, so 1.9 becomes 1. A string must be an optional minus
        // sign followed by digits: "2" works, while "2nd" is silently ignored and no positional
        // pick is applied.
        if (nth instanceof Number n) {
            acc = acc.nth(n.intValue());
        } else if (nth instanceof String text
                && text.strip().matches("-?\\d+")) {
            acc = acc.nth(Integer.parseInt(text.strip()));
        }
        return acc;
    }

    private static Selector combine(Selector acc, Selector next) {
        if (next == null) {
            return acc;
        }
        // The first non-null selector starts the chain, and each later one is ANDed on the right.
        return acc == null ? next : acc.and(next);
    }

    /**
     * A type constraint from the wire form. A known short name or a
     * fully-qualified name binds that class; any other bare name matches by
     * class simple name anywhere in the class hierarchy.
     */
    private static Selector typeSelector(String name) {
        // A name containing a dot is taken as fully qualified and must load through Class.forName.
        // "Button" binds its listed class, whereas "MyCard" matches any component whose class or
        // any superclass has that simple name.
        if (TYPE_FQN.containsKey(name) || name.contains(".")) {
            return By.type(resolveType(name));
        }
        return By.matching(
                c -> {
                    // Only the superclass chain is checked, stopping before Object; interfaces
                    // never match.
                    for (Class<?> k = c.getClass(); k != null
                            && k != Object.class; k = k.getSuperclass()) {
                        if (k.getSimpleName().equals(name)) {
                            return true;
                        }
                    }
                    return false;
                }, name);
    }

    @SuppressWarnings("unchecked")
    private static Class<? extends Component> resolveType(
            String name) {
        String fqn = TYPE_FQN.getOrDefault(name, name);
        try {
            Class<?> c = Class.forName(fqn);
            // Class.forName loads and initializes the class before this check. A class that exists
            // but is not a Component is rejected.
            if (!Component.class
                    .isAssignableFrom(c)) {
                throw new IllegalArgumentException(
                        name + " is not a Component");
            }
            return (Class<? extends Component>) c;
        } catch (ClassNotFoundException e) {
            throw new IllegalArgumentException(
                    "Unknown component type: " + name, e);
        }
    }

    private Map<String, Object> selectorToMap(Selector s) {
        Map<String, Object> m = new LinkedHashMap<>();
        // Each leaf writes one key. Composite nodes merge their left or inner selector into the
        // same map, checked by merge, so the map reads back through mapToSelector as the same
        // selector.
        switch (s) {
            case Selector.Id x -> m.put("id", x.id());
            case Selector.Label x -> m.put("label", x.label());
            case Selector.Text x -> m.put("text", x.text());
            case Selector.Theme x -> m.put("theme", x.token());
            case Selector.Type x ->
                m.put("type", typeToken(x.type()));
            case Selector.Aria x ->
                m.put("aria", Map.of(x.name(), x.value()));
            case Selector.Ref x -> m.put("ref", x.describe());
            case Selector.And x -> {
                merge(m, selectorToMap(x.left()), s, "or", "nth");
                merge(m, selectorToMap(x.right()), s, "or", "nth");
            }
            case Selector.Under x -> {
                merge(m, selectorToMap(x.descendant()), s, "under", "nth");
                // Under and Or keep their second selector as a nested map under "under" or "or",
                // which is the form mapToSelector reads back.
                m.put("under", selectorToMap(x.ancestor()));
            }
            case Selector.Nth x -> {
                merge(m, selectorToMap(x.selector()), s, "nth");
                // The index is stored as a number, which mapToSelector reads back through
                // intValue.
                m.put("nth", x.index());
            }
            case Selector.Or x -> {
                merge(m, selectorToMap(x.left()), s, "or", "under", "nth");
                m.put("or", selectorToMap(x.right()));
            }
            // Any selector kind without a case here cannot be written as a handle; handle wraps
            // this exception in an IllegalStateException.
            default -> throw new IllegalArgumentException(
                    "selector kind not serializable to a handle: "
                            + s.describe());
        }
        return m;
    }

    /**
     * Adds a part's keys to the map. mapToSelector reads a map in the fixed order leaves, or,
     * under, nth, so a part that repeats a key already in the map, or that holds one of the
     * refused keys, which the node writes itself or which would then apply in another order,
     * would read back as another selector and is refused.
     */
    private static void merge(Map<String, Object> m, Map<String, Object> part, Selector s,
            String... refused) {
        for (String key : part.keySet()) {
            if (m.containsKey(key) || List.of(refused).contains(key)) {
                throw new IllegalArgumentException(
                        "selector shape not serializable to a handle: " + s.describe());
            }
        }
        m.putAll(part);
    }

    /**
     * A type renders as its simple name when it is in a {@code com.vaadin.}
     * package, else as its fully-qualified name.
     */
    private static String typeToken(
            Class<? extends Component> type) {
        String fqn = type.getName();
        // For example, a com.vaadin Button becomes "Button", while com.example.MyCard stays fully
        // qualified so typeSelector loads it by name.
        return fqn.startsWith("com.vaadin.") ? type.getSimpleName() : fqn;
    }

}
