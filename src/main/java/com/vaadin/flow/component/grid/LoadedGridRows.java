/*
 * Takes a snapshot of the rows a grid's data communicator holds in its viewport, as cell text for
 * the visible columns, together with the start index and total count. The viewport range comes
 * from a private field read by reflection. Rows are then fetched through the generic data view for
 * that range, clamped to the data size. Each failure path returns an unavailable Result with a
 * short reason.
 */
package com.vaadin.flow.component.grid;

import com.vaadin.flow.component.Component;
import com.vaadin.flow.data.provider.DataCommunicator;
import com.vaadin.flow.internal.Range;

import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.List;

/**
 * The rows currently in a {@link Grid}'s active item viewport, paired with the
 * grid's total size.
 *
 * <p>
 * Reads {@link DataCommunicator}'s private {@code viewportRange} via
 * reflection to find which rows are in the viewport, then fetches those rows
 * through the data view's {@code getItems(offset, limit)}. A failure to reach
 * the viewport internals or the data makes the result
 * {@linkplain Result#unavailable(String) unavailable} rather than throwing.
 */
public final class LoadedGridRows {

    private LoadedGridRows() {
    }

    /**
     * A read of a grid's loaded viewport.
     *
     * @param available
     *            whether the viewport could be read
     * @param start
     *            the first loaded row's index, or {@code 0} when unavailable
     * @param total
     *            the grid's total item count, or {@code 0} when unavailable
     * @param rows
     *            the loaded rows' visible column texts in column order, in
     *            viewport order; empty when unavailable or when nothing is
     *            rendered
     * @param reason
     *            why the read was unavailable, else {@code null}
     */
    public record Result(boolean available, int start, int total,
            List<List<String>> rows, String reason) {

        static Result rows(int start, int total, List<List<String>> rows) {
            return new Result(true, start, total, rows, null);
        }

        /**
         * Unavailable results carry zeroed indices and an empty list, so callers must check
         * available before relying on start or total.
         */
        static Result unavailable(String reason) {
            return new Result(false, 0, 0, List.of(), reason);
        }
    }

    /**
     * Reads the rows currently in {@code grid}'s active item viewport, clamped
     * to its total size.
     */
    public static <T> Result of(Grid<T> grid) {
        DataCommunicator<T> dc = grid.getDataCommunicator();
        // The total is read first and later caps the end of the range.
        int total = dc.getItemCount();
        int start;
        int end;
        try {
            Field f = DataCommunicator.class
                    .getDeclaredField("viewportRange");
            f.setAccessible(true);
            Range range = (Range) f.get(dc);
            // A null range means no viewport has been set yet.
            if (range == null) {
                return Result.unavailable("not yet rendered");
            }
            start = range.getStart();
            end = range.getEnd();
        } catch (ReflectiveOperationException | ClassCastException e) {
            return Result.unavailable("incompatible grid internals");
        }
        // A range of 40 to 90 with a total of 60 gives from 40 and to 60, so 20 rows are fetched.
        // A negative start is raised to 0, and an end below start collapses to from.
        int from = Math.max(0, start);
        int to = Math.min(total, Math.max(from, end));
        // An empty range, or a start at or past the total, still counts as available: start and
        // total are reported with no rows.
        if (from >= to) {
            return Result.rows(from, total, List.of());
        }
        // Only visible columns contribute cells, unlike GridRowText, which reads every column.
        List<Grid.Column<T>> columns = grid.getColumns().stream()
                .filter(Component::isVisible).toList();
        List<List<String>> out = new ArrayList<>();
        // Any runtime failure during fetching or cell rendering discards the rows gathered so far
        // and reports the read as unavailable.
        try {
            grid.getGenericDataView().getItems(from, to - from)
                    .forEach(item -> {
                        List<String> cells = new ArrayList<>();
                        for (Grid.Column<T> col : columns) {
                            cells.add(GridCellText.of(col, item));
                        }
                        out.add(cells);
                    });
        } catch (RuntimeException e) {
            return Result.unavailable("data unavailable");
        }
        return Result.rows(from, total, out);
    }
}
