/*
 * Turns a link component's href into navigation on the current UI. Each activation pulls the href
 * from the supplier, parses it with java.net.URI, and chooses between a browser page load and
 * router navigation. Parsing is a static step with no state, so it can be used on its own.
 */
package com.vaadin.flow.automation.component;

import com.vaadin.flow.automation.Activatable;
import com.vaadin.flow.component.UI;
import com.vaadin.flow.router.QueryParameters;

import java.net.URI;
import java.util.function.Supplier;

/**
 * Serves {@link Activatable} for link components by navigating the current
 * {@link UI}. The href is read <em>live</em> from the component at activation
 * time, so it always reflects the latest rendered state.
 */
public final class NavigateAdapter implements Activatable {
    /**
     * A parsed navigation target.
     *
     * @param external
     *            whether the href is absolute or names a host; external
     *            targets are loaded by the browser rather than routed
     * @param location
     *            the router-relative path, or the original href when external
     * @param query
     *            the parsed query parameters, or {@link QueryParameters#empty()}
     */
    public record NavTarget(boolean external, String location,
            QueryParameters query) {
    }

    /**
     * It is called once per activate call, never cached.
     */
    private final Supplier<String> hrefSupplier;

    /**
     * Creates an activatable wrapping the given href supplier.
     *
     * @param hrefSupplier
     *            supplies the live href, not {@code null}
     */
    public NavigateAdapter(Supplier<String> hrefSupplier) {
        this.hrefSupplier = hrefSupplier;
    }

    /**
     * Parses an href into a router-relative target. A href whose scheme is set
     * (e.g. https), or that names a host ({@code //host/path}), is external.
     * Otherwise it is a router path: any
     * leading slash is stripped and any {@code ?query} is parsed via
     * {@link QueryParameters#fromString(String)}. Anything the strict
     * {@link URI} parser cannot read is served as a router navigation to the
     * href itself, with any leading slash stripped.
     *
     * @param href
     *            the href; {@code null} is treated as empty
     * @return the parsed target
     */
    public static NavTarget parse(String href) {
        // A null href becomes the empty string, which parses as a relative URI with an empty path,
        // so it routes to the empty location.
        String h = href == null ? "" : href;
        try {
            URI uri = URI.create(h);
            if (uri.isAbsolute() || uri.getRawAuthority() != null) {
                return new NavTarget(true, h, QueryParameters.empty());
            }
            // URI returns decoded components, so a path written as a%20b is routed as "a b". Any
            // fragment is dropped. For example, "/orders?id=7" yields location "orders" with
            // parameter id=[7].
            String path = uri.getPath() == null ? "" : uri.getPath();
            if (path.startsWith("/")) {
                // Only one leading slash is removed; "//x" has already been caught as having an
                // authority, while "/a" becomes "a".
                path = path.substring(1);
            }
            // The raw query is passed on, because QueryParameters.fromString decodes it itself.
            String query = uri.getRawQuery();
            QueryParameters qp = (query == null || query.isEmpty())
                    ? QueryParameters.empty()
                    : QueryParameters.fromString(query);
            return new NavTarget(false, path, qp);
        } catch (RuntimeException malformed) {
            // java.net.URI rejects characters such as spaces; treat the href
            // as a router path rather than an external location
            String path = h.startsWith("/") ? h.substring(1) : h;
            // For example, "/my page" has a space that URI.create rejects, so it becomes location
            // "my page". Any query text stays inside the location and is not parsed.
            return new NavTarget(false, path, QueryParameters.empty());
        }
    }

    @Override
    public void activate() {
        NavTarget t = parse(hrefSupplier.get());
        // This must run on a thread where a UI is current. Otherwise ui is null and both branches
        // fail.
        UI ui = UI.getCurrent();
        if (t.external()) {
            // absolute hrefs are loaded by the browser
            ui.getPage().setLocation(t.location());
        } else {
            // Query parameters reach the router separately from the path, so the location never
            // contains "?".
            ui.navigate(t.location(), t.query());
        }
    }
}
