/*
 * Stand-in for the lending app's backend (the real one can't be had): a small working server on
 * the JDK's com.sun.net.httpserver, state in memory (Store), seeded from the data files in
 * stubs/server/data. It answers by path (/invest/mobile/..., /invest/mobile_se/...) whatever the
 * host, so requests reaching it through the https proxy setting work: its port takes the proxy's
 * CONNECT and tunnels it to an https server that shows the stand-in certificate of tls.p12, which
 * the caller trusts through tls(). It also holds the stand-ins
 * for the SMS service (codes are printed) and for the custody payment gateway (order pages), and
 * serves the pages that the carousels link to.
 */
package stubserver;

import com.google.gson.Gson;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpsConfigurator;
import com.sun.net.httpserver.HttpsServer;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.net.URI;
import java.net.URLDecoder;
import java.net.URLEncoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.security.KeyStore;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.Random;
import java.util.function.Supplier;

import javax.net.ssl.KeyManagerFactory;
import javax.net.ssl.SSLContext;
import javax.net.ssl.TrustManagerFactory;

public class StubServer {
    /** The app's Const.URL.HOST: pages and redirects of the gateway stand-in name it. */
    public static final String HOST = "https://www.lending-app.example";

    /** One endpoint: computes the reply from the request and the store. */
    public interface Api {
        JsonElement handle(Req req) throws Exception;
    }

    public final Store store = new Store();
    private final Map<String, Api> routes = new HashMap<>();
    private final Map<String, String> codes = new HashMap<>();
    private final Map<String, Order> orders = new LinkedHashMap<>();
    private final Random random = new Random();
    private final Gson gson = new Gson();
    private HttpsServer http;
    private ServerSocket proxy;

    /** A payment order waiting for the gateway page's confirm; commit returns null or why it failed. */
    private static class Order {
        String no, uid, title, amount;
        Supplier<String> commit;
    }

    public static void main(String[] args) throws Exception {
        StubServer s = start(args.length > 0 ? Integer.parseInt(args[0]) : 8080);
        System.out.println("stand-in server listening on 127.0.0.1:" + s.port());
    }

    public static StubServer start(int port) throws Exception {
        StubServer s = new StubServer();
        s.store.load("account", "home", "invest", "money", "fund");
        AccountApi.register(s);
        HomeApi.register(s);
        InvestApi.register(s);
        MoneyApi.register(s);
        FundApi.register(s);
        s.http = HttpsServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        s.http.setHttpsConfigurator(new HttpsConfigurator(tls()));
        s.http.createContext("/", s::serve);
        s.http.start();
        s.proxy = new ServerSocket(port, 50, InetAddress.getByName("127.0.0.1"));
        new Thread(s::tunnel).start();
        return s;
    }

    /** The port that takes the proxy's CONNECT (https.proxyPort). */
    public int port() {
        return proxy.getLocalPort();
    }

    public void stop() {
        http.stop(0);
        try {
            proxy.close();
        } catch (IOException ignored) {
        }
    }

    /** TLS with the stand-in certificate of tls.p12, as the server's key and as the client's trust. */
    public static SSLContext tls() throws Exception {
        char[] pass = "standin".toCharArray();
        KeyStore ks = KeyStore.getInstance("PKCS12");
        try (InputStream in = Files.newInputStream(Paths.get("stubs/server/data/tls.p12"))) {
            ks.load(in, pass);
        }
        KeyManagerFactory kmf = KeyManagerFactory.getInstance(KeyManagerFactory.getDefaultAlgorithm());
        kmf.init(ks, pass);
        TrustManagerFactory tmf = TrustManagerFactory.getInstance(TrustManagerFactory.getDefaultAlgorithm());
        tmf.init(ks);
        SSLContext ctx = SSLContext.getInstance("TLS");
        ctx.init(kmf.getKeyManagers(), tmf.getTrustManagers(), null);
        return ctx;
    }

    /** Takes each proxy connection: answers its CONNECT and joins it to the https server. */
    private void tunnel() {
        while (!proxy.isClosed()) {
            try {
                Socket client = proxy.accept();
                new Thread(() -> {
                    try (Socket c = client; Socket server = new Socket("127.0.0.1", http.getAddress().getPort())) {
                        InputStream in = c.getInputStream();
                        StringBuilder head = new StringBuilder();
                        for (int b; head.indexOf("\r\n\r\n") < 0 && (b = in.read()) >= 0; ) {
                            head.append((char) b);
                        }
                        c.getOutputStream().write("HTTP/1.1 200 Connection established\r\n\r\n".getBytes(StandardCharsets.US_ASCII));
                        Thread up = new Thread(() -> pipe(in, server));
                        up.start();
                        pipe(server.getInputStream(), c);
                        up.join();
                    } catch (Exception ignored) {
                    }
                }).start();
            } catch (IOException closed) {
                return;
            }
        }
    }

    private static void pipe(InputStream from, Socket to) {
        try {
            from.transferTo(to.getOutputStream());
            to.shutdownOutput();
        } catch (IOException ignored) {
        }
    }

    /** Registers an endpoint by its path below /invest/mobile/ or /invest/mobile_se/, e.g. "login" or "borrow/apply". */
    public void route(String action, Api api) {
        routes.put(action, api);
    }

    // ---- SMS stand-in ----

    /** Makes a random code for (mobile, type), prints it as the SMS it stands for, and keeps it. */
    public String sendCode(String mobile, String type) {
        String code = String.format("%06d", random.nextInt(1000000));
        codes.put(mobile + "#" + type, code);
        System.out.println("[SMS to " + mobile + ", type " + type + "] verify code " + code);
        return code;
    }

    /** The code last sent to (mobile, type), or null. */
    public String lastCode(String mobile, String type) {
        return codes.get(mobile + "#" + type);
    }

