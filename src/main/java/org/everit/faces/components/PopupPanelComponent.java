/*
 * Popup panel naming container that reacts only when its own client ID is among a partial
 * request's execute IDs. In that case decode queues an ActionEvent for the invoke-application
 * phase, first registering a one-shot listener that calls the optional openActionListener method
 * expression with that event.
 */
package org.everit.faces.components;

import java.util.Collection;

import javax.el.ELContext;
import javax.el.MethodExpression;
import javax.faces.component.UINamingContainer;
import javax.faces.context.FacesContext;
import javax.faces.event.ActionEvent;
import javax.faces.event.ActionListener;
import javax.faces.event.PhaseId;

/**
 * JSF popup panel component.
 */
public class PopupPanelComponent extends UINamingContainer {

    public PopupPanelComponent() {
        super();
    }

    @Override
    public void decode(FacesContext facesContext) {
        super.decode(facesContext);

        Collection<String> executeIds = facesContext.getPartialViewContext().getExecuteIds();
        // Requests with null execute IDs, or that did not execute this panel, queue nothing.
        if ((executeIds == null) || !executeIds.contains(getClientId())) {
            return;
        }

        final MethodExpression methodExpression = (MethodExpression) getAttributes().get("openActionListener");
        if (methodExpression != null) {
            addFacesListener(new ActionListener() {

                @Override
                public void processAction(ActionEvent event) {
                    // The listener removes itself before invoking, so it fires once for the event
                    // queued below, even if the method expression throws.
                    removeFacesListener(this);
                    ELContext elContext = facesContext.getELContext();
                    methodExpression.invoke(elContext, new Object[] { event });
                }
            });
        }

        // The event is queued even when no openActionListener is set.
        ActionEvent actionEvent = new ActionEvent(this);
        actionEvent.setPhaseId(PhaseId.INVOKE_APPLICATION);
        queueEvent(actionEvent);
    }

    @Override
    public String getFamily() {
        return UINamingContainer.COMPONENT_FAMILY;
    }
}
