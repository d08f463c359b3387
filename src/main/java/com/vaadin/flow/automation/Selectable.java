/*
 * Declares selection addressed by content rather than position, for grid rows and option
 * components. Abstract here are exact-match select and deselect, partial-match select with its
 * exact-match-wins rule, and the multi-select and composite-content flags. Select-all,
 * deselect-all and the selected-state query default to throwing. compositeContent carries no
 * Operation annotation, so it sits outside the annotated operation surface.
 */
package com.vaadin.flow.automation;

/**
 * Content-addressed selection across grid rows and option components.
 */
@CapabilityType(key = "selectable", description = "Content-addressed selection across Grid rows and option components")
public interface Selectable extends Capability {
    /**
     * Selects the option/row whose content exactly equals the query.
     */
    @Operation(description = "Select the option/row whose content exactly equals the query")
    void selectByContent(
            @Param(name = "content", description = "exact content to match") String content);

    /**
     * Selects the option/row whose content contains the query. An exact match
     * wins; several partial matches without an exact one are refused, naming
     * them.
     */
    @Operation(description = "Select the option/row whose content contains the query; an exact match wins, and several matches without one are refused, naming them")
    void selectByContentMatching(
            @Param(name = "content", description = "content substring to match") String content);

    /**
     * Deselects the option/row whose content exactly equals the query; throws
     * when no option/row matches — symmetric with {@link #selectByContent(String)}.
     */
    @Operation(description = "Deselect the option/row whose content exactly equals the query; throws if no option/row matches (symmetric with selectByContent)")
    void deselectByContent(
            @Param(name = "content", description = "exact content to match") String content);

    /**
     * Selects every option/row (multi-select only).
     */
    @Operation(description = "Select every option/row (multi-select only)")
    default void selectAll() {
        // The default fails before touching any selection; only implementations that override it
        // support bulk selection.
        throw new UnsupportedOperationException("selectAll is not supported by this component");
    }

    /**
     * Deselects every option/row.
     */
    @Operation(description = "Deselect every option/row")
    default void deselectAll() {
        // Unsupported by default independently of selectAll, so a component may support one
        // without the other.
        throw new UnsupportedOperationException("deselectAll is not supported by this component");
    }

    /**
     * Whether the option/row whose content exactly equals the query is
     * currently selected.
     */
    @Operation(description = "Whether the option/row whose content exactly equals the query is currently selected")
    default boolean isSelectedByContent(
            @Param(name = "content", description = "exact content to match") String content) {
        // Throws instead of returning false, so an unsupported query cannot be mistaken for an
        // unselected item.
        throw new UnsupportedOperationException("isSelectedByContent is not supported by this component");
    }

    /**
     * Whether multiple options can be selected at once.
     */
    @Operation(description = "Whether multiple options can be selected at once")
    boolean multiSelect();

    /**
     * Whether the item content may be composite, so a query may not equal the
     * whole displayed content.
     */
    boolean compositeContent();

    @Override
    default CapabilityDescriptor descriptor() {
        return CapabilityDescriptor.of(Selectable.class);
    }
}
