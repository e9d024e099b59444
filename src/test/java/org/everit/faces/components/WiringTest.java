/*
 * Checks wiring.xhtml: a block forced into every AJAX response, a mapped script reference replaced
 * in the HTML, and a page served from the classpath.
 */
package org.everit.faces.components;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import org.htmlunit.html.HtmlPage;
import org.junit.jupiter.api.Test;

public class WiringTest extends JsfTestBase {

    @Test
    public void forceRenderBlockIsRenderedInEveryAjaxResponse() throws Exception {
        HtmlPage page = open("wiring.xhtml");
        assertEquals("forced 0", page.getElementById("form:forced:block").asNormalizedText());
        page.getElementById("form:click").click();
        page.getElementById("form:click").click();
        assertEquals("other 2", page.getElementById("form:other").asNormalizedText());
        // Two AJAX clicks render only "other", yet the forced block also shows the new count.
        assertEquals("forced 2", page.getElementById("form:forced:block").asNormalizedText());
    }

    @Test
    public void mappedResourceIsReplaced() throws Exception {
        String html = open("wiring.xhtml").getWebResponse().getContentAsString();
        // The HTML refers to the mapped replacement and the other script, with no trace of
        // original.js.
        assertTrue(html.contains("/replaced.js.xhtml"));
        assertTrue(html.contains("/other.js.xhtml"));
        assertTrue(!html.contains("original.js"));
    }

    @Test
    public void classpathPageIsServed() throws Exception {
        assertEquals("from the classpath", open("classpath.xhtml").getElementById("text").asNormalizedText());
    }
}
