/*
 * Tests the indication helpers: Highlight's lookup of what hides a component, its followed-event
 * listener, and ChangeIndication's sticky marking of changed components. Each test builds
 * components under the current UI of a browserless session and checks the results directly.
 */
package com.vaadin.flow.automation.indication;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.vaadin.browserless.BrowserlessTest;
import com.vaadin.flow.automation.Automation;
import com.vaadin.flow.automation.indication.ChangeIndication.IndicationStyle;
import com.vaadin.flow.component.UI;
import com.vaadin.flow.component.button.Button;
import com.vaadin.flow.component.contextmenu.MenuItem;
import com.vaadin.flow.component.details.Details;
import com.vaadin.flow.component.html.Span;
import com.vaadin.flow.component.menubar.MenuBar;
import com.vaadin.flow.component.orderedlayout.VerticalLayout;
import com.vaadin.flow.component.textfield.TextField;

import java.io.ByteArrayOutputStream;
import java.io.ObjectOutputStream;
import java.util.List;
import java.util.Optional;

import org.junit.jupiter.api.Test;

class IndicationTest extends BrowserlessTest {

    @Test
    void concealersNameWhatHidesAComponent() {
        Span summary = new Span("Advanced");
        TextField inner = new TextField("Inner");
        Details details = new Details(summary, inner);
        MenuBar bar = new MenuBar();
        MenuItem file = bar.addItem("File");
        MenuItem open = file.getSubMenu().addItem("Open");
        Span gone = new Span("gone");
        gone.setVisible(false);
        Span child = new Span("child");
        gone.add(child);
        UI.getCurrent().add(new VerticalLayout(details, bar, gone));

        // A closed Details hides its content and is reported with flag true, while its summary
        // stays visible and has no hider. A submenu item is concealed by its parent item with flag
        // false, and a top-level item has none.
        assertEquals(Optional.of(new Highlight.Concealer(details, true)),
                Highlight.concealerOf(inner));
        assertEquals(Optional.empty(), Highlight.hiddenBy(summary));
        assertEquals(Optional.of(new Highlight.Concealer(file, false)),
                Highlight.concealerOf(open));
        assertEquals(Optional.empty(), Highlight.concealerOf(file));
        // An invisible ancestor hides its descendants. A component not attached to the UI counts
        // as hidden by itself.
        assertEquals(Optional.of(gone), Highlight.hiddenBy(child));
        Span detached = new Span();
        assertEquals(Optional.of(detached), Highlight.hiddenBy(detached));
        // Once the Details is open, its content has no hider.
        details.setOpened(true);
        assertEquals(Optional.empty(), Highlight.hiddenBy(inner));
    }

    @Test
    void aFollowedListenerKeepsItsOwnerSerializable() throws Exception {
        Span owner = new Span();
        Highlight.addFollowedListener(owner, followed -> owner.setText(followed.note()));
        // Serialization throws if the registered listener, or anything it captures, cannot be
        // serialized, so finishing without an exception is the check.
        new ObjectOutputStream(new ByteArrayOutputStream()).writeObject(owner);
    }

    @Test
    void stickyIndicationMarksMutationsUntilTheNextChange() {
        TextField name = new TextField("Name");
        Button save = new Button("Save");
        VerticalLayout layout = new VerticalLayout(name, save);
        UI.getCurrent().add(layout);
        Automation automation = Automation.in(layout);

        // With the default style, an automated set leaves no mark. After this UI is switched to
        // STICKY, the changed field is marked and the activated button is not. A later value
        // change made outside automation clears the mark.
        automation.invoke(name, "settable", "set", List.of("Ada"));
        assertFalse(name.hasClassName(ChangeIndication.CHANGED_CLASS));
        ChangeIndication.setStyle(UI.getCurrent(), IndicationStyle.STICKY);
        automation.invoke(name, "settable", "set", List.of("Bob"));
        automation.invoke(save, "activatable", "activate", List.of());
        assertTrue(name.hasClassName(ChangeIndication.CHANGED_CLASS));
        assertFalse(save.hasClassName(ChangeIndication.CHANGED_CLASS));
        name.setValue("Cy");
        assertFalse(name.hasClassName(ChangeIndication.CHANGED_CLASS));
    }
}
