package org.everit.faces.components;

import javax.faces.component.UINamingContainer;
import javax.faces.context.FacesContext;

/**
 * Simple captcha component.
 */
public class SimpleCaptchaComponent extends UINamingContainer {

    public SimpleCaptchaComponent() {
        super();
    }

    /**
     * Does nothing; the component is not decoded.
     */
    @Override
    public void decode(FacesContext facesContext) {
    }
}
