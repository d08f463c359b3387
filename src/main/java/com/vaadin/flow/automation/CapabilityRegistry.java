/*
 * Holds a priority-ordered list of providers and a list of scoped interceptors, and hands out a
 * capability set for each component. Every capability other than Usable that is obtained from a
 * set is a dynamic proxy. The proxy answers introspection calls directly; for operations it runs
 * the usability gate, then the matching interceptors, then the provider's instance. Providers come
 * from ServiceLoader at construction and from register. Interceptors and the tool reference are
 * read at each call, so later additions also apply to proxies already handed out.
 */
package com.vaadin.flow.automation;

import com.vaadin.flow.component.Component;

import java.lang.reflect.InvocationHandler;
import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.lang.reflect.Proxy;
import java.util.ArrayList;
import java.util.Comparator;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Optional;
import java.util.ServiceLoader;
import java.util.Set;

/**
 * Aggregates {@link CapabilityProvider}s (auto-discovered via
 * {@link java.util.ServiceLoader}, plus any registered explicitly) and the
 * {@link CapabilityInterceptor} chain. It resolves a component to a
 * {@link CapabilitySet} whose {@link CapabilitySet#as(Class) as(type)} returns a
 * <em>gated</em> proxy — usability is enforced <b>and the interceptor chain
 * runs</b> around the capability's operation on every call, while
 * {@link Capability#descriptor()} / {@link Capability#key()} /
 * {@link Capability#usability()} pass through untouched.
 * <p>
 * Usability is <b>enforced on every operation call at invocation time</b> —
 * {@code as(T)} snapshots nothing for the gate, so a held handle throws
 * {@link NotUsableException} once the precondition stops holding.
 */
public final class CapabilityRegistry implements Capabilities {

	/**
	 * The global instance: auto-installed providers, no hand configuration.
	 */
	private static final CapabilityRegistry GLOBAL = new CapabilityRegistry();

	/**
	 * Shared by Automation.in and by the no-argument CapabilityInvoker constructor, so providers
	 * or interceptors registered here affect both.
	 */
	public static CapabilityRegistry global() {
		return GLOBAL;
	}

	private final List<CapabilityProvider> providers = new ArrayList<>();
	private final List<Registered> interceptors = new ArrayList<>();
	/**
	 * Null until withTool sets it; passed unchanged into each interceptor context.
	 */
	private Object tool;

	private record Registered(InterceptScope scope,
			CapabilityInterceptor interceptor) {
	}

	public CapabilityRegistry() {
		// Adds every CapabilityProvider registered as a service and visible to the thread's
		// context class loader at construction time.
		ServiceLoader.load(CapabilityProvider.class).forEach(providers::add);
		sortProviders();
	}

	public CapabilityRegistry register(CapabilityProvider provider) {
		providers.add(provider);
		// Re-sorts after each addition; List.sort is stable, so providers with equal priority keep
		// discovery and registration order.
		sortProviders();
		return this;
	}

	/**
	 * Registers a cross-cutting {@link CapabilityInterceptor} for invocations
	 * matching the supplied scope. Interceptors run in registration order,
	 * outer to inner, around every capability invocation the registry hands
	 * out.
	 */
	public CapabilityRegistry intercept(InterceptScope scope,
			CapabilityInterceptor interceptor) {
		// Scopes are checked at each invocation, not here, so one interceptor applies to every
		// component and capability type its scope matches.
		interceptors.add(new Registered(scope, interceptor));
		return this;
	}

	/**
	 * Sets the opaque tool reference surfaced to interceptors as
	 * {@link InvocationContext#tool()} and returns this registry.
	 */
	CapabilityRegistry withTool(Object tool) {
		this.tool = tool;
		return this;
	}

	// Highest priority first.
	private void sortProviders() {
		// Reverses the ascending-priority comparator, e.g. priorities 0, 5, 2 are ordered 5, 2, 0.
		providers.sort(Comparator
				.comparingInt(CapabilityProvider::priority).reversed());
	}

	@Override
	public CapabilitySet of(Component component) {
		// Nothing is resolved here; each set queries the providers when asked, so creating a set
		// does little work.
		return new ResolvedSet(component);
	}

	private final class ResolvedSet implements CapabilitySet {

		private final Component component;

		ResolvedSet(Component component) {
			this.component = component;
		}

		@Override
		public <C extends Capability> C as(Class<C> type) {
			// Usable is always answered, independent of whether any provider
			// exposes it, and is never proxied.
			if (type == Usable.class) {
				return type.cast(resolveUsable(component));
			}
			// The raw instance comes from the first supporting provider, in priority order, that
			// resolves this type.
			C raw = resolveRaw(type).orElseThrow(
					() -> new CapabilityNotSupportedException(component, type));
			// Gating (per-op) + interception (per-op) for every non-Usable
			// capability.
			return proxy(type, raw);
		}

