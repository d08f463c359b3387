/*
 * Checks that automation capabilities drive real Vaadin components in a browserless UI. Each test
 * builds components, attaches them to the current UI, obtains an Automation over a root, and
 * asserts the component's own state after each capability call. A capability is looked up per
 * component with of(...).as(type). Two tests call roundTrip after attaching, and one calls it
 * again after sorting before reading the first cell.
 */
package com.vaadin.flow.automation;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertThrows;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.vaadin.browserless.BrowserlessTest;
import com.vaadin.flow.automation.component.NavigateAdapter;
import com.vaadin.flow.component.UI;
import com.vaadin.flow.component.accordion.Accordion;
import com.vaadin.flow.component.button.Button;
import com.vaadin.flow.component.checkbox.Checkbox;
import com.vaadin.flow.component.checkbox.CheckboxGroup;
import com.vaadin.flow.component.combobox.ComboBox;
import com.vaadin.flow.component.datepicker.DatePicker;
import com.vaadin.flow.component.details.Details;
import com.vaadin.flow.component.grid.Grid;
import com.vaadin.flow.component.grid.contextmenu.GridContextMenu;
import com.vaadin.flow.component.html.Anchor;
import com.vaadin.flow.component.html.Div;
import com.vaadin.flow.component.html.Span;
import com.vaadin.flow.component.query.By;
import com.vaadin.flow.component.menubar.MenuBar;
import com.vaadin.flow.component.messages.MessageInput;
import com.vaadin.flow.component.orderedlayout.VerticalLayout;
import com.vaadin.flow.component.radiobutton.RadioButtonGroup;
import com.vaadin.flow.component.slider.IntegerSlider;
import com.vaadin.flow.component.tabs.Tab;
import com.vaadin.flow.component.tabs.Tabs;
import com.vaadin.flow.component.textfield.NumberField;
import com.vaadin.flow.component.textfield.TextField;
import com.vaadin.flow.component.virtuallist.VirtualList;
import com.vaadin.flow.router.RouteConfiguration;

import java.time.LocalDate;
import java.util.List;
import java.util.Set;
import java.util.stream.IntStream;

import org.junit.jupiter.api.Test;

class AutomationTest extends BrowserlessTest {

