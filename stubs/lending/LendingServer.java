/*
 * Stand-in for the lending server, which can't be had.
 *
 * It serves every path of the app's ApiService, LoanApiService, HostApiService and
 * ReportApiService (com.meltelor.didi.net.service) over HTTP on loopback (127.0.0.1, a free
 * port), from one plain data file, data.json. Every reply is BaseResult JSON:
 * {"code":0,"data":...,"message":"..."}.
 *
 * The app sends its request bodies as the form field "dscode=", encrypted with the app's hidden
 * AES key. The key stays hidden, so encryption with the empty key fails and the app sends "":
 * requests arrive empty. That is why replies do not depend on request parameters. The exception
 * is the reports (/report of ReportApiService), which arrive as plain JSON in the form field
 * "data"; /report records them. Where the path alone says what a call changes, the data changes
 * with it: /didi-coupons/cancel-data clears the loan's chosen voucher (loan.coupon.select).
 *
 * Which reply goes with which path is the PATHS map below (path -> data.json key). Tests can
 * change the replies through data() (a mutable Gson JsonObject) and failNext(); everything
 * received is recorded (paths(), reports()). Unknown paths answer 404.
 *
 * Only the JDK's com.sun.net.httpserver and Gson are used. Java 8.
 */
package lending;

import com.google.gson.Gson;
import com.google.gson.JsonElement;
import com.google.gson.JsonNull;
import com.google.gson.JsonObject;
import com.google.gson.JsonPrimitive;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;
import com.sun.net.httpserver.HttpServer;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.io.Reader;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.util.ArrayDeque;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Deque;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.atomic.AtomicInteger;

public final class LendingServer {

    /** Path -> key in data.json whose value is the reply's "data". */
    private static final Map<String, String> PATHS = new LinkedHashMap<String, String>();

    static {
        // ApiService
        PATHS.put("/didi-device/uuid-data", "guid");                    // GuidBean
        PATHS.put("/didi-install/install-data", "install_products");    // List<ProductBean>
        PATHS.put("/didi-coupons/get-data", "coupons_select");          // List<VoucherBean>, selection for a loan
        PATHS.put("/didi-coupons/get-list-data", "coupons");            // List<VoucherBean>, available + used/expired
        PATHS.put("/didi-orders/list-data", "orders");                  // List<OrderBean>
        PATHS.put("/didi-rgster/phones-data", "sms");                   // SmsBean
        PATHS.put("/didi-sms/sms-data", "ok");                          // Any
        PATHS.put("/didi-login/ver-mobile-data", "user");               // UserBean
        PATHS.put("/didi-rgster/get-info-data", "user");                // UserBean
        PATHS.put("/didi-login/ver-password-data", "ok");               // Any
        PATHS.put("/didi-rgster/facebook-data", "ok");                  // Any
        PATHS.put("/didi-fcm/get-token-data", "ok");                    // Any
        PATHS.put("/didi-product/list-data", "products");               // List<ProductBean>
        PATHS.put("/didi-banner/lists-data", "banner");                 // LimitTestBean
        PATHS.put("/didi-package/upload-data", "package_upload");       // String
        PATHS.put("/didi-coupons/cancel-data", "ok");                   // Any
        PATHS.put("/didi-dot/no-red-data", "red_dot");                  // RedDotBean
        PATHS.put("/didi-coupons/select-data", "ok");                   // Any
        PATHS.put("/didi-version/info-data", "version");                // VersionBean
        PATHS.put("/didi-statistics/click-data", "ok");                 // Any
        PATHS.put("/didi-coupons/jump-url-data", "coupon_appid");       // String (an appid)
        // LoanApiService
        PATHS.put("/didi-loan/credit-list-data", "loan_result");        // LoanResultBean
        PATHS.put("/didi-loan/credit-info-data", "loan");               // LoanBean
        // HostApiService
        PATHS.put("/didi-url/url-data", "host");                        // String (encrypted host list in reality)
        // ReportApiService
        PATHS.put("/report", "ok");                                     // Any; the "data" field is recorded
        PATHS.put("/status", "report_status");                          // ReportStatus (1: reports on, 0: off)
    }

    private static final String REPORT_PATH = "/report";
    private static final String CANCEL_COUPON_PATH = "/didi-coupons/cancel-data";

    private final Gson gson = new Gson();
    private final HttpServer server;
    private final String dataFile;
    private JsonObject data;
    private final List<String> paths = Collections.synchronizedList(new ArrayList<String>());
    private final List<String> reports = Collections.synchronizedList(new ArrayList<String>());
    private final Map<String, Deque<JsonObject>> failures = new HashMap<String, Deque<JsonObject>>();

