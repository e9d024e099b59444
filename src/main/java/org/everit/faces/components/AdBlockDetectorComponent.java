/*
 * Naming-container component with no behavior of its own; it only reports the standard
 * naming-container component family.
 */
package org.everit.faces.components;

import javax.faces.component.UINamingContainer;

/**
 * Ad block detector component.
 */
public class AdBlockDetectorComponent extends UINamingContainer {

    public AdBlockDetectorComponent() {
        super();
    }

    @Override
    public String getFamily() {
        return UINamingContainer.COMPONENT_FAMILY;
    }
}
