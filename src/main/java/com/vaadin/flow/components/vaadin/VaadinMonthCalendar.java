/*
 * Wraps the vaadin-month-calendar element as a server-side component. Getters and setters map
 * straight to element properties, with i18n carried as a raw JSON object, and client clicks arrive
 * as ClickEvent through addClickListener.
 */
package com.vaadin.flow.components.vaadin;

import com.vaadin.annotations.DomEvent;
import com.vaadin.annotations.HtmlImport;
import com.vaadin.annotations.Tag;
import com.vaadin.flow.event.ComponentEventListener;
import com.vaadin.flow.html.HtmlContainer;
import com.vaadin.shared.Registration;
import com.vaadin.ui.ComponentEvent;

import elemental.json.JsonObject;

@HtmlImport("bower_components/vaadin-date-picker/vaadin-month-calendar.html")
@Tag("vaadin-month-calendar")
public class VaadinMonthCalendar extends HtmlContainer {
	public boolean isHidden() {
		return getElement().getProperty("hidden", false);
	}

	public void setHidden(boolean value) {
		getElement().setProperty("hidden", value);
	}

	/**
	 * Casts the raw i18n value, so a value of another JSON type makes the cast fail.
	 */
	public JsonObject getI18n() {
		return (JsonObject) getElement().getPropertyRaw("i18n");
	}

	public void setI18n(JsonObject value) {
		getElement().setPropertyJson("i18n", value);
	}

	/**
	 * Stored as a plain boolean property, read back as false until it is set.
	 */
	public boolean isIgnoreTaps() {
		return getElement().getProperty("ignoreTaps", false);
	}

	public void setIgnoreTaps(boolean value) {
		getElement().setProperty("ignoreTaps", value);
	}

	@DomEvent("click")
	public static class ClickEvent extends ComponentEvent<VaadinMonthCalendar> {
		public ClickEvent(VaadinMonthCalendar source, boolean fromClient) {
			super(source, fromClient);
		}
	}

	public Registration addClickListener(ComponentEventListener<ClickEvent> listener) {
		return addListener(ClickEvent.class, listener);
	}
}
