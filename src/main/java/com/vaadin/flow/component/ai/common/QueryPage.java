package com.vaadin.flow.component.ai.common;

import com.vaadin.flow.data.provider.QuerySortOrder;

import java.io.Serializable;
import java.util.List;

/**
 * One page of a query result: the sort orders to apply, and how many rows to
 * return after skipping {@code offset} rows.
 */
public record QueryPage(List<QuerySortOrder> sortOrders, int limit, int offset)
        implements Serializable {
}
