/*
 * Renders render.xhtml and checks several output components: the form checker's client id lookup,
 * the visual timeline's rows of blocks, method invocation during rendering with error output, and
 * an ad block detector. The last check of the invocation test registers a localizer on the
 * classpath for one page load.
 */
package org.everit.faces.components;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;

import javax.el.MethodNotFoundException;

import org.htmlunit.html.DomElement;
import org.htmlunit.html.HtmlPage;
import org.everit.localization.faces.api.LocalizedMessageService;
import org.junit.jupiter.api.Test;

public class RenderTest extends JsfTestBase {

    /**
     * For each block of a timeline row, the regex keeps the width and colour of its style and the
     * title is added, so width 30.0%, colour red and title "at 30" give "30.0% red at 30, ".
     */
    private static String blocks(DomElement row) {
        StringBuilder blocks = new StringBuilder();
        for (DomElement block : row.getChildElements()) {
            blocks.append(block.getAttribute("style").replaceAll(".*width: ([^;]*);.*color: (.*)", "$1 $2 "))
                    .append(block.getAttribute("title")).append(", ");
        }
        return blocks.toString();
    }

    @Test
    public void formCheckerFindsClientIds() throws Exception {
        // The three results of TestBean.checkIds, separated by '|': for "other missing", for the
        // empty string and for null.
        assertEquals("form:other missing||null", open("render.xhtml").getElementById("form:checker:ids").asNormalizedText());
    }

    @Test
    public void visualTimelineLaysItemsIntoRows() throws Exception {
        HtmlPage page = open("render.xhtml");
        DomElement timeline = page.getElementById("timeline");
        DomElement firstRow = timeline.getFirstElementChild();
        // The items are 150, 0, 80, 30 and 200, red below 100; the widths of each row add up to
        // 100%, and the item at 150 shows in both rows.
        assertEquals("30.0% red at 30, 50.0% red at 80, 20.0% blue at 150, ", blocks(firstRow));
        assertEquals("50.0% blue at 150, 50.0% blue at 200, ", blocks(firstRow.getNextElementSibling()));
        assertEquals(6, page.getElementById("uneven").getChildElementCount());
        assertTrue(page.getElementById("broken").asNormalizedText().startsWith("Invalid 'value' attribute."));
    }

    @Test
    public void renderInvokeInvokesOncePerRequestAndShowsErrors() throws Exception {
        HtmlPage page = open("render.xhtml");
        assertEquals("first second again", page.getElementById("first").asNormalizedText() + " "
                + page.getElementById("second").asNormalizedText() + " " + page.getElementById("again").asNormalizedText());
        // The bean's counter shows two invocations for the page's render.
        assertEquals("2", page.getElementById("invocations").asNormalizedText());
        DomElement error = page.getElementById("failing").getFirstElementChild();
        assertEquals("error", error.getAttribute("class"));
        // TestBean.fail throws an IllegalStateException around a ServiceFailure, yet the shown
        // name is the service exception's, found in the cause chain.
        assertEquals(TestBean.ServiceFailure.class.getName(), error.asNormalizedText());
        assertEquals(MethodNotFoundException.class.getName(), page.getElementById("missing").asNormalizedText());

        // A registration file in test-classes lets ServiceLoader find TestBean.Localizer, so the
        // error text becomes "localized " plus the message "deep"; it is deleted in finally so
        // other page loads get the default text.
        Path registration = Paths.get("target/test-classes/META-INF/services", LocalizedMessageService.class.getName());
        Files.createDirectories(registration.getParent());
        Files.write(registration, TestBean.Localizer.class.getName().getBytes());
        try {
            assertEquals("localized deep", open("render.xhtml").getElementById("failing").asNormalizedText());
        } finally {
            Files.delete(registration);
        }
    }

    @Test
    public void adBlockDetectorShowsContentOnlyWhenTheBaitIsHidden() throws Exception {
        assertFalse(open("render.xhtml").getElementById("adblock").isDisplayed());
        // The ad block content is shown only when the request asks for the blocked case.
        assertTrue(open("render.xhtml?blocked=true").getElementById("adblock").isDisplayed());
    }
}
