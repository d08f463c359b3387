package com.vaadin.flow.components.neon;

import com.vaadin.annotations.DomEvent;
import com.vaadin.annotations.HtmlImport;
import com.vaadin.annotations.Tag;
import com.vaadin.flow.event.ComponentEventListener;
import com.vaadin.flow.html.HtmlContainer;
import com.vaadin.shared.Registration;
import com.vaadin.ui.ComponentEvent;
import com.vaadin.ui.UI;

import elemental.json.JsonObject;

/**
 * A server-side component for the <code>&lt;slide-up-animation&gt;</code> element.
 */
@HtmlImport("bower_components/neon-animation/animations/slide-up-animation.html")
@Tag("slide-up-animation")
public class SlideUpAnimation extends HtmlContainer {

  /**
   * Returns the <code>hidden</code> property from the webcomponent.
   */
  public boolean isHidden() {
    return getElement().getProperty("hidden", false);
  }

  /**
   * Sets the value of the <code>hidden</code> property to the webcomponent.
   */
  public void setHidden(boolean hidden) {
    getElement().setProperty("hidden", hidden);
  }
  /**
   * Returns the <code>animation-timing</code> property from the webcomponent.
   */
  public JsonObject getAnimationTiming() {
    // An unset property reads as null; a value stored as anything other than a JSON object makes
    // this cast fail.
    return (JsonObject) getElement().getPropertyRaw("animationTiming");
  }

  /**
   * Sets the value of the <code>animation-timing</code> property to the webcomponent.
   */
  public void setAnimationTiming(JsonObject animationTiming) {
    // The name stays camelCase, matching the getter, because this writes a JavaScript property
    // rather than an attribute.
    getElement().setPropertyJson("animationTiming", animationTiming);
  }
  /**
   * Returns the <code>isNeonAnimation</code> property from the webcomponent.
   */
  public boolean isIsNeonAnimation() {
    return getElement().getProperty("isNeonAnimation", false);
  }

  /**
   * Sets the value of the <code>isNeonAnimation</code> property to the webcomponent.
   */
  public void setIsNeonAnimation(boolean isNeonAnimation) {
    getElement().setProperty("isNeonAnimation", isNeonAnimation);
  }

  /**
   * Calls <code>complete()</code> on the client-side element.
   */
  public void complete() {
    // UI.getCurrent() returns null on a thread not bound to a UI, so calling this there fails
    // here.
    // $0 is bound to this component's element on the client.
    UI.getCurrent().getPage().executeJavaScript("$0.complete()", this);
  }

  /**
   * A static inner class for the <code>click</code> event from the webcomponent.
   */
  @DomEvent("click")
  public static class ClickEvent extends ComponentEvent<SlideUpAnimation> {
    public ClickEvent(SlideUpAnimation source, boolean fromClient) {
      super(source, fromClient);
    }
  }

  /**
   * Add a listener to the <code>click</code> event from the webcomponent.
   */
  public Registration addClickListener(ComponentEventListener<ClickEvent> listener) {
    // Keep the returned Registration to remove the listener later.
    return addListener(ClickEvent.class, listener);
  }
}