		@Override
		public <C extends Capability> Optional<C> tryAs(Class<C> type) {
			if (type == Usable.class) {
				return Optional.of(type.cast(resolveUsable(component)));
			}
			// A missing capability yields empty instead of an exception; a present one gets the
			// same gating proxy that as returns.
			return resolveRaw(type).map(raw -> proxy(type, raw));
		}

		@Override
		public boolean has(Class<? extends Capability> type) {
			// Answers true for Usable even when no provider exposes it, consistent with as and
			// tryAs.
			return type == Usable.class || resolveRaw(type).isPresent();
		}

		@Override
		public Set<Class<? extends Capability>> all() {
			// The LinkedHashSet drops types listed by several providers and keeps first-seen
			// order, highest-priority provider first.
			Set<Class<? extends Capability>> out = new LinkedHashSet<>();
			for (CapabilityProvider p : providers) {
				if (p.supports(component)) {
					out.addAll(p.capabilities(component));
				}
			}
			// Usable falls back to a default when no provider exposes it,
			// so it is advertised from every set.
			out.add(Usable.class);
			return out;
		}

		private <C extends Capability> Optional<C> resolveRaw(Class<C> type) {
			// Providers that do not support the component are skipped; a supporting provider that
			// returns empty lets lower-priority ones try.
			for (CapabilityProvider p : providers) {
				if (p.supports(component)) {
					Optional<C> c = p.resolve(component, type);
					if (c.isPresent()) {
						return c;
					}
				}
			}
			return Optional.empty();
		}

		@SuppressWarnings("unchecked")
		private <C extends Capability> C proxy(Class<C> type, C raw) {
			// The proxy gates every operation on the component's usability and
			// runs the matching interceptors around it.
			Usable usable = resolveUsable(component);
			InvocationHandler h = new GatedInterceptingHandler(component, type,
					raw, usable);
			return (C) Proxy.newProxyInstance(type.getClassLoader(),
					new Class<?>[] { type }, h);
		}

		/**
		 * The usability for a component: the provider-supplied {@link Usable}
		 * if any, otherwise a {@link DefaultUsable} for the component.
		 */
		private Usable resolveUsable(Component c) {
			return resolveRaw(Usable.class)
					.orElseGet(() -> new DefaultUsable(c));
		}
	}

	// Gates each operation on usability, then runs it through the matching
	// interceptor chain; Object and introspection methods pass through.
	private final class GatedInterceptingHandler implements InvocationHandler {

		private final Component component;
		private final Class<? extends Capability> type;
		private final Capability raw;
		private final Usable usable;

		GatedInterceptingHandler(Component component,
				Class<? extends Capability> type, Capability raw,
				Usable usable) {
			this.component = component;
			this.type = type;
			this.raw = raw;
			this.usable = usable;
		}

		@Override
		public Object invoke(Object proxy, Method method, Object[] args)
				throws Throwable {
			// Introspection names short-circuit only when called with no arguments; a method with
			// parameters that shares one of these names falls through to the gate like any other
			// operation.
			switch (method.getName()) {
				case "usability":
					if (method.getParameterCount() == 0) {
						return usable; // forwarded for introspection; never gates
					}
					break;
				case "descriptor":
					if (method.getParameterCount() == 0) {
						return CapabilityDescriptor.of(type);
					}
					break;
				case "key":
					if (method.getParameterCount() == 0) {
						return CapabilityDescriptor.of(type).key();
					}
					break;
				case "toString":
					// e.g. "Capability[Clickable on Button]" for a Clickable on a component class
					// named Button.
					return "Capability[" + type.getSimpleName() + " on "
							+ component.getClass().getSimpleName() + "]";
				case "hashCode":
					// Identity-based, so two proxies for the same capability and component are
					// never equal.
					return System.identityHashCode(proxy);
				case "equals":
					return proxy == (args == null ? null : args[0]);
				default:
					break;
			}

			// Runs before any interceptor, so an unusable component fails with NotUsableException
			// and no interceptor sees the call.
			gate();
			// A proxy handler receives null args for a zero-parameter method; an empty array keeps
			// the context and the reflective call uniform.
			Object[] callArgs = args == null ? new Object[0] : args;
			// Interceptors see a copy of the arguments.
			Object[] ctxArgs = callArgs.clone();
			Invocation root = () -> invokeRaw(method, callArgs);
			Invocation chain = buildChain(method, ctxArgs, root);
			return chain.proceed(); // an interceptor may run or short-circuit the op
		}