    private LendingServer(String dataFile) throws IOException {
        this.dataFile = dataFile;
        reset();
        server = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), 0), 0);
        server.createContext("/", new HttpHandler() {
            @Override
            public void handle(HttpExchange exchange) throws IOException {
                serve(exchange);
            }
        });
        AtomicInteger count = new AtomicInteger();
        ExecutorService executor = Executors.newFixedThreadPool(4, r -> {
            Thread t = new Thread(r, "lending-server-" + count.incrementAndGet());
            t.setDaemon(true);
            return t;
        });
        server.setExecutor(executor);
    }

    /** Loads dataFile (data.json) and starts serving on 127.0.0.1 at a free port. */
    public static LendingServer start(String dataFile) throws IOException {
        LendingServer lendingServer = new LendingServer(dataFile);
        lendingServer.server.start();
        return lendingServer;
    }

    /** Back to the state at start: data.json reloaded, nothing recorded, no failures queued. */
    public synchronized void reset() throws IOException {
        try (Reader reader = new InputStreamReader(Files.newInputStream(Paths.get(dataFile)), StandardCharsets.UTF_8)) {
            data = gson.fromJson(reader, JsonObject.class);
        }
        paths.clear();
        reports.clear();
        synchronized (failures) {
            failures.clear();
        }
    }

    public int getPort() {
        return server.getAddress().getPort();
    }

    /** Paths received, in order (unknown ones included). */
    public List<String> paths() {
        synchronized (paths) {
            return new ArrayList<String>(paths);
        }
    }

    /** The URL-decoded "data" field of each /report, in order. */
    public List<String> reports() {
        synchronized (reports) {
            return new ArrayList<String>(reports);
        }
    }

    /**
     * The live reply data (data.json's content). Changes show in the next replies; a removed key
     * gives a code 0 reply without data.
     */
    public synchronized JsonObject data() {
        return data;
    }

    /** The next reply on path is {"code":code,"message":message}, without data. */
    public void failNext(String path, int code, String message) {
        JsonObject reply = new JsonObject();
        reply.addProperty("code", code);
        reply.addProperty("message", message);
        synchronized (failures) {
            Deque<JsonObject> queue = failures.get(path);
            if (queue == null) {
                queue = new ArrayDeque<JsonObject>();
                failures.put(path, queue);
            }
            queue.addLast(reply);
        }
    }

    private void serve(HttpExchange exchange) throws IOException {
        try {
            String path = exchange.getRequestURI().getPath();
            byte[] body = readAll(exchange.getRequestBody());
            paths.add(path);

            if (!PATHS.containsKey(path)) {
                respond(exchange, 404, "{\"code\":404,\"message\":\"Not Found\"}");
                return;
            }
            if (REPORT_PATH.equals(path)) {
                String report = formField(new String(body, StandardCharsets.UTF_8), "data");
                reports.add(report == null ? "" : report);
            }

            JsonObject failure;
            synchronized (failures) {
                Deque<JsonObject> queue = failures.get(path);
                failure = queue == null ? null : queue.pollFirst();
            }
            if (failure != null) {
                respond(exchange, 200, gson.toJson(failure));
                return;
            }

            JsonElement replyData;
            synchronized (this) {
                if (CANCEL_COUPON_PATH.equals(path)) {
                    data.getAsJsonObject("loan").getAsJsonObject("coupon").add("select", JsonNull.INSTANCE);
                }
                JsonElement element = data.get(PATHS.get(path));
                replyData = element == null ? JsonNull.INSTANCE : element.deepCopy();
            }
            JsonObject reply = new JsonObject();
            reply.addProperty("code", 0);
            if (!replyData.isJsonNull()) {
                reply.add("data", replyData);
            }
            reply.add("message", new JsonPrimitive("success"));
            respond(exchange, 200, gson.toJson(reply));
        } finally {
            exchange.close();
        }
    }

    private static void respond(HttpExchange exchange, int status, String json) throws IOException {
        byte[] bytes = json.getBytes(StandardCharsets.UTF_8);
        exchange.getResponseHeaders().set("Content-Type", "application/json; charset=utf-8");
        exchange.sendResponseHeaders(status, bytes.length);
        OutputStream out = exchange.getResponseBody();
        out.write(bytes);
        out.close();
    }

    private static byte[] readAll(InputStream in) throws IOException {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        byte[] buffer = new byte[8192];
        int n;
        while ((n = in.read(buffer)) != -1) {
            out.write(buffer, 0, n);
        }
        return out.toByteArray();
    }

    /** The URL-decoded value of name in an application/x-www-form-urlencoded body, or null. */
    private static String formField(String body, String name) throws IOException {
        for (String pair : body.split("&")) {
            int eq = pair.indexOf('=');
            String key = URLDecoder.decode(eq < 0 ? pair : pair.substring(0, eq), "UTF-8");
            if (name.equals(key)) {
                return eq < 0 ? "" : URLDecoder.decode(pair.substring(eq + 1), "UTF-8");
            }
        }
        return null;
    }
}
