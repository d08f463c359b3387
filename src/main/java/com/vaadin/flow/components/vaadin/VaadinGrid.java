/*
 * Wraps the vaadin-grid web element as a server-side component. Column definitions are built as
 * JSON objects and pushed to the element, and plain properties map to element getters and setters.
 * The constructor runs a client-side script that hooks item loading and column setting. The grid
 * then fetches items by firing items-requested, and a server listener answers through
 * ItemsRequestedEvent.callback. DOM events for selection, sort order, clicks and selection mode
 * become typed events whose fields are filled from event data expressions.
 */
package com.vaadin.flow.components.vaadin;

import com.vaadin.annotations.DomEvent;
import com.vaadin.annotations.EventData;
import com.vaadin.annotations.HtmlImport;
import com.vaadin.annotations.Tag;
import com.vaadin.flow.event.ComponentEventListener;
import com.vaadin.flow.html.HtmlContainer;
import com.vaadin.shared.Registration;
import com.vaadin.ui.ComponentEvent;
import com.vaadin.ui.PropertyDescriptor;
import com.vaadin.ui.PropertyDescriptors;
import com.vaadin.ui.UI;

import elemental.json.Json;
import elemental.json.JsonArray;
import elemental.json.impl.JreJsonFactory;
import elemental.json.impl.JreJsonObject;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

@HtmlImport("bower_components/vaadin-grid/vaadin-grid.html")
@Tag("vaadin-grid")
public class VaadinGrid extends HtmlContainer {

	/**
	 * Shared by Column and Render, so every builder object is made with the same JSON factory and
	 * is sent to the client as plain JSON.
	 */
	private static final JreJsonFactory JRE_JSON_FACTORY = new JreJsonFactory();

	/**
	 * Fluent builder for one column definition; each setter stores one key and returns this, so
	 * calls chain, e.g. new Column().setName("id").setWidth(80) gives {name: "id", width: 80}.
	 */
	public static class Column extends JreJsonObject {

		public Column() {
			super(JRE_JSON_FACTORY);
		}

		public Column setFlex(int v) {
			this.put("flex", v);
			return this;
		}

		public Column setMinWidth(int v) {
			this.put("minWidth", v);
			return this;
		}

		public Column setName(String v) {
			this.put("name", v);
			return this;
		}

		public Column setSortable(boolean v) {
			this.put("sortable", v);
			return this;
		}

		public Column setSortDirection(String v) {
			this.put("sortDirection", v);
			return this;
		}

		public Column setWidth(int v) {
			this.put("width", v);
			return this;
		}

		/**
		 * Stored under the key render, which the client script checks to decide whether the column
		 * gets a renderer function.
		 */
		public Column setRenderer(Render v) {
			this.put("render", v);
			return this;
		}
	}

	/**
	 * Tells the client script how to draw a cell. html fills a cell that has no child nodes yet.
	 * selector picks the element inside the cell that the scripts receive, falling back to the
	 * cell itself. prejs runs once per fresh cell with element and grid. js runs on every render
	 * with element, cell and grid.
	 */
	public static class Render extends JreJsonObject {

		public Render() {
			super(JRE_JSON_FACTORY);
		}

		public Render setHtml(String v) {
			this.put("html", v);
			return this;
		}

		public Render setDataJs(String v) {
			this.put("js", v);
			return this;
		}

		/**
		 * Stored as prejs, so it runs only when the cell had no child nodes before this render,
		 * unlike setDataJs which runs every time.
		 */
		public Render setConfJs(String v) {
			this.put("prejs", v);
			return this;
		}

		public Render setSelector(String v) {
			this.put("selector", v);
			return this;
		}
	}

	private JsonArray columns;

	/**
	 * Replaces the whole column list. Each column is appended at index length(), so three columns
	 * land at 0, 1 and 2, and an empty call sends an empty array. The array goes to _columns
	 * rather than columns, so the client setter installed by the constructor can add renderers
	 * before assigning columns.
	 */
	public void setColumns(Column... cols) {
		columns = Json.createArray();
		for (Column c : cols) {
			columns.set(columns.length(), c);
		}
		getElement().setPropertyJson("_columns", columns);
	}