    /**
     * A single layout holds one component per capability. Each assertion reads the component or a
     * span directly, not through automation, so it checks the real effect.
     */
    @Test
    void capabilitiesDriveTheRealComponents() {
        TextField name = new TextField("Name");
        Span clicked = new Span();
        Button save = new Button("Save", e -> clicked.setText("saved"));
        // A Div with only a click listener is still expected to be Activatable, and activating it
        // overwrites the same span that Save wrote.
        Div card = new Div();
        card.addClickListener(e -> clicked.setText("card"));
        ComboBox<String> color = new ComboBox<>("Color", List.of("Red", "Green"));
        Grid<String> grid = new Grid<>();
        grid.addColumn(s -> s).setHeader("Item");
        grid.setItems("a", "b");
        Span menuResult = new Span();
        // The grid's Delete entry lives in its context menu and is reached through PathActivatable
        // with a one-step path.
        GridContextMenu<String> gridMenu = new GridContextMenu<>(grid);
        gridMenu.addItem("Delete", e -> menuResult.setText("deleted"));
        Tabs tabs = new Tabs(new Tab("One"), new Tab("Two"));
        Details details = new Details("More", new TextField("Inner"));
        MenuBar bar = new MenuBar();
        // The menu bar path is given one string per menu level, File and then Open.
        bar.addItem("File").getSubMenu().addItem("Open", e -> menuResult.setText("opened"));
        VerticalLayout layout = new VerticalLayout(name, save, card, clicked, color, grid, tabs,
                details, bar, menuResult);
        UI.getCurrent().add(layout);
        roundTrip();

        Automation automation = Automation.in(layout);
        automation.of(name).as(Settable.class).set("Ada");
        assertEquals("Ada", name.getValue());
        automation.of(save).as(Activatable.class).activate();
        assertEquals("saved", clicked.getText());
        automation.of(card).as(Activatable.class).activate();
        assertEquals("card", clicked.getText());
        automation.of(color).as(Selectable.class).selectByContent("Green");
        assertEquals("Green", color.getValue());
        // count is 2, the two items set on the grid above.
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

    /**
     * Covers typed values (a double and a LocalDate), selection by content and by index, reading
     * options and cells, sorting, stepping, submitting and link navigation.
     */
    @Test
    void valuesSelectionReadingAndNavigation() {
        NumberField qty = new NumberField("Qty");
        DatePicker date = new DatePicker("Date");
        Checkbox agree = new Checkbox("Agree");
        Accordion accordion = new Accordion();
        accordion.add("First", new Span("1"));
        accordion.add("Second", new Span("2"));
        RadioButtonGroup<String> size = new RadioButtonGroup<>("Size", "S", "M", "L");
        ComboBox<String> color = new ComboBox<>("Color", List.of("Red", "Green"));
        Grid<String> grid = new Grid<>();
        // The comparator makes the column sortable. The items are set as b, a so that the first
        // row changes only if the sort takes effect.
        grid.addColumn(s -> s).setHeader("Item").setKey("item").setComparator(s -> s);
        grid.setItems("b", "a");
        VirtualList<String> list = new VirtualList<>();
        list.setItems("x", "y");
        list.setRenderer(s -> s);
        IntegerSlider slider = new IntegerSlider("Level", 0, 10);
        slider.setValue(5);
        Span sent = new Span();
        MessageInput input = new MessageInput(e -> sent.setText(e.getValue()));
        // The href carries two query parameters, one holding an encoded ampersand, so navigation
        // must keep x=1 and decode q to a&b.
        Anchor link = new Anchor("target?x=1&q=a%26b", "Go");
        // Registering target as a session route lets activating the anchor navigate to a Span
        // view.
        RouteConfiguration.forSessionScope().setRoute("target", Span.class);
        VerticalLayout layout = new VerticalLayout(qty, date, agree, accordion, size, color, grid,
                list, slider, input, sent, link);
        UI.getCurrent().add(layout);
        roundTrip();

        Automation automation = Automation.in(layout);
        automation.of(qty).as(Settable.class).set(3.5);
        assertEquals(3.5, qty.getValue());
        automation.of(date).as(Settable.class).set(LocalDate.of(2026, 12, 25));
        assertEquals(LocalDate.of(2026, 12, 25), date.getValue());
        automation.of(agree).as(Activatable.class).activate();
        assertTrue(agree.getValue());
        automation.of(accordion).as(Selectable.class).selectByContent("Second");
        assertEquals(1, accordion.getOpenedIndex().getAsInt());
        // Index 1 of S, M, L selects M.
        automation.of(size).as(Indexable.class).selectByIndex(1);
        assertEquals("M", size.getValue());
        // The arguments read as filter, offset and limit. A null filter with offset 0 and limit 10
        // returns both options, and after setFilter("Gr") only Green remains.
        assertEquals(List.of("Red", "Green"),
                automation.of(color).as(Readable.class).options(null, 0, 10));
        automation.of(color).as(Filterable.class).setFilter("Gr");
        assertEquals(List.of("Green"),
                automation.of(color).as(Readable.class).options(null, 0, 10));
        // Before sorting, row 0 of the Item column is b, the first item as set.
        assertEquals("b", automation.of(grid).as(ReadableCell.class).cellText(0, "Item"));
        automation.of(grid).as(Sortable.class).sortByColumnIndex(0);
        assertEquals("ASCENDING", automation.of(grid).as(Sortable.class).sortDirectionByKey("item"));
        // After ascending sort and a roundTrip, row 0 is a.
        roundTrip();
        assertEquals("a", automation.of(grid).as(ReadableCell.class).cellText(0, 0));
        assertEquals(List.of("x", "y"), automation.of(list).as(Readable.class).items(null, 0, 10));
        // Incrementing 5 by 2 gives 7.
        automation.of(slider).as(Steppable.class).increment(2);
        assertEquals(7, slider.getValue());
        automation.of(input).as(Submittable.class).submit("hello");
        assertEquals("hello", sent.getText());
        automation.of(link).as(Activatable.class).activate();
        assertTrue(UI.getCurrent().getCurrentView() instanceof Span);
        assertEquals(List.of("1"), UI.getCurrent().getActiveViewLocation().getQueryParameters()
                .getParameters().get("x"));
        assertEquals(List.of("a&b"), UI.getCurrent().getActiveViewLocation().getQueryParameters()
                .getParameters().get("q"));
        // A scheme-relative address starting with // is expected to parse as external.
        assertTrue(NavigateAdapter.parse("//example.com/x").external());
    }

    @Test
    void filtersSeeEveryRowAndListenerErrorsReachTheCaller() {
        Grid<String> grid = new Grid<>();
        grid.addColumn(s -> s).setHeader("Item");
        // With 30 rows, the filter Row 25 matches one row, while Row 3 matches exactly Row 3 and
        // Row 30.
        grid.setItems(IntStream.rangeClosed(1, 30).mapToObj(i -> "Row " + i).toList());
        VirtualList<String> list = new VirtualList<>();
        list.setItems(IntStream.rangeClosed(1, 30).mapToObj(i -> "Line " + i).toList());
        list.setRenderer(s -> s);
        TextField age = new TextField("Age");
        // The throwing listener lets the test check that set passes the listener's
        // IllegalStateException on to the caller.
        age.addValueChangeListener(e -> {
            throw new IllegalStateException("rejected");
        });
        UI.getCurrent().add(new VerticalLayout(grid, list, age));
        Automation automation = Automation.in(UI.getCurrent());

        Readable rows = automation.of(grid).as(Readable.class);
        assertEquals(List.of("Row 25"), rows.items("Row 25", 0, 10));
        assertEquals(List.of("Row 3", "Row 30"), rows.items("Row 3", 0, 10));
        assertEquals(List.of("Line 30"),
                automation.of(list).as(Readable.class).items("Line 3", 1, 10));
        Settable ageSetter = automation.of(age).as(Settable.class);
        assertThrows(IllegalStateException.class, () -> ageSetter.set("42"));
    }

    @Test
    void disabledOrUnsupportedTargetsAreRefused() {
        Button save = new Button("Save");
        // The disabled button is refused at activate time with NotUsableException. The plain Span
        // has no Settable capability, so as() itself throws.
        save.setEnabled(false);
        Span text = new Span("plain");
        UI.getCurrent().add(save, text);
        Automation automation = Automation.in(UI.getCurrent());
        assertThrows(NotUsableException.class,
                () -> automation.of(save).as(Activatable.class).activate());
        assertThrows(CapabilityNotSupportedException.class,
                () -> automation.of(text).as(Settable.class));
    }

    @Test
    void booleansClicksKeyPathsAndRecordedMultiSelections() {
        Checkbox agree = new Checkbox("Agree", true);
        Span count = new Span();
        Div card = new Div();
        card.addClickListener(e -> count.setText(String.valueOf(e.getClickCount())));
        Button save = new Button("Save");
        Div account = new Div(new Div(save));
        account.setId("account");
        CheckboxGroup<String> extras = new CheckboxGroup<>("Extras", "Sauna", "Spa", "Pool");
        VerticalLayout layout = new VerticalLayout(agree, card, count, account, extras);
        UI.getCurrent().add(layout);
        Automation automation = Automation.in(layout);

        Settable agreeSetter = automation.of(agree).as(Settable.class);
        // yes is rejected and leaves the value true. FALSE in upper case is accepted and sets it
        // false.
        assertThrows(IllegalArgumentException.class, () -> agreeSetter.set("yes"));
        assertTrue(agree.getValue());
        agreeSetter.set("FALSE");
        assertFalse(agree.getValue());
        // A single click is expected to report a click count of 1.
        automation.of(card).as(Clickable.class).click();
        assertEquals("1", count.getText());
        // The ref path starts with the UI class's simple name, then gives type, #id, type, and a
        // Button with text Save, joined by >. It must match exactly the one Save button.
        assertEquals(List.of(save), automation.selectAll(
                By.ref(UI.getCurrent().getClass().getSimpleName()
                        + " > VerticalLayout > #account > Div > Button(text:'Save')")));
        // invoke takes a capability key and a method name. The single comma-separated argument
        // Sauna,Spa selects two of the three checkboxes.
        assertTrue(automation.invoke(extras, "settable", "set", List.of("Sauna,Spa")).ok());
        assertEquals(Set.of("Sauna", "Spa"), extras.getValue());
    }
}
