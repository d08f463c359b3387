/*
 * Offers Settable, Readable and Recordable for any HasValue component. Recordable resolves to a
 * new HasValueRecordableAdapter. Settable and Readable resolve to a new ValueAdapter whose value
 * type is found by walking the component class's generic superclass and interfaces up to HasValue.
 * The walk carries type-argument bindings from level to level. For example, with class Base<T>
 * implements HasValue<Ev, T> and class F extends Base<Integer>, the type for F comes out as
 * Integer.
 */
package com.vaadin.flow.automation.component;

import com.vaadin.flow.automation.Capability;
import com.vaadin.flow.automation.CapabilityProvider;
import com.vaadin.flow.automation.Readable;
import com.vaadin.flow.automation.Recordable;
import com.vaadin.flow.automation.Settable;
import com.vaadin.flow.component.Component;
import com.vaadin.flow.component.HasValue;

import java.lang.reflect.ParameterizedType;
import java.lang.reflect.Type;
import java.lang.reflect.TypeVariable;
import java.util.HashMap;
import java.util.Map;
import java.util.Optional;
import java.util.Set;

/**
 * General-purpose {@link CapabilityProvider} that exposes {@link Settable},
 * readable and {@link Recordable} capabilities for components implementing
 * {@link HasValue}.
 *
 * <p>Value conversion is delegated to {@link ValueAdapter}, with the value type
 * read from the component's class.</p>
 *
 * @see com.vaadin.flow.automation.Settable
 */
public final class HasValueSettableProvider implements CapabilityProvider {
    @Override
    public boolean supports(Component c) {
        return c instanceof HasValue<?, ?>;
    }

    @Override public Set<Class<? extends Capability>> capabilities(Component c) {
        return supports(c) ? Set.of(Settable.class, Readable.class, Recordable.class) : Set.of();
    }

    @Override
    @SuppressWarnings("unchecked")
    public <C extends Capability> Optional<C> resolve(Component c, Class<C> cap) {
        if (!supports(c)) return Optional.empty();
        if (cap == Recordable.class) {
            return Optional.of((C) new HasValueRecordableAdapter((HasValue<?, ?>) c, c));
        }
        if (cap != Settable.class && cap != Readable.class) return Optional.empty();
        // The value type is read from the generic declarations of the component's class.
        Type t = valueType(c.getClass());
        // t may be null when no type is found, and goes to ValueAdapter as it is.
        return Optional.of((C) new ValueAdapter((HasValue<?, ?>) c, t));
    }

    /**
     * The value type a {@code Class<? extends HasValue<?, V>>} declares for {@code V},
     * taken from its generic superclasses and interfaces, with type parameters
     * substituted along the way. {@code null} when V is not fixed there.
     */
    static Type valueType(Class<?> type) {
        Type v = resolve(type, Map.of());
        // valueType(HasValue.class) itself gives null, since HasValue is then reached with no
        // arguments bound.
        return v == HasValue.class.getTypeParameters()[1] ? null : v;
    }

    private static Type resolve(Type type, Map<TypeVariable<?>, Type> bindings) {
        Class<?> raw;
        Map<TypeVariable<?>, Type> local = new HashMap<>();
        // For a parameterized type, each of its class's type variables is bound to the matching
        // argument, in a fresh map for this level only.
        if (type instanceof ParameterizedType pt && pt.getRawType() instanceof Class<?> rc) {
            raw = rc;
            TypeVariable<?>[] vars = raw.getTypeParameters();
            Type[] args = pt.getActualTypeArguments();
            for (int i = 0; i < vars.length && i < args.length; i++) {
                // A type variable bound by the subclass is replaced by its binding;
                // any other argument is kept as written.
                Type arg = args[i];
                // In the example, T of Base binds to Integer. One level up, the argument T of
                // HasValue<Ev, T> is looked up in that map and becomes Integer.
                local.put(vars[i], arg instanceof TypeVariable<?> tv && bindings.containsKey(tv)
                        ? bindings.get(tv)
                        : arg);
            }
        } else if (type instanceof Class<?> c) {
            raw = c;
        } else {
            // Wildcards, arrays and type variables end the branch with null.
            return null;
        }

        if (raw == HasValue.class) {
            return local.get(HasValue.class.getTypeParameters()[1]);
        }

        // Branches that cannot lead to HasValue, such as Object, end with null.
        if (!HasValue.class.isAssignableFrom(raw)) {
            return null;
        }

        // The superclass is searched before the interfaces, and the first non-null result wins;
        // getGenericSuperclass is null for interfaces and for Object.
        Type superclass = raw.getGenericSuperclass();
        if (superclass != null) {
            Type found = resolve(superclass, local);
            if (found != null) return found;
        }

        for (Type iface : raw.getGenericInterfaces()) {
            Type found = resolve(iface, local);
            if (found != null) return found;
        }

        return null;
    }

    @Override public int priority() { return 0; }
}
