/*
 * Uploads two files through upload.xhtml, downloads one, deletes it, and checks that its old link
 * no longer serves it while the uploaded names remain. A second test checks that a multipart form
 * keeps each checked value of a multi-value field.
 */
package org.everit.faces.components;

import static org.junit.jupiter.api.Assertions.assertEquals;

import java.io.File;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.List;

import org.htmlunit.attachment.Attachment;
import org.htmlunit.attachment.CollectingAttachmentHandler;
import org.htmlunit.WebResponse;
import org.htmlunit.html.DomElement;
import org.htmlunit.html.HtmlCheckBoxInput;
import org.htmlunit.html.HtmlFileInput;
import org.htmlunit.html.HtmlPage;
import org.junit.jupiter.api.Test;

public class FileUploadTest extends JsfTestBase {

    @Test
    public void uploadsDownloadsAndDeletes() throws Exception {
        // The second name holds a double quote to test how the name is carried through the upload.
        File dir = Files.createDirectories(new File("target/uploads").toPath()).toFile();
        File plain = new File(dir, "a.txt");
        File quoted = new File(dir, "q\"uote.txt");
        Files.write(plain.toPath(), "alpha".getBytes());
        Files.write(quoted.toPath(), "beta".getBytes());

        List<Attachment> downloads = new ArrayList<>();
        // Responses sent as attachments are collected here instead of being opened as pages.
        browser.setAttachmentHandler(new CollectingAttachmentHandler(downloads));
        HtmlPage page = open("upload.xhtml");
        HtmlFileInput input = (HtmlFileInput) page.getElementById("form:upload:input");
        // No submit follows: the names are checked right after the files are set.
        input.setFiles(plain, quoted);

        // HtmlUnit sends the quote of the file name escaped as \"
        assertEquals("[a.txt, q\\\"uote.txt] 2", page.getElementById("form:uploads").asNormalizedText());
        // The first entry is a.txt; its text is the name followed by the delete link's text.
        DomElement item = page.getElementById("form:upload:files").getFirstElementChild();
        assertEquals("a.txtdelete", item.asNormalizedText());
        DomElement download = item.getFirstElementChild();
        download.click();
        WebResponse file = downloads.get(0).getPage().getWebResponse();
        assertEquals("alpha", file.getContentAsString());
        assertEquals("text/plain", file.getContentType());
        // The name is sent as an extended filename* parameter in UTF-8.
        assertEquals("attachment; filename*=UTF-8''a.txt", file.getResponseHeaderValue("Content-Disposition"));

        // The entry's last child is its delete link; one entry is left afterwards.
        page.getElementById("form:upload:files").getFirstElementChild().getLastElementChild().click();
        assertEquals(1, page.getElementById("form:upload:files").getChildElementCount());
        // The removed file's link now answers with an HTML page, and no new attachment is
        // collected.
        assertEquals("text/html", browser.getPage(page.getFullyQualifiedUrl(download.getAttribute("href")))
                .getWebResponse().getContentType());
        assertEquals(1, downloads.size());
        // TestBean.upload only appends names, so both stay listed on a new load while the file
        // count drops to 1.
        assertEquals("[a.txt, q\\\"uote.txt] 1", open("upload.xhtml").getElementById("form:uploads").asNormalizedText());
    }

    @Test
    public void multipartFormKeepsEveryValueOfAField() throws Exception {
        HtmlPage page = open("upload.xhtml");
        ((HtmlCheckBoxInput) page.getElementById("multi:choices:0")).setChecked(true);
        ((HtmlCheckBoxInput) page.getElementById("multi:choices:2")).setChecked(true);
        page = page.getElementById("multi:send").click();
        // Checking the first and third boxes of a multipart form must bind both values.
        assertEquals("[a, c]", page.getElementById("multi:chosen").asNormalizedText());
    }
}
