/*
 * Checks AutomationCatalog, the layer that tools call over a UI. Inspect text yields #n handles,
 * and each action accepts a handle, a property map or a JSON selector string, returning a result
 * with ok and reasons. The tests cover successful calls and the codec that turns selectors into
 * handles and back. They also cover inspect text rendering, refusal messages, and handles that
 * still reach fields after the view is replaced.
 */
package com.vaadin.flow.automation.ai;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertThrows;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.vaadin.browserless.BrowserlessTest;
import com.vaadin.flow.component.UI;
import com.vaadin.flow.component.button.Button;
import com.vaadin.flow.component.combobox.ComboBox;
import com.vaadin.flow.component.details.Details;
import com.vaadin.flow.component.html.Div;
import com.vaadin.flow.component.html.Span;
import com.vaadin.flow.component.icon.SvgIcon;
import com.vaadin.flow.component.icon.VaadinIcon;
import com.vaadin.flow.component.orderedlayout.VerticalLayout;
import com.vaadin.flow.component.query.By;
import com.vaadin.flow.component.query.Selector;
import com.vaadin.flow.component.snapshot.DescribeOptions;
import com.vaadin.flow.component.textfield.PasswordField;
import com.vaadin.flow.component.textfield.TextArea;
import com.vaadin.flow.component.textfield.TextField;
import com.vaadin.flow.router.RouteConfiguration;

import java.util.List;
import java.util.Map;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.junit.jupiter.api.Test;

class AutomationCatalogTest extends BrowserlessTest {

    @Test
    void toolCallsWorkThroughHandlesAndSelectors() {
        TextField name = new TextField("Name");
        Span clicked = new Span();
        Button add = new Button("Add", VaadinIcon.PLUS.create(), e -> clicked.setText("added"));
        ComboBox<String> fruit = new ComboBox<>("Fruit", List.of("Apple", "Pear"));
        TextField secret = new TextField("Secret");
        Details advanced = new Details("Advanced", secret);
        UI.getCurrent().add(new VerticalLayout(name, add, clicked, fruit, advanced));
        RouteConfiguration.forSessionScope().setRoute("target", Span.class);
        AutomationCatalog catalog = new AutomationCatalog(UI.getCurrent());

        // The summary text is expected to show the Add button's plus icon and a line #n TextField
        // "Name", whose handle is then used to set the field.
        String text = catalog.inspectText(null, DescribeOptions.summary());
        assertTrue(text.contains("{icon=plus}"), text);
        Matcher line = Pattern.compile("(#\\d+) TextField \"Name\"").matcher(text);
        assertTrue(line.find(), text);
        assertTrue(catalog.set(line.group(1), "Ada").ok());
        assertEquals("Ada", name.getValue());
        // Inspected with DescribeOptions(0, false), the field's node lists no children.
        assertEquals(0, catalog.inspect(Map.of("label", "Name"), new DescribeOptions(0, false))
                .children().size());

        // find with a second argument of 1 returns one match, and its sel() string is accepted by
        // activate.
        List<Match> buttons = catalog.find(Map.of("type", "Button"), 1);
        assertEquals(1, buttons.size());
        assertTrue(catalog.activate(buttons.get(0).sel()).ok());
        assertEquals("added", clicked.getText());
        // The same label selector is given here as a JSON string instead of a map.
        assertTrue(catalog.select("{\"label\":\"Fruit\"}", "Pear", null).ok());
        assertEquals("Pear", fruit.getValue());
        // Index 0 of Apple, Pear selects Apple, replacing Pear.
        assertTrue(catalog.selectByIndex(Map.of("label", "Fruit"), 0).ok());
        assertEquals("Apple", fruit.getValue());
        assertEquals(List.of("Apple", "Pear"),
                catalog.read(Map.of("label", "Fruit"), null, null, null).options());
        assertTrue(catalog.listCapabilities(Map.of("label", "Name")).stream()
                .anyMatch(d -> d.key().equals("settable")));
        assertTrue(catalog.vocabulary().stream().anyMatch(d -> d.key().equals("indexable")));
        assertTrue(catalog.apply(Map.of("label", "Name"), "settable", "set", List.of("Bob")).ok());
        assertEquals("Bob", name.getValue());

        // Secret sits inside a closed Details, so the highlight is refused with a reason naming
        // that container. With a note function passed, the result value is Highlighted.OPENER
        // instead.
        ActResult hidden = catalog.highlight(Map.of("label", "Secret"), "here", 1);
        assertEquals(List.of("not visible: it is inside Details \"Advanced\", which is hidden or"
                + " not open"), hidden.reasons());
        assertEquals(Highlighted.OPENER,
                catalog.highlight(Map.of("label", "Secret"), "here", 1, n -> "open " + n).value());
        assertTrue(catalog.clearHighlights().ok());
        assertTrue(catalog.navigate("target").ok());
    }