	/**
	 * Typed accessor for the frozenColumns property; reads return 0 until a value is set.
	 */
	private static PropertyDescriptor<Integer, Integer> FROZEN_COLUMNS = PropertyDescriptors
			.propertyWithDefault("frozenColumns", 0);

	public int getFrozenColumns() {
		return get(FROZEN_COLUMNS);
	}

	public void setFrozenColumns(int value) {
		set(FROZEN_COLUMNS, value);
	}

	public void setSize(int i) {
		getElement().setProperty("size", i);
	}

	/**
	 * Returns 0 while the size property is unset.
	 */
	public int getSize() {
		return getElement().getProperty("size", 0);
	}

	@DomEvent("items-requested")
	public static class ItemsRequestedEvent extends ComponentEvent<VaadinGrid> {
		/**
		 * Start position and number of items the grid asked for, read from itemsParams, which the
		 * client script stores just before firing the event.
		 */
		public int index = 0;
		public int count = 0;
		private VaadinGrid grid;

		public ItemsRequestedEvent(VaadinGrid source, boolean fromClient,
				@EventData("element.itemsParams.index") int index,
				@EventData("element.itemsParams.count") int count) {
			super(source, fromClient);
			this.grid = source;
			this.index = index;
			this.count = count;
		}

		/**
		 * Calls the client-side itemsCallback with the items and total size. That callback hands
		 * them to the grid and then clears itself; until that happens, the client ignores further
		 * item requests. Needs a current UI on the calling thread.
		 */
		public void callback(JsonArray items, int size) {
			UI.getCurrent().getPage().executeJavaScript("$0.itemsCallback($1, $2)", grid, items, size);
		}
	}

	public Registration addItemsRequestedListener(ComponentEventListener<ItemsRequestedEvent> listener) {
		return addListener(ItemsRequestedEvent.class, listener);
	}

	@DomEvent("selected-items-changed")
	public static class SelectedItemsChangedEvent extends ComponentEvent<VaadinGrid> {
		/**
		 * Selected row indexes, with JSON numbers narrowed to int, e.g. [0.0, 3.0] gives [0, 3];
		 * an empty selection leaves the list empty.
		 */
		public List<Integer> selected = new ArrayList<>();

		public SelectedItemsChangedEvent(VaadinGrid source, boolean fromClient,
				@EventData("element.selection.selected()") JsonArray sel) {
			super(source, fromClient);
			for (int i = 0; i < sel.length(); i++)
				selected.add((int) sel.getNumber(i));
		}
	}

	public Registration addSelectedChangedListener(ComponentEventListener<SelectedItemsChangedEvent> listener) {
		return addListener(SelectedItemsChangedEvent.class, listener);
	}

	@DomEvent("sort-order-changed")
	public static class SortOrderChangedEvent extends ComponentEvent<VaadinGrid> {
		/**
		 * Both defaults are overwritten by the constructor and come from the first sort order
		 * entry only.
		 */
		public int dir = 1;
		public int column = -1;

		public SortOrderChangedEvent(VaadinGrid source, boolean fromClient,
				@EventData("element.sortOrder[0].direction") String dir,
				@EventData("element.sortOrder[0].column") int column) {
			super(source, fromClient);
			// Only the string asc maps to 1; desc or any other value, including null, maps to -1.
			this.dir = "asc".equals(dir) ? 1 : -1;
			this.column = column;
		}
	}

	public Registration addSortOrderChangeListener(ComponentEventListener<SortOrderChangedEvent> listener) {
		return addListener(SortOrderChangedEvent.class, listener);
	}

	// Client-side patch: lazy item loading through the items-requested event
	// and column renderers built from the Render settings.
	private static final String MONKEY_PATCH_JS = 
	  "if (!$0.items) $0.items = function (params, callback) {\n"
	+ "  if ($0.itemsCallback) return;\n" 
	+ "  $0.itemsParams = params;\n"
	+ "  $0.itemsCallback = function(items, size) {\n"
	+ "    callback(items, size);\n"
	+ "    $0.itemsCallback = null;\n"
	+ "  };\n"
	+ "  $0.fire('items-requested');\n"
	+ "};\n"
	
