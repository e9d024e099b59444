package org.everit.faces.components;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertThrows;
import static org.junit.jupiter.api.Assertions.assertTrue;

import org.htmlunit.FailingHttpStatusCodeException;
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
        FailingHttpStatusCodeException e = assertThrows(FailingHttpStatusCodeException.class,
                () -> open("text.xhtml?pos=start"));
        assertTrue(e.getResponse().getContentAsString().contains("ValidationException: UNSUPPORTED_VALUE [start]"));
    }
}