    /**
     * Alternatives under an ancestor survive handle and toSelector unchanged. An and containing an
     * or, and an or whose left side has an under, cannot be encoded and throw
     * IllegalStateException.
     */
    @Test
    void handlesReadBackAsTheSameSelectorOrAreRefused() {
        SelectorCodec codec = new SelectorCodec();
        Selector either = By.label("Name").or(By.label("Email")).under(By.id("form"));
        assertEquals(either, codec.toSelector(codec.handle(either)));
        assertThrows(IllegalStateException.class,
                () -> codec.handle(By.label("Name").and(By.label("Email").or(By.id("x")))));
        assertThrows(IllegalStateException.class,
                () -> codec.handle(By.label("Name").under(By.id("form")).or(By.id("x"))));
    }

    @Test
    void renderingRulesAndRefusals() {
        PasswordField password = new PasswordField("Password");
        password.setValue("secret");
        TextArea notes = new TextArea();
        notes.setPlaceholder("Notes");
        // 250 characters are expected to show as the first 79 followed by an ellipsis.
        notes.setValue("x".repeat(250));
        Button off = new Button("Off");
        off.setEnabled(false);
        // The three icons are set as a symbol name, a sprite fragment after # and an svg file
        // path, and each is expected to show by its bare name.
        SvgIcon symbol = new SvgIcon();
        symbol.setSymbol("star");
        Div box = new Div(new TextField("City"), new TextField("Zip"));
        box.setId("box");
        UI.getCurrent().add(new VerticalLayout(password, notes, off, symbol,
                new SvgIcon("img/icons.svg#minus"), new SvgIcon("img/gear.svg"), box));
        AutomationCatalog catalog = new AutomationCatalog(UI.getCurrent());

        String text = catalog.inspectText(null, null);
        // The six-character password is masked as eight asterisks, so the mask does not reveal its
        // length.
        assertTrue(text.contains("\"Password\" value=******** "), text);
        assertTrue(text.contains("value=" + "x".repeat(79) + "… "), text);
        assertTrue(text.contains("{placeholder=\"Notes\"}"), text);
        assertTrue(text.contains("\"Off\" unusable=disabled: component is disabled"), text);
        for (String icon : List.of("{icon=star}", "{icon=minus}", "{icon=gear}")) {
            assertTrue(text.contains(icon), text);
        }
        // Handle #99 was never issued, so inspect returns null and highlight reports it as
        // unknown.
        assertNull(catalog.inspect("#99", null));
        // The bare string Button finds nothing even though a disabled Button is present.
        assertEquals(List.of(), catalog.find("Button", null));
        assertEquals(List.of("unknown handle #99: inspect again"),
                catalog.highlight("#99", "note", null).reasons());
        assertEquals(List.of("no match"), catalog.set(Map.of("label", "Nope"), "a").reasons());
        assertEquals(List.of("disabled: disabled"), catalog.activate(Map.of("text", "Off")).reasons());
        // The Div with id box cannot be set. Of the three reasons, the second points at the nested
        // City field, which can be.
        List<String> unsupported = catalog.set("#box", "a").reasons();
        assertEquals(3, unsupported.size());
        assertTrue(unsupported.get(1).startsWith(
                "nested field you can drive instead: TextField label=\"City\" can=[settable]"));
        // A root that was never attached to a UI is refused both for navigation and for clearing
        // highlights.
        Div detached = new Div();
        assertEquals(List.of("navigate requires a UI root"),
                new AutomationCatalog(detached).navigate("x").reasons());
        assertEquals(List.of("the catalog's root is not attached to a UI"),
                new AutomationCatalog(detached).clearHighlights().reasons());
    }

    @Test
    void handleReachesTheSameFieldInAReplacedView() {
        UI ui = UI.getCurrent();
        VerticalLayout before = new VerticalLayout(new TextField("City"), new TextField("Zip"));
        ui.add(before);
        AutomationCatalog catalog = new AutomationCatalog(ui);
        // One handle comes from find and one from inspect text, and both are taken before the view
        // is removed.
        String handle = catalog.find(Map.of("label", "City"), null).get(0).sel();
        Matcher zipLine = Pattern.compile("(#\\d+) TextField \"Zip\"")
                .matcher(catalog.inspectText(null, null));
        assertTrue(zipLine.find());
        ui.remove(before);
        TextField city = new TextField("City");
        TextField zip = new TextField("Zip");
        // The new fields are fresh instances one level deeper inside a Div, yet both old handles
        // still set them.
        ui.add(new VerticalLayout(new Div(city, zip)));

        assertTrue(catalog.set(handle, "Oslo").ok());
        assertEquals("Oslo", city.getValue());
        assertTrue(catalog.set(zipLine.group(1), "0150").ok());
        assertEquals("0150", zip.getValue());
    }
}
