/*
 * AJAX ping naming container whose getParentForm walks up the component tree to the nearest
 * ancestor in the form family, returning null when none exists.
 */
package org.everit.faces.components;

import javax.faces.component.UIComponent;
import javax.faces.component.UIForm;
import javax.faces.component.UINamingContainer;

/**
 * AJAX ping component.
 */
public class PingComponent extends UINamingContainer {

    public PingComponent() {
        super();
    }

    @Override
    public String getFamily() {
        return UINamingContainer.COMPONENT_FAMILY;
    }

    public UIComponent getParentForm() {
        UIComponent parent = getParent();

        // Matches by component family rather than by type, so any ancestor reporting the UIForm
        // family counts as the form.
        while ((parent != null) && !parent.getFamily().equals(UIForm.COMPONENT_FAMILY)) {
            parent = parent.getParent();
        }

        if ((parent != null) && parent.getFamily().equals(UIForm.COMPONENT_FAMILY)) {
            return parent;
        }

        return null;
    }
}
