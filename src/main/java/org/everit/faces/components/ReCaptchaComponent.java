/*
 * Checks a reCAPTCHA answer while the JSF request is decoded, and supplies the widget HTML for
 * rendering. decode reads the challenge and response request parameters and the client address,
 * then checks them with a ReCaptcha instance. On a failed check it shows the error message, marks
 * validation as failed and jumps to the render response phase. The ReCaptcha instance is built on
 * first use from the publicKey and privateKey attributes and kept in the session map, so the page
 * and later posts share it.
 */
package org.everit.faces.components;

import java.util.Map;

import javax.faces.component.UINamingContainer;
import javax.faces.context.ExternalContext;
import javax.faces.context.FacesContext;
import javax.servlet.ServletRequest;

import net.tanesha.recaptcha.ReCaptcha;
import net.tanesha.recaptcha.ReCaptchaFactory;
import net.tanesha.recaptcha.ReCaptchaResponse;

import org.everit.util.core.faces.MessageUtil;

public class ReCaptchaComponent extends UINamingContainer {

    private static final String RECAPTCHA_CHALLENGE_FIELD = "recaptcha_challenge_field";
    private static final String RECAPTCHA_RESPONSE_FIELD = "recaptcha_response_field";

    protected enum PropertyKeys {
        reCaptcha, reCaptchaScript, errorMessage, publicKey, privateKey;
    }

    @Override
    public void decode(final FacesContext context) {
        super.decode(context);
        ExternalContext externalContext = context.getExternalContext();
        String challenge = externalContext.getRequestParameterMap().get(RECAPTCHA_CHALLENGE_FIELD);
        String userResponse = externalContext.getRequestParameterMap().get(RECAPTCHA_RESPONSE_FIELD);
        // The cast assumes a servlet container; any other request type throws ClassCastException
        // here.
        String remoteAddr = ((ServletRequest) externalContext.getRequest()).getRemoteAddr();

        ReCaptcha reCaptcha = getReCaptcha();
        ReCaptchaResponse reCaptchaResponse = reCaptcha.checkAnswer(remoteAddr, challenge, userResponse);

        boolean valid = reCaptchaResponse.isValid();
        if (!valid) {
            MessageUtil.showErrorMessage(getErrorMessage());
            // Marking validation failed and calling renderResponse skips the update-model and
            // invoke-application phases, so the form's action does not run after a wrong answer.
            context.validationFailed();
            context.renderResponse();
        }
    }

    private String getErrorMessage() {
        return (String) getAttributes().get(PropertyKeys.errorMessage.toString());
    }

    private String getPrivateKey() {
        return (String) getAttributes().get(PropertyKeys.privateKey.toString());
    }

    private String getPublicKey() {
        return (String) getAttributes().get(PropertyKeys.publicKey.toString());
    }

    private ReCaptcha getReCaptcha() {
        FacesContext facesContext = FacesContext.getCurrentInstance();
        Map<String, Object> sessionMap = facesContext.getExternalContext().getSessionMap();
        ReCaptcha reCaptcha = (ReCaptcha) sessionMap.get(PropertyKeys.reCaptcha.toString());

        // The instance is created once per session, so later changes to the key attributes have no
        // effect for a session that already holds one.
        if (reCaptcha == null) {
            reCaptcha = ReCaptchaFactory.newReCaptcha(getPublicKey(), getPrivateKey(), false);
            sessionMap.put(PropertyKeys.reCaptcha.toString(), reCaptcha);
        }

        return reCaptcha;
    }

    public String getReCaptchaScript() {
        // Passing null for both arguments leaves the error text and widget options at the library
        // defaults.
        return getReCaptcha().createRecaptchaHtml(null, null);
    }

}
