/*
 * Pages through the tables of paging.xhtml with the scroller's links and checks, after each click,
 * the rows shown and the scroller's text. The "form" table uses a paged data model and shows a
 * window of page numbers; the "legacy" table moves a first-row value; a third test expects an
 * error page for a model without paging.
 */
package org.everit.faces.components;

import static org.junit.jupiter.api.Assertions.assertEquals;

import org.htmlunit.html.HtmlPage;
import org.junit.jupiter.api.Test;

public class DataScrollerTest extends JsfTestBase {

    private HtmlPage page;

    /**
     * Rows are joined by commas and link texts by spaces; a null scroller skips the scroller
     * check, which the legacy table uses.
     */
    private void assertShown(String form, String rows, String scroller) {
        assertEquals(rows, page.getElementById(form + ":table").asNormalizedText().replace("\n", ","));
        if (scroller != null) {
            assertEquals(scroller, page.getElementById(form + ":scroller").asNormalizedText().replace("\n", " "));
        }
    }

    private void click(String id) throws Exception {
        page.getElementById(id).click();
    }

    @Test
    public void pagesThroughPagedDataModel() throws Exception {
        page = open("paging.xhtml");
        // Five rows a page out of 23 give five pages; the scroller text ends with the current page
        // number.
        assertShown("form", "row 1,row 2,row 3,row 4,row 5", "first previous 1 2 3 next last 1");
        // Previous on the first page leaves the page unchanged.
        click("form:scroller:prev");
        assertShown("form", "row 1,row 2,row 3,row 4,row 5", "first previous 1 2 3 next last 1");
        click("form:scroller:next");
        assertShown("form", "row 6,row 7,row 8,row 9,row 10", "first previous 1 2 3 next last 2");
        page.getAnchorByText("3").click();
        // Choosing page 3 centres the window of three numbers on it.
        assertShown("form", "row 11,row 12,row 13,row 14,row 15", "first previous 2 3 4 next last 3");
        click("form:scroller:last");
        // The last page holds only 23 - 20 = 3 rows, and the window stops at page 5.
        assertShown("form", "row 21,row 22,row 23", "first previous 3 4 5 next last 5");
        click("form:scroller:next");
        assertShown("form", "row 21,row 22,row 23", "first previous 3 4 5 next last 5");
        click("form:scroller:first");
        assertShown("form", "row 1,row 2,row 3,row 4,row 5", "first previous 1 2 3 next last 1");
    }

    @Test
    public void legacyPagingMovesTheFirstRow() throws Exception {
        page = open("paging.xhtml");
        assertShown("legacy", "row 1,row 2,row 3,row 4,row 5", null);
        click("legacy:scroller:next");
        assertShown("legacy", "row 6,row 7,row 8,row 9,row 10", null);
        click("legacy:scroller:last");
        assertShown("legacy", "row 21,row 22,row 23", null);
        click("legacy:scroller:prev");
        // Previous from first row 20 goes to 20 - 5 = 15, showing rows 16 to 20.
        assertShown("legacy", "row 16,row 17,row 18,row 19,row 20", null);
        click("legacy:scroller:page2");
        assertShown("legacy", "row 6,row 7,row 8,row 9,row 10", null);
        // Reads the first row 5 and then the first results that getItemsByRange recorded, matching
        // the clicks in order: 0, 5, 20, 15, 5.
        assertEquals("5 [0, 5, 20, 15, 5]", page.getElementById("legacy:first").asNormalizedText());
    }

    @Test
    public void modelWithoutPageIsRejected() {
        // getNotPaged wraps a plain ArrayList, so the error names that class.
        assertFailsWith("paging.xhtml?bad=true", "Wrapped data type is not supported [class java.util.ArrayList]");
    }
}
