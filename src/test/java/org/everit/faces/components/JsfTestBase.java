package org.everit.faces.components;

import static org.junit.jupiter.api.Assertions.assertThrows;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.io.File;
import java.net.InetSocketAddress;

import org.eclipse.jetty.server.Server;
import org.eclipse.jetty.server.ServerConnector;
import org.eclipse.jetty.webapp.WebAppContext;
import org.htmlunit.FailingHttpStatusCodeException;
import org.htmlunit.NicelyResynchronizingAjaxController;
import org.htmlunit.WebClient;
import org.htmlunit.html.HtmlPage;
import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.BeforeAll;

/**
 * Runs the test web app in Jetty and Mojarra, once for all the tests, and gives each test its own browser.
 */
public abstract class JsfTestBase {

    /**
     * The URL of the web app, ending in a slash.
     */
    protected static String base;

    /**
     * The browser of the test.
     */
    protected final WebClient browser = new WebClient();

    /**
     * Starts the web app unless it runs already.
     */
    @BeforeAll
    public static synchronized void startServer() throws Exception {
        // Tests in one JVM share a single server. The null check and the synchronized method start
        // it only once.
        if (base == null) {
            // Port 0 on the loopback address picks any free port.
            Server server = new Server(new InetSocketAddress("127.0.0.1", 0));
            WebAppContext webApp = new WebAppContext("src/test/webapp", "/");
            // The web app loads classes from the test class path first, so it sees TestBean and
            // the stubs.
            webApp.setParentLoaderPriority(true);
            webApp.setTempDirectory(new File("target/jetty"));
            server.setHandler(webApp);
            server.start();
            // The real port can only be read after start.
            base = "http://127.0.0.1:" + ((ServerConnector) server.getConnectors()[0]).getLocalPort() + "/";
        }
    }

    /**
     * Sets the browser to wait for AJAX calls.
     */
    protected JsfTestBase() {
        // AJAX calls then finish before click returns, so an assertion sees the updated page.
        browser.setAjaxController(new NicelyResynchronizingAjaxController());
    }

    /**
     * Closes the browser.
     */
    @AfterEach
    public void closeBrowser() {
        // Each test closes its own browser, which stops its windows and scripts.
        browser.close();
    }

    /**
     * Opens a page of the web app.
     */
    protected HtmlPage open(final String path) throws Exception {
        return browser.getPage(base + path);
    }

    /**
     * Asserts that opening a page fails with an error page that holds a message.
     */
    protected void assertFailsWith(final String path, final String message) {
        // HtmlUnit throws on an error status by default, so the error page is read from the
        // exception.
        FailingHttpStatusCodeException e = assertThrows(FailingHttpStatusCodeException.class, () -> open(path));
        assertTrue(e.getResponse().getContentAsString().contains(message));
    }
}
