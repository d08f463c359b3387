/*
 * Records each client-side value change as a set call on the settable capability. record registers
 * a value change listener and passes its registration to track. On a client change, labelled maps
 * the new value to the text the component shows for it. That text is then stringified with
 * RecordingProxy.stringifyArg, wrapped in a RecordedCall and recorded with the unlabelled old
 * value attached through withBefore.
 */
package com.vaadin.flow.automation.component;

import com.vaadin.flow.automation.Recordable;
import com.vaadin.flow.automation.RecordedCall;
import com.vaadin.flow.automation.RecordingProxy;
import com.vaadin.flow.automation.RecordingSession;
import com.vaadin.flow.component.Component;
import com.vaadin.flow.component.HasValue;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.List;

/**
 * Wrap a component that implements {@link HasValue} so that value-changed
 * events triggered from the client are recorded as a {@code set} intent on
 * the {@link RecordingSession}.
 *
 * <p>When the wrapped component's value changes from the client the adapter
 * records a {@code set} call with a single String argument representing the
 * field value, together with the previous value.</p>
 */
final class HasValueRecordableAdapter implements Recordable {
  private final HasValue<?, ?> field;
  private final Component component;

  /**
   * The provider passes the same component twice: as HasValue for listening, and as Component for
   * the recorded call and the label lookup.
   */
  HasValueRecordableAdapter(HasValue<?, ?> field, Component component) {
    this.field = field;
    this.component = component;
  }

  @Override
  @SuppressWarnings({"unchecked", "rawtypes"})
  public void record(RecordingSession session) {
    // Only changes from the client are user edits.
    session.track(field.addValueChangeListener(
        (HasValue.ValueChangeListener) e -> {
          if (!e.isFromClient()) {
            return; // programmatic change
          }

          // Record the label the user saw where the component has item labels.
          String stringified = RecordingProxy.stringifyArg(labelled(e.getValue()));
          RecordedCall call = RecordedCall.of(component, "settable", "set",
              Collections.singletonList(stringified));

          // The previous value goes with the recorded call.
          session.record(call.withBefore(e.getOldValue()));
        }));
  }

  /**
   * The value as the component labels it: an item, or each item of a
   * collection, through the component's item labels; the value itself where the
   * component has none.
   */
  private Object labelled(Object value) {
    if (value == null) {
      return null;
    }

    // Where itemLabels is empty, the value is returned as it is. A collection becomes a list of
    // labels in iteration order, with null items kept as null.
    return OptionAdapter.itemLabels(component).map(labels -> {
      if (value instanceof Collection<?> items) {
        List<String> texts = new ArrayList<>(items.size());
        for (Object item : items) {
          texts.add(item == null ? null : labels.apply(item));
        }
        return (Object) texts;
      }

      return labels.apply(value);
    }).orElse(value);
  }
}
