/*
 * Tab panel naming container whose isInForm reports whether any ancestor is a UIForm, walking
 * parents up to the root.
 */
package org.everit.faces.components;

import javax.faces.component.UIComponent;
import javax.faces.component.UIForm;
import javax.faces.component.UINamingContainer;

/**
 * Tab panel component.
 */
public class TabPanelComponent extends UINamingContainer {

    public TabPanelComponent() {
        super();
    }

    public boolean isInForm() {
        UIComponent parent = getParent();

        // Stops at the first UIForm or once past the root, whose parent is null; a panel with no
        // parent yields false.
        while (!(parent instanceof UIForm) && (parent != null)) {
            parent = parent.getParent();
        }

        return parent instanceof UIForm;
    }
}
