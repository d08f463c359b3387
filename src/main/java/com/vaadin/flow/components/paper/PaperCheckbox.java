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
 * Binds this class to the paper-checkbox web component. The HTML import is loaded before the
 * element is used, and each accessor below reads or writes the element property of the same name.
 * Child components added through HtmlContainer become children of this element.
 */
@HtmlImport("bower_components/paper-checkbox/paper-checkbox.html")
@Tag("paper-checkbox")
public class PaperCheckbox extends HtmlContainer{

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
	public static class ActiveChangedEvent extends ComponentEvent<PaperCheckbox> {
		public boolean active;
		public ActiveChangedEvent(PaperCheckbox source, boolean fromClient, @EventData("element.active") boolean active) {
			super(source, fromClient);
			this.active = active;
		}
	}

	/**
	 * Removing the returned Registration detaches the listener. Each event carries the active
	 * value the element had when the event fired.
	 */
	public Registration addActiveChangedListener(ComponentEventListener<ActiveChangedEvent> listener) {
		return addListener(ActiveChangedEvent.class, listener);
	}
    
    
    /**
     * If you want to use an attribute value or property
     * of this element for `aria-active`.
     */
	public String getAriaActiveAttribute() {
		// The cast requires the property to hold a string. An unset property yields null, and a
		// number or boolean stored under this name throws ClassCastException.
		return (String) getElement().getPropertyRaw("ariaActiveAttribute");
	}
	/**
     * Sets the ariaActiveAttribute value of the ariaActiveAttribute attribute.
     */
	public void setAriaActiveAttribute(String ariaActiveAttribute) {
		getElement().setProperty("ariaActiveAttribute", ariaActiveAttribute);
	}
				
    
    
    /**
     * True if this element is currently checked
     */
    @Synchronize(value = "checked-changed")
	public boolean isChecked() {
		// Because of @Synchronize, the browser sends the checked property whenever checked-changed
		// fires. This value therefore follows user clicks as well as values set from the server.
		return getElement().getProperty("checked", false);
	}
	/**
     * Sets the checked value of the checked attribute.
     */
	public void setChecked(boolean checked) {
		// The new value is sent to the browser with the next response.
		getElement().setProperty("checked", checked);
	}
	/**
	 * checked-changed
	 */
	@DomEvent("checked-changed")
	public static class CheckedChangedEvent extends ComponentEvent<PaperCheckbox> {
		public boolean checked;
		/**
		 * The checked value here is read from the element when the event fires, not from the
		 * server-side copy of the property.
		 */
		public CheckedChangedEvent(PaperCheckbox source, boolean fromClient, @EventData("element.checked") boolean checked) {
			super(source, fromClient);
			this.checked = checked;
		}
	}

