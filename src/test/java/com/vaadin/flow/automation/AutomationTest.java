package com.vaadin.flow.automation;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertThrows;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.vaadin.browserless.BrowserlessTest;
import com.vaadin.flow.component.UI;
import com.vaadin.flow.component.button.Button;
import com.vaadin.flow.component.combobox.ComboBox;
import com.vaadin.flow.component.details.Details;
import com.vaadin.flow.component.grid.Grid;
import com.vaadin.flow.component.grid.contextmenu.GridContextMenu;
import com.vaadin.flow.component.html.Span;
import com.vaadin.flow.component.menubar.MenuBar;
import com.vaadin.flow.component.orderedlayout.VerticalLayout;
import com.vaadin.flow.component.tabs.Tab;
import com.vaadin.flow.component.tabs.Tabs;
import com.vaadin.flow.component.textfield.TextField;

import java.util.List;

import org.junit.jupiter.api.Test;

class AutomationTest extends BrowserlessTest {

    @Test
    void capabilitiesDriveTheRealComponents() {
        TextField name = new TextField("Name");
        Span clicked = new Span();
        Button save = new Button("Save", e -> clicked.setText("saved"));
        ComboBox<String> color = new ComboBox<>("Color", List.of("Red", "Green"));
        Grid<String> grid = new Grid<>();
        grid.addColumn(s -> s).setHeader("Item");
        grid.setItems("a", "b");
        Span menuResult = new Span();
        GridContextMenu<String> gridMenu = new GridContextMenu<>(grid);
        gridMenu.addItem("Delete", e -> menuResult.setText("deleted"));
        Tabs tabs = new Tabs(new Tab("One"), new Tab("Two"));
        Details details = new Details("More", new TextField("Inner"));
        MenuBar bar = new MenuBar();
        bar.addItem("File").getSubMenu().addItem("Open", e -> menuResult.setText("opened"));
        VerticalLayout layout = new VerticalLayout(name, save, clicked, color, grid, tabs, details,
                bar, menuResult);
        UI.getCurrent().add(layout);
        roundTrip();

        Automation automation = Automation.in(layout);
        automation.of(name).as(Settable.class).set("Ada");
        assertEquals("Ada", name.getValue());
        automation.of(save).as(Activatable.class).activate();
        assertEquals("saved", clicked.getText());
        automation.of(color).as(Selectable.class).selectByContent("Green");
        assertEquals("Green", color.getValue());
        assertEquals(2, automation.of(grid).as(Readable.class).count());
        automation.of(grid).as(PathActivatable.class).activateItem("Delete");
        assertEquals("deleted", menuResult.getText());
        automation.of(tabs).as(Selectable.class).selectByContent("Two");
        assertEquals(1, tabs.getSelectedIndex());
        automation.of(details).as(Disclosable.class).open();
        assertTrue(details.isOpened());
        automation.of(bar).as(PathActivatable.class).activateItem("File", "Open");
        assertEquals("opened", menuResult.getText());
    }

    @Test
    void disabledOrUnsupportedTargetsAreRefused() {
        Button save = new Button("Save");
        save.setEnabled(false);
        Span text = new Span("plain");
        UI.getCurrent().add(save, text);
        Automation automation = Automation.in(UI.getCurrent());
        assertThrows(NotUsableException.class,
                () -> automation.of(save).as(Activatable.class).activate());
        assertThrows(CapabilityNotSupportedException.class,
                () -> automation.of(text).as(Settable.class));
    }
}
