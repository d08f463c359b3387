/*
 * Checks that Recordable turns user actions on a text field, a button and a combo box into
 * RecordedCall entries. It also checks that removing the registrations the session tracked stops
 * the recording. The anonymous session only stores each call and each registration in lists that
 * the test asserts on.
 */
package com.vaadin.flow.automation;

import static org.junit.jupiter.api.Assertions.assertEquals;

import com.vaadin.browserless.BrowserlessTest;
import com.vaadin.flow.component.UI;
import com.vaadin.flow.component.button.Button;
import com.vaadin.flow.component.combobox.ComboBox;
import com.vaadin.flow.component.orderedlayout.VerticalLayout;
import com.vaadin.flow.component.textfield.TextField;
import com.vaadin.flow.shared.Registration;

import java.util.ArrayList;
import java.util.List;
import java.util.Optional;

import org.junit.jupiter.api.Test;

class RecordingTest extends BrowserlessTest {

    private final List<RecordedCall> calls = new ArrayList<>();
    private final List<Registration> registrations = new ArrayList<>();
    private final RecordingSession session = new RecordingSession() {
        @Override
        public void record(RecordedCall call) {
            calls.add(call);
        }

        @Override
        public void track(Registration reg) {
            registrations.add(reg);
        }
    };

    @Test
    void userActionsBecomeRecordedCallsUntilRegistrationsAreRemoved() {
        TextField name = new TextField("Name");
        Button save = new Button("Save");
        ComboBox<Integer> size = new ComboBox<>("Size", List.of(1, 2));
        size.setItemLabelGenerator(i -> i == 1 ? "Small" : "Large");
        VerticalLayout layout = new VerticalLayout(name, save, size);
        UI.getCurrent().add(layout);
        Automation automation = Automation.in(layout);
        for (var component : List.of(name, save, size)) {
            automation.of(component).as(Recordable.class).record(session);
        }

        // Only the three test(...) actions are recorded. The server-side setValue is not recorded,
        // yet its value appears as Optional.of("server") in the call recorded for Ada.
        name.setValue("server");
        test(name).setValue("Ada");
        test(save).click();
        // The combo box is recorded with the label Large rather than the item 2, and with an empty
        // Optional because it had no value before.
        test(size).selectItem("Large");

        assertEquals(List.of(
                new RecordedCall(name, "settable", "set", List.of("Ada"), Optional.of("server")),
                RecordedCall.of(save, "activatable", "activate", List.of()),
                new RecordedCall(size, "settable", "set", List.of("Large"), Optional.empty())), calls);
        // After every tracked registration is removed, a further user edit adds no call, so the
        // count stays at 3.
        registrations.forEach(Registration::remove);
        test(name).setValue("Bob");
        assertEquals(3, calls.size());
    }
}