    public boolean checkCode(String mobile, String type, String code) {
        return code != null && code.equals(codes.get(mobile + "#" + type));
    }

    /** Forgets the code of (mobile, type) once a change has used it. */
    public void useCode(String mobile, String type) {
        codes.remove(mobile + "#" + type);
    }

    // ---- custody payment gateway stand-in ----

    /**
     * Creates a pending order and returns the reply {success:true, result, tip, payUrl}: the app's
     * WebViewActivity loads payUrl; confirming there runs commit (null = done, else the reason).
     */
    public JsonObject order(String uid, String title, String amount, String result, Supplier<String> commit) {
        Order o = new Order();
        o.no = "P" + (orders.size() + 1) + "-" + random.nextInt(10000);
        o.uid = uid;
        o.title = title;
        o.amount = amount;
        o.commit = commit;
        orders.put(o.no, o);
        JsonObject res = Store.ok(title + "订单已创建");
        res.addProperty("result", result);
        res.addProperty("payUrl", HOST + "/gateway/pay.action?orderNo=" + o.no);
        return res;
    }

    private String gatewayPage(Order o) {
        return "<html><head><meta charset=\"utf-8\"><title>托管支付</title></head><body>"
                + "<h3>" + o.title + "</h3><p>订单号 " + o.no + "</p><p>金额 " + o.amount + "</p>"
                + "<form method=\"post\" action=\"" + HOST + "/gateway/confirm.action\">"
                + "<input type=\"hidden\" name=\"orderNo\" value=\"" + o.no + "\"/>"
                + "<button name=\"op\" value=\"confirm\">确认</button>"
                + "<button name=\"op\" value=\"cancel\">取消</button></form></body></html>";
    }

    /** The plain page a carousel links to: its title and its line of text. */
    private static String recommendPage(JsonObject c) {
        return "<html><head><meta charset=\"utf-8\"><title>" + Store.str(c, "title") + "</title></head><body>"
                + "<h3>" + Store.str(c, "title") + "</h3><p>" + Store.str(c, "text") + "</p></body></html>";
    }

    private String gatewayReturn(Map<String, String> p) {
        Order o = orders.remove(p.get("orderNo"));
        String code, msg;
        if (o == null) {
            code = "9999";
            msg = "订单不存在";
        } else if (!"confirm".equals(p.get("op"))) {
            code = "0002";
            msg = "用户取消";
        } else {
            String failure;
            synchronized (store) {
                failure = o.commit.get();
            }
            code = failure == null ? "0000" : "0001";
            msg = failure == null ? "交易成功" : failure;
        }
        return HOST + "/pay/return.action?ret_code=" + code + "&ret_msg=" + enc(msg);
    }

    // ---- HTTP ----

    private void serve(HttpExchange ex) throws IOException {
        try {
            URI uri = ex.getRequestURI();
            String path = uri.getPath();
            Map<String, String> p = new HashMap<>();
            parse(uri.getRawQuery(), p);
            parse(new String(readAll(ex.getRequestBody()), StandardCharsets.UTF_8), p);
            if (path.startsWith("/img/")) {
                send(ex, 200, "image/png", Store.placeholderPng(path));
            } else if (path.startsWith("/recommend/")) {
                JsonObject c = store.find("carousels", "jumpurl", HOST + path);
                send(ex, c == null ? 404 : 200, "text/html;charset=UTF-8",
                        (c == null ? "页面不存在" : recommendPage(c)).getBytes(StandardCharsets.UTF_8));
            } else if (path.equals("/gateway/pay.action")) {
                Order o = orders.get(p.get("orderNo"));
                send(ex, o == null ? 404 : 200, "text/html;charset=UTF-8",
                        (o == null ? "订单不存在" : gatewayPage(o)).getBytes(StandardCharsets.UTF_8));
            } else if (path.equals("/gateway/confirm.action")) {
                ex.getResponseHeaders().set("Location", gatewayReturn(p));
                send(ex, 302, "text/plain", new byte[0]);
            } else {
                String action = path.replaceFirst("^/invest/mobile(_se)?/", "").replaceFirst("\\.action$", "");
                Api api = routes.get(action);
                JsonElement reply;
                if (api == null) {
                    send(ex, 404, "text/plain", ("no such action: " + path).getBytes(StandardCharsets.UTF_8));
                    return;
                }
                synchronized (store) {
                    reply = api.handle(new Req(p, store));
                }
                send(ex, 200, "application/json;charset=UTF-8", gson.toJson(reply).getBytes(StandardCharsets.UTF_8));
            }
        } catch (Exception e) {
            e.printStackTrace();
            send(ex, 500, "text/plain", String.valueOf(e).getBytes(StandardCharsets.UTF_8));
        }
    }

    private static void send(HttpExchange ex, int status, String type, byte[] body) throws IOException {
        ex.getResponseHeaders().set("Content-Type", type);
        ex.sendResponseHeaders(status, body.length == 0 ? -1 : body.length);
        try (OutputStream out = ex.getResponseBody()) {
            out.write(body);
        }
    }

    private static byte[] readAll(InputStream in) throws IOException {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        in.transferTo(out);
        return out.toByteArray();
    }

    private static void parse(String query, Map<String, String> into) {
        if (query == null || query.isEmpty()) return;
        for (String pair : query.split("&")) {
            int i = pair.indexOf('=');
            String k = i < 0 ? pair : pair.substring(0, i);
            String v = i < 0 ? "" : pair.substring(i + 1);
            into.put(URLDecoder.decode(k, StandardCharsets.UTF_8), URLDecoder.decode(v, StandardCharsets.UTF_8));
        }
    }

    static String enc(String s) {
        return URLEncoder.encode(s, StandardCharsets.UTF_8);
    }
}
