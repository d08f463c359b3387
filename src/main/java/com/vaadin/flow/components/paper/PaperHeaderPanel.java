package com.vaadin.flow.components.paper;

import com.vaadin.annotations.DomEvent;
import com.vaadin.annotations.EventData;
import com.vaadin.annotations.HtmlImport;
import com.vaadin.annotations.Synchronize;
import com.vaadin.annotations.Tag;
import com.vaadin.flow.event.ComponentEventListener;
import com.vaadin.flow.html.HtmlContainer;
import com.vaadin.shared.Registration;
import com.vaadin.ui.ComponentEvent;

/**
 * Binds this class to the paper-header-panel web component. Each accessor maps to the element
 * property of the same name, and child components become children of the panel.
 */
@HtmlImport("bower_components/paper-header-panel/paper-header-panel.html")
@Tag("paper-header-panel")
public class PaperHeaderPanel extends HtmlContainer{

    /**
     * Gets the hidden value of the hidden attribute.
     * @return the value of the hidden attribute
     */
    public boolean isHidden() {
        return getElement().getProperty("hidden", false);
    }
    
    /**
     * Sets the hidden value of the hidden attribute.
     */
    public void setHidden(boolean hidden) {
        getElement().setProperty("hidden", hidden);
    }
    
    
    
    /**
     * True if the header is at the top of the page.  This is used by
     * the core-scroll-header-panel to determine when to render
     * the bar at the bottom so that it seems connected to the header.
     * It is also useful for styling in different scroll states.
     */
    @Synchronize(value = "at-top-changed")
	public boolean isAtTop() {
		// atTop follows the client's scroll position. The server copy is refreshed each time
		// at-top-changed fires, and that event also delivers AtTopChangedEvent.
		return getElement().getProperty("atTop", false);
	}

	/**
	 * at-top-changed
	 */
	@DomEvent("at-top-changed")
	public static class AtTopChangedEvent extends ComponentEvent<PaperHeaderPanel> {
		public boolean atTop;
		public AtTopChangedEvent(PaperHeaderPanel source, boolean fromClient, @EventData("element.atTop") boolean atTop) {
			super(source, fromClient);
			this.atTop = atTop;
		}
	}

	public Registration addAtTopChangedListener(ComponentEventListener<AtTopChangedEvent> listener) {
		return addListener(AtTopChangedEvent.class, listener);
	}
				




    
    
    /**
     * Sets the scroll mode.
     * * `scroll` The header scrolls with the header
     * * `standard` The header is always visible
     * * `waterfall` The header shrinks/grows as the header scrolls
     * * `waterfall-tall` The header is initially tall and then shrinks
     *   as the header is scrolled
     */
	public String getMode() {
		return (String) getElement().getPropertyRaw("mode");
	}
	/**
     * Sets the mode value of the mode attribute.
     */
	public void setMode(String mode) {
		// The string is sent without any check here. A value outside the modes listed above still
		// reaches the element.
		getElement().setProperty("mode", mode);
	}
				
    
    
    /**
     * If true, an immediate child element with the
     * class `paper-header-shadow` will be used as a shadow for the
     * header.
     */
	public boolean isShadow() {
		return getElement().getProperty("shadow", false);
	}
	/**
     * Sets the shadow value of the shadow attribute.
     */
	public void setShadow(boolean shadow) {
		getElement().setProperty("shadow", shadow);
	}
				
    
    
    /**
     * If header is tall, this is the class applied to the header
     * container.
     */
	public String getTallClass() {
		return (String) getElement().getPropertyRaw("tallClass");
	}
	/**
     * Sets the tallClass value of the tallClass attribute.
     */
	public void setTallClass(String tallClass) {
		getElement().setProperty("tallClass", tallClass);
	}
				



    
    /**
	 * click
	 */
	@DomEvent("click")
	public static class ClickEvent extends ComponentEvent<PaperHeaderPanel> {
		public ClickEvent(PaperHeaderPanel source, boolean fromClient) {
			super(source, fromClient);
		}
	}

	public Registration addClickListener(ComponentEventListener<ClickEvent> listener) {
		return addListener(ClickEvent.class, listener);
	}
				



    
    /**
	 * content-scroll
	 */
	@DomEvent("content-scroll")
	public static class ContentScrollEvent extends ComponentEvent<PaperHeaderPanel> {
		/**
		 * content-scroll carries no scroll offset; it only signals that the content scrolled.
		 */
		public ContentScrollEvent(PaperHeaderPanel source, boolean fromClient) {
			super(source, fromClient);
		}
	}

	public Registration addContentScrollListener(ComponentEventListener<ContentScrollEvent> listener) {
		return addListener(ContentScrollEvent.class, listener);
	}
				



}
