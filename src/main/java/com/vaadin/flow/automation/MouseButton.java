/*
 * Names the mouse buttons an item click can use; plain clicks default to the left one.
 */
package com.vaadin.flow.automation;

/** A mouse button for a plain, modifier, or right click. */
public enum MouseButton {
    LEFT, MIDDLE, RIGHT
}
