/*
 * Maps menu components to capabilities. MenuBar and every ContextMenuBase get PathActivatable and
 * Readable, both served by one MenuPathActivateAdapter. ContextMenu and GridContextMenu also get
 * Recordable, through their own recording adapters.
 */
package com.vaadin.flow.automation.components;

import com.vaadin.flow.automation.Capability;
import com.vaadin.flow.automation.CapabilityProvider;
import com.vaadin.flow.automation.PathActivatable;
import com.vaadin.flow.automation.Readable;
import com.vaadin.flow.automation.Recordable;
import com.vaadin.flow.component.Component;
import com.vaadin.flow.component.contextmenu.ContextMenu;
import com.vaadin.flow.component.contextmenu.ContextMenuBase;
import com.vaadin.flow.component.grid.GridContextMenuRecordableAdapter;
import com.vaadin.flow.component.grid.contextmenu.GridContextMenu;
import com.vaadin.flow.component.menubar.MenuBar;

import java.util.Optional;
import java.util.Set;

/**
 * Path activation and reading for {@link MenuBar} and the {@link ContextMenuBase} hierarchy, both driven off the root
 * component by {@link MenuPathActivateAdapter}. A {@link ContextMenu} or {@link GridContextMenu} can also be recorded.
 */
public final class MenuCapabilityProvider implements CapabilityProvider {

    @Override
    public boolean supports(Component c) {
        return c instanceof MenuBar || c instanceof ContextMenuBase;
    }

    @Override
    public Set<Class<? extends Capability>> capabilities(Component c) {
        if (!supports(c)) {
            return Set.of();
        }
        // Only these two menu types report Recordable; MenuBar and other ContextMenuBase
        // subclasses do not.
        return (c instanceof ContextMenu || c instanceof GridContextMenu)
                ? Set.of(PathActivatable.class, Readable.class, Recordable.class)
                : Set.of(PathActivatable.class, Readable.class);
    }

    @Override
    public <C extends Capability> Optional<C> resolve(Component c, Class<C> type) {
        // Recordable is matched before supports is checked, and for any other component it falls
        // through to an empty Optional below.
        if (type == Recordable.class && c instanceof ContextMenu menu) {
            return Optional.of((C) new ContextMenuRecordableAdapter(menu));
        }
        if (type == Recordable.class && c instanceof GridContextMenu<?> gridMenu) {
            return Optional.of((C) new GridContextMenuRecordableAdapter<>(gridMenu));
        }
        // The same adapter serves both capabilities, since it implements PathActivatable and
        // Readable.
        return supports(c) && (type == PathActivatable.class || type == Readable.class)
                ? Optional.of((C) new MenuPathActivateAdapter(c))
                : Optional.empty();
    }

    @Override
    public int priority() {
        return 100;
    }
}
