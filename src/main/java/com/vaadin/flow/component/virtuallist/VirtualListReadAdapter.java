/*
 * Exposes a VirtualList as a Readable by fetching windows of data-provider items and turning each
 * into text through VirtualListItemText. items and options share one path: clamp the request,
 * fetch that window (every item when filtering), convert the items, then pass them to Paging.
 * value and values are always empty, and count prefers the data communicator's defined size.
 */
package com.vaadin.flow.component.virtuallist;

import com.vaadin.flow.automation.CapabilityDescriptor;
import com.vaadin.flow.automation.Readable;
import com.vaadin.flow.automation.component.Paging;
import com.vaadin.flow.data.provider.DataCommunicator;
import com.vaadin.flow.data.provider.DataProvider;
import com.vaadin.flow.data.provider.Query;

import java.util.ArrayList;
import java.util.List;
import java.util.stream.Collectors;

/**
 * Collection-valued read of the items of a {@link VirtualList}, fetched from its
 * data provider. {@code value()/values()} are empty (a virtual list has no
 * selection value); use the paging/count views instead.
 */
final class VirtualListReadAdapter<T> implements Readable {

    private final VirtualList<T> list;

    VirtualListReadAdapter(VirtualList<T> list) {
        this.list = list;
    }

    private String itemText(T item) {
        return VirtualListItemText.of(list, item);
    }

    /**
     * The query carries no sort orders, in-memory sorting or filter, and limit(capped) trims a
     * provider that returns more than was asked for.
     */
    @SuppressWarnings({"unchecked", "rawtypes"})
    private List<T> fetchWindow(int from, int capped) {
        DataProvider dp = list.getDataProvider();
        Query query = new Query(from, capped, List.of(), null, null);
        return (List<T>) dp.fetch(query).limit(capped).collect(Collectors.toList());
    }

    @Override
    public Object value() {
        return null;
    }

    @Override
    public List<Object> values() {
        return List.of(); // no selection value on a virtual list
    }

    @Override
    public List<String> items(String filter, int offset, int limit) {
        // Negative offsets become 0 and limits are clamped to 0..100, so offset -5 with limit 250
        // fetches items 0 to 99.
        int from = Math.max(0, offset);
        int capped = Math.min(Math.max(0, limit), Paging.MAX_LIMIT);
        // A filter looks at every item, and the offset then counts matching items, as in Paging.
        boolean filtered = filter != null && !filter.isBlank();
        List<T> raw = filtered ? fetchWindow(0, Integer.MAX_VALUE) : fetchWindow(from, capped);
        List<String> window = new ArrayList<>();
        for (T item : raw) {
            window.add(itemText(item));
        }
        // VirtualList paging is offset-based: without a filter the fetched window is already
        // [offset, offset+limit), so it is not sliced again.
        return Paging.page(window, filter, filtered ? from : 0, capped);
    }

    @Override
    public List<String> options(String filter, int offset, int limit) {
        return items(filter, offset, limit);
    }

    @Override
    @SuppressWarnings({"unchecked", "rawtypes"})
    public int count() {
        DataCommunicator<T> dc = list.getDataCommunicator();
        // Without a defined size, the count streams a query from offset 0 with the fixed limit
        // shown, counts the elements and casts the result to int.
        return dc.isDefinedSize()
                ? dc.getDataProviderSize()
                : (int) list.getDataProvider().fetch(new Query(0, 2147483, List.of(), null, null)).count();
    }

    @Override
    public CapabilityDescriptor descriptor() {
        return CapabilityDescriptor.of(Readable.class);
    }
}
