/*
 * Renders a grid cell as a clickable element and forwards clicks to the server. The client script
 * fires a row-event on the grid carrying the cell's row and column index, and RowEvent reads those
 * values back through its EventData expressions. Listeners are attached to the grid component
 * given at construction.
 */
package com.vaadin.flow.components.vaadin.renderers;

import com.vaadin.annotations.DomEvent;
import com.vaadin.annotations.EventData;
import com.vaadin.flow.components.vaadin.VaadinGrid;
import com.vaadin.flow.event.ComponentEventListener;
import com.vaadin.shared.Registration;
import com.vaadin.ui.Component;
import com.vaadin.ui.ComponentEvent;

public class ButtonRenderer extends VaadinGrid.Render {

    @DomEvent("row-event")
    public static class RowEvent extends ComponentEvent<VaadinGrid> {

        public int rowIndex;
        public int colIndex;

        public RowEvent(VaadinGrid source, boolean fromClient, @EventData("event.detail.rowIndex") int rowIndex, @EventData("event.detail.colIndex") int colIndex) {
            super(source, fromClient);
            this.rowIndex = rowIndex;
            this.colIndex = colIndex;
        }
    }

    private Component grid;
    public Registration handler;


    public ButtonRenderer(Component grid, String tag, String txt) {
        this.grid = grid;

        setHtml("<"+tag+">" + txt + "</"+tag+">");
        setSelector(tag);
        // Stopping propagation keeps the click from reaching the grid itself. The detail keys
        // rowIndex and colIndex must match the EventData paths in RowEvent.
        setConfJs(
                "element.addEventListener('click', function(e) {\n" +
                        "  e.stopPropagation();\n" +
                        "  grid.fire('row-event', {rowIndex: element.cell.row.index, colIndex: element.cell.index});\n" +
                        "})");
    }

    public ButtonRenderer(Component grid, String txt) {
        this(grid, "button", txt);
    }

    public ButtonRenderer(Component grid) {
        this(grid, "");
        // With no fixed text, the element shows the cell's own data.
        setDataJs("element.textContent = element.cell.data");
    }

    /**
     * Only the most recent registration is kept in handler.
     */
    public ButtonRenderer addButtonListener(ComponentEventListener<RowEvent> listener) {
        handler = grid.addListener(RowEvent.class, listener);
        return this;
    }


}
