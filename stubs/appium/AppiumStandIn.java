/*
 * A stand-in for Appium with an Android device, which can't be had on this machine.
 * Not the real server: it starts Debian's chromedriver on a free loopback port and hands every
 * W3C WebDriver request on to it unchanged, so the "device" screen is a Chromium window on the
 * display. Whatever Android capabilities a new session brings, it asks chromedriver for a Chromium
 * session. Of UiAutomator it knows only what Mobile.scrollToBottom sends: a
 * "UiScrollable(new UiSelector().scrollable(true)).scrollToEnd(n)" scrolls the page's scrolling
 * element to its end; any other UiAutomator text is "no such element".
 *
 * Start: java stubs/appium/AppiumStandIn.java [port]   (port 4723 when none is given)
 * JDK only (com.sun.net.httpserver, java.net.http).
 */

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.ServerSocket;
import java.net.URI;
import java.net.http.HttpClient;
import java.net.http.HttpRequest;
import java.net.http.HttpResponse;
import java.nio.charset.StandardCharsets;
import java.util.concurrent.Executors;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class AppiumStandIn {

    // Chromium runs as root here, so it needs --no-sandbox
    private static final String NEW_SESSION = "{\"capabilities\":{\"alwaysMatch\":{\"browserName\":\"chrome\","
            + "\"goog:chromeOptions\":{\"args\":[\"--no-sandbox\",\"--disable-dev-shm-usage\"]}}}}";
    private static final String SCROLL_TO_END = "{\"script\":\"var e = document.scrollingElement || document.documentElement;"
            + " e.scrollTop = e.scrollHeight; return e;\",\"args\":[]}";
    private static final Pattern FIND_ELEMENT = Pattern.compile("/session/([^/]+)/element");
    private static final Pattern UI_AUTOMATOR = Pattern.compile("\"using\"\\s*:\\s*\"-android uiautomator\"");
    private static final Pattern SCROLL_TO_END_SELECTOR =
            Pattern.compile("UiScrollable\\(new UiSelector\\(\\)\\.scrollable\\(true\\)\\)\\.scrollToEnd\\(\\d+\\)");

    private static final HttpClient client = HttpClient.newHttpClient();
    private static String chromedriver;

    public static void main(String[] args) throws Exception {
        int port = args.length > 0 ? Integer.parseInt(args[0]) : 4723;
        int driverPort;
        try (ServerSocket socket = new ServerSocket(0, 0, InetAddress.getLoopbackAddress())) {
            driverPort = socket.getLocalPort();
        }
        Process driver = new ProcessBuilder("chromedriver", "--port=" + driverPort).inheritIO().start();
        Runtime.getRuntime().addShutdownHook(new Thread(driver::destroy));
        chromedriver = "http://127.0.0.1:" + driverPort;
        waitForChromedriver();

        HttpServer server = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), port), 0);
        server.createContext("/", AppiumStandIn::handle);
        server.setExecutor(Executors.newCachedThreadPool());
        server.start();
        System.out.println("Appium stand-in on http://127.0.0.1:" + port + ", chromedriver on " + chromedriver);
    }

    private static void waitForChromedriver() throws InterruptedException {
        for (int i = 0; i < 100; i++) {
            try {
                client.send(HttpRequest.newBuilder(URI.create(chromedriver + "/status")).build(),
                        HttpResponse.BodyHandlers.discarding());
                return;
            } catch (IOException e) {
                Thread.sleep(100);
            }
        }
        throw new IllegalStateException("chromedriver did not start");
    }

    private static void handle(HttpExchange exchange) throws IOException {
        try {
            String method = exchange.getRequestMethod();
            String path = exchange.getRequestURI().getPath();
            String body = new String(exchange.getRequestBody().readAllBytes(), StandardCharsets.UTF_8);
            HttpResponse<String> answer;
            Matcher findElement = FIND_ELEMENT.matcher(path);
            // Every new session becomes a Chromium session whatever capabilities it brings, unlike
            // Appium, which starts the session those capabilities ask for.
            if (method.equals("POST") && path.equals("/session")) {
                answer = forward("POST", path, NEW_SESSION);
            } else if (method.equals("POST") && findElement.matches() && UI_AUTOMATOR.matcher(body).find()) {
                // Any UiAutomator selector but scroll-to-end gives "no such element" here, unlike
                // Appium, which looks the selector up on the device.
                if (!SCROLL_TO_END_SELECTOR.matcher(body).find()) {
                    reply(exchange, 404, "{\"value\":{\"error\":\"no such element\",\"message\":"
                            + "\"The stand-in knows no element for this UiAutomator selector\",\"stacktrace\":\"\"}}");
                    return;
                }
                answer = forward("POST", "/session/" + findElement.group(1) + "/execute/sync", SCROLL_TO_END);
            } else {
                answer = forward(method, path, body);
            }
            reply(exchange, answer.statusCode(), answer.body());
        } catch (Exception e) {
            reply(exchange, 500, "{\"value\":{\"error\":\"unknown error\",\"message\":\"" + e
                    .toString().replace("\\", "\\\\").replace("\"", "\\\"") + "\",\"stacktrace\":\"\"}}");
        }
    }

    private static HttpResponse<String> forward(String method, String path, String body) throws Exception {
        HttpRequest.BodyPublisher publisher = body.isEmpty()
                ? HttpRequest.BodyPublishers.noBody() : HttpRequest.BodyPublishers.ofString(body);
        HttpRequest request = HttpRequest.newBuilder(URI.create(chromedriver + path))
                .header("Content-Type", "application/json; charset=utf-8")
                .method(method, publisher)
                .build();
        return client.send(request, HttpResponse.BodyHandlers.ofString());
    }

    private static void reply(HttpExchange exchange, int status, String body) throws IOException {
        byte[] bytes = body.getBytes(StandardCharsets.UTF_8);
        exchange.getResponseHeaders().set("Content-Type", "application/json; charset=utf-8");
        exchange.sendResponseHeaders(status, bytes.length);
        exchange.getResponseBody().write(bytes);
        exchange.close();
    }
}
