package com.vaadin.flow.component.pdfviewer.testbench;

import com.vaadin.testbench.TestBenchElement;
import com.vaadin.testbench.elementsbase.Element;

/**
 * A TestBench element representing a {@code <vaadin-pdf-viewer>} element.
 */
@Element("vaadin-pdf-viewer")
public class PdfViewerElement extends TestBenchElement {

    /**
     * Zoom mode for the {@code zoom} property.
     */
    public enum ZoomMode {
        /** Zoom to fit the page width. */
        PAGE_WIDTH("page-width"),
        /** Zoom to fit the entire page. */
        PAGE_FIT("page-fit");

        private final String value;

        ZoomMode(String value) {
            this.value = value;
        }
    }

    /**
     * Gets the {@code src} property (the PDF document URL).
     */
    public String getSrc() {
        return getPropertyString("src");
    }

    /**
     * Gets the header title text.
     */
    public String getHeaderTitle() {
        return $("span").withAttribute("part", "title").single().getText();
    }

    /**
     * Returns whether the toolbar is collapsed.
     */
    public boolean isToolbarCollapsed() {
        return getPropertyBoolean("toolbarCollapsed");
    }

    /**
     * Toggles the toolbar collapse state by clicking the toggle button.
     */
    public void toggleToolbar() {
        $("button").withAttribute("part", "header").single().click();
    }

    /**
     * Returns whether the sidebar is opened.
     */
    public boolean isSidebarOpened() {
        return getPropertyBoolean("sidebarOpened");
    }

    /**
     * Opens the sidebar by clicking the toggle button if it is not already
     * opened.
     */
    public void showSidebar() {
        // The same slotted button opens and closes the sidebar, so this state check keeps a
        // repeated call from closing it again.
        if (!isSidebarOpened()) {
            getToolbarButton("toolbar-sidebar").click();
        }
    }

    /**
     * Closes the sidebar by clicking the toggle button if it is currently
     * opened.
     */
    public void hideSidebar() {
        // This check keeps a repeated call from reopening a closed sidebar.
        if (isSidebarOpened()) {
            getToolbarButton("toolbar-sidebar").click();
        }
    }

    /**
     * Gets the current page number.
     */
    public int getPage() {
        // The returned value is unboxed to int, so reading it before the property is set fails
        // instead of returning zero.
        return getPropertyInteger("page");
    }

    /**
     * Gets the total page count.
     */
    public int getPageCount() {
        return getPropertyInteger("pageCount");
    }

    /**
     * Gets the current zoom property. May be a string ({@code "page-fit"},
     * {@code "page-width"}) or a number. Returns the value as a Java
     * {@link String}; the string {@code "null"} means the property is not set.
     */
    public String getZoom() {
        // String.valueOf turns an unset property into the text "null" rather than a Java null, and
        // a number set with setZoom(1.5) reads back as "1.5".
        return String.valueOf(getProperty("zoom"));
    }

    /**
     * Sets the zoom using a {@link ZoomMode}.
     */
    public void setZoom(ZoomMode mode) {
        // This sends the lowercase property string, so PAGE_FIT arrives as "page-fit", not as the
        // constant name.
        setProperty("zoom", mode.value);
    }

    /**
     * Sets the zoom using a numeric factor.
     */
    public void setZoom(double factor) {
        setProperty("zoom", factor);
    }

    /**
     * Zooms in by clicking the zoom-in toolbar button.
     */
    public void zoomIn() {
        getToolbarButton("toolbar-zoom-in").click();
    }

    /**
     * Zooms out by clicking the zoom-out toolbar button.
     */
    public void zoomOut() {
        getToolbarButton("toolbar-zoom-out").click();
    }

    private TestBenchElement getToolbarButton(String slot) {
        // single() expects exactly one button with this slot in the element.
        return $("vaadin-button").withAttribute("slot", slot).single();
    }

    /**
     * Returns {@code true} if the {@code loading} attribute is present on the
     * host element.
     */
    public boolean isLoading() {
        // Only the attribute's presence matters here, not its value.
        return hasAttribute("loading");
    }

    /**
     * Returns {@code true} if the {@code has-error} attribute is present on
     * the host element.
     */
    public boolean hasError() {
        return hasAttribute("has-error");
    }

}
