/*
 * Stand-in for the reCAPTCHA servers (api.recaptcha.net and api-verify.recaptcha.net) that recaptcha4j talks to,
 * which cannot be reached here. It is an HTTP proxy target on this machine: point the JVM at it with the
 * http.proxyHost and http.proxyPort system properties (and a browser with its proxy setting).
 */
package org.everit.stubs.recaptcha;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.security.SecureRandom;
import java.util.HashMap;
import java.util.Map;
import java.util.Scanner;
import java.util.concurrent.ConcurrentHashMap;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

/**
 * Serves a challenge script whose challenge shows its own answer (GET /challenge), and verifies answers in the
 * reCAPTCHA verify protocol (POST /verify): {@code true}, or {@code false} and an error code on the next line. The
 * answer is right when the response equals the challenge and the remote IP is the address that fetched the challenge.
 */
public final class ReCaptchaServer {

    private static final SecureRandom RANDOM = new SecureRandom();

    /**
     * Starts the server on 127.0.0.1.
     *
     * @param port
     *            The port, 0 for any free one.
     * @return The running server.
     * @throws IOException
     *             if the port cannot be bound.
     */
    public static HttpServer start(final int port) throws IOException {
        HttpServer server = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), port), 0);
        Map<String, String> clients = new ConcurrentHashMap<String, String>();
        server.createContext("/challenge", exchange -> {
            // The challenge text here is its own answer, unlike the real reCAPTCHA service, whose
            // challenge never states the answer.
            String challenge = Integer.toString(RANDOM.nextInt(1000000));
            clients.put(challenge, exchange.getRemoteAddress().getAddress().getHostAddress());
            answer(exchange, "text/javascript", "document.write('<input type=\"hidden\" name=\"recaptcha_challenge_field\""
                    + " value=\"" + challenge + "\"/><span>" + challenge + "</span>"
                    + " <input type=\"text\" name=\"recaptcha_response_field\"/>');");
        });
        server.createContext("/verify", exchange -> {
            Map<String, String> params = new HashMap<String, String>();
            try (InputStream body = exchange.getRequestBody(); Scanner scanner = new Scanner(body, "UTF-8")) {
                for (String pair : scanner.useDelimiter("\\A").next().split("&")) {
                    String[] nameAndValue = pair.split("=", 2);
                    params.put(nameAndValue[0], URLDecoder.decode(nameAndValue.length > 1 ? nameAndValue[1] : "", "UTF-8"));
                }
            }
            String challenge = params.get("challenge");
            boolean right = (challenge != null) && !challenge.isEmpty() && challenge.equals(params.get("response"))
                    && String.valueOf(params.get("remoteip")).equals(clients.get(challenge));
            answer(exchange, "text/plain", right ? "true" : "false\nincorrect-captcha-sol");
        });
        server.start();
        return server;
    }

    private static void answer(final HttpExchange exchange, final String contentType, final String text)
            throws IOException {
        byte[] bytes = text.getBytes("UTF-8");
        exchange.getResponseHeaders().set("Content-Type", contentType);
        exchange.sendResponseHeaders(200, bytes.length);
        try (OutputStream out = exchange.getResponseBody()) {
            out.write(bytes);
        }
    }

    /**
     * Runs the server until the process ends.
     *
     * @param args
     *            The port.
     * @throws IOException
     *             if the port cannot be bound.
     */
    public static void main(final String[] args) throws IOException {
        start(Integer.parseInt(args[0]));
    }

    private ReCaptchaServer() {
    }
}
