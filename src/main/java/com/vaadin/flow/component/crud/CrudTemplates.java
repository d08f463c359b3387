/*
 * Builds a compiled Lit template that renders a single vaadin-crud-edit element for the edit
 * column.
 */
package com.vaadin.flow.component.crud;

import com.vaadin.flow.data.renderer.CompiledLitTemplate;
import com.vaadin.flow.js.JsDefinition;
import com.vaadin.flow.js.JsExpression;
import com.vaadin.flow.js.JsSnippets;

@JsDefinition
interface CrudTemplates extends JsSnippets {
    /**
     * The cancelLabel argument fills $0 and becomes the rendered element's aria-label.
     */
    @JsExpression("return html`<vaadin-crud-edit aria-label=${$0}></vaadin-crud-edit>`;")
    CompiledLitTemplate editColumnRenderer(String cancelLabel);
}
