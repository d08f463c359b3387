/*
 * Converts client-originated selection changes on a grid into steps on the session's Selectable,
 * and supplies the row-matching text that both this class and the context-menu recorder use to
 * target a row. record() registers one tracked selection listener unless the grid has no
 * selection. Single-selection events become a select or a deselectAll, and multi-selection events
 * go through recordMultiSelection. Row text comes from the columns named in an element attribute,
 * resolved on every call, with the full row text as the fallback.
 */
package com.vaadin.flow.component.grid;

import com.vaadin.flow.automation.Recordable;
import com.vaadin.flow.automation.RecordingSession;
import com.vaadin.flow.automation.Selectable;
import com.vaadin.flow.data.selection.MultiSelectionEvent;

import java.util.ArrayList;
import java.util.List;
import java.util.Set;
import java.util.logging.Logger;

/**
 * Records a {@link Grid}'s client-side selection changes as
 * {@code selectByContentMatching}, {@code selectAll} or {@code deselectAll}
 * steps on the session's {@link Selectable}. Grids using
 * {@link GridNoneSelectionModel} are skipped.
 */
final class GridRecordableAdapter<T> implements Recordable {

    private static final Logger LOG = Logger.getLogger(
            GridRecordableAdapter.class.getName());
    /**
     * Read from the grid's element on every rowSelectorText call, so a change to the attribute
     * applies to the next recorded step.
     */
    static final String SELECTOR_COLUMNS_ATTRIBUTE = "draiv-row-selector-columns";

    private final Grid<T> grid;

    GridRecordableAdapter(Grid<T> grid) {
        this.grid = grid;
    }

    @Override
    public void record(RecordingSession session) {
        // The selection model is checked once, when recording starts; a model swapped in later is
        // not checked here.
        if (grid.getSelectionModel() instanceof GridNoneSelectionModel) {
            return;
        }
        session.track(grid.addSelectionListener(event -> {
            // Selection changes made on the server are skipped, so programmatic selects by the
            // application are not recorded.
            if (!event.isFromClient()) {
                return;
            }
            // The Selectable is fetched from the session for each event.
            Selectable selectable = session.on(grid, Selectable.class);
            if (event instanceof MultiSelectionEvent<?, ?> multi) {
                @SuppressWarnings("unchecked")
                var change = (MultiSelectionEvent<Grid<T>, T>) multi;
                recordMultiSelection(selectable, change);
            } else {
                // Single selection: the newly selected item, or an empty
                // selection ⇒ deselect everything.
                event.getFirstSelectedItem().ifPresentOrElse(
                        item -> selectable.selectByContentMatching(
                                rowSelectorText(grid, item)),
                        selectable::deselectAll);
            }
        }));
    }

    private void recordMultiSelection(Selectable selectable,
            MultiSelectionEvent<Grid<T>, T> change) {
        Set<T> selected = change.getAllSelectedItems();
        // An empty result is a deselectAll; a change with removals is
        // replayed as deselectAll followed by selecting every remaining row.
        if (selected.isEmpty()) {
            selectable.deselectAll();
        } else if (change.getRemovedSelection().isEmpty()) {
            // Additions only: every row at once is selectAll(); otherwise
            // each added row is selected individually.
            if (change.getAddedSelection().size() > 1 && isEveryRow(selected)) {
                selectable.selectAll();
            } else {
                change.getAddedSelection().forEach(item -> selectable
                        .selectByContentMatching(rowSelectorText(grid, item)));
            }
        } else {
            // For example, going from {A, B} to {B, C} removes A, so it is recorded as deselectAll
            // followed by B and C, in the iteration order of getAllSelectedItems.
            selectable.deselectAll();
            selected.forEach(item -> selectable.selectByContentMatching(
                    rowSelectorText(grid, item)));
        }
    }

