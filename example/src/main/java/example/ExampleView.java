/*
 * Builds a page with a form of common Vaadin components on the left and, on the right, a chat
 * whose guide works on that form. The GuideController receives the form layout and is then handed
 * an AiOrchestrator. The orchestrator reads the wrapped message input, shows replies in the
 * message list, asks a keyword-based provider, and uses that same guide as its controller. The
 * menu's Export item and the Save button both write into one shared status span. The grid's
 * context menu removes rows from the list that backs the grid.
 */
package example;

import com.vaadin.flow.automation.ai.guide.GuideController;
import com.vaadin.flow.component.accordion.Accordion;
import com.vaadin.flow.component.ai.orchestrator.AiOrchestrator;
import com.vaadin.flow.component.ai.ui.AIMessageInput;
import com.vaadin.flow.component.button.Button;
import com.vaadin.flow.component.checkbox.Checkbox;
import com.vaadin.flow.component.combobox.ComboBox;
import com.vaadin.flow.component.datepicker.DatePicker;
import com.vaadin.flow.component.details.Details;
import com.vaadin.flow.component.grid.Grid;
import com.vaadin.flow.component.grid.contextmenu.GridContextMenu;
import com.vaadin.flow.component.html.Span;
import com.vaadin.flow.component.menubar.MenuBar;
import com.vaadin.flow.component.messages.MessageInput;
import com.vaadin.flow.component.messages.MessageList;
import com.vaadin.flow.component.orderedlayout.HorizontalLayout;
import com.vaadin.flow.component.orderedlayout.VerticalLayout;
import com.vaadin.flow.component.tabs.Tab;
import com.vaadin.flow.component.tabs.Tabs;
import com.vaadin.flow.component.textfield.IntegerField;
import com.vaadin.flow.component.textfield.TextField;
import com.vaadin.flow.router.Route;

import java.util.ArrayList;
import java.util.List;

import stubs.KeywordLlmProvider;

/** One form of common components, and a chat that guides the user through it. */
@Route("")
public class ExampleView extends HorizontalLayout {

    record Person(String name, int age) {
    }

    public ExampleView() {
        Span status = new Span("Not saved");
        MenuBar menu = new MenuBar();
        menu.addItem("File").getSubMenu().addItem("Export", e -> status.setText("Exported"));

        // The items are copied into an ArrayList because List.of is immutable, and the Delete
        // action below removes from this list.
        List<Person> people = new ArrayList<>(List.of(new Person("Ada", 36), new Person("Alan", 41),
                new Person("Grace", 85)));
        Grid<Person> grid = new Grid<>();
        grid.addColumn(Person::name).setHeader("Name").setKey("name").setSortable(true);
        grid.addColumn(Person::age).setHeader("Age").setKey("age").setSortable(true);
        grid.setItems(people);
        // getItem is empty when the menu is opened outside a row, and then nothing is removed.
        // After a removal, refreshAll makes the grid read the changed list again.
        new GridContextMenu<>(grid).addItem("Delete", e -> e.getItem().ifPresent(p -> {
            people.remove(p);
            grid.getDataProvider().refreshAll();
        }));

        Accordion accordion = new Accordion();
        accordion.add("Shipping", new TextField("Street"));
        accordion.add("Billing", new TextField("Card holder"));

        VerticalLayout form = new VerticalLayout(menu, new TextField("Email"),
                new IntegerField("Age"), new DatePicker("Birthday"), new Checkbox("Subscribe"),
                new ComboBox<>("Country", "Finland", "Germany", "Spain"), grid,
                new Tabs(new Tab("Profile"), new Tab("Orders")),
                new Details("More", new TextField("Phone")), accordion,
                new Button("Save", e -> status.setText("Saved")), status);

        MessageList messages = new MessageList();
        MessageInput input = new MessageInput();
        // The guide gets the whole form as its component tree, and the orchestrator passed to
        // continueIn takes this same guide as its AiController.
        GuideController guide = new GuideController(form);
        guide.continueIn(new AiOrchestrator(new KeywordLlmProvider(), guide,
                new AIMessageInput(input), messages));
        // Stop guide calls stop on the same guide instance that the orchestrator uses as its
        // controller.
        VerticalLayout chat = new VerticalLayout(messages, input,
                new Button("Stop guide", e -> guide.stop()));
        // A fixed width keeps the chat column narrow beside the form.
        chat.setWidth("24em");
        add(form, chat);
    }
}
