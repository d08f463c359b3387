/*
 * Looks up a capability on a component by key and narrows the named operation's overloads by
 * argument count. It then coerces the arguments against each remaining overload and dispatches to
 * the best match through the gated proxy from CapabilitySet.as. A missing capability, wrong arity,
 * arguments that cannot be coerced, and exceptions raised inside the guarded dispatch are returned
 * as failed ActOutcome values instead of being thrown.
 */
package com.vaadin.flow.automation;

import com.vaadin.flow.automation.indication.ChangeIndication;
import com.vaadin.flow.component.Component;

import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.lang.reflect.Type;
import java.util.Arrays;
import java.util.List;
import java.util.stream.Collectors;

/**
 * Resolves a component's {@link CapabilitySet} by the capability's stable
 * {@link Capability#key() key}, looks up the named {@link Operation} on that
 * capability interface, and invokes it reflectively against the resolved
 * instance. Keeping the capability a proper interface means
 * {@link CapabilityDescriptor} generates the operation surface mechanically and
 * it cannot drift from what is actually invocable.
 * <p>
 * Overloads sharing one operation name are narrowed by argument count, then by
 * which overload accepts the coerced arguments.
 */
public final class CapabilityInvoker {

    /**
     * Typed as the Capabilities contract, so any resolver implementation works, not only
     * CapabilityRegistry.
     */
    private final Capabilities registry;

    /** Invoker that resolves capabilities from the given registry. */
    public CapabilityInvoker(Capabilities registry) {
        this.registry = registry;
    }

    /** Invoker over the global registry. */
    public CapabilityInvoker() {
        this(CapabilityRegistry.global());
    }

    /**
     * Invokes the named operation on the capability identified by its stable key
     * (not the Java interface name). Any {@link NotUsableException} from a gated
     * operation is folded into a failed {@link ActOutcome}.
     */
    public ActOutcome invoke(Component target, String capabilityKey,
            String operation, List<Object> args) {
        CapabilitySet caps = registry.of(target);
        Class<? extends Capability> capType = null;
        // Capability types are scanned in the set's iteration order, and the first whose
        // descriptor key equals the requested key is used.
        for (Class<? extends Capability> t : caps.all()) {
            if (CapabilityDescriptor.of(t).key().equals(capabilityKey)) {
                capType = t;
                break;
            }
        }
        if (capType == null) {
            return ActOutcome.failed(List.of(),
                    "capability not present: " + capabilityKey);
        }

        CapabilityDescriptor descriptor = CapabilityDescriptor.of(capType);
        List<CapabilityDescriptor.Operation> overloads = descriptor
                .operations(operation);
        if (overloads.isEmpty()) {
            return ActOutcome.failed(List.of(),
                    "no operation '" + operation + "' on " + capabilityKey);
        }
        // A null argument list is treated as zero arguments.
        int argCount = args == null ? 0 : args.size();
        // Only overloads whose declared parameter count equals the argument count remain
        // candidates; e.g. two arguments to Clickable's "click" keep only click(button,
        // modifiers).
        List<CapabilityDescriptor.Operation> arityMatches = overloads.stream()
                .filter(o -> o.params().size() == argCount).toList();
        if (arityMatches.isEmpty()) {
            return ActOutcome.failed(List.of(),
                    "operation '" + operation + "' on " + capabilityKey
                            + " got " + argCount + " arg(s); expected one of: "
                            + signatures(overloads));
        }

        // Each argument is coerced to the operation's declared Java parameter
        // type before dispatch, so an overload is chosen on the receiving type.
        try {
            Capability cap = caps.as(capType);
            // An overload accepts the arguments iff every one coerces to its
            // declared parameter type. Among accepting overloads, the one with
            // the fewest String-typed params (the most domain-typed) wins.
            CapabilityDescriptor.Operation chosen = null;
            Object[] chosenArgs = null;
            // Starts at the maximum so that the first overload that accepts the arguments is
            // always taken.
            int fewestStrings = Integer.MAX_VALUE;
            for (CapabilityDescriptor.Operation candidate : arityMatches) {
                Class<?>[] paramTypes = candidate.params().stream()
                        .map(CapabilityDescriptor.Param::type)
                        .toArray(Class<?>[]::new);
                Method m = capType.getMethod(candidate.name(), paramTypes);
                // Generic parameter types are passed to ValueCoercion, so a parameter such as
                // Set<MetaKey> is seen with its element type rather than as a raw Set.
                Type[] genericTypes = m.getGenericParameterTypes();
                Object[] attempt = new Object[paramTypes.length];
                boolean allCoerced = true;
                for (int i = 0; i < paramTypes.length; i++) {
                    Object raw = i < argCount ? args.get(i) : null;
                    try {
                        attempt[i] = ValueCoercion.coerce(raw,
                                genericTypes[i]);
                    } catch (RuntimeException cannotCoerce) {
                        allCoerced = false;
                        break;
                    }
                }
                if (allCoerced) {
                    int strings = (int) Arrays.stream(paramTypes)
                            .filter(t -> t == String.class).count();
                    // Only a strictly smaller count wins, so on a tie the earlier candidate in
                    // descriptor order is kept; e.g. if a String overload and an enum overload
                    // both accept one argument, they count one and zero Strings, and the enum
                    // overload is chosen.
                    if (strings < fewestStrings) {
                        fewestStrings = strings;
                        chosen = candidate;
                        chosenArgs = attempt;
                    }
                }
            }
            if (chosen == null) {
                return ActOutcome
                        .failed(List.of(),
                                "operation '" + operation + "' on "
                                        + capabilityKey
                                        + ": no overload accepts the given argument(s); expected one of: "
                                        + signatures(overloads));
            }

            Class<?>[] paramTypes = chosen.params().stream()
                    .map(CapabilityDescriptor.Param::type)
                    .toArray(Class<?>[]::new);
            Method m = capType.getMethod(chosen.name(), paramTypes);
            // cap is the proxy returned by caps.as, so the call passes through the usability gate
            // and the interceptor chain before it reaches the capability.
            Object result = m.invoke(cap, chosenArgs);
            // Mark the component changed for state-indication strategies
            // only when the operation is actually performed and no
            // exception is thrown.
            ChangeIndication.markIfMutating(target, capabilityKey);
            return ActOutcome.ok(result);
        } catch (InvocationTargetException ite) {
            Throwable cause = ite.getCause();
            // A failed usability gate arrives wrapped in InvocationTargetException, and its
            // reasons become the outcome's reasons with no detail.
            if (cause instanceof NotUsableException nu) {
                return ActOutcome.failed(nu.reasons(), null);
            }
            // Any other cause is reported by its string form, which includes the exception's class
            // name.
            return ActOutcome.failed(List.of(), String.valueOf(cause));
        } catch (ReflectiveOperationException | RuntimeException e) {
            // Covers lookup failures such as NoSuchMethodException, and
            // CapabilityNotSupportedException from caps.as; a null message is rendered as the
            // string "null".
            return ActOutcome.failed(List.of(), String.valueOf(e.getMessage()));
        }
    }

    private static String signatures(
            List<CapabilityDescriptor.Operation> overloads) {
        // Renders each overload as its name plus its parameter names, joined by semicolons, e.g.
        // "click(); click(button, modifiers)".
        return overloads.stream()
                .map(o -> o.name() + "("
                        + o.params().stream()
                                .map(CapabilityDescriptor.Param::name)
                                .collect(Collectors.joining(", "))
                        + ")")
                .collect(Collectors.joining("; "));
    }
}
