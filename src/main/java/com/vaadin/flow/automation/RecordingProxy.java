/*
 * Builds dynamic proxies that stand in for a capability on a component without running it. Each
 * operation call becomes a RecordedCall handed to a sink, and the proxy then returns a default
 * value. Object and Capability housekeeping methods are answered directly and not recorded.
 * Arguments are flattened to strings by stringifyArg, and primitive returns get zero values so the
 * proxy's unboxing of the result does not fail.
 */
package com.vaadin.flow.automation;

import com.vaadin.flow.component.Component;

import java.lang.reflect.Proxy;
import java.util.ArrayList;
import java.util.Collection;
import java.util.List;
import java.util.function.Consumer;

/**
 * A record-only capability proxy: a dynamic proxy that emits a
 * {@link RecordedCall} to a sink for every proxied capability call, instead of
 * invoking the real capability. Returned by
 * {@link RecordingSession#on(com.vaadin.flow.component.Component, Class)}.
 */
public final class RecordingProxy {

    /**
     * Static helpers only; the class cannot be instantiated.
     */
    private RecordingProxy() {
    }

    /**
     * Returns a record-only proxy of the given capability type bound to the
     * component. Each proxied operation calls {@code sink} with a
     * {@link RecordedCall} of the invocation, then returns a type-appropriate
     * default.
     *
     * @param component
     *            the component the capability targets
     * @param <C>
     *            the capability type
     * @param capabilityType
     *            the capability interface to proxy
     * @param sink
     *            receives each recorded call
     * @return a proxy implementing the capability
     */
    @SuppressWarnings("unchecked")
    public static <C extends Capability> C of(Component component,
            Class<C> capabilityType, Consumer<RecordedCall> sink) {
        // Computed once per proxy and reused for every recorded call and for key() requests.
        String key = CapabilityDescriptor.of(capabilityType).key();
        // The proxy implements only the capability interface and is defined in that interface's
        // class loader.
        return (C) Proxy.newProxyInstance(capabilityType.getClassLoader(),
                new Class<?>[] { capabilityType }, (proxy, method, args) -> {
                    // Object/Capability overhead handled with no recording
                    switch (method.getName()) {
                    // Matching is by name alone, so any capability operation with one of these
                    // names is answered here and never recorded, whatever its parameters.
                    case "descriptor":
                        return CapabilityDescriptor.of(capabilityType);
                    case "key":
                        return key;
                    case "usability":
                        // A record-only proxy has no component state to judge, so usability is
                        // refused rather than recorded.
                        throw new UnsupportedOperationException(
                                "usability() is provided by the resolved capability "
                                        + "\u2014 resolve via Capabilities.of(component).as(...)");
                    case "toString":
                        return "RecordingProxy[" + capabilityType.getSimpleName() + "]";
                    case "hashCode":
                        // Identity-based hash and equality keep these calls off the recording path
                        // and away from the sink.
                        return System.identityHashCode(proxy);
                    case "equals":
                        // True only when the argument is this same proxy instance.
                        return proxy == (args == null ? null : args[0]);
                    default:
                        break;
                    }
                    List<String> stringArgs = new ArrayList<>();
                    // Proxy passes null args for zero-argument methods, which yields an empty
                    // argument list.
                    if (args != null) {
                        for (Object arg : args) {
                            stringArgs.add(stringifyArg(arg));
                        }
                    }
                    // The sink runs synchronously on the calling thread before the default is
                    // returned, so a runtime exception it throws reaches the caller.
                    sink.accept(RecordedCall.of(component, key, method.getName(),
                            stringArgs));
                    return typeDefault(method.getReturnType());
                });
    }

    /**
     * Stringifies a recorded argument: {@code null} stays {@code null}; a
     * {@link Collection} joins its elements with {@code ,} (a {@code null}
     * element becomes empty); anything else is {@code String.valueOf}-ed.
     */
    public static String stringifyArg(Object arg) {
        // Example: null stays null; a list of 1 and 2 becomes 1,2; a list of a, null and b becomes
        // a,,b; an array is not a Collection and goes to String.valueOf.
        if (arg == null) {
            return null;
        } else if (arg instanceof Collection<?> collection) {
            StringBuilder sb = new StringBuilder();
            for (Object element : collection) {
                if (sb.length() > 0) {
                    sb.append(',');
                }
                sb.append(element == null ? "" : String.valueOf(element));
            }
            return sb.toString();
        } else {
            return String.valueOf(arg);
        }
    }

    // The return for a proxied operation: null for void/reference types, the
    // zero value for primitives (a primitive return must not be null).
    private static Object typeDefault(Class<?> returnType) {
        // Example: isOpen on a Disclosable proxy returns false, count on a Readable proxy returns
        // 0, and value returns null.
        if (!returnType.isPrimitive() || returnType == void.class) {
            return null;
        } else if (returnType == boolean.class) {
            return false;
        } else if (returnType == char.class) {
            return '\0';
        } else if (returnType == int.class) {
            return 0;
        } else if (returnType == long.class) {
            return 0L;
        } else if (returnType == short.class) {
            return (short) 0;
        } else if (returnType == byte.class) {
            return (byte) 0;
        } else if (returnType == float.class) {
            return 0f;
        } else if (returnType == double.class) {
            return 0d;
        } else {
            return null;
        }
    }
}
