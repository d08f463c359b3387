/*
 * Lets a subclass claim one component class with a fixed value type, both given to the
 * constructor. supports is an isInstance check on that class. Settable and Readable both resolve
 * to a new ValueAdapter built from the component and the value type; other capabilities resolve to
 * empty.
 */
package com.vaadin.flow.automation.component;

import com.vaadin.flow.automation.Capability;
import com.vaadin.flow.automation.CapabilityProvider;
import com.vaadin.flow.automation.Readable;
import com.vaadin.flow.automation.Settable;
import com.vaadin.flow.component.Component;
import com.vaadin.flow.component.HasValue;

import java.util.Optional;
import java.util.Set;

/**
 * Convenience base class for declaring {@link Settable} and readable
 * capabilities over a {@link HasValue} component.
 *
 * <p>Concrete providers pass the component type they support and the value
 * type to coerce to.</p>
 *
 * @see com.vaadin.flow.automation.Settable
 */
public abstract class FieldSettableProviderBase implements CapabilityProvider {
  private final Class<? extends Component> type;
  private final Class<?> valueType;

    protected FieldSettableProviderBase(Class<? extends Component> type, Class<?> valueType) {
    this.type = type;
    this.valueType = valueType;
  }

    @Override
    public boolean supports(Component c) { return type.isInstance(c); }

  @Override public Set<Class<? extends Capability>> capabilities(Component c) {
    return supports(c) ? Set.of(Settable.class, Readable.class) : Set.of();
  }

  @Override
  @SuppressWarnings("unchecked")
  public <C extends Capability> Optional<C> resolve(Component c, Class<C> cap) {
    if (!supports(c)) return Optional.empty();
    // The cast requires the given component class to implement HasValue; the constructor does not
    // check this.
    if (cap == Settable.class || cap == Readable.class) return Optional.of((C) new ValueAdapter((HasValue<?, ?>) c, valueType));
    return Optional.empty();
  }

  /**
   * 100 is above the 0 used by the other providers here.
   */
  @Override public int priority() { return 100; }
}
