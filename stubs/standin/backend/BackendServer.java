// Stand-in for the app's backend server, which can't be had: the HTTP server and its Java calls.
package standin.backend;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.ByteArrayOutputStream;
import java.io.DataOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.math.BigDecimal;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.util.HashMap;
import java.util.Map;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.regex.Matcher;
import java.util.regex.Pattern;
import java.util.zip.CRC32;
import java.util.zip.DeflaterOutputStream;

import standin.backend.Model.Book;

/**
 * The backend the app talks to, on 127.0.0.1 and a free port, with fresh state from seed.json.
 * Every path is served on POST with a JSON body (the Host header is ignored); images, uploaded
 * head images and the bus page on GET. What only another party does (the SMS gateway, the
 * store's till and cashier, refunds, the billing service) is offered as plain Java calls.
 */
public final class BackendServer {

    private interface Route {
        Map<String, Object> handle(Call call) throws IOException;
    }

    private static final Pattern SESSION = Pattern.compile("PLAY_SESSION=\"?([^\"-]+)-name=");

    private Shop shop;
    private Books books;
    private final Map<String, Route> routes = new HashMap<String, Route>();
    private final HttpServer http;
    private final ExecutorService pool;

    private BackendServer() throws IOException {
        http = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), 0), 0);
        shop = new Shop("http://127.0.0.1:" + http.getAddress().getPort());
        books = new Books(shop);
        route("/account/verify/code", c -> shop.verifyCode(c));
        route("/account/register", c -> shop.register(c));
        route("/account/login", c -> shop.login(c));
        route("/account/logout", c -> shop.logout(c));
        route("/account/alias/set", c -> shop.loggedInOnly(c));
        route("/account/password/find", c -> shop.passwordFind(c));
        route("/user/profile/headimage/upload", c -> shop.headUpload(c));
        route("/user/profile/name/edit", c -> shop.nameEdit(c));
        route("/user/profile/sex/edit", c -> shop.sexEdit(c));
        route("/user/profile/mobile/edit", c -> shop.mobileEdit(c));
        route("/user/test", c -> shop.userTest(c));
        route("/user/voucher/pick", c -> shop.voucherPick(c));
        route("/user/voucher/query", c -> shop.userVoucherQuery(c));
        route("/user/voucher/detail/query", c -> shop.userVoucherDetail(c));
        route("/product/query", c -> shop.productQuery(c));
        route("/product/special/query", c -> shop.specialQuery(c));
        route("/cart/query", c -> shop.cartQuery(c));
        route("/system/app/message/view", c -> shop.messageView(c));
        route("/system/app/message/view/detail", c -> shop.messageDetail(c));
        route("/system/app/index/image/refresh", c -> shop.indexImages(c));
        route("/system/app/version/check", c -> shop.versionCheck(c));
        route("/system/app/set/message/state", c -> shop.messageState(c));
        route("/system/app/review", c -> shop.feedback(c));
        route("/system/app/help", c -> shop.help(c));
        route("/system/app/message/clear", c -> shop.loggedInOnly(c));
        route("/book/create", c -> books.create(c));
        route("/book/review", c -> books.review(c));
        route("/book/cancel", c -> books.delete(c));
        route("/book/edit/no", c -> books.edit(c));
        route("/book/query", c -> books.query(c));
        route("/book/query/no", c -> books.queryNo(c));
        route("/book/delete/no", c -> books.delete(c));
        route("/book/query/history/brief", c -> books.historyBrief(c));
        route("/book/query/history/detail", c -> books.historyDetail(c));
        route("/book/query/summary", c -> books.summary(c));
        route("/book/pay/alipay/get/params", c -> books.payStart(c, 1));
        route("/book/pay/alipay/result/check", c -> books.payCheck(c, 1));
        route("/book/pay/alipay/cancel", c -> books.payCancel(c));
        route("/book/pay/unionpay/get/tn", c -> books.payStart(c, 2));
        route("/book/pay/unionpay/result/check", c -> books.payCheck(c, 2));
        route("/book/pay/unionpay/cancel", c -> books.payCancel(c));
        route("/book/pay/tenpay/request", c -> books.payStart(c, 3));
        route("/book/pay/tenpay/result/check", c -> books.payCheck(c, 3));
        route("/book/pay/tenpay/cancel", c -> books.payCancel(c));
        route("/supermarket/detail/query", c -> shop.marketDetail(c));
        route("/supermarket/query", c -> shop.marketQuery(c));
        route("/promotion/special/query", c -> shop.promotionQuery(c));
        route("/promotion/special/detail/query", c -> shop.promotionDetail(c));
        route("/supermarket/bus/query", c -> shop.busQuery(c));
        route("/supermarket/bus/queryDetail", c -> shop.busQuery(c));
        route("/supermarket/review/query", c -> shop.reviewQuery(c));
        route("/supermarket/introduce/query", c -> shop.introduce(c));
        route("/supermarket/voucher/detail/query/plan", c -> shop.planDetail(c));
        route("/supermarketbrand/card/query", c -> shop.cardQuery(c));
        route("/supermarketbrand/card/query/me", c -> shop.cardMe(c));
        route("/supermarketbrand/card/query/location", c -> shop.cardLocation(c));
        route("/supermarketbrand/card/query/detail", c -> shop.cardDetail(c));
        route("/supermarketbrand/card/query/detail/bind", c -> shop.cardDetailBind(c));
        route("/supermarketbrand/card/bind", c -> shop.cardBind(c));
        route("/supermarketbrand/card/bind/direct", c -> shop.bindDirect(c));
        route("/supermarketbrand/card/bind/cardNo", c -> shop.bindCardNo(c));
        route("/supermarketbrand/card/unbind", c -> shop.cardUnbind(c));
        route("/supermarketbrand/card/new", c -> shop.cardNew(c));
        pool = Executors.newCachedThreadPool(r -> {
            Thread thread = new Thread(r, "standin-backend");
            thread.setDaemon(true);
            return thread;
        });
        http.setExecutor(pool);
        http.createContext("/", this::serve);
    }

    private void route(String path, Route route) {
        routes.put(path, route);
    }

    /** A new server with fresh state from the seed file, already listening. */
    public static BackendServer start() {
        try {
            BackendServer server = new BackendServer();
            server.http.start();
            return server;
        } catch (IOException e) {
            throw new IllegalStateException("backend stand-in could not start", e);
        }
    }

    /** "http://127.0.0.1:port". */
    public String url() {
        return shop.base;
    }

    /** Back to the fresh state of the seed file, on the same address. */
    public void reset() {
        try {
            Shop fresh = new Shop(shop.base);
            synchronized (shop) {
                books = new Books(fresh);
                shop = fresh;
            }
        } catch (IOException e) {
            throw new IllegalStateException(e);
        }
    }

    /** Money still due on the order: total less discounts and what was paid and not refunded. */
    public BigDecimal moneyDue(String bookNo) {
        synchronized (shop) {
            return Books.due(book(bookNo));
        }
    }

    public void stop() {
        http.stop(0);
        pool.shutdownNow();
    }

    // ---- what only another party does

    /** The last verify code the SMS gateway sent to the phone, or null. */
    public String smsCode(String phone) {
        synchronized (shop) {
            return shop.smsCodes.get(phone);
        }
    }

    /** Cash paid at the till: a pay record of payType 0; an unpaid order (1) then awaits the cashier (2). */
    public void payAtTill(String bookNo, BigDecimal money) {
        synchronized (shop) {
            books.pay(book(bookNo), 0, money);
        }
    }

    /** The cashier checked the order: checked, unlocked, 2 -> 3, points to the member card. */
    public void cashierCheck(String bookNo) {
        synchronized (shop) {
            books.check(book(bookNo));
        }
    }

    /** The cashier starts (true) or stops (false) checking the order. */
    public void lock(String bookNo, boolean locked) {
        synchronized (shop) {
            book(bookNo).locked = locked;
        }
    }

    /** The store paid the refund back: 5 -> 6. */
    public void refundDone(String bookNo) {
        synchronized (shop) {
            books.refundDone(book(bookNo));
        }
    }

    /** Whether the billing service accepts online payments (false, "not paid", until a test says so). */
    public void acceptOnlinePayments(boolean accept) {
        synchronized (shop) {
            shop.acceptOnline = accept;
        }
    }

    /** The number of the order made last (seed orders included). */
    public String lastBookNo() {
        synchronized (shop) {
            return shop.books.isEmpty() ? null : shop.books.get(shop.books.size() - 1).no;
        }
    }

    private Book book(String bookNo) {
        Book book = books.find(bookNo);
        if (book == null) {
            throw new IllegalArgumentException("no order " + bookNo);
        }
        return book;
    }

    // ---- HTTP

    private void serve(HttpExchange exchange) throws IOException {
        try {
            String path = exchange.getRequestURI().getPath();
            byte[] body = exchange.getRequestBody().readAllBytes();
            if ("GET".equalsIgnoreCase(exchange.getRequestMethod())) {
                serveGet(exchange, path);
                return;
            }
            Route route = routes.get(path);
            if (route == null) {
                send(exchange, 404, "text/plain; charset=utf-8", ("no such path " + path).getBytes(StandardCharsets.UTF_8));
                return;
            }
            String cookie = exchange.getRequestHeaders().getFirst("Cookie");
            Matcher session = SESSION.matcher(cookie == null ? "" : cookie);
            String out;
            Call call;
            synchronized (shop) {
                boolean json = !path.endsWith("/upload");
                call = new Call(shop, json ? Json.parse(body) : new HashMap<String, Object>(), body,
                        session.find() ? session.group(1) : null);
                try {
                    out = Json.write(route.handle(call));
                } catch (Call.Refused refused) {
                    out = Json.write(refused.result);
                }
            }
            if (call.setCookie != null) {
                exchange.getResponseHeaders().add("Set-Cookie", call.setCookie);
            }
            send(exchange, 200, "application/json; charset=utf-8", out.getBytes(StandardCharsets.UTF_8));
        } catch (Call.NeedLogin e) {
            send(exchange, 401, "application/json; charset=utf-8",
                    "{\"resultCode\":401,\"resultMsg\":\"请先登录\"}".getBytes(StandardCharsets.UTF_8));
        } catch (Exception e) {
            System.err.println("standin backend: " + exchange.getRequestURI() + " failed: " + e);
            e.printStackTrace();
            send(exchange, 500, "text/plain; charset=utf-8", String.valueOf(e).getBytes(StandardCharsets.UTF_8));
        } finally {
            exchange.close();
        }
    }

    private void serveGet(HttpExchange exchange, String path) throws IOException {
        byte[] upload;
        synchronized (shop) {
            upload = shop.uploads.get(path);
        }
        if (upload != null) {
            send(exchange, 200, path.endsWith(".png") ? "image/png" : "image/jpeg", upload);
        } else if (path.startsWith("/img/") && path.endsWith(".png")) {
            String name = path.substring(5, path.length() - 4);
            boolean wide = name.startsWith("promo") || name.startsWith("index") || name.startsWith("card");
            send(exchange, 200, "image/png", png(wide ? 360 : 120, wide ? 160 : 120, colour(name)));
        } else if (path.equals("/supermarket/bus/queryHtml")) {
            String query = exchange.getRequestURI().getQuery();
            Matcher id = Pattern.compile("marketId=(\\d+)").matcher(query == null ? "" : query);
            String html;
            synchronized (shop) {
                html = shop.busHtml(id.find() ? Long.parseLong(id.group(1)) : 0);
            }
            send(exchange, 200, "text/html; charset=utf-8", html.getBytes(StandardCharsets.UTF_8));
        } else {
            send(exchange, 404, "text/plain; charset=utf-8", "not found".getBytes(StandardCharsets.UTF_8));
        }
    }

    private static void send(HttpExchange exchange, int status, String type, byte[] body) throws IOException {
        exchange.getResponseHeaders().set("Content-Type", type);
        exchange.sendResponseHeaders(status, body.length == 0 ? -1 : body.length);
        OutputStream out = exchange.getResponseBody();
        out.write(body);
        out.close();
    }

    // ---- images

    /** A different mid-tone colour per image name. */
    private static int colour(String name) {
        int hash = name.hashCode() * 0x9E3779B1;
        return (0x40 + (hash >>> 25)) << 16 | (0x40 + (hash >>> 17 & 0x7f)) << 8 | (0x40 + (hash >>> 9 & 0x7f));
    }

    /** A solid-colour RGB PNG. */
    static byte[] png(int width, int height, int rgb) throws IOException {
        ByteArrayOutputStream pixels = new ByteArrayOutputStream();
        DeflaterOutputStream deflate = new DeflaterOutputStream(pixels);
        byte[] row = new byte[1 + 3 * width];
        for (int x = 0; x < width; x++) {
            row[1 + 3 * x] = (byte) (rgb >> 16);
            row[2 + 3 * x] = (byte) (rgb >> 8);
            row[3 + 3 * x] = (byte) rgb;
        }
        for (int y = 0; y < height; y++) {
            deflate.write(row);
        }
        deflate.close();
        ByteArrayOutputStream header = new ByteArrayOutputStream();
        DataOutputStream ihdr = new DataOutputStream(header);
        ihdr.writeInt(width);
        ihdr.writeInt(height);
        ihdr.write(new byte[] {8, 2, 0, 0, 0});
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        DataOutputStream data = new DataOutputStream(out);
        data.write(new byte[] {(byte) 0x89, 'P', 'N', 'G', '\r', '\n', 0x1a, '\n'});
        chunk(data, "IHDR", header.toByteArray());
        chunk(data, "IDAT", pixels.toByteArray());
        chunk(data, "IEND", new byte[0]);
        return out.toByteArray();
    }

    private static void chunk(DataOutputStream out, String type, byte[] data) throws IOException {
        byte[] name = type.getBytes(StandardCharsets.US_ASCII);
        CRC32 crc = new CRC32();
        crc.update(name);
        crc.update(data);
        out.writeInt(data.length);
        out.write(name);
        out.write(data);
        out.writeInt((int) crc.getValue());
    }
}
