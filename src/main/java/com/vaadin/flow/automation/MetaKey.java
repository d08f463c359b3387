/*
 * Names the modifier keys that can be held during an item click.
 */
package com.vaadin.flow.automation;

/** A held modifier key for a modifier-click. */
public enum MetaKey {
    ALT, CTRL, META, SHIFT
}
