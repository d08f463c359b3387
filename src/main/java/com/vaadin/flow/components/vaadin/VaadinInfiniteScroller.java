/*
 * Wraps the vaadin-infinite-scroller element as a server-side component. Each getter and setter
 * maps directly to one element property, returning false or 0.0 while that property is unset.
 * Client clicks arrive as ClickEvent through addClickListener.
 */
package com.vaadin.flow.components.vaadin;

import com.vaadin.annotations.DomEvent;
import com.vaadin.annotations.HtmlImport;
import com.vaadin.annotations.Tag;
import com.vaadin.flow.event.ComponentEventListener;
import com.vaadin.flow.html.HtmlContainer;
import com.vaadin.shared.Registration;
import com.vaadin.ui.ComponentEvent;

@HtmlImport("bower_components/vaadin-date-picker/vaadin-infinite-scroller.html")
@Tag("vaadin-infinite-scroller")
public class VaadinInfiniteScroller extends HtmlContainer {
	public boolean isHidden() {
		return getElement().getProperty("hidden", false);
	}

	public void setHidden(boolean value) {
		getElement().setProperty("hidden", value);
	}

	public double getBufferSize() {
		return getElement().getProperty("bufferSize", 0.0);
	}

	public void setBufferSize(double value) {
		getElement().setProperty("bufferSize", value);
	}

	public double getItemHeight() {
		return getElement().getProperty("itemHeight", 0.0);
	}

	public void setItemHeight(double value) {
		getElement().setProperty("itemHeight", value);
	}

	/**
	 * Position is sent and read as a double, so fractional values pass through unchanged; 0.0 is
	 * returned until it is set.
	 */
	public double getPosition() {
		return getElement().getProperty("position", 0.0);
	}

	public void setPosition(double value) {
		getElement().setProperty("position", value);
	}

	@DomEvent("click")
	public static class ClickEvent extends ComponentEvent<VaadinInfiniteScroller> {
		public ClickEvent(VaadinInfiniteScroller source, boolean fromClient) {
			super(source, fromClient);
		}
	}

	/**
	 * The returned registration removes this listener when its remove method is called.
	 */
	public Registration addClickListener(ComponentEventListener<ClickEvent> listener) {
		return addListener(ClickEvent.class, listener);
	}
	
}
