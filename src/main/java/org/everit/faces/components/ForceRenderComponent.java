package org.everit.faces.components;

import java.util.Collection;
import java.util.HashSet;
import java.util.Map;

import javax.faces.component.UIComponent;
import javax.faces.component.UINamingContainer;
import javax.faces.context.FacesContext;
import javax.faces.event.ComponentSystemEvent;

/**
 * A component to render a group of components in the next AJAX response, even if the render ID is not provided in case
 * of the AJAX call.
 */
public class ForceRenderComponent extends UINamingContainer {

    /**
     * View map key under which the collected client IDs are kept for the lifetime of the view.
     */
    public static final String AUTO_UPDATED_IDS = ForceRenderComponent.class.getName();

    /**
     * This method collects the client IDs of components which should be rendered in case of the partial page rendering
     * is triggered by an AJAX call.
     *
     * @param event
     *            {@link ComponentSystemEvent}, but this parameter is used to link this method to the PreRenderEvent
     *            within a JSF component.
     */
    public void processPreRenderComponentEvent(final ComponentSystemEvent event) {
        FacesContext fc = FacesContext.getCurrentInstance();
        // IDs are collected only while rendering a full, non-AJAX request. AJAX renders leave the
        // stored set unchanged.
        if (fc.getPartialViewContext().isAjaxRequest()) {
            return;
        }

        UIComponent component = event.getComponent();
        Map<String, Object> viewMap = fc.getViewRoot().getViewMap();
        @SuppressWarnings("unchecked")
        Collection<String> autoUpdatedIds = (Collection<String>) viewMap.get(AUTO_UPDATED_IDS);
        // Created on first use. A set keeps each client ID once, even when the page is rendered
        // repeatedly.
        if (autoUpdatedIds == null) {
            autoUpdatedIds = new HashSet<String>();
        }
        autoUpdatedIds.add(component.getClientId());
        viewMap.put(AUTO_UPDATED_IDS, autoUpdatedIds);
    }
}
