package com.vaadin.flow.component.combobox;

import com.vaadin.flow.automation.Filterable;
import com.vaadin.flow.function.SerializableConsumer;

/**
 * {@link ComboBox} capability implementation - passes the filter string to the
 * combo box's data-controller filter slot.
 *
 * <p>
 * Driven reflectively because {@code ComboBoxBase} and
 * {@code ComboBoxDataController} keep the data controller and the filter slot
 * in non-public fields.
 */
final class ComboBoxFilterAdapter implements Filterable {

    private final ComboBoxBase<?, ?, ?> comboBox;

    ComboBoxFilterAdapter(ComboBoxBase<?, ?, ?> comboBox) {
        this.comboBox = comboBox;
    }

    @Override
    public void setFilter(String filter) {
        try {
            // Fields are found by name at runtime. Renaming dataController or filterSlot compiles
            // fine but makes every call throw IllegalStateException.
            var dataControllerField = ComboBoxBase.class
                    .getDeclaredField("dataController");
            dataControllerField.setAccessible(true);
            Object dataController = dataControllerField.get(comboBox);
            var filterSlotField = ComboBoxDataController.class
                    .getDeclaredField("filterSlot");
            filterSlotField.setAccessible(true);
            SerializableConsumer<String> filterSlot = (SerializableConsumer<String>) filterSlotField
                    .get(dataController);
            // The filter string is passed on unchanged, null included.
            filterSlot.accept(filter);
        } catch (ReflectiveOperationException e) {
            throw new IllegalStateException("Cannot apply ComboBox filter", e);
        }
    }
}