    /**
     * Whether the selection covers every item of the grid. Only in-memory
     * providers are checked; with any other provider this is {@code false}.
     */
    private boolean isEveryRow(Set<T> selected) {
        // For other providers the count is never taken, so an addition of several rows there is
        // always recorded row by row.
        if (!grid.getDataProvider().isInMemory()) {
            return false;
        }
        // Compares sizes only, not which items are selected.
        return grid.getGenericDataView().getItems().count() == selected
                .size();
    }

    /**
     * The text identifying a grid row, used to match the row on replay: the
     * cell text of every column named in the
     * {@code draiv-row-selector-columns} attribute (a comma-separated list of
     * column keys or headers), joined with one space in the grid's column
     * order. With no resolvable column configured, or no configured column
     * rendering any text, the whole row text is used.
     */
    static <T> String rowSelectorText(Grid<T> grid, T item) {
        // Columns are resolved on every call, so an unknown token logs its warning each time a row
        // text is built.
        List<Grid.Column<T>> columns = selectorColumns(grid);
        if (columns.isEmpty()) {
            LOG.warning(() -> "Grid recording: no '"
                    + GridRecordableAdapter.SELECTOR_COLUMNS_ATTRIBUTE
                    + "' attribute on the grid; recording the full row text, which includes every column and may not replay if the row has volatile content (dates, timestamps). Set "
                    + GridRecordableAdapter.SELECTOR_COLUMNS_ATTRIBUTE
                    + " to the identifying column key(s) or header(s).");
            return GridRowText.of(grid, item);
        }
        StringBuilder sb = new StringBuilder();
        // The loop walks grid.getColumns() rather than the attribute list, so the output follows
        // grid order and includes configured hidden columns. With the attribute "name,id", columns
        // id then name, and a row with id 7 and name Ann, the result is "7 Ann". Empty cells are
        // skipped and add no separator.
        for (Grid.Column<T> col : grid.getColumns()) {
            if (!columns.contains(col)) {
                continue;
            }
            String cell = GridCellText.of(col, item);
            if (cell.isEmpty()) {
                continue;
            }
            if (sb.length() > 0) {
                sb.append(' ');
            }
            sb.append(cell);
        }
        if (sb.length() > 0) {
            return sb.toString();
        }
        // Reached when every configured column rendered empty text for this item.
        LOG.warning(() -> "Grid recording: the configured "
                + GridRecordableAdapter.SELECTOR_COLUMNS_ATTRIBUTE
                + " column(s) rendered no text for the selected row; recording the full row text, which includes every column and may not replay if the row has volatile content (dates, timestamps).");
        return GridRowText.of(grid, item);
    }

    /**
     * The columns configured via the {@code draiv-row-selector-columns}
     * attribute, resolved to the grid's column instances in attribute order.
     * Unresolvable tokens are logged and ignored. Empty when the attribute is
     * missing or blank.
     */
    @SuppressWarnings("unchecked")
    private static <T> List<Grid.Column<T>> selectorColumns(Grid<T> grid) {
        // A null or blank attribute yields an empty list, which rowSelectorText treats as not
        // configured.
        String attribute = grid.getElement().getAttribute(SELECTOR_COLUMNS_ATTRIBUTE);
        if (attribute == null || attribute.isBlank()) {
            return List.of();
        }
        List<Grid.Column<T>> resolved = new ArrayList<>();
        // Tokens are split on commas and trimmed; empty tokens such as the middle of "a,,b" are
        // skipped silently. A token that resolves to a column already listed adds a duplicate,
        // which the contains() check in rowSelectorText makes harmless.
        for (String token : attribute.split(",")) {
            String id = token.trim();
            if (!id.isEmpty()) {
                GridColumns.tryResolve(grid, id).ifPresentOrElse(
                        resolved::add, () -> LOG.warning(
                                () -> "Grid recording: "
                                        + SELECTOR_COLUMNS_ATTRIBUTE
                                        + " references unknown column '" + id
                                        + "' (no key or header match); ignoring it."));
            }
        }
        return resolved;
    }

}