		/**
		 * The per-operation usability gate, enforced on every operation call
		 * (not at {@code as()} time — a handle held while the component is
		 * live, invoked after it detaches, fails here). Aggregates <em>all</em>
		 * failed features into one {@link NotUsableException}. Which features
		 * are checked depends on the capability type.
		 */
		private void gate() {
			List<UsabilityReason> failing = new ArrayList<>();
			// The flags pick checks by capability type; e.g. an Activatable on a disabled, inert
			// component fails with both "disabled" and "inert" in one exception, a Readable needs
			// only attachment, and a type in none of these lists, such as Sortable, is never
			// refused.
			boolean needVisible = type == Activatable.class
					|| type == Clickable.class || type == Selectable.class
					|| type == Indexable.class || type == Filterable.class
					|| type == ItemClickable.class
					|| type == SelectableCell.class
					|| type == Submittable.class;
			boolean pathActivate = type == PathActivatable.class;
			boolean needEnabled = needVisible || pathActivate;
			boolean needEditable = type == Settable.class
					|| type == Steppable.class;
			boolean needNotInert = needVisible || needEditable || pathActivate;
			boolean needAttached = type == Readable.class
					|| type == ReadableCell.class || needVisible || needEditable;

			// Read live on every call, never cached.
			if (needVisible && !usable.visible()) {
				failing.add(UsabilityReason.of("not-visible", "not visible"));
			}
			if (needEnabled && !usable.enabled()) {
				failing.add(UsabilityReason.of("disabled", "disabled"));
			}
			// Settable and Steppable are gated on editable rather than enabled.
			if (needEditable && !usable.editable()) {
				failing.add(UsabilityReason.of("read-only", "read-only"));
			}
			if (needNotInert && usable.inert()) {
				failing.add(UsabilityReason.of("inert", "inert"));
			}
			if (needAttached && !usable.attached()) {
				failing.add(UsabilityReason.of("detached", "detached"));
			}
			if (!failing.isEmpty()) {
				throw new NotUsableException(failing);
			}
		}

		/**
		 * Builds the interceptor chain: each interceptor can act around the op
		 * and/or short-circuit it, and {@link Invocation#proceed()} yields the
		 * op's result.
		 */
		private Invocation buildChain(Method method, Object[] args,
				Invocation root) {
			// The matching interceptors stay in registration order, which the reverse loop below
			// turns into outermost-first nesting.
			List<CapabilityInterceptor> matching = new ArrayList<>();
			for (Registered r : interceptors) {
				if (r.scope().matches(component, type)) {
					matching.add(r.interceptor());
				}
			}
			// Wrap the op innermost-to-outer so the first-registered interceptor is
			// outermost (its proceed() threads through the rest, then the op).
			Invocation next = root;
			InvocationContext ctx = new Ctx(component, type, method, args,
					CapabilityRegistry.this.tool);
			// Wraps from last to first: with interceptors A then B, the chain runs A, whose
			// proceed runs B, whose proceed runs the operation.
			for (int i = matching.size() - 1; i >= 0; i--) {
				CapabilityInterceptor interceptor = matching.get(i);
				Invocation inner = next;
				next = () -> {
					// intercept returns void, so the inner result travels back through this
					// one-slot array; if the interceptor never calls proceed, the slot stays null
					// and the call returns null.
					Object[] box = new Object[1];
					interceptor.intercept(ctx, () -> {
						box[0] = inner.proceed();
						return box[0];
					});
					return box[0];
				};
			}
			return next;
		}

		/** Invokes the raw capability method, unwrapping reflective wrappers. */
		private Object invokeRaw(Method method, Object[] args) {
			try {
				return method.invoke(raw, args);
			} catch (InvocationTargetException e) {
				Throwable cause = e.getCause();
				// Unchecked exceptions and errors from the capability are rethrown unwrapped, so
				// callers see the operation's own exception rather than a reflective wrapper.
				if (cause instanceof RuntimeException re)
					throw re;
				if (cause instanceof Error err)
					throw err;
				// invokeRaw declares no checked exceptions, so a checked cause is carried inside
				// an IllegalStateException.
				throw new IllegalStateException(cause);
			} catch (IllegalAccessException e) {
				throw new IllegalStateException(
						"Cannot invoke " + method + " on " + raw, e);
			}
		}

	}

	/**
	 * The {@link InvocationContext} passed to each {@link CapabilityInterceptor}:
	 * the component, the capability type, the operation and its arguments, and
	 * the configured tool.
	 */
	private record Ctx(Component component,
			Class<? extends Capability> capability, Method method,
			Object[] args,
			Object tool) implements InvocationContext {
	}
}
