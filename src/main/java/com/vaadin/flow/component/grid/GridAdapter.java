/*
 * Answers automation calls for one Grid by driving the grid's server-side API. Row indexes resolve
 * through the generic data view. Columns resolve through the visible-column list or by key and
 * header lookup, and row and cell text come from GridRowText and GridCellText. Selection goes to
 * the grid's select and deselect, while sorting rebuilds the sort-order list and hands it to
 * Grid.sort. Clicks fire ItemClickEvent or ItemDoubleClickEvent straight on the grid, sometimes
 * after clicking components rendered in a cell. Content searches scan at most 100 items, walking
 * TreeGrid hierarchies depth first.
 */
package com.vaadin.flow.component.grid;

import com.vaadin.flow.automation.CapabilityDescriptor;
import com.vaadin.flow.automation.Indexable;
import com.vaadin.flow.automation.ItemClickable;
import com.vaadin.flow.automation.MetaKey;
import com.vaadin.flow.automation.MouseButton;
import com.vaadin.flow.automation.Readable;
import com.vaadin.flow.automation.ReadableCell;
import com.vaadin.flow.automation.Selectable;
import com.vaadin.flow.automation.SelectableCell;
import com.vaadin.flow.automation.Sortable;
import com.vaadin.flow.automation.component.ContentMatch;
import com.vaadin.flow.automation.component.Paging;
import com.vaadin.flow.component.ClickEvent;
import com.vaadin.flow.component.Component;
import com.vaadin.flow.component.ComponentUtil;
import com.vaadin.flow.component.UI;
import com.vaadin.flow.component.grid.contextmenu.GridContextMenu;
import com.vaadin.flow.component.query.ComponentReach;
import com.vaadin.flow.component.treegrid.TreeGrid;
import com.vaadin.flow.data.provider.DataGenerator;
import com.vaadin.flow.data.provider.SortDirection;
import com.vaadin.flow.data.provider.SortOrder;
import com.vaadin.flow.data.provider.hierarchy.HierarchicalDataProvider;
import com.vaadin.flow.data.provider.hierarchy.HierarchicalQuery;
import com.vaadin.flow.data.renderer.ComponentRenderer;
import com.vaadin.flow.dom.DomEvent;
import com.vaadin.flow.internal.JacksonUtils;
import com.vaadin.flow.internal.nodefeature.ElementListenerMap;
import com.vaadin.flow.internal.nodefeature.ElementPropertyMap;
import com.vaadin.flow.internal.nodefeature.PropertyChangeDeniedException;

import java.lang.reflect.Field;
import java.util.ArrayDeque;
import java.util.ArrayList;
import java.util.Deque;
import java.util.HashMap;
import java.util.HashSet;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.Optional;
import java.util.Set;
import java.util.function.BiPredicate;
import java.util.stream.Stream;

import tools.jackson.databind.node.ObjectNode;

/**
 * Default adapter for {@link Grid}, implementing selection, indexed and cell readback, sorting and
 * item clicks on the grid's data view, selection model, columns and item-click events.
 */
