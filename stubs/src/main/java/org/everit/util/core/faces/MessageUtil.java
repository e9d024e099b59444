/*
 * Stand-in for Everit's org.everit.util.core.faces.MessageUtil (not served by any registry): only the members
 * that this library calls.
 */
package org.everit.util.core.faces;

import javax.faces.application.FacesMessage;
import javax.faces.context.FacesContext;

/**
 * Adds messages to the current {@link FacesContext}.
 */
public final class MessageUtil {

    /**
     * Adds a global error message.
     *
     * @param message
     *            The text of the message.
     */
    public static void showErrorMessage(final String message) {
        FacesContext.getCurrentInstance().addMessage(null,
                new FacesMessage(FacesMessage.SEVERITY_ERROR, message, message));
    }

    private MessageUtil() {
    }
}
