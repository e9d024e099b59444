/*
 * Adds the client IDs of components that must always re-render to each AJAX request of a view,
 * just before rendering starts. The IDs come from a collection kept in the view map under
 * `ForceRenderComponent.AUTO_UPDATED_IDS`. Full-page requests are left alone, because they render
 * every component anyway.
 */
package org.everit.faces.components;

import java.util.Collection;

import javax.faces.context.FacesContext;
import javax.faces.context.PartialViewContext;
import javax.faces.event.PhaseEvent;
import javax.faces.event.PhaseId;
import javax.faces.event.PhaseListener;

/**
 * Adds the client IDs that {@link ForceRenderComponent}s collected in the view to the render IDs of every AJAX
 * request of that view.
 */
public class ForceRenderPhaseListener implements PhaseListener {

    private static final long serialVersionUID = 1L;

    @Override
    public void afterPhase(final PhaseEvent event) {
    }

    @Override
    @SuppressWarnings("unchecked")
    public void beforePhase(final PhaseEvent event) {
        FacesContext fc = event.getFacesContext();
        PartialViewContext partialViewContext = fc.getPartialViewContext();
        if (partialViewContext.isAjaxRequest()) {
            Collection<String> autoUpdatedIds = (Collection<String>) fc.getViewRoot().getViewMap()
                    .get(ForceRenderComponent.AUTO_UPDATED_IDS);
            // The entry is null when no collection was stored in this view, and the render IDs are
            // then left unchanged.
            if (autoUpdatedIds != null) {
                partialViewContext.getRenderIds().addAll(autoUpdatedIds);
            }
        }
    }

    @Override
    public PhaseId getPhaseId() {
        // Because work is done only in `beforePhase`, the IDs are in place before the partial
        // response renders from the render ID list.
        return PhaseId.RENDER_RESPONSE;
    }
}
