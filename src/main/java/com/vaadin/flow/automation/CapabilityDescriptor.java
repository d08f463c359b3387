/*
 * Builds a descriptor for each capability interface by reflecting over its CapabilityType
 * annotation and its Operation-annotated methods, and caches each result in a concurrent map so
 * repeated lookups share one instance. Operations are sorted by name and stored, like their
 * parameter lists, as immutable lists. Lookups by name return either the first match or every
 * overload. A fixed core list is built eagerly at class initialization from the built-in
 * capability interfaces.
 */
package com.vaadin.flow.automation;

import java.lang.reflect.Method;
import java.lang.reflect.Parameter;
import java.util.ArrayList;
import java.util.Comparator;
import java.util.List;
import java.util.Map;
import java.util.Optional;
import java.util.concurrent.ConcurrentHashMap;

/**
 * Self-describing capability surface, generated on demand from a
 * {@link Capability} interface's {@link Operation} annotations (see
 * {@link #of(Class)}) and keyed to its {@link Capability#key()}.
 */
public record CapabilityDescriptor(String key, String description,
        List<CapabilityDescriptor.Operation> operations) {

    /**
     * One capability operation's surface: its name, description, return
     * type, and ordered {@link #params} — generated from its
     * {@link Operation} annotation.
     */
    public record Operation(String name, String description,
            Class<?> returnType, List<Param> params) {
    }

    /**
     * One named, ordered parameter of an {@link Operation} — name and
     * java type are the contract; description is agent-facing help.
     */
    public record Param(String name, Class<?> type, String description) {
    }

    /**
     * Declared before CORE because static fields initialize in textual order, and the of calls
     * that build CORE need this map to exist already.
     */
    private static final Map<Class<? extends Capability>, CapabilityDescriptor> CACHE = new ConcurrentHashMap<>();

    /**
     * Generates (and caches) the descriptor for a capability type from
     * its {@link CapabilityType} and {@link Operation} annotations.
     */
    public static CapabilityDescriptor of(Class<? extends Capability> type) {
        // ConcurrentHashMap.computeIfAbsent runs build at most once per absent key, so concurrent
        // callers receive the same cached record.
        return CACHE.computeIfAbsent(type, CapabilityDescriptor::build);
    }

    /**
     * The core capability vocabulary: the stable capability keys agents key
     * on.
     */
    public static List<CapabilityDescriptor> core() {
        return CORE;
    }

    private static final List<CapabilityDescriptor> CORE = List.of(
            CapabilityDescriptor.of(Activatable.class),
            CapabilityDescriptor.of(Clickable.class),
            CapabilityDescriptor.of(Disclosable.class),
            CapabilityDescriptor.of(Filterable.class),
            CapabilityDescriptor.of(Indexable.class),
            CapabilityDescriptor.of(ItemClickable.class),
            CapabilityDescriptor.of(PathActivatable.class),
            CapabilityDescriptor.of(Readable.class),
            CapabilityDescriptor.of(ReadableCell.class),
            CapabilityDescriptor.of(Selectable.class),
            CapabilityDescriptor.of(SelectableCell.class),
            CapabilityDescriptor.of(Settable.class),
            CapabilityDescriptor.of(Sortable.class),
            CapabilityDescriptor.of(Steppable.class),
            CapabilityDescriptor.of(Submittable.class));

    /** The first operation named {@code name}, if any. */
    public Optional<Operation> operation(String name) {
        // Operations are sorted by name, so this is the first of that name's overloads in the
        // sorted list.
        return operations.stream().filter(o -> o.name().equals(name))
                .findFirst();
    }

    /**
     * All operations named {@code name} (empty if absent). A capability may
     * declare several overloads sharing one name (e.g.
     * {@code click()} / {@code click(button, modifiers)}); this returns them
     * all so a caller can select the overload whose arity its arguments match.
     */
    public List<Operation> operations(String name) {
        return operations.stream().filter(o -> o.name().equals(name)).toList();
    }

    private static CapabilityDescriptor build(Class<? extends Capability> type) {
        CapabilityType ct = type.getAnnotation(CapabilityType.class);
        // Without the annotation the key is the simple name with its first letter lowercased, e.g.
        // an interface named Foo gets key "foo", and the description is empty.
        String key = ct != null ? ct.key() : decapitalize(type.getSimpleName());
        String description = ct != null ? ct.description() : "";

        List<Operation> ops = new ArrayList<>();
        // getDeclaredMethods lists only methods declared on this interface itself, so inherited
        // ones such as descriptor and key are not scanned, and unannotated methods are skipped.
        for (Method m : type.getDeclaredMethods()) {
            com.vaadin.flow.automation.Operation op = m
                    .getAnnotation(com.vaadin.flow.automation.Operation.class);
            if (op != null) {
                List<Param> params = new ArrayList<>();
                for (Parameter p : m.getParameters()) {
                    com.vaadin.flow.automation.Param annotated = p
                            .getAnnotation(com.vaadin.flow.automation.Param.class);
                    // Without a Param annotation the reflective parameter name is used, which is a
                    // synthetic name like arg0 unless the class was compiled with parameter names
                    // kept.
                    String name = annotated != null ? annotated.name()
                            : p.getName();
                    String desc = annotated != null ? annotated.description()
                            : "";
                    params.add(new Param(name, p.getType(), desc));
                }
                ops.add(new Operation(m.getName(), op.description(),
                        m.getReturnType(), List.copyOf(params)));
            }
        }
        // getDeclaredMethods returns methods in no set order, so sorting by name gives a stable
        // listing and places same-name overloads next to each other.
        ops.sort(Comparator.comparing(Operation::name));
        return new CapabilityDescriptor(key, description, List.copyOf(ops));
    }

    private static String decapitalize(String s) {
        // An empty name stays empty; otherwise only the first character is lowercased.
        return s.isEmpty() ? s : Character.toLowerCase(s.charAt(0)) + s.substring(1);
    }
}
