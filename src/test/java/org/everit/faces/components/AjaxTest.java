/*
 * Drives ajax.xhtml in the test's own browser to check three AJAX behaviours: a suggest box whose
 * jQuery UI autocomplete source follows the bean's items, a popup panel whose listener runs on
 * each opening, and timed pings that post from a form. Results are read either by evaluating
 * JavaScript in the page or from the rendered elements.
 */
package org.everit.faces.components;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.util.ArrayList;
import java.util.List;

import org.htmlunit.WebRequest;
import org.htmlunit.WebResponse;
import org.htmlunit.html.HtmlInput;
import org.htmlunit.html.HtmlPage;
import org.htmlunit.util.WebConnectionWrapper;
import org.junit.jupiter.api.Test;

public class AjaxTest extends JsfTestBase {

    @Test
    public void suggestBoxRefreshesTheAutocompleteSource() throws Exception {
        HtmlPage page = open("ajax.xhtml");
        HtmlInput input = (HtmlInput) page.getElementById("form:suggest:inputId");
        // The expression reads the autocomplete 'source' option of the input and joins it with
        // '|', so the whole list compares as one string; the selector is built through the page's
        // jqEscapeAndAddHashmark from the client id, which holds colons.
        String source = "$(jqEscapeAndAddHashmark('form:suggest:inputId')).autocomplete('option', 'source').join('|')";
        assertEquals(" | ", page.executeJavaScript(source).getJavaScriptResult());
        // Typing "a" makes TestBean.refresh set the items to a"1 and a2, so the double quote
        // inside an item must survive into the script source.
        input.type("a");
        assertEquals("a\"1|a2", page.executeJavaScript(source).getJavaScriptResult());
        ((HtmlInput) page.getElementById("form:plain:word")).type("x");
        // The same expression, with the plain field's id swapped in by replace, must give the same
        // two items after typing x into that field.
        assertEquals("a\"1|a2", page.executeJavaScript(source.replace("suggest:inputId", "plain:word")).getJavaScriptResult());
        // The value is now "ab", which refresh does not match, so the items become empty and the
        // source reads as it did before any typing.
        input.type("b");
        assertEquals(" | ", page.executeJavaScript(source).getJavaScriptResult());
    }

    @Test
    public void popupPanelCallsTheListenerOnEveryOpening() throws Exception {
        HtmlPage page = open("ajax.xhtml");
        assertFalse(page.getElementById("form:popup:panel").isDisplayed());
        page.getElementById("form:popup:open").click();
        assertTrue(page.getElementById("form:popup:panel").isDisplayed());
        assertEquals("opened 1", page.getElementById("form:popup:content").asNormalizedText());
        page.getElementById("form:popup:open").click();
        // A second click must raise the count again, so the listener runs on every opening, not
        // only the first.
        assertEquals("opened 2", page.getElementById("form:popup:content").asNormalizedText());
    }

    @Test
    public void pingSendsRequestsOnlyFromAForm() throws Exception {
        List<WebResponse> pings = new ArrayList<>();
        // The wrapper is made only for its side effect: its constructor installs it as the
        // browser's web connection, so every response passes through getResponse.
        new WebConnectionWrapper(browser) {
            @Override
            public WebResponse getResponse(WebRequest request) throws java.io.IOException {
                WebResponse response = super.getResponse(request);
                // Only requests whose source parameter is the form id itself are kept as pings.
                if (String.valueOf(request.getRequestBody()).contains("javax.faces.source=form&")) {
                    pings.add(response);
                }
                return response;
            }
        };
        HtmlPage page = open("ajax.xhtml");
        assertEquals(0, page.getElementById("outside").getChildElementCount());
        // Waits up to 700 ms so the timed pings have time to fire; at least two are expected, not
        // an exact count.
        browser.waitForBackgroundJavaScript(700);
        assertTrue(pings.size() >= 2);
        for (WebResponse ping : pings) {
            assertEquals(200, ping.getStatusCode());
            assertTrue(ping.getContentAsString().contains("<partial-response"));
            assertFalse(ping.getContentAsString().contains("<error>"));
        }
    }
}
