// Replacement for the app's server (https://api.chargebox.example/): a small HTTP server on 127.0.0.1 that keeps its
// state in memory, seeded from seed.json beside it. It prints the text and e-mail codes it would send instead of
// sending them, and records a lease as if the station had released a power bank.
package chargeserver;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Random;
import java.util.Set;
import java.util.UUID;
import java.util.function.Consumer;
import java.util.function.Predicate;

public class ApiServer {
    private static final Gson GSON = new GsonBuilder().disableHtmlEscaping().create();
    private static final String LOGIN = "please log in first";
    /** The card fields a card form posts and the card list returns (cvv is kept but never returned). */
    private static final String[] CARD = {"credit_card", "expiration_date", "remark", "first_name", "last_name", "company",
            "address", "city", "state", "zip", "country", "identity", "credit_email", "cvv"};

    /** One account; an id, phone or e-mail is "" while not linked. */
    static class User {
        int id;
        String code, country = "", mobile = "", email = "", password = "", recommender = "0", push = "";
        String fb = "", fbName = "", google = "", googleName = "", wechat = "", wechatName = "";
        double balance, deposit, reward;
        final List<JsonObject> cards = new ArrayList<>(), orders = new ArrayList<>(), passes = new ArrayList<>(), records = new ArrayList<>();
        final Set<String> auths = new HashSet<>();   // card pre-authorisations not yet used by a lease

        String phone() { return mobile.isEmpty() ? "" : country + " " + mobile; }
    }

    /** A path's work: u is the account the body's identity block names, or null. */
    private interface Handler { Object apply(User u, JsonObject b); }

    private final HttpServer http;
    private final JsonObject seed, op;
    private final Map<String, Handler> paths = new HashMap<>();
    private final Map<String, JsonObject> stations = new HashMap<>();   // by cabinet id (the QR id), each with its shop "sid"
    private final List<User> users = new ArrayList<>();
    private final Map<String, User> sessions = new HashMap<>();
    /** The last code made per target: "<country code> <phone>" as posted, e.g. "86 13800138000", or the e-mail in lower case. */
    private final Map<String, String> codes = new HashMap<>();
    private final Random random = new Random();
    private int ids = 100;

    public static void main(String[] args) throws IOException {
        ApiServer server = start(args.length > 0 ? Integer.parseInt(args[0]) : 8080, Paths.get(args.length > 1 ? args[1] : "stubs/server/seed.json"));
        System.out.println("server on http://127.0.0.1:" + server.port() + "/");
    }

    public static ApiServer start(int port, Path seed) throws IOException {
        return new ApiServer(port, JsonParser.parseString(new String(Files.readAllBytes(seed), StandardCharsets.UTF_8)).getAsJsonObject());
    }

