package com.vaadin.flow.component.combobox;

import com.vaadin.flow.automation.CapabilityDescriptor;
import com.vaadin.flow.automation.Readable;
import com.vaadin.flow.automation.component.Paging;
import com.vaadin.flow.component.ItemLabelGenerator;
import com.vaadin.flow.data.provider.DataCommunicator;

import java.util.ArrayList;
import java.util.Collection;
import java.util.List;
import java.util.stream.Collectors;
import java.util.stream.Stream;

/**
 * {@link ComboBox} capability implementation - the current selection and the
 * enumerable suggestions (the data-communicator items, rendered through the
 * combo box's item-label generator). For a multi-select combo box,
 * {@link #value()} is the first selected item; {@link #values()} is them all.
 *
 * <p>
 * Driven reflectively because {@code ComboBoxBase} and
 * {@code ComboBoxDataController} keep the data controller and its data
 * communicator in non-public fields.
 */
final class ComboBoxReadAdapter implements Readable {

    /** Upper bound on the number of suggestions fetched per page. */
    private static final int MAX_OPTIONS = 100;

    private final ComboBoxBase<?, ?, ?> comboBox;

    ComboBoxReadAdapter(ComboBoxBase<?, ?, ?> comboBox) {
        this.comboBox = comboBox;
    }

    @Override
    public Object value() {
        Object v = comboBox.getValue();
        // A multi-select value is a collection. The first element in its iteration order is
        // returned, or null when nothing is selected.
        if (v instanceof Collection<?> col) {
            return col.stream().findFirst().orElse(null);
        }
        return v;
    }

    @Override
    public List<Object> values() {
        Object v = comboBox.getValue();
        if (v instanceof Collection<?> col) {
            // Copied, so the caller gets a list apart from the selection collection.
            return new ArrayList<>(col);
        }
        // No selection on a single-select gives an empty list, not a list holding null.
        return v == null ? List.of() : List.of(v);
    }

    @Override
    public List<String> items(String filter, int offset, int limit) {
        return options(filter, offset, limit);
    }

    @Override
    public List<String> options(String filter, int offset, int limit) {
        // Negative offset or limit counts as 0, and limit is capped at MAX_OPTIONS. Items are
        // fetched from the start up to the window's end, for example offset 20 and limit 500 fetch
        // 120.
        int from = Math.max(0, offset);
        int capped = Math.min(Math.max(0, limit), MAX_OPTIONS);
        List<String> labels = shownLabels(from + capped);
        // The filter is applied only to the fetched labels, so matches past the fetched count are
        // never seen. Paging gets the raw offset and limit.
        return Paging.page(labels, filter, offset, limit);
    }

    @Override
    public CapabilityDescriptor descriptor() {
        return CapabilityDescriptor.of(Readable.class);
    }

    /** Item labels (label-generator applied) of the leading suggestions. */
    private List<String> shownLabels(int count) {
        ItemLabelGenerator<Object> labeller = labeller();
        List<String> out = new ArrayList<>();
        for (Object item : shownItems(count)) {
            out.add(labeller.apply(item));
        }
        return out;
    }

    /**
     * The first {@code count} suggestions as a fetch against the data
     * communicator.
     */
    private List<Object> shownItems(int count) {
        // A zero count skips the reflective lookup entirely.
        if (count <= 0) {
            return List.of();
        }
        try {
            var dataControllerField = ComboBoxBase.class
                    .getDeclaredField("dataController");
            dataControllerField.setAccessible(true);
            Object dataController = dataControllerField.get(comboBox);
            var communicatorField = ComboBoxDataController.class
                    .getDeclaredField("dataCommunicator");
            communicatorField.setAccessible(true);
            DataCommunicator<Object> dataCommunicator = (DataCommunicator<Object>) communicatorField
                    .get(dataController);
            // fetchFromProvider is non-public and found by name and (int, int) signature. The
            // fetch always starts at 0.
            var fetch = DataCommunicator.class.getDeclaredMethod(
                    "fetchFromProvider", int.class, int.class);
            fetch.setAccessible(true);
            return ((Stream<Object>) fetch.invoke(dataCommunicator, 0, count))
                    .collect(Collectors.toList());
        } catch (ReflectiveOperationException e) {
            throw new IllegalStateException("Cannot read ComboBox suggestions",
                    e);
        }
    }

    private ItemLabelGenerator<Object> labeller() {
        ItemLabelGenerator<?> generator = comboBox.getItemLabelGenerator();
        // Without a generator, items are labelled by String.valueOf.
        return generator != null ? (ItemLabelGenerator<Object>) generator
                : String::valueOf;
    }
}