	public Registration addCheckedChangedListener(ComponentEventListener<CheckedChangedEvent> listener) {
		return addListener(CheckedChangedEvent.class, listener);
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
	public static class DisabledChangedEvent extends ComponentEvent<PaperCheckbox> {
		public boolean disabled;
		public DisabledChangedEvent(PaperCheckbox source, boolean fromClient, @EventData("element.disabled") boolean disabled) {
			super(source, fromClient);
			this.disabled = disabled;
		}
	}

	public Registration addDisabledChangedListener(ComponentEventListener<DisabledChangedEvent> listener) {
		return addListener(DisabledChangedEvent.class, listener);
	}
    
    
    
    /**
     * True if the element is currently focused.
     */
	@Synchronize(value = "focused-changed")

	public boolean isFocused() {
		return getElement().getProperty("focused", false);
	}
	
	/**
	 * focused-changed
	 */
	@DomEvent("focused-changed")
	public static class FocusedChangedEvent extends ComponentEvent<PaperCheckbox> {
		public boolean focused;
		public FocusedChangedEvent(PaperCheckbox source, boolean fromClient, @EventData("element.focused") boolean focused) {
			super(source, fromClient);
			this.focused = focused;
		}
	}

	public Registration addFocusedChangedListener(ComponentEventListener<FocusedChangedEvent> listener) {
		return addListener(FocusedChangedEvent.class, listener);
	}
				



    /**
     * True if the activator's `validate()` returns false.
     */
    @Synchronize(value = "invalid-changed")
	public boolean isInvalid() {
		return getElement().getProperty("invalid", false);
	}
	/**
     * Sets the invalid value of the invalid attribute.
     */
	public void setInvalid(boolean invalid) {
		getElement().setProperty("invalid", invalid);
	}
	/**
	 * invalid-changed
	 */
	@DomEvent("invalid-changed")
	public static class InvalidChangedEvent extends ComponentEvent<PaperCheckbox> {
		public boolean invalid;
		public InvalidChangedEvent(PaperCheckbox source, boolean fromClient, @EventData("element.invalid") boolean invalid) {
			super(source, fromClient);
			this.invalid = invalid;
		}
	}

	public Registration addInvalidChangedListener(ComponentEventListener<InvalidChangedEvent> listener) {
		return addListener(InvalidChangedEvent.class, listener);
	}
				



    /**
     * This object contains keyboard navigation keys for the activator.
     */
	public JsonObject getKeyBindings() {
		// Returns null when keyBindings was never set or received. Any stored value that is not a
		// JSON object fails the cast.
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
				
    
    
    public String getName() {
		return (String) getElement().getPropertyRaw("name");
	}
	/**
     * Sets the name value of the name attribute.
     */
	public void setName(String name) {
		getElement().setProperty("name", name);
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
     * If true, the element must have a value.
     */
	public boolean isRequired() {
		return getElement().getProperty("required", false);
	}
	/**
     * Sets the required value of the required attribute.
     */
	public void setRequired(boolean required) {
		getElement().setProperty("required", required);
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
     * Name of the validator to use.
     */
	public String getValidator() {
		return (String) getElement().getPropertyRaw("validator");
	}
	/**
     * Sets the validator value of the validator attribute.
     */
	public void setValidator(String validator) {
		getElement().setProperty("validator", validator);
	}
				
    
    
    /**
     * The `label` property of the current validator.
     */
	public String getValidatorType() {
		return (String) getElement().getPropertyRaw("validatorType");
	}
	/**
     * Sets the validatorType value of the validatorType attribute.
     */
	public void setValidatorType(String validatorType) {
		getElement().setProperty("validatorType", validatorType);
	}
				
    
    
	@Synchronize(value = "value-changed")
    public String getValue() {
		// Kept current through value-changed. Returns null until a value has been set here or
		// received from the client.
		return (String) getElement().getPropertyRaw("value");
	}
	/**
     * Sets the value value of the value attribute.
     */
	public void setValue(String value) {
		getElement().setProperty("value", value);
	}
	/**
	 * value-changed
	 */
	@DomEvent("value-changed")
	public static class ValueChangedEvent extends ComponentEvent<PaperCheckbox> {
		public String value;
		public ValueChangedEvent(PaperCheckbox source, boolean fromClient, @EventData("element.value") String value) {
			super(source, fromClient);
			this.value = value;
		}
	}

	public Registration addValueChangedListener(ComponentEventListener<ValueChangedEvent> listener) {
		return addListener(ValueChangedEvent.class, listener);
	}
				



    
    
    /**
     * Calls the element's getRipple() on the client; the result is not returned.
     */
	public void getRipple() {
		// UI.getCurrent() is bound to the thread handling a request for a UI. Called from any
		// other thread it returns null, and this line throws NullPointerException.
		// The browser replaces $0 with this component's element. The script runs only after the
		// response reaches the client, so the result of the call cannot come back here.
		UI.getCurrent().getPage().executeJavaScript("$0.getRipple()", this);
	}
				



    
    
    /**
     * Calls the element's hasRipple() on the client; the result is not returned.
     */
	public void hasRipple() {
		UI.getCurrent().getPage().executeJavaScript("$0.hasRipple()", this);
	}
				



    
    
    /**
     * Calls the element's hasValidator() on the client; the result is not returned.
     */
	public void hasValidator() {
		UI.getCurrent().getPage().executeJavaScript("$0.hasValidator()", this);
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
	public static class ClickEvent extends ComponentEvent<PaperCheckbox> {
		/**
		 * Carries no event data. fromClient is true when the browser fired the click.
		 */
		public ClickEvent(PaperCheckbox source, boolean fromClient) {
			super(source, fromClient);
		}
	}

	public Registration addClickListener(ComponentEventListener<ClickEvent> listener) {
		return addListener(ClickEvent.class, listener);
	}
				



    
    /**
	 * change
	 */
	@DomEvent("change")
	public static class ChangeEvent extends ComponentEvent<PaperCheckbox> {
		public ChangeEvent(PaperCheckbox source, boolean fromClient) {
			super(source, fromClient);
		}
	}

	public Registration addChangeListener(ComponentEventListener<ChangeEvent> listener) {
		return addListener(ChangeEvent.class, listener);
	}
				



    
    /**
	 * iron-change
	 */
	@DomEvent("iron-change")
	public static class IronChangeEvent extends ComponentEvent<PaperCheckbox> {
		/**
		 * iron-change, change and the form register and unregister events are forwarded by DOM
		 * event name only. A listener that needs the checkbox state must read it through the
		 * synchronized getters.
		 */
		public IronChangeEvent(PaperCheckbox source, boolean fromClient) {
			super(source, fromClient);
		}
	}

	public Registration addIronChangeListener(ComponentEventListener<IronChangeEvent> listener) {
		return addListener(IronChangeEvent.class, listener);
	}
				



    
    /**
	 * iron-form-element-register
	 */
	@DomEvent("iron-form-element-register")
	public static class IronFormElementRegisterEvent extends ComponentEvent<PaperCheckbox> {
		public IronFormElementRegisterEvent(PaperCheckbox source, boolean fromClient) {
			super(source, fromClient);
		}
	}

	public Registration addIronFormElementRegisterListener(ComponentEventListener<IronFormElementRegisterEvent> listener) {
		return addListener(IronFormElementRegisterEvent.class, listener);
	}
				



    
    /**
	 * iron-form-element-unregister
	 */
	@DomEvent("iron-form-element-unregister")
	public static class IronFormElementUnregisterEvent extends ComponentEvent<PaperCheckbox> {
		public IronFormElementUnregisterEvent(PaperCheckbox source, boolean fromClient) {
			super(source, fromClient);
		}
	}

	public Registration addIronFormElementUnregisterListener(ComponentEventListener<IronFormElementUnregisterEvent> listener) {
		return addListener(IronFormElementUnregisterEvent.class, listener);
	}
				



}
