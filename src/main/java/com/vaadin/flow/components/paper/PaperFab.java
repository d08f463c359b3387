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
import com.vaadin.ui.UI;

import elemental.json.JsonObject;

/**
 * Binds this class to the paper-fab web component. The HTML import is loaded before the element is
 * used, and each accessor maps to the element property of the same name. Child components become
 * children of this element.
 */
@HtmlImport("bower_components/paper-fab/paper-fab.html")
@Tag("paper-fab")
public class PaperFab extends HtmlContainer{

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
     * True if this element is currently active.
     */
	@Synchronize(value = "active-changed")

	public boolean isActive() {
		// @Synchronize keeps active in step with the browser. The same active-changed event also
		// delivers ActiveChangedEvent to listeners.
		return getElement().getProperty("active", false);
	}
	/**
     * Sets the active value of the active attribute.
     */
	public void setActive(boolean active) {
		getElement().setProperty("active", active);
	}
	/**
	 * active-changed
	 */
	@DomEvent("active-changed")
	public static class ActiveChangedEvent extends ComponentEvent<PaperFab> {
		public boolean active;
		/**
		 * The third argument is the element's active value, evaluated in the browser when the
		 * event fires.
		 */
		public ActiveChangedEvent(PaperFab source, boolean fromClient, @EventData("element.active") boolean active) {
			super(source, fromClient);
			this.active = active;
		}
	}

	public Registration addActiveChangedListener(ComponentEventListener<ActiveChangedEvent> listener) {
		return addListener(ActiveChangedEvent.class, listener);
	}
				


    
    
    
    /**
     * If you want to use an attribute value or property
     * of this element for `aria-active`.
     */
	public String getAriaActiveAttribute() {
		return (String) getElement().getPropertyRaw("ariaActiveAttribute");
	}
	/**
     * Sets the ariaActiveAttribute value of the ariaActiveAttribute attribute.
     */
	public void setAriaActiveAttribute(String ariaActiveAttribute) {
		getElement().setProperty("ariaActiveAttribute", ariaActiveAttribute);
	}
				

    
    
    
    
    /**
     * If true, the element is disabled.
     */
	@Synchronize(value = "disabled-changed")
	public boolean isDisabled() {
		return getElement().getProperty("disabled", false);
	}
	/**
     * Sets the disabled value of the disabled attribute.
     */
	public void setDisabled(boolean disabled) {
		getElement().setProperty("disabled", disabled);
	}
	/**
	 * disabled-changed
	 */
	@DomEvent("disabled-changed")
	public static class DisabledChangedEvent extends ComponentEvent<PaperFab> {
		public boolean disabled;
		public DisabledChangedEvent(PaperFab source, boolean fromClient, @EventData("element.disabled") boolean disabled) {
			super(source, fromClient);
			this.disabled = disabled;
		}
	}

	public Registration addDisabledChangedListener(ComponentEventListener<DisabledChangedEvent> listener) {
		return addListener(DisabledChangedEvent.class, listener);
	}
				



    
    
    /**
     * A number representing the elevation of the button. The default `0`
     * value means that the button will not have any elevation-specific style
     * except for the transition. Can be from 0-5.
     */
	public double getElevation() {
		// Elevation arrives as a JSON number; a client value of 2 reads as 2.0. When the property
		// is unset, the default 0 is returned.
		return getElement().getProperty("elevation", 0.0);
	}

    
    
    /**
     * True if the element is currently focused.
     */
    @Synchronize(value = "focused-changed")
	public boolean isFocused() {
		// Focus changes in the browser. The value here is whatever the last focused-changed event
		// reported.
		return getElement().getProperty("focused", false);
	}
	/**
	 * focused-changed
	 */
	@DomEvent("focused-changed")
	public static class FocusedChangedEvent extends ComponentEvent<PaperFab> {
		public boolean focused;
		public FocusedChangedEvent(PaperFab source, boolean fromClient, @EventData("element.focused") boolean focused) {
			super(source, fromClient);
			this.focused = focused;
		}
	}

	public Registration addFocusedChangedListener(ComponentEventListener<FocusedChangedEvent> listener) {
		return addListener(FocusedChangedEvent.class, listener);
	}
				

    
    
    
    public String getIcon() {
		return (String) getElement().getPropertyRaw("icon");
	}
	/**
     * Sets the icon value of the icon attribute.
     */
	public void setIcon(String icon) {
		getElement().setProperty("icon", icon);
	}
				
    
    
