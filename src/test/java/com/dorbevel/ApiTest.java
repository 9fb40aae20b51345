/*
 * Runs the API sample suite against a local HTTP server and checks both sides of the exchange: the
 * requests that arrived, the tests that passed or failed, and the response headers that were
 * recorded. The server lives only for the run, and its port goes into the base URL setting before
 * the suite starts. The handler appends to a shared list that the assertions read once the run is
 * over.
 */
package com.dorbevel;

import com.dorbevel.sample.ApiSample;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.sun.net.httpserver.HttpServer;

import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.List;

import org.testng.Assert;
import org.testng.ITestResult;
import org.testng.TestListenerAdapter;
import org.testng.annotations.Test;

public class ApiTest {

    @Test
    public void requestsAreSentAndResponsesRecordedAndAsserted() throws Exception {
        List<String> received = new ArrayList<>();
        // Port 0 on the loopback address lets the system pick a free port, which is read back
        // through getAddress when the base URL is set.
        HttpServer server = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), 0), 0);
        server.createContext("/users", exchange -> {
            String method = exchange.getRequestMethod();
            String body = new String(exchange.getRequestBody().readAllBytes(), StandardCharsets.UTF_8);
            // Each request is logged as method, URI and body joined by spaces, so an empty body
            // leaves a trailing space, as in "GET /users/1 ".
            received.add(method + " " + exchange.getRequestURI() + " " + body);
            String reply = switch (method) {
                // POST and PUT echo the request body, DELETE returns a fixed count, and any other
                // method returns the stored user.
                case "POST", "PUT" -> body;
                case "DELETE" -> "{\"deleted\":1}";
                default -> "{\"id\":1,\"name\":\"Bob\"}";
            };
            byte[] bytes = reply.getBytes(StandardCharsets.UTF_8);
            exchange.getResponseHeaders().add("Content-Type", "application/json");
            exchange.getResponseHeaders().add("X-Test", "a:b");
            // POST answers 201 and every other method answers 200; the length argument is the
            // exact byte count of the reply.
            exchange.sendResponseHeaders(method.equals("POST") ? 201 : 200, bytes.length);
            exchange.getResponseBody().write(bytes);
            exchange.close();
        });
        server.start();
        // This setting must be made before the run, because the sample builds its request URLs
        // from it.
        Suites.setting("settings.api.base.url", "http://127.0.0.1:" + server.getAddress().getPort());
        TestListenerAdapter results;
        try {
            results = Suites.run(ApiSample.class);
        } finally {
            server.stop(0);
        }

        Assert.assertEquals(results.getPassedTests().stream().map(r -> r.getMethod().getMethodName()).toList(),
                List.of("getUser", "postUser", "putUser", "deleteUser"));
        // The first four entries must match the four passing tests in the same order; anything
        // received later is not checked.
        Assert.assertEquals(received.subList(0, 4), List.of("GET /users/1 ", "POST /users {\"name\":\"Ann\"}",
                "PUT /users/1 {\"name\":\"Ann\"}", "DELETE /users/1 "));

        JsonObject headers = JsonParser.parseString(ApiSample.sent.get("getUser").get("ActualResponseHeaders")).getAsJsonObject();
        // The JDK server's Headers class normalizes names to a capital first letter and lower-case
        // rest, so the keys read back are X-test and Content-type; the colon inside the value must
        // survive intact.
        Assert.assertEquals(headers.get("X-test").getAsString(), "a:b");
        Assert.assertEquals(headers.get("Content-type").getAsString(), "application/json");

        ITestResult wrong = results.getFailedTests().get(0);
        Assert.assertEquals(wrong.getMethod().getMethodName(), "wrongMessage");
        // wrongMessage is expected to be the only failure, with an error whose text starts with
        // Response Message.
        Assert.assertTrue(wrong.getThrowable().getMessage().startsWith("Response Message"));
    }
}