    private ApiServer(int port, JsonObject seed) throws IOException {
        this.seed = seed;
        op = seed.getAsJsonObject("operator");
        for (JsonElement shop : seed.getAsJsonArray("shops"))
            for (JsonElement st : shop.getAsJsonObject().getAsJsonArray("stations")) {
                st.getAsJsonObject().add("sid", shop.getAsJsonObject().get("id"));
                stations.put(s(st.getAsJsonObject(), "id"), st.getAsJsonObject());
            }
        routes();
        http = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), port), 0);
        http.createContext("/", this::serve);
        http.start();
    }

    public int port() { return http.getAddress().getPort(); }

    /** The last code made for target: "<country code> <phone>" as posted (e.g. "86 13800138000"), or the e-mail in lower case. */
    public synchronized String lastCode(String target) { return codes.get(target); }

    /** The balance of the account a login token (the "0".data of a phone or e-mail login reply) belongs to. */
    public synchronized double balance(String token) { return sessions.get(token).balance; }

    /** The push token the app last sent for the account a login token belongs to. */
    public synchronized String pushToken(String token) { return sessions.get(token).push; }

    /** The power banks left in a station, by its cabinet (QR) id. */
    public synchronized int stock(String cabinetId) { return stations.get(cabinetId).get("stock").getAsInt(); }

    private void serve(HttpExchange ex) throws IOException {
        String path = ex.getRequestURI().getPath().substring(1);
        String text = new String(read(ex.getRequestBody()), StandardCharsets.UTF_8).trim();
        Handler h = paths.get(path);
        Object out;
        int status = 200;
        try {
            JsonObject b = text.startsWith("{") ? JsonParser.parseString(text).getAsJsonObject() : form(text);
            if (h == null) {
                status = 404;
                out = res(0, "info", "no such path: " + path);
            } else synchronized (this) {
                out = h.apply(who(b), b);
            }
        } catch (RuntimeException e) {
            status = 400;
            out = res(0, "info", "bad request: " + e);
        }
        System.out.println("server: " + status + " " + path);
        byte[] body = (out instanceof String ? (String) out : GSON.toJson((JsonElement) out)).getBytes(StandardCharsets.UTF_8);
        ex.getResponseHeaders().set("Content-Type", (out instanceof String ? "text/plain" : "application/json") + "; charset=utf-8");
        ex.sendResponseHeaders(status, body.length);
        try (OutputStream os = ex.getResponseBody()) {
            os.write(body);
        }
    }

    private void on(String path, Handler h) { paths.put(path, h); }

    /** A path that needs a logged-in account; without one it answers code 0 with info. */
    private void auth(String path, Handler h) { on(path, (u, b) -> u == null ? res(0, "info", LOGIN) : h.apply(u, b)); }

    private void routes() {
        // accounts and codes
        on("user/Verificationcode/sendsmscode", (u, b) -> phone(b) == null ? res(0, "errmsg", "invalid phone number") : send("sms", phone(b)));
        on("user/Email/sendemail", (u, b) -> email(b) == null ? res(0, "errmsg", "invalid e-mail address") : send("e-mail", email(b)));
        on("user/user/register", (u, b) -> account(b, phone(b), false, "msg"));
        on("user/Email/register", (u, b) -> account(b, email(b), false, "msg"));
        on("user/user/find_back", (u, b) -> account(b, phone(b), true, "info"));
        on("user/Email/find_back", (u, b) -> account(b, email(b), true, "info"));
        on("user/user/login", (u, b) -> login(phone(b), b));
        on("user/Email/login", (u, b) -> login(email(b), b));
        on("user/Facebook/login", (u, b) -> social(b, "facebook_id", x -> x.fbName = s(b, "facebook_name")));
        on("user/Google/login", (u, b) -> social(b, "google_id", x -> x.googleName = s(b, "google_display_name")));
        on("user/Appwechat/login", (u, b) -> {   // form post: code (the WeChat grant), oid
            if (s(b, "code").isEmpty()) return res(0, "info", "missing WeChat code");
            // The grant code is only hashed into an id here; in WeChat's login flow a server
            // trades the code with WeChat for the user's openid, which never happens in this
            // server.
            b.addProperty("wechat_id", "wx" + Integer.toHexString(s(b, "code").hashCode()));
            return social(b, "wechat_id", x -> x.wechatName = "WeChat " + x.wechat);
        });
        auth("user/user/set_password", (u, b) -> {
            if (s(b, "password").length() < 6) return res(0, "info", "the password needs at least 6 characters");
            u.password = s(b, "password");
            return res(1, "info", "password set");
        });
        auth("user/user/androidDeviceToken", (u, b) -> {
            if (s(b, "device_token").isEmpty()) return res(0, "info", "missing device token");
            u.push = s(b, "device_token");
            return res(1, "info", "device token saved");
        });

        // profile, settings, texts
        on("user/user/getinfo", (u, b) -> {
            JsonObject o = obj("code", u == null ? 0 : 1, "info", u == null ? LOGIN : "", "operator", obj("servicephone", s(op, "servicephone"),
                    "email", s(op, "email"), "domain", s(op, "domain"), "is_recommend", s(op, "is_recommend"), "is_monthly_card",
                    s(op, "is_monthly_card"), "recommender_money", s(op, "recommender_money"), "downurl", s(op, "downurl"),
                    "down_url", u == null ? "" : u.code));
            if (u != null) o.add("user", obj("mobile", u.mobile, "email", u.email, "balance", m(u.balance), "deposit", m(u.deposit),
                    "total_reward", m(u.reward), "recommender", u.recommender, "recommend_code", u.code,
                    "app_nickname", u.wechatName, "app_headimgurl", "", "facebook_id", u.fb, "facebook_name", u.fbName, "google_id", u.google,
                    "google_display_name", u.googleName));
            return o;
        });
        auth("user/user/getbalance", (u, b) -> obj("code", 1, "info", "", "balance", m(u.balance), "deposit", m(u.deposit)));
        auth("user/user/rechargeinfo", (u, b) -> obj("code", 1, "user", obj("deposit", m(u.deposit), "balance", m(u.balance)),
                "operator", obj("deposit", s(op, "deposit"), "prepaidamount", join(op.getAsJsonArray("recharge_amounts")),
                        "rechargeamount", join(op.getAsJsonArray("recharge_rewards")), "currency_symbol", s(op, "currency_symbol"))));
        on("user/user/getabout", (u, b) -> obj("code", 1, "operator", seed.get("about")));
        on("user/help/helplist", (u, b) -> obj("code", 1, "servicephone", s(op, "servicephone"), "help", seed.get("help")));
        on("user/Operator/getprotocol", (u, b) -> {   // raw Markdown, "" for an unknown type
            JsonElement text = seed.getAsJsonObject("agreements").get(s(b, "type"));
            return text == null ? "" : text.getAsString();
        });

        // bindings: phone (mobile, country_code) or e-mail with the code sent to it; else Facebook or Google
        auth("user/user/binding", (u, b) -> {
            if (b.has("code")) {
                String t = b.has("mobile") ? phone(b) : email(b);
                User other = t == null ? null : byTarget(t);
                if (t == null) return res(0, "info", "invalid phone number or e-mail address");
                if (other != null && other != u) return res(0, "info", t + " belongs to another account");
                if (!useCode(t, s(b, "code"))) return res(0, "info", "wrong verification code");
                setTarget(u, t);
                return u.password.isEmpty() ? res(2, "info", "linked, now set a password") : res(1, "info", "linked");
            }
            boolean google = google(b);
            String id = s(b, google ? "google_id" : "facebook_id");
            User other = find(x -> id.equals(google ? x.google : x.fb));
            if (id.isEmpty()) return res(0, "info", "missing account id");
            if (other != null && other != u) return res(0, "info", "this account is linked to another user");
            if (google) {
                u.google = id;
                u.googleName = s(b, "google_display_name");
            } else {
                u.fb = id;
                u.fbName = s(b, "facebook_name");
            }
            return res(1, "info", "linked");
        });
        auth("user/user/unbind", (u, b) -> {
            if (b.has("code")) {
                String t = b.has("mobile") ? phone(b) : email(b);
                if (t == null || !t.equals(t.contains("@") ? u.email : u.phone())) return res(0, "info", "this is not linked to your account");
                if (!useCode(t, s(b, "code"))) return res(0, "info", "wrong verification code");
                if (t.contains("@")) u.email = "";
                else u.mobile = u.country = "";
                return res(1, "info", "unlinked");
            }
            boolean google = google(b);
            String id = s(b, google ? "google_id" : "facebook_id");
            if (id.isEmpty() || !id.equals(google ? u.google : u.fb)) return res(0, "info", "this account is not linked");
            if (google) u.google = u.googleName = "";
            else u.fb = u.fbName = "";
            return res(1, "info", "unlinked");
        });
        auth("user/user/setRecommendCode", (u, b) -> {
            User by = find(x -> x.code.equalsIgnoreCase(s(b, "recommend_code")));
            if (!u.recommender.equals("0")) return res(0, "info", "you have already entered a promo code");
            if (by == null || by == u) return res(0, "info", "invalid promo code");
            u.recommender = by.code;
            double money = Double.parseDouble(s(op, "recommender_money"));
            by.balance += money;
            by.reward += money;
            record(by, 1, "Invite reward", money, money);
            return obj("code", 1, "info", "promo code accepted", "recommender", by.code);
        });

        // shops and stock
        on("user/getseller", (u, b) -> {   // near the posted position, or by name (latitude 0 = no position); a pagesize > 0 gives that page (from 0)
            double lat = d(b, "latitude"), lng = d(b, "longitude");
            String name = s(b, "name").toLowerCase(Locale.ROOT);
            List<JsonObject> found = new ArrayList<>();
            for (JsonElement e : seed.getAsJsonArray("shops")) {
                JsonObject sh = e.getAsJsonObject();
                if (name.isEmpty() ? lat != 0 && km(lat, lng, sh) <= op.get("near_km").getAsDouble()
                        : (s(sh, "name") + " " + s(sh, "addr")).toLowerCase(Locale.ROOT).contains(name)) found.add(sh);
            }
            if (lat != 0) found.sort((x, y) -> Double.compare(km(lat, lng, x), km(lat, lng, y)));
            int size = (int) d(b, "pagesize"), from = Math.min(found.size(), size * (int) d(b, "page"));
            if (size > 0) found = found.subList(from, Math.min(found.size(), from + size));
            JsonArray out = new JsonArray();
            for (JsonObject sh : found) out.add(obj("id", sh.get("id"), "name", s(sh, "name"), "addr", s(sh, "addr"), "phone", s(sh, "phone"),
                    "latitude", sh.get("latitude"), "longitude", sh.get("longitude"), "shopstart", s(sh, "shopstart"), "shopend", s(sh, "shopend")));
            return out;
        });
        on("user/getseller/info", (u, b) -> {
            JsonObject sh = byId(seed.getAsJsonArray("shops"), s(b, "sid"));
            return sh == null ? res(0, "info", "shop not found") : obj("code", 1, "id", sh.get("id"), "name", s(sh, "name"), "addr", s(sh, "addr"),
                    "phone", s(sh, "phone"), "latitude", s(sh, "latitude"), "longitude", s(sh, "longitude"), "shopstart", s(sh, "shopstart"),
                    "shopend", s(sh, "shopend"), "picture", s(sh, "picture"));
        });
        on("user/getseller/stock", (u, b) -> {
            JsonObject sh = byId(seed.getAsJsonArray("shops"), s(b, "sid"));
            if (sh == null) return res(0, "info", "shop not found");
            int stock = 0, free = 0;
            for (JsonElement st : sh.getAsJsonArray("stations")) {
                stock += st.getAsJsonObject().get("stock").getAsInt();
                free += st.getAsJsonObject().get("slots").getAsInt() - st.getAsJsonObject().get("stock").getAsInt();
            }
            return obj("code", 1, "stock", stock, "surplus", free);
        });

        // price, lease, orders
        on("user/leaseorder/getprice", (u, b) -> {
            JsonObject st = stations.get(s(b, "cabinetid"));
            if (u == null) return res(0, "msg", LOGIN);
            if (st == null) return res(0, "msg", "device not found");
            JsonObject price = priceOf(st).deepCopy();
            price.addProperty("balance", u.balance);
            price.addProperty("currency_symbol", s(op, "currency_symbol"));
            price.addProperty("enough", u.deposit >= price.get("deposit").getAsDouble());
            return obj("code", 1, "msg", "", "seller", st.get("sid"), "price", price);
        });
        // A fresh pre-authorisation of this account pays the lease; otherwise the held deposit (9) and the
        // balance for one billing unit (7) must be there.
        auth("user/LeaseOrder/to_lease", (u, b) -> {
            JsonObject st = stations.get(s(b, "cabinetid"));
            if (st == null) return res(3, "info", "device not found");
            JsonObject price = priceOf(st), sh = byId(seed.getAsJsonArray("shops"), s(st, "sid"));
            int stock = st.get("stock").getAsInt();
            if (stock <= 0) return res(4, "info", "no power bank left in this station");
            if (u.mobile.isEmpty()) return res(6, "info", "please link a phone number first");
            boolean paid = u.auths.remove(s(b, "auth_transaction_id"));
            if (!paid && u.deposit < price.get("deposit").getAsDouble()) return res(9, "info", "please pay the deposit first");
            if (!paid && u.balance < price.get("amount").getAsDouble()) return res(7, "info", "your balance is not enough, please recharge");
            st.addProperty("stock", stock - 1);
            long now = now();
            u.orders.add(0, obj("id", ++ids, "order_no", "CB" + now + ids, "sid", st.get("sid"), "name", s(sh, "name"), "sellername", s(sh, "name"),
                    "cabinetid", s(st, "id"), "deviceid", s(st, "id") + "-PB" + stock, "status", 1, "starttime", now, "endtime", 0,
                    "date", new SimpleDateFormat("yyyy-MM-dd HH:mm").format(new Date(now * 1000)), "payable_amount", "", "payable_revenue", "", "remarks", ""));
            return res(1, "info", "power bank " + s(st, "id") + "-PB" + stock + " released");
        });
        on("user/Leaseorder/leaseorderlist", (u, b) -> u == null ? res(2, "msg", LOGIN) : obj("code", 1, "msg", "", "leaseorder", u.orders));
        on("user/leaseorder/leaseorderinfo", (u, b) -> {   // by order id alone
            for (User x : users)
                for (JsonObject o : x.orders) if (s(o, "id").equals(s(b, "id"))) return obj("code", 1, "info", "", "leaseorder", o);
            return res(0, "info", "order not found");
        });

        // cards and money
        auth("user/CreditCard/creditCardList", (u, b) -> {
            JsonArray list = new JsonArray();
            for (JsonObject c : u.cards) list.add(shown(c));
            return obj("code", 1, "info", "", "list", list);
        });
        auth("user/CreditCard/addcreditcard", (u, b) -> saveCard(u, b, obj("id", ++ids)));
        auth("user/CreditCard/modifyCreditCard", (u, b) -> saveCard(u, b, cardOf(u, s(b, "id"))));
        auth("user/CreditCard/deleteCreditCard", (u, b) -> {
            JsonObject c = cardOf(u, s(b, "id"));
            if (c == null) return res(0, "info", "card not found");
            u.cards.remove(c);
            return res(1, "info", "card deleted");
        });
        auth("user/CreditCard/docreditauth", (u, b) -> {   // holds amount on the card as the deposit
            String bad = charge(u, b, "amount");
            if (bad != null) return res(0, "info", bad);
            String id = "AUTH" + now() + ++ids;
            u.auths.add(id);
            u.deposit += d(b, "amount");
            return obj("code", 1, "info", "authorization successful", "data", obj("auth_transaction_id", id));
        });
        auth("user/user/dorecharge", (u, b) -> {   // pay_mode 5: card (with the recharge reward); 6: a WeChat order; 2: an Alipay order
            double amount = d(b, "balance"), reward = 0;
            String mode = s(b, "pay_mode");
            if ((mode.equals("2") || mode.equals("6")) && amount <= 0) return res(0, "info", "invalid amount");
            // This order string carries no app id or sign, both of which an Alipay order string
            // needs before the Alipay SDK will take it.
            if (mode.equals("2")) return res(1, "info", "out_trade_no=ali" + now() + ++ids + "&total_amount=" + m(amount) + "&subject=Deposit");
            if (mode.equals("6")) {
                // The prepayid is made up from the time and a counter rather than obtained from
                // WeChat Pay.
                JsonObject order = obj("appid", s(op, "wechat_appid"), "partnerid", s(op, "wechat_partnerid"), "prepayid", "wx" + now() + ++ids,
                        "noncestr", Long.toHexString(random.nextLong()), "timestamp", String.valueOf(now()));
                // This sign is the hex hash code of the order's JSON text, not a WeChat Pay
                // signature made with the merchant key; the WeChat stub's sendReq never reads it.
                order.addProperty("sign", Integer.toHexString(order.toString().hashCode()).toUpperCase(Locale.ROOT));
                return res(1, "info", GSON.toJson(order));
            }
            if (!mode.equals("5")) return res(0, "info", "this payment method is not available");
            String bad = charge(u, b, "balance");
            if (bad != null) return res(0, "info", bad);
            JsonArray amounts = op.getAsJsonArray("recharge_amounts");
            for (int i = 0; i < amounts.size(); i++)
                if (Math.abs(amounts.get(i).getAsDouble() - amount) < 0.005) reward = op.getAsJsonArray("recharge_rewards").get(i).getAsDouble();
            u.balance += amount + reward;
            u.reward += reward;
            record(u, 3, "Recharge", amount, reward);
            return res(1, "info", "recharge successful");
        });
        auth("user/user/returnbalance", (u, b) -> {   // amount in hundredths
            double amount = Math.round(d(b, "amount")) / 100.0;
            if (amount <= 0) return res(0, "info", "invalid amount");
            if (amount > u.balance + 0.001) return res(0, "info", "the amount is more than your balance");
            u.balance -= amount;
            record(u, 9, "Withdraw", amount, amount);
            return res(1, "info", "withdrawal of " + m(amount) + " accepted");
        });
        on("user/user/getRewardList", (u, b) -> {   // info is the record list here
            if (u == null) return obj("code", 0);
            double spent = 0;
            for (JsonObject r : u.records) if (r.get("type").getAsInt() == 9) spent += r.get("reward").getAsDouble();
            return obj("code", 1, "total_reward", m(u.reward), "consumption", m(spent), "remainder", m(u.balance), "info", u.records);
        });

        // monthly passes
        auth("user/user/getMouthCardList", (u, b) -> obj("code", 1, "info", "", "mouthCardList", seed.get("passes")));
        auth("user/user/getMyMouthCard", (u, b) -> {
            for (JsonObject p : u.passes) p.addProperty("status", p.get("end_time").getAsLong() > now() ? 1 : 2);
            return obj("code", 1, "info", "", "mouthCardList", u.passes);
        });
        auth("user/user/buyMouthCard", (u, b) -> {   // a new pass starts when the last one ends
            JsonObject p = byId(seed.getAsJsonArray("passes"), s(b, "card_id"));
            if (p == null) return res(0, "info", "pass not found");
            double amount = p.get("amount").getAsDouble();
            if (u.balance < amount) return res(7, "info", "your balance is not enough, please top up");
            long start = now();
            for (JsonObject q : u.passes) start = Math.max(start, q.get("end_time").getAsLong());
            u.balance -= amount;
            u.passes.add(obj("time_type", p.get("time_type"), "discount_time", p.get("discount_time"), "use_time", 0,
                    "end_time", start + p.get("days").getAsLong() * 86400, "status", 1));
            record(u, 9, s(p, "describe"), amount, amount);
            return res(1, "info", "pass bought");
        });
    }

    // ---- accounts

    /** The account a body's identity block names: login_type 3 token, 4 email (both a login token here), 5 facebook_id, 6 google_id, 7 wechat_id. */
    private User who(JsonObject b) {
        String t = s(b, "login_type"), fb = s(b, "facebook_id"), google = s(b, "google_id"), wechat = s(b, "wechat_id");
        switch (t) {
            case "3": return sessions.get(s(b, "token"));
            case "4": return sessions.get(s(b, "email"));
            case "5": return find(x -> !fb.isEmpty() && fb.equals(x.fb));
            case "6": return find(x -> !google.isEmpty() && google.equals(x.google));
            case "7": return find(x -> !wechat.isEmpty() && wechat.equals(x.wechat));
            default: return null;
        }
    }

    private User find(Predicate<User> p) {
        for (User u : users) if (p.test(u)) return u;
        return null;
    }

    private User byTarget(String t) { return find(x -> t.equals(x.phone()) || t.equals(x.email)); }

    private static void setTarget(User u, String t) {
        if (t.contains("@")) u.email = t;
        else {
            u.country = t.split(" ")[0];
            u.mobile = t.split(" ")[1];
        }
    }

    /** "<country code> <phone>" from country_code and mobile, or null when either is malformed. */
    private static String phone(JsonObject b) {
        String c = s(b, "country_code").replace("+", ""), p = s(b, "mobile");
        return c.matches("\\d{1,4}") && p.matches("\\d{5,15}") ? c + " " + p : null;
    }

    private static String email(JsonObject b) {
        String e = s(b, "email").toLowerCase(Locale.ROOT);
        return e.matches("[^@\\s]+@[^@\\s]+\\.[^@\\s]+") ? e : null;
    }

    private JsonObject send(String how, String target) {
        String code = String.format(Locale.ROOT, "%06d", random.nextInt(1000000));
        codes.put(target, code);
        System.out.println(how + " to " + target + ": your code is " + code);
        return obj("code", 1, "errmsg", "", "info", "code sent");
    }

    /** Whether code is the last one sent to target; a code is used once. */
    private boolean useCode(String target, String code) {
        if (code.isEmpty() || !code.equals(codes.get(target))) return false;
        codes.remove(target);
        return true;
    }

    /** Registers target t, or (reset) sets a new password for it, after checking the code sent to it. */
    private JsonObject account(JsonObject b, String t, boolean reset, String key) {
        User u = t == null ? null : byTarget(t);
        String pw = s(b, "password");
        if (t == null) return res(0, key, "invalid phone number or e-mail address");
        if (reset && u == null) return res(0, key, t + " is not registered");
        if (!reset && u != null) return res(0, key, t + " is already registered");
        if (pw.length() < 6) return res(0, key, "the password needs at least 6 characters");
        if (!useCode(t, s(b, "code"))) return res(0, key, "wrong verification code");
        if (u == null) setTarget(u = newUser(), t);
        u.password = pw;
        return res(1, key, reset ? "password changed" : "register success");
    }

    private JsonObject login(String t, JsonObject b) {
        User u = t == null ? null : byTarget(t);
        if (u == null) return res(0, "info", "this account is not registered");
        if (u.password.isEmpty() || !u.password.equals(s(b, "password"))) return res(0, "info", "wrong password");
        String token = UUID.randomUUID().toString().replace("-", "");
        sessions.put(token, u);
        return obj("code", 1, "info", "login success", "0", obj("data", token));
    }

    /** Logs in (creating on first use) the account with the social id in field key; later requests name it by that id. */
    private JsonObject social(JsonObject b, String key, Consumer<User> update) {
        String id = s(b, key);
        if (id.isEmpty()) return res(0, "info", "missing " + key);
        User u = find(x -> id.equals(key.equals("facebook_id") ? x.fb : key.equals("google_id") ? x.google : x.wechat));
        if (u == null) {
            u = newUser();
            if (key.equals("facebook_id")) u.fb = id;
            else if (key.equals("google_id")) u.google = id;
            else u.wechat = id;
        }
        update.accept(u);
        return obj("code", 1, "info", "login success", key, id);
    }

    private User newUser() {
        User u = new User();
        u.id = ++ids;
        u.code = "CB" + u.id;   // the account's own promo code
        users.add(u);
        return u;
    }

    /** Whether a bind or unbind body is about Google rather than Facebook: the id that is not the sender's own login. */
    private static boolean google(JsonObject b) {
        String t = s(b, "login_type");
        return t.equals("5") || !t.equals("6") && s(b, "facebook_id").isEmpty();
    }

    private static void record(User u, int type, String remark, double amount, double reward) {
        u.records.add(0, obj("type", type, "remark", remark, "amount", m(amount), "money", m(amount), "reward", m(reward),
                "add_time", String.valueOf(now())));
    }

    // ---- cards

    private static JsonObject cardOf(User u, String id) {
        for (JsonObject c : u.cards) if (s(c, "id").equals(id)) return c;
        return null;
    }

    private static JsonObject shown(JsonObject card) {
        JsonObject c = card.deepCopy();
        c.remove("cvv");
        return c;
    }

    /** Checks and stores the posted card fields into c (a new card, or the one modified; a modify without cvv keeps it). */
    private static JsonObject saveCard(User u, JsonObject b, JsonObject c) {
        String number = s(b, "credit_card").replace(" ", ""), exp = s(b, "expiration_date");
        Calendar now = Calendar.getInstance();
        if (c == null) return res(0, "info", "card not found");
        if (!number.matches("\\d{12,19}")) return res(0, "info", "invalid card number");
        if (!exp.matches("\\d{4}-(0?[1-9]|1[0-2])")) return res(0, "info", "invalid expiration date");
        if (Integer.parseInt(exp.split("-")[0]) * 12 + Integer.parseInt(exp.split("-")[1]) < now.get(Calendar.YEAR) * 12 + now.get(Calendar.MONTH) + 1)
            return res(0, "info", "the card has expired");
        if ((!c.has("cvv") || b.has("cvv")) && !s(b, "cvv").matches("\\d{3,4}")) return res(0, "info", "invalid CVV");
        for (JsonObject x : u.cards) if (x != c && s(x, "credit_card").equals(number)) return res(0, "info", "this card is already added");
        for (String k : CARD) if (b.has(k)) c.add(k, b.get(k));
        c.addProperty("credit_card", number);
        if (!u.cards.contains(c)) u.cards.add(c);
        return obj("code", 1, "info", "card saved", "data", shown(c));
    }

    /** Null when field amount is positive and code is the CVV of the account's card creditid, else the message. */
    private static String charge(User u, JsonObject b, String amount) {
        JsonObject c = cardOf(u, s(b, "creditid"));
        if (d(b, amount) <= 0) return "invalid amount";
        if (c == null) return "card not found";
        return s(c, "cvv").equals(s(b, "code")) ? null : "the CVV does not match";
    }

    // ---- seed data

    private static JsonObject byId(JsonArray a, String id) {
        for (JsonElement e : a) if (s(e.getAsJsonObject(), "id").equals(id)) return e.getAsJsonObject();
        return null;
    }

    private JsonObject priceOf(JsonObject station) {
        return byId(seed.getAsJsonArray("prices"), s(byId(seed.getAsJsonArray("shops"), s(station, "sid")), "price"));
    }

    private static double km(double lat, double lng, JsonObject shop) {
        double a = Math.toRadians(lat), b = Math.toRadians(shop.get("latitude").getAsDouble());
        double dl = Math.toRadians(shop.get("longitude").getAsDouble() - lng);
        return 6371 * Math.acos(Math.min(1, Math.sin(a) * Math.sin(b) + Math.cos(a) * Math.cos(b) * Math.cos(dl)));
    }

    private static String join(JsonArray a) {
        StringBuilder sb = new StringBuilder();
        for (JsonElement e : a) sb.append(sb.length() == 0 ? "" : "|").append(e.getAsString());
        return sb.toString();
    }

    // ---- JSON and HTTP helpers

    private static String s(JsonObject b, String k) {
        JsonElement e = b.get(k);
        return e == null || e.isJsonNull() ? "" : e.getAsString().trim();
    }

    private static double d(JsonObject b, String k) { return s(b, k).isEmpty() ? 0 : Double.parseDouble(s(b, k)); }

    private static String m(double v) { return String.format(Locale.ROOT, "%.2f", v); }

    private static long now() { return System.currentTimeMillis() / 1000; }

    /** A JSON object from key, value pairs. */
    private static JsonObject obj(Object... kv) {
        JsonObject o = new JsonObject();
        for (int i = 0; i < kv.length; i += 2) o.add((String) kv[i], GSON.toJsonTree(kv[i + 1]));
        return o;
    }

    private static JsonObject res(int code, String key, String msg) { return obj("code", code, key, msg); }

    private static JsonObject form(String text) throws IOException {
        JsonObject o = new JsonObject();
        for (String kv : text.split("&"))
            if (!kv.isEmpty()) o.addProperty(URLDecoder.decode(kv.split("=", 2)[0], "UTF-8"), kv.contains("=") ? URLDecoder.decode(kv.split("=", 2)[1], "UTF-8") : "");
        return o;
    }

    private static byte[] read(InputStream in) throws IOException {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        byte[] buf = new byte[4096];
        for (int n; (n = in.read(buf)) > 0; ) out.write(buf, 0, n);
        return out.toByteArray();
    }
}