    /**
     * This object contains keyboard navigation keys for the activator.
     */
	public JsonObject getKeyBindings() {
		// Returns null when keyBindings was never set. Any value that is not a JSON object fails
		// the cast.
		return (JsonObject)getElement().getPropertyRaw("keyBindings");
	}
	/**
     * Sets the keyBindings value of the keyBindings attribute.
     */
	public void setKeyBindings(JsonObject keyBindings) {
		// The object is stored as a JSON value, so the browser receives it as an object rather
		// than as text.
		getElement().setPropertyJson("keyBindings", keyBindings);
	}
				
    
    
    
    public String getLabel() {
		return (String) getElement().getPropertyRaw("label");
	}
	/**
     * Sets the label value of the label attribute.
     */
	public void setLabel(String label) {
		getElement().setProperty("label", label);
	}
				
    
    
    /**
     * If true, the button should be a small FAB.
     */
	public boolean isMini() {
		return getElement().getProperty("mini", false);
	}
	/**
     * Sets the mini value of the mini attribute.
     */
	public void setMini(boolean mini) {
		getElement().setProperty("mini", mini);
	}
				
    
    
    /**
     * If true, the ripple will not be generated.
     */
	public boolean isNoink() {
		return getElement().getProperty("noink", false);
	}
	/**
     * Sets the noink value of the noink attribute.
     */
	public void setNoink(boolean noink) {
		getElement().setProperty("noink", noink);
	}
				
    
    
    /**
     * True when the pointer is down.
     */
	public boolean isPointerDown() {
		return getElement().getProperty("pointerDown", false);
	}

    
    
    /**
     * True for buttons with a pressed state.
     */
	public boolean isPressed() {
		return getElement().getProperty("pressed", false);
	}

    
    
    /**
     * Whether the element was focused by receiving focus from the keyboard.
     */
	public boolean isReceivedFocusFromKeyboard() {
		return getElement().getProperty("receivedFocusFromKeyboard", false);
	}

    
    
    /**
     * Specifies src address for the button.
     */
	public String getSrc() {
		return (String) getElement().getPropertyRaw("src");
	}
	/**
     * Sets the src value of the src attribute.
     */
	public void setSrc(String src) {
		getElement().setProperty("src", src);
	}
				
    
    
    /**
     * If true, the activator will stop the propagation of
     * `keydown` events that it handles.
     */
	public boolean isStopKeyboardEventPropagation() {
		return getElement().getProperty("stopKeyboardEventPropagation", false);
	}
	/**
     * Sets the stopKeyboardEventPropagation value of the stopKeyboardEventPropagation attribute.
     */
	public void setStopKeyboardEventPropagation(boolean stopKeyboardEventPropagation) {
		getElement().setProperty("stopKeyboardEventPropagation", stopKeyboardEventPropagation);
	}
				
    
    
    /**
     * Whether the button has active state.  Buttons that are normally
     * in an "unchecked" state (e.g. buttons in a toolbar) and light up
     * when activated should define this property as true.
     */
	public boolean isToggles() {
		return getElement().getProperty("toggles", false);
	}
	/**
     * Sets the toggles value of the toggles attribute.
     */
	public void setToggles(boolean toggles) {
		getElement().setProperty("toggles", toggles);
	}
				



    
    
    /**
     * Calls the element's getRipple() on the client; the result is not returned.
     */
	public void getRipple() {
		// UI.getCurrent() returns null outside a thread bound to a UI, so this line then throws
		// NullPointerException.
		// The browser replaces $0 with this element. The call runs after the response arrives, so
		// its result cannot come back here.
		UI.getCurrent().getPage().executeJavaScript("$0.getRipple()", this);
	}
				



    
    
    /**
     * Calls the element's hasRipple() on the client; the result is not returned.
     */
	public void hasRipple() {
		UI.getCurrent().getPage().executeJavaScript("$0.hasRipple()", this);
	}
				



    
    
    /**
     * Remove key binding for this activator
     */
	public void removeOwnKeyBindings() {
		UI.getCurrent().getPage().executeJavaScript("$0.removeOwnKeyBindings()", this);
	}
				



    
    /**
	 * click
	 */
	@DomEvent("click")
	public static class ClickEvent extends ComponentEvent<PaperFab> {
		/**
		 * Carries no event data. fromClient is true when the browser fired the click.
		 */
		public ClickEvent(PaperFab source, boolean fromClient) {
			super(source, fromClient);
		}
	}

	public Registration addClickListener(ComponentEventListener<ClickEvent> listener) {
		return addListener(ClickEvent.class, listener);
	}
				



}