	+ "var cols = $0._columns;\n"
	+ "Object.defineProperty($0, '_columns', {\n"
	+ "  set: function(arr) { \n"
	+ "    arr.forEach(function(o) {\n"
	+ "      if(o.render) o.renderer = function(cell) {\n"
	+ "        var first = !cell.element.hasChildNodes();\n"
	+ "        if (first && o.render.html) cell.element.innerHTML = o.render.html;\n"
	+ "        var elem = o.render.selector && cell.element.querySelector(o.render.selector) || cell.element;\n"
	+ "        elem.cell = {index: cell.index, columnName: cell.columnName, data: cell.data, row: {index: cell.row.index, data: cell.row.data}};\n"
	+ "        if (first && o.render.prejs) {window.eval.call(window,'(function (element, grid) {' + o.render.prejs + '})')(elem, $0);}\n"
	+ "        if (o.render.js) window.eval.call(window,'(function (element, cell, grid) {' + o.render.js + '})')(elem, cell, $0);\n"
	+ "      };\n"
	+ "    });\n"
	+ "    $0.columns = arr;\n"
	+ "  }\n" + "});\n"
	+ "$0._columns = cols;\n"

	// vaadin-grid specific code
	+ "$0.reset = function() {\n"
	+ "  $0.refreshItems();\n"
	+ "};\n" 
	+ "\n"
	;

	/**
	 * Runs the script with this grid's element as $0. It defines items only when none is set, and
	 * wraps _columns with a setter that adds renderers before assigning columns. It reassigns any
	 * _columns value already present so it passes through that setter, and adds a reset function
	 * that calls refreshItems. Requires UI.getCurrent() to be non-null when the grid is created.
	 */
	public VaadinGrid() {
		UI.getCurrent().getPage().executeJavaScript(
				  MONKEY_PATCH_JS
				, this
		);
	}

	public boolean isHidden() {
		return getElement().getProperty("hidden", false);
	}

	public void setHidden(boolean value) {
		getElement().setProperty("hidden", value);
	}

	public boolean isDisabled() {
		return getElement().getProperty("disabled", false);
	}

	public void setDisabled(boolean value) {
		getElement().setProperty("disabled", value);
	}

	/**
	 * Casts the raw sortOrder value, so a value of another JSON type makes the cast fail.
	 */
	public JsonArray getSortOrder() {
		return (JsonArray) getElement().getPropertyRaw("sortOrder");
	}

	public void setSortOrder(JsonArray value) {
		getElement().setPropertyJson("sortOrder", value);
	}

	public double getVisibleRows() {
		return getElement().getProperty("visibleRows", 0.0);
	}

	public void setVisibleRows(double value) {
		getElement().setProperty("visibleRows", value);
	}

	/**
	 * Like scrollToEnd and scrollToStart, this queues a script call on the element through the
	 * current UI, so a current UI is required.
	 */
	public void refreshItems() {
		UI.getCurrent().getPage().executeJavaScript("$0.refreshItems()", this);
	}

	public void scrollToEnd() {
		UI.getCurrent().getPage().executeJavaScript("$0.scrollToEnd()", this);
	}

	public void scrollToStart() {
		UI.getCurrent().getPage().executeJavaScript("$0.scrollToStart()", this);
	}

	@DomEvent("click")
	public static class ClickEvent extends ComponentEvent<VaadinGrid> {
		public ClickEvent(VaadinGrid source, boolean fromClient) {
			super(source, fromClient);
		}
	}

	public Registration addClickListener(ComponentEventListener<ClickEvent> listener) {
		return addListener(ClickEvent.class, listener);
	}

	@DomEvent("selection-mode-changed")
	public static class SelectionModeChangedEvent extends ComponentEvent<VaadinGrid> {
		public SelectionModeChangedEvent(VaadinGrid source, boolean fromClient) {
			super(source, fromClient);
		}
	}

	public Registration addSelectionModeChangedListener(ComponentEventListener<SelectionModeChangedEvent> listener) {
		return addListener(SelectionModeChangedEvent.class, listener);
	}

}
