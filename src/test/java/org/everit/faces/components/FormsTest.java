/*
 * Checks two form components on forms.xhtml. A tab panel inside a form posts with that form, while
 * one outside any form renders its own. A reCAPTCHA form is answered by a local stub server that
 * both the browser and the web app reach through an HTTP proxy, and the bean's click counter shows
 * whether the action ran.
 */
package org.everit.faces.components;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertTrue;

import org.everit.stubs.recaptcha.ReCaptchaServer;
import org.htmlunit.ProxyConfig;
import org.htmlunit.html.HtmlInput;
import org.htmlunit.html.HtmlPage;
import org.junit.jupiter.api.Test;

import com.sun.net.httpserver.HttpServer;

public class FormsTest extends JsfTestBase {

    @Test
    public void tabPanelBringsAFormOnlyOutsideOne() throws Exception {
        HtmlPage page = open("forms.xhtml");
        // The tab panel sits inside the outer form, so it adds no form of its own.
        assertNull(page.getElementById("outer:inner:form"));
        ((HtmlInput) page.getElementById("outer:captcha:text")).type("kept");
        // The inner submit posts the outer form, so the typed text is kept and one click counted.
        page = page.getElementById("outer:inner:submit").click();
        assertEquals("1 kept", page.getElementById("clicks").asNormalizedText());
        // The "alone" tab panel is outside any form, so it wraps its content in alone:form.
        assertEquals("alone:form", ((HtmlInput) page.getElementById("alone:submit")).getEnclosingForm().getId());
        page = page.getElementById("alone:submit").click();
        assertEquals("2 kept", page.getElementById("clicks").asNormalizedText());
    }

    @Test
    public void reCaptchaLetsOnlyTheRightAnswerThrough() throws Exception {
        // Port 0 lets the system pick a free port for the stub.
        HttpServer server = ReCaptchaServer.start(0);
        String port = Integer.toString(server.getAddress().getPort());
        System.setProperty("http.proxyHost", "127.0.0.1");
        System.setProperty("http.proxyPort", port);
        ProxyConfig proxy = new ProxyConfig("127.0.0.1", server.getAddress().getPort(), "http");
        proxy.addHostsToProxyBypass("127\\.0\\.0\\.1|localhost");
        browser.getOptions().setProxyConfig(proxy);
        try {
            // the server's host name differs from the client's address
            HtmlPage page = browser.getPage(base.replace("127.0.0.1", "localhost") + "forms.xhtml");
            assertTrue(page.getWebResponse().getContentAsString().contains("/challenge?k=pub"));
            // A wrong answer must show "Wrong answer" and leave the action unrun, so clicks stays
            // 0.
            page.<HtmlInput>getElementByName("recaptcha_response_field").type("wrong");
            page = page.getElementById("captchaForm:send").click();
            assertEquals("Wrong answer", page.getElementById("captchaForm:messages").asNormalizedText());
            assertEquals("0", page.getElementById("clicks").asNormalizedText());

            // The stub takes the challenge value itself as the right answer, so typing it back
            // passes and the click is counted.
            String challenge = page.getElementByName("recaptcha_challenge_field").getAttribute("value");
            page.<HtmlInput>getElementByName("recaptcha_response_field").type(challenge);
            page = page.getElementById("captchaForm:send").click();
            assertEquals("", page.getElementById("captchaForm:messages").asNormalizedText());
            assertEquals("1", page.getElementById("clicks").asNormalizedText());
        } finally {
            // Cleared so later tests in the same JVM make no calls through the stopped stub.
            System.clearProperty("http.proxyHost");
            System.clearProperty("http.proxyPort");
            server.stop(0);
        }
    }
}