final class GridAdapter<T> implements Selectable, Readable, Indexable, ReadableCell,
        Sortable, ItemClickable, SelectableCell {

    /**
     * The only state; columns, items, selection and sort order are read from it afresh on every
     * call.
     */
    private final Grid<T> grid;

    GridAdapter(Grid<T> grid) {
        this.grid = grid;
    }

    // ---- Selectable ----

    @Override
    public void selectByIndex(int index) {
        // An invalid index throws in rowAt before the selection is touched.
        grid.select(rowAt(index));
    }

    @Override
    public void deselectByIndex(int index) {
        grid.deselect(rowAt(index));
    }

    /** The row object at {@code index} in the grid's data view. */
    private T rowAt(int index) {
        // Negative indexes are rejected here. Indexes past the end surface as
        // IndexOutOfBoundsException from the data view and are rethrown as
        // IllegalArgumentException, so callers see one exception type.
        if (index < 0) {
            throw new IllegalArgumentException("index " + index + " out of bounds");
        }
        try {
            return grid.getGenericDataView().getItem(index);
        } catch (IndexOutOfBoundsException e) {
            throw new IllegalArgumentException("index " + index + " out of bounds", e);
        }
    }

    @Override
    public String cellText(int index, int column) {
        T row = rowAt(index);
        // The column index counts visible columns only: with columns A, hidden B and C, index 1 is
        // C.
        List<Grid.Column<T>> cols = visibleColumns();
        if (column < 0 || column >= cols.size()) {
            throw new IllegalArgumentException(
                "column index " + column + " out of bounds (size " + cols.size() + ")");
        }
        return cellTextOf(cols.get(column), row);
    }

    @Override
    public String cellText(int index, String field) {
        // The field may be a column key or a visible header text, resolved as in GridColumns.
        return cellTextOf(resolveColumn(field), rowAt(index));
    }

    private String cellTextOf(Grid.Column<T> column, T row) {
        return GridCellText.of(column, row);
    }

    @Override
    public void selectByContent(String text) {
        // match lowercases both sides before String::equals, so this is a whole-row,
        // case-insensitive match. The error message appends ContentMatch.noMatch's text.
        grid.select(match(text, String::equals).orElseThrow(
            () -> new IllegalArgumentException("No row exactly matching '" + text + "'. " + noMatch(text))));
    }

    @Override
    public void selectByContentMatching(String text) {
        // ContentMatch.find decides the matching rule over the same at most 100 collected items.
        grid.select(ContentMatch.find(text, allItems(), it -> GridRowText.of(grid, it), "row")
            .orElseThrow(() -> new IllegalArgumentException(noMatch(text))));
    }

    @Override
    public void deselectByContent(String text) {
        grid.deselect(match(text, String::equals).orElseThrow(
            () -> new IllegalArgumentException("No row exactly matching '" + text + "'")));
    }

    @Override
    public void selectAll() {
        if (!multiSelect()) {
            throw new UnsupportedOperationException("selectAll requires a multi-select grid");
        }
        // Replaces the whole multi-select value with the collected items, at most 100, and keeps
        // their order through the LinkedHashSet.
        grid.asMultiSelect().setValue(new LinkedHashSet<>(allItems()));
    }

    @Override
    public void deselectAll() {
        grid.deselectAll();
    }

    @Override
    public void selectByCellText(int column, String text) {
        List<Grid.Column<T>> cols = visibleColumns();
        if (column < 0 || column >= cols.size()) {
            throw new IllegalArgumentException(
                "column index " + column + " out of bounds (size " + cols.size() + ")");
        }
        selectFirstByCell(cols.get(column), text, "index " + column);
    }

    @Override
    public void selectByCellText(String columnKeyOrHeader, String text) {
        selectFirstByCell(resolveColumn(columnKeyOrHeader), text, "column '" + columnKeyOrHeader + "'");
    }

    private void selectFirstByCell(Grid.Column<T> column, String text, String columnDesc) {
        // Both sides are lowercased, so "ALICE" matches a cell reading "alice". A null text
        // becomes "" and matches an empty cell.
        String want = text == null ? "" : text.toLowerCase();
        // Only the first matching row is selected, even in a multi-select grid.
        T hit = allItems().stream()
            .filter(r -> GridCellText.of(column, r).toLowerCase().equals(want))
            .findFirst()
            .orElseThrow(() -> new IllegalArgumentException(
                "No row with column " + columnDesc + " = '" + text + "'"));
        grid.select(hit);
    }

    @Override
    public boolean multiSelect() {
        return grid.getSelectionMode() == Grid.SelectionMode.MULTI;
    }

    @Override
    public boolean compositeContent() {
        return true;
    }

    @Override
    public Object value() {
        // The first element of the selected set, or null when nothing is selected.
        return grid.getSelectedItems().stream().findFirst().orElse(null);
    }

    @Override
    public List<Object> values() {
        return new ArrayList<>(grid.getSelectedItems());
    }

    @Override
    public List<String> items(String filter, int offset, int limit) {
        // Without a filter, the requested range is fetched from the data view; at most 100 rows
        // are returned per call.
        int start = Math.max(0, offset);
        // limit is clamped to 0..100 and a negative offset becomes 0. For example, offset 3 and
        // limit 250 give start 3 and 100 rows, so items 3 through 102 of the data view are read.
        int capped = Math.min(Math.max(0, limit), Paging.MAX_LIMIT);
        boolean filtered = filter != null && !filter.isBlank();
        List<String> window = new ArrayList<>();
        // A filter looks at every row, and the offset then counts matching rows, as in Paging.
        (filtered ? grid.getGenericDataView().getItems()
                : grid.getGenericDataView().getItems(start, capped))
                .forEach(item -> window.add(GridRowText.of(grid, item)));
        return Paging.page(window, filter, filtered ? start : 0, capped);
    }

    @Override
    public List<String> options(String filter, int offset, int limit) {
        // For a grid, options and items are the same row listing.
        return items(filter, offset, limit);
    }

    @Override
    public int count() {
        // Use definedSize to avoid materializing the items stream when the provider knows its size;
        // fall back to the stream otherwise.
        var communicator = grid.getDataCommunicator();
        return communicator.isDefinedSize()
                ? communicator.getDataProviderSize()
                : (int) grid.getGenericDataView().getItems().count();
    }

    @Override
    public CapabilityDescriptor descriptor() {
        // The descriptor names only Selectable, although the adapter implements the other
        // interfaces too.
        return CapabilityDescriptor.of(Selectable.class);
    }

    // ---- Sortable ----

    @Override
    public void sortByColumnIndex(int index) {
        // columnAt indexes the visible columns with List.get, so an out-of-range index throws
        // IndexOutOfBoundsException here.
        cycleSort(columnAt(index));
    }

    @Override
    public void sortByColumnKey(String key) {
        // requireColumn matches a column key only, unlike resolveColumn, which also accepts header
        // text.
        cycleSort(requireColumn(key));
    }

    @Override
    public String sortDirectionByIndex(int index) {
        return sortDirectionOf(columnAt(index));
    }

    @Override
    public String sortDirectionByKey(String key) {
        return sortDirectionOf(requireColumn(key));
    }

    @Override
    public boolean sortableByIndex(int index) {
        return columnAt(index).isSortable();
    }

    @Override
    public boolean sortableByKey(String key) {
        return requireColumn(key).isSortable();
    }

    private Grid.Column<T> columnAt(int index) {
        return visibleColumns().get(index);
    }

    private Grid.Column<T> requireColumn(String key) {
        Grid.Column<T> col = grid.getColumnByKey(key);
        if (col == null) {
            throw new IllegalArgumentException("No column for key '" + key + "'");
        }
        return col;
    }

    private SortDirection currentDirection(Grid.Column<T> col) {
        // The direction of the first sort-order entry for this column, or null when the column is
        // not in the current sort.
        return grid.getSortOrder().stream()
                .filter(o -> col.equals(o.getSorted()))
                .map(SortOrder::getDirection)
                .findFirst().orElse(null);
    }

    private String sortDirectionOf(Grid.Column<T> col) {
        if (!col.isSortable()) {
            throw new IllegalArgumentException("column is not sortable");
        }
        SortDirection dir = currentDirection(col);
        // Returns the enum name ("ASCENDING" or "DESCENDING"), or "NONE" when the column is
        // unsorted.
        return dir == null ? "NONE" : dir.name();
    }

    /**
     * Cycles NONE -> ASC -> DESC -> NONE for one column, matching a user's successive header clicks.
     * With multi-sort enabled on the grid the column's sort is upserted into the existing order rather
     * than replacing it, and a click on a DESC column drops it. The sort is set directly via
     * {@link Grid#sort(List)}. The clicked column goes first, or last when the grid's
     * {@code multi-sort-priority} attribute is "append".
     */
    private void cycleSort(Grid.Column<T> col) {
        if (!col.isSortable()) {
            throw new IllegalArgumentException("column is not sortable");
        }
        // The direction is read before the list is edited, because the next step removes this
        // column's own entry.
        SortDirection current = currentDirection(col);
        List<GridSortOrder<T>> orders = new ArrayList<>(grid.getSortOrder());
        if (grid.isMultiSort()) {
            // With multi-sort, only this column's entry is removed (by identity) and the other
            // entries keep their order. With single sort, every entry is dropped, so the column
            // ends up sorted alone.
            orders.removeIf(o -> o.getSorted() == col);
        } else {
            orders.clear();
        }
        boolean appendPriority = "append".equals(grid.getElement().getAttribute("multi-sort-priority"));
        // Example: with orders [B asc] and the append priority, clicking A gives [B asc, A asc];
        // otherwise it gives [A asc, B asc].
        int insertAt = appendPriority ? orders.size() : 0;
        if (current == null) {
            // build() returns a list of sort orders, and its first entry is the one for this
            // column.
            orders.add(insertAt, GridSortOrder.asc(col).build().get(0));
        } else if (current == SortDirection.ASCENDING) {
            orders.add(insertAt, GridSortOrder.desc(col).build().get(0));
        }
        // DESCENDING: already filtered out -> sort cleared
        grid.sort(orders);
    }

    // ---- ItemClickable ----

    @Override
    public void clickItem(int rowIndex, MouseButton button, Set<MetaKey> modifiers) {
        // A right click opens the context menu and fires no item-click event, so the modifiers go
        // unused on this path.
        if (button == MouseButton.RIGHT) {
            // firstVisibleColumn is null when no column is visible, and idOf then passes a null
            // column id along.
            contextClick(rowIndex, firstVisibleColumn());
            return;
        }
        click(rowIndex, firstVisibleColumn(), button, modifiers);
    }

    @Override
    public void rightClickItem(int rowIndex, String columnKeyOrHeader) {
        contextClick(rowIndex, resolveColumn(columnKeyOrHeader));
    }

    /**
     * Opens the grid's context menu for the row at {@code rowIndex}.
     *
     * <p>This synthesizes the menu's {@code vaadin-context-menu-before-open} event with the row's key and
     * column id attached as {@code event.detail}, and sets the {@code opened} property of each attached
     * menu targeting this grid as a client change.
     */
    private void contextClick(int rowIndex, Grid.Column<T> column) {
        // The index is resolved first, so an invalid index fails before any property is set or any
        // event is fired.
        contextClick(rowAt(rowIndex), column);
    }

    /** Opens the context menu for a specific row found by content match (expanding ancestors to reach it). */
    @Override
    public void rightClickItemMatching(String text) {
        // Tree items are collected from the provider, so they include rows inside collapsed
        // branches; expandAncestors then makes the match reachable.
        T row = ContentMatch.find(text, allItems(), it -> GridRowText.of(grid, it), "row")
            .orElseThrow(() -> new IllegalArgumentException(noMatch(text)));
        expandAncestors(row);
        contextClick(row, firstVisibleColumn());
    }

    private void contextClick(T row, Grid.Column<T> column) {
        // The key the data communicator's key mapper assigns to this item, the same key carried by
        // item-click events.
        String itemKey = keyOf(row);
        String columnId = idOf(column);

        // Record the context-menu target on the grid element.
        grid.getElement().setProperty("_contextMenuTargetItemKey", itemKey);
        grid.getElement().setProperty("_contextMenuTargetColumnId", columnId);

        // Open through the same event the native gesture fires, with the item/column in its detail.
        ObjectNode detail = JacksonUtils.createObjectNode();
        detail.put("key", itemKey);
        detail.put("columnId", columnId);
        ObjectNode data = JacksonUtils.createObjectNode();
        // The detail object is stored under the "event.detail" key, so listeners of this DOM event
        // that read event.detail get the row key and column id.
        data.set("event.detail", detail);
        // Firing through the element's listener map runs the server-side listeners of this DOM
        // event directly.
        grid.getElement().getNode().getFeature(ElementListenerMap.class).fireEvent(
            new DomEvent(grid.getElement(), "vaadin-context-menu-before-open", data));

        // Mark each attached, closed menu targeting this grid as opened through the client-property path.
        grid.getUI().ifPresent(ui -> attachedMenus(ui)
            .filter(cm -> cm.getTarget() == grid && !cm.isOpened())
            .forEach(cm -> setOpenedAsClient(cm, true)));
    }

    /**
     * Writes {@code opened} on the context menu as a client property change; when that is denied,
     * falls back to a plain server-side property set.
     */
    private static void setOpenedAsClient(GridContextMenu<?> menu, boolean opened) {
        try {
            menu.getElement().getNode().getFeature(ElementPropertyMap.class)
                .deferredUpdateFromClient("opened", opened).run();
        } catch (PropertyChangeDeniedException e) {
            // If the client-style update is refused, the value is still written on the server, so
            // the menu is marked opened either way.
            menu.getElement().setProperty("opened", opened);
        }
    }

    /** The {@link GridContextMenu}s attached to the UI directly or to its active modal component. */
    private static Stream<GridContextMenu<?>> attachedMenus(UI ui) {
        // Only direct children of the UI, plus direct children of the active modal component, are
        // searched; menus nested deeper are not found.
        Stream<Component> candidates = ui.getChildren();
        if (ui.getInternals().hasModalComponent()) {
            candidates = Stream.concat(candidates, ui.getInternals().getActiveModalComponent().getChildren());
        }
        return candidates.filter(GridContextMenu.class::isInstance).map(GridContextMenu.class::cast);
    }

    @Override
    public void clickItem(int rowIndex, String columnKeyOrHeader) {
        // The column is resolved before the row, so an unknown column fails before an index error
        // can.
        Grid.Column<T> column = resolveColumn(columnKeyOrHeader);
        // Click the component rendered in the cell (e.g. a Button inside it), if any, then fire the
        // grid's own item-click event.
        clickCellContent(rowAt(rowIndex), column, 1);
        click(rowIndex, column, MouseButton.LEFT, Set.of());
    }

    @Override
    public void doubleClickItem(int rowIndex, MouseButton button, Set<MetaKey> modifiers) {
        doubleClick(rowIndex, firstVisibleColumn(), button, modifiers);
    }

    @Override
    public void doubleClickItem(int rowIndex, String columnKeyOrHeader) {
        Grid.Column<T> column = resolveColumn(columnKeyOrHeader);
        // Double-click the component rendered in the cell, if any, then fire the grid's own
        // item-double-click event.
        clickCellContent(rowAt(rowIndex), column, 2);
        doubleClick(rowIndex, column, MouseButton.LEFT, Set.of());
    }

    /**
     * Clicks the component rendered in a component-rendered cell so its content reacts. The chain runs
     * from the cell component down through each first visible child; a click event is fired on every
     * component in it, innermost first.
     */
    private void clickCellContent(T row, Grid.Column<T> column, int clickCount) {
        // Null for a column that does not render components, which leaves the chain empty so no
        // click events fire.
        Component cell = renderedComponent(row, column);
        List<Component> chain = new ArrayList<>();
        for (Component c = cell; c != null; c = firstVisibleChild(c)) {
            // Each component is added at the front, so a walk of cell, child, grandchild becomes
            // [grandchild, child, cell] and the innermost fires first.
            chain.addFirst(c);
        }
        for (Component c : chain) {
            // Each event is marked as coming from the client, with -1 coordinates, button 0 and no
            // modifier keys.
            ComponentUtil.fireEvent(c,
                new ClickEvent<>(c, true, -1, -1, -1, -1, clickCount, 0, false, false, false, false));
        }
    }

    /** A component's first visible child. */
    private static Component firstVisibleChild(Component c) {
        return ComponentReach.children(c).stream()
            .filter(Component::isVisible).findFirst().orElse(null);
    }

    /**
     * Returns the component a {@link com.vaadin.flow.data.renderer.ComponentRenderer} wrote for
     * {@code row} in {@code column}, or {@code null} if the column does not render components or the
     * component could not be resolved. The node ids found in the item's generated data are matched
     * against the column's children.
     */
    private Component renderedComponent(T row, Grid.Column<T> column) {
        if (!(column.getRenderer() instanceof ComponentRenderer)) {
            return null; // not a component column: the enclosing cell has no component to click
        }
        try {
            // Reads the column's private composite data generator by reflection. Any lookup or
            // access failure lands in the catch below and returns null.
            Field f = Grid.Column.class.getDeclaredField("compositeDataGenerator");
            f.setAccessible(true);
            @SuppressWarnings("unchecked")
            DataGenerator<T> gen = (DataGenerator<T>) f.get(column);
            ObjectNode data = JacksonUtils.createObjectNode();
            // The generator writes this item's per-row JSON, which for a component renderer
            // includes node-id entries for the rendered components.
            gen.generateData(row, data);
            Set<Integer> nodeIds = new HashSet<>();
            data.properties().forEach(e -> {
                // Every int-valued property whose key ends in "nodeid" counts as a node id; the
                // first child of the column whose state-node id is among them is returned.
                if (e.getKey().endsWith("nodeid") && e.getValue().isInt()) {
                    nodeIds.add(e.getValue().intValue());
                }
            });
            return ComponentReach.children(column).stream()
                .filter(c -> nodeIds.contains(c.getElement().getNode().getId()))
                .findFirst().orElse(null);
        } catch (ReflectiveOperationException | RuntimeException e) {
            return null; // best effort; the caller still fires the grid item-click event
        }
    }

    private void click(int rowIndex, Grid.Column<T> column, MouseButton button, Set<MetaKey> modifiers) {
        T item = rowAt(rowIndex);
        // In single-selection mode an item click toggles the row's selection.
        if (grid.getSelectionMode() == Grid.SelectionMode.SINGLE) {
            // Only single-selection grids change selection here; multi-select and none modes leave
            // it as it is.
            if (grid.getSelectedItems().contains(item)) {
                grid.deselectAll();
            } else {
                grid.select(item);
            }
        }
        // The event is marked as from the client, with -1 for all four coordinates and a click
        // count of 1; each modifier flag is set when its key is in the set.
        ComponentUtil.fireEvent(grid, new ItemClickEvent<>(grid, true,
            keyOf(item), idOf(column), -1, -1, -1, -1,
            1, domButton(button), held(modifiers, MetaKey.CTRL), held(modifiers, MetaKey.SHIFT),
            held(modifiers, MetaKey.ALT), held(modifiers, MetaKey.META)));
    }

    private void doubleClick(int rowIndex, Grid.Column<T> column, MouseButton button, Set<MetaKey> modifiers) {
        T item = rowAt(rowIndex);
        // A click count of 2 and no selection change, unlike click.
        ComponentUtil.fireEvent(grid, new ItemDoubleClickEvent<>(grid, true,
            keyOf(item), idOf(column), -1, -1, -1, -1,
            2, domButton(button), held(modifiers, MetaKey.CTRL), held(modifiers, MetaKey.SHIFT),
            held(modifiers, MetaKey.ALT), held(modifiers, MetaKey.META)));
    }

    private String keyOf(T item) {
        return grid.getDataCommunicator().getKeyMapper().key(item);
    }

    private Grid.Column<T> firstVisibleColumn() {
        List<Grid.Column<T>> cols = visibleColumns();
        // Null when no column is visible; callers then send a null column id.
        return cols.isEmpty() ? null : cols.get(0);
    }

    private static String idOf(Grid.Column<?> column) {
        return column == null ? null : column.getInternalId();
    }

    private static int domButton(MouseButton button) {
        return button.ordinal(); // ordinal used as the DOM button code
    }

    private static boolean held(Set<MetaKey> modifiers, MetaKey key) {
        return modifiers.contains(key);
    }

    // ---- shared helpers ----

    /**
     * The current items, up to 100: from the data view for flat grids, and by depth-first traversal
     * of the hierarchical provider for a {@link TreeGrid}.
     */
    @SuppressWarnings("unchecked")
    private List<T> allItems() {
        // A tree grid is read from its hierarchical provider rather than the data view, so
        // children of collapsed rows are included.
        if (grid instanceof TreeGrid) {
            return treeItems((TreeGrid<T>) grid, new HashMap<>());
        }
        List<T> out = new ArrayList<>();
        // A flat grid uses the first 100 items of the data view.
        grid.getGenericDataView().getItems(0, 100).forEach(out::add);
        return out;
    }

    /** Depth-first traversal of a tree grid (up to 100 items), recording each collected item's parent. */
    private List<T> treeItems(TreeGrid<T> tree, Map<T, T> parents) {
        HierarchicalDataProvider<T, ?> provider = tree.getDataProvider();
        List<T> out = new ArrayList<>();
        Deque<T> stack = new ArrayDeque<>();
        // A query with a null parent fetches the root level. Pushing the roots in reverse makes
        // the first root pop first, so roots A and B, where A has children A1 and A2, are
        // collected as A, A1, A2, B.
        List<T> roots = provider.fetchChildren(new HierarchicalQuery(null, null)).toList();
        for (int i = roots.size() - 1; i >= 0; i--) {
            stack.push(roots.get(i));
        }
        // Collection stops at 100 items and whatever is still on the stack is discarded.
        while (!stack.isEmpty() && out.size() < 100) {
            T item = stack.pop();
            out.add(item);
            if (provider.hasChildren(item)) {
                List<T> children = provider.fetchChildren(new HierarchicalQuery(null, item)).toList();
                for (int i = children.size() - 1; i >= 0; i--) {
                    // Maps each pushed child to its parent, including children pushed but never
                    // collected before the limit. An equal item seen again overwrites its earlier
                    // parent.
                    parents.put(children.get(i), item);
                    stack.push(children.get(i));
                }
            }
        }
        return out;
    }

    /** Expands (open) every collapsed ancestor of {@code item} in a tree grid so it becomes visible. */
    @SuppressWarnings("unchecked")
    private void expandAncestors(T item) {
        if (!(grid instanceof TreeGrid)) {
            return;
        }
        TreeGrid<T> tree = (TreeGrid<T>) grid;
        Map<T, T> parents = new HashMap<>();
        // The returned list is discarded; this call runs only to fill the parents map.
        treeItems(tree, parents);
        List<T> ancestors = new ArrayList<>();
        for (T p = parents.get(item); p != null; p = parents.get(p)) {
            // Inserting each parent at the front orders the ancestors root first: for A > A1 >
            // A1a, the ancestors of A1a become [A, A1].
            ancestors.add(0, p);
        }
        // Ancestors that are already expanded are skipped, and the collapsed ones are expanded in
        // one call.
        List<T> toExpand = ancestors.stream().filter(a -> !tree.isExpanded(a)).toList();
        if (!toExpand.isEmpty()) {
            tree.expand(toExpand);
        }
    }

    private List<Grid.Column<T>> visibleColumns() {
        return grid.getColumns().stream().filter(Component::isVisible).toList();
    }

    private Grid.Column<T> resolveColumn(String keyOrHeader) {
        return GridColumns.resolveOrThrow(grid, keyOrHeader);
    }

    private String noMatch(String text) {
        return ContentMatch.noMatch(text, allItems(), it -> GridRowText.of(grid, it), "row");
    }

    private Optional<T> match(String text, BiPredicate<String, String> matcher) {
        // A null text becomes "", and both the row text and the needle are lowercased before
        // matcher is applied.
        String needle = text == null ? "" : text.toLowerCase();
        return allItems().stream()
            .filter(item -> matcher.test(GridRowText.of(grid, item).toLowerCase(), needle))
            .findFirst();
    }
}
