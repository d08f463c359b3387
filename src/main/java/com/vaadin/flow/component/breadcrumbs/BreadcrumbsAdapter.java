/*
 * Lets automation activate crumbs of a Breadcrumbs trail by text or position, reading the visible
 * BreadcrumbsItem children on each call. Lookup by text needs exactly one exact, case-sensitive
 * match. Lookup by position counts visible crumbs only. Both pass the crumb's path to a
 * NavigateAdapter. The value surface is always empty, and the nested overloads always throw.
 */
package com.vaadin.flow.component.breadcrumbs;

import com.vaadin.flow.automation.CapabilityDescriptor;
import com.vaadin.flow.automation.PathActivatable;
import com.vaadin.flow.automation.Readable;
import com.vaadin.flow.automation.component.NavigateAdapter;
import com.vaadin.flow.automation.component.Paging;
import com.vaadin.flow.component.Component;

import java.util.List;
import java.util.stream.Collectors;

/**
 * Adapts {@link Breadcrumbs} to the {@link PathActivatable} capability. Items
 * are addressed by their crumb text and activated via Flow's client
 * navigation primitive ({@link NavigateAdapter} on the item's {@code path});
 * the items are exposed read-only for enumeration. A crumb without a path
 * cannot be navigated — activating it fails loudly. {@link PathActivatable} has
 * no value, so that surface is empty, and there are no nested items, so the
 * parent overload rejects.
 */
final class BreadcrumbsAdapter implements Readable, PathActivatable {

    private final Breadcrumbs breadcrumbs;

    BreadcrumbsAdapter(Breadcrumbs breadcrumbs) {
        this.breadcrumbs = breadcrumbs;
    }

    /**
     * Visibility is checked before type, so in [A, hidden B, C] index 1 is C.
     */
    private List<BreadcrumbsItem> items() {
        // Hidden crumbs are not part of the trail, so they are neither
        // addressable nor readable.
        return breadcrumbs.getChildren().filter(Component::isVisible)
                .filter(BreadcrumbsItem.class::isInstance)
                .map(BreadcrumbsItem.class::cast).collect(Collectors.toList());
    }

    public Object value() {
        return null;
    }

    public List<Object> values() {
        return List.of();
    }

    public List<String> items(String filter, int offset, int limit) {
        // Crumb texts are taken in trail order, then filtered and paged.
        List<String> texts = items().stream().map(BreadcrumbsItem::getText)
                .collect(Collectors.toList());
        return Paging.page(texts, filter, offset, limit);
    }

    public List<String> options(String filter, int offset, int limit) {
        return items(filter, offset, limit);
    }

    @Override
    public void activateItem(String item) {
        List<BreadcrumbsItem> matches = items().stream()
                .filter(it -> item != null && item.equals(it.getText()))
                .collect(Collectors.toList());
        if (matches.isEmpty()) {
            throw new IllegalArgumentException(
                    "Cannot find Breadcrumbs item '" + item + "'");
        }
        // Two crumbs with the same label are ambiguous, so this throws rather than picking the
        // first.
        if (matches.size() > 1) {
            throw new IllegalStateException("Found " + matches.size()
                    + " Breadcrumbs items with label '" + item + "'");
        }
        navigateTo(matches.get(0));
    }

    @Override
    public void activateItemAt(int index) {
        List<BreadcrumbsItem> all = items();
        // The index counts visible crumbs only.
        if (index < 0 || index >= all.size()) {
            throw new IllegalArgumentException(
                    "Breadcrumbs has no item at index " + index);
        }
        navigateTo(all.get(index));
    }

    @Override
    public void activateItem(String parent, String child) {
        throw new UnsupportedOperationException(
                "Breadcrumbs is a flat trail with no nested items");
    }

    @Override
    public void activateItemAt(int index, int childIndex) {
        throw new UnsupportedOperationException(
                "Breadcrumbs is a flat trail with no nested items");
    }

    private void navigateTo(BreadcrumbsItem item) {
        // Activate through Flow's client navigation primitive; a crumb with no
        // path cannot be navigated to, so fail loudly.
        String path = item.getPath();
        if (path == null) {
            throw new IllegalStateException(
                    "Breadcrumbs item '" + item.getText()
                            + "' has no path and cannot be navigated to");
        }
        // The path is held in a local, so the supplier always returns the value that passed the
        // null check.
        new NavigateAdapter(() -> path).activate();
    }

    public CapabilityDescriptor descriptor() {
        return CapabilityDescriptor.of(PathActivatable.class);
    }
}
