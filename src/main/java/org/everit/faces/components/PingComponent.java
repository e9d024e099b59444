package org.everit.faces.components;

import javax.faces.component.UIComponent;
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
        return "javax.faces.NamingContainer";
    }

    public UIComponent getParentForm() {
        UIComponent parent = getParent();

        while ((parent != null) && !parent.getFamily().equals("javax.faces.Form")) {
            parent = parent.getParent();
        }

        if ((parent != null) && parent.getFamily().equals("javax.faces.Form")) {
            return parent;
        }

        return null;
    }
}
