/*
 * Tests selecting components through Automation: By selectors for label, text, id and ref, nesting
 * with under, the errors for no match or several, typed queries, and ignoring components. The
 * layout holds a name field, a Save button whose listener renames it, and a second Save button
 * inside a panel with id "second".
 */
package com.vaadin.flow.component.query;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertThrows;

import com.vaadin.browserless.BrowserlessTest;
import com.vaadin.flow.automation.Activatable;
import com.vaadin.flow.automation.Automation;
import com.vaadin.flow.automation.Settable;
import com.vaadin.flow.component.UI;
import com.vaadin.flow.component.button.Button;
import com.vaadin.flow.component.orderedlayout.HorizontalLayout;
import com.vaadin.flow.component.orderedlayout.VerticalLayout;
import com.vaadin.flow.component.textfield.TextField;

import java.util.List;
import java.util.NoSuchElementException;

import org.junit.jupiter.api.Test;

class ComponentQueryTest extends BrowserlessTest {

    @Test
    void selectorsResolveOneComponentOrSayWhyNot() {
        TextField name = new TextField("Name");
        Button first = new Button("Save", e -> e.getSource().setText("Saved"));
        Button second = new Button("Save");
        HorizontalLayout panel = new HorizontalLayout(second);
        panel.setId("second");
        VerticalLayout layout = new VerticalLayout(name, first, panel);
        UI.getCurrent().add(layout);
        Automation automation = Automation.in(layout);

        automation.select(By.label("Name")).as(Settable.class).set("Ada");
        assertEquals("Ada", name.getValue());
        // under keeps only matches inside the panel. A ref described from a component selects that
        // same component again.
        assertEquals(List.of(second),
                automation.selectAll(By.text("Save").under(By.id("second"))));
        assertEquals(List.of(second), automation.selectAll(By.ref(By.refOf(second).describe())));
        // select needs exactly one match: two Save buttons give AmbiguousComponentException and
        // none gives ComponentNotFoundException. For two matches, the typed query's single throws
        // NoSuchElementException.
        assertThrows(AmbiguousComponentException.class, () -> automation.select(By.text("Save")));
        assertThrows(ComponentNotFoundException.class, () -> automation.select(By.id("missing")));
        ComponentQuery<Button> saves = automation.query(Button.class).withText("Save");
        assertEquals(List.of(first, second), saves.all());
        assertThrows(NoSuchElementException.class, saves::single);
        // Ignoring the second button leaves one match, so activation runs the first button's
        // listener.
        automation.ignoring(c -> c == second).select(By.text("Save")).as(Activatable.class)
                .activate();
        assertEquals("Saved", first.getText());
        // thenOnFirst searches for Buttons inside the first HorizontalLayout found, the panel.
        assertEquals(second, automation.query(HorizontalLayout.class).thenOnFirst(Button.class)
                .single());
    }
}
