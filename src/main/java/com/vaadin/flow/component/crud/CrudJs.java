/*
 * Binds each method to the JavaScript in its annotation, which sets a property or function on
 * `this` and uses the method's argument as $0.
 */
package com.vaadin.flow.component.crud;

import com.vaadin.flow.js.JsDefinition;
import com.vaadin.flow.js.JsExpression;
import com.vaadin.flow.js.JsInvokers;

@JsDefinition
interface CrudJs extends JsInvokers {

    /**
     * Replaces the validator with one that returns true, so client validation always passes.
     */
    @JsExpression("this.__validate = function () {return true;}")
    void disableClientValidation();

    @JsExpression("this.__isSaveBtnDisabled = () => {return $0;}")
    void setSaveButtonDisabled(boolean disabled);

    @JsExpression("this.editorOpened = $0")
    void setEditorOpened(boolean opened);

    @JsExpression("this.__isDirty = $0")
    void setDirty(boolean dirty);
}
