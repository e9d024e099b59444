/*
 * Checks the truncated output of text.xhtml with literal and EL attributes, and that an
 * unsupported position makes the page fail.
 */
package org.everit.faces.components;

import static org.junit.jupiter.api.Assertions.assertEquals;

import org.htmlunit.html.HtmlPage;
import org.junit.jupiter.api.Test;

public class TruncatedOutputTextTest extends JsfTestBase {

    @Test
    public void truncatesByLiteralAndElAttributes() throws Exception {
        HtmlPage page = open("text.xhtml");
        assertEquals("abc...ij", page.getElementById("middle").asNormalizedText());
        assertEquals("Hello~", page.getElementById("end").asNormalizedText());
        assertEquals("abc", page.getElementById("short").asNormalizedText());
    }

    @Test
    public void unsupportedPositionRaisesValidationException() {
        // The position "start" must fail with a ValidationException that names the value.
        assertFailsWith("text.xhtml?pos=start", "ValidationException: UNSUPPORTED_VALUE [start]");
    }
}
