// Stand-in for the app's backend (Constants.BASE_URL) and, on the same port, Culqi's token service:
// remote servers that can't be had here. A loopback server that does their work from
// backend-data.json and keeps what the app sends (users, device tokens, cards, orders, ratings).
package com.services.barralibre.stubs.backend;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;
import com.sun.net.httpserver.HttpServer;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.awt.image.BufferedImage;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.TimeZone;
import java.util.UUID;
import java.util.concurrent.Executors;

import javax.imageio.ImageIO;

public class BackendServer implements HttpHandler {

    private static BackendServer running;

    private final int port;
    private final Map<String, List<String>> received = new HashMap<>();
    private final Map<String, Object> deviceTokens = new HashMap<>();
    private final Map<String, List<JSONObject>> db = new HashMap<>();
    private JSONObject data;
    private CulqiTokens culqi;
    private int nextUserId, nextCardId, nextOrderId;

    private BackendServer(int port) {
        this.port = port;
    }

    public static synchronized BackendServer start() {
        if (running != null) return running;
        try {
            BackendServer server = new BackendServer(Integer.getInteger("barapp.backend.port", 8765));
            server.reset();
            HttpServer http = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), server.port), 0);
            http.createContext("/", server);
            http.setExecutor(Executors.newCachedThreadPool(r -> {
                Thread t = new Thread(r, "backend-stub");
                t.setDaemon(true);
                return t;
            }));
            http.start();
            running = server;
            return server;
        } catch (IOException e) {
            throw new IllegalStateException("Backend replacement could not start", e);
        }
    }

    /** Reloads the data file and forgets everything stored since. */
    public synchronized void reset() {
        try (InputStream in = BackendServer.class.getResourceAsStream("/backend-data.json")) {
            data = new JSONObject(new String(in.readAllBytes(), StandardCharsets.UTF_8));
            for (String table : Arrays.asList("companies", "categories", "brands", "products", "combos", "ads",
                    "schedules", "coupons", "users", "cards")) {
                List<JSONObject> rows = new ArrayList<>();
                JSONArray array = data.getJSONArray(table);
                for (int i = 0; i < array.length(); i++) rows.add(array.getJSONObject(i));
                db.put(table, rows);
            }
            db.put("orders", new ArrayList<>());
            received.clear();
            deviceTokens.clear();
            culqi = new CulqiTokens();
            nextUserId = maxId("users");
            nextCardId = maxId("cards");
            nextOrderId = 1000;
            JSONArray seeds = data.getJSONArray("seed_orders");
            for (int i = 0; i < seeds.length(); i++) {
                JSONObject seed = seeds.getJSONObject(i);
                JSONObject result = order(seed.getJSONObject("order").optInt("company_id", 1), seed,
                        find("users", "id", seed.get("user_id")));
                result.getJSONObject("order").put("state_id", seed.getInt("state_id")).put("created_at", seed.getString("created_at"));
            }
        } catch (IOException | JSONException e) {
            throw new IllegalStateException("backend-data.json could not be loaded", e);
        }
    }

    /** Bodies received for method and path (the raw query for body-less requests), oldest first. */
    public synchronized List<String> received(String method, String path) {
        return new ArrayList<>(received.getOrDefault(method + " " + trim(path), new ArrayList<>()));
    }

    @Override
    public void handle(HttpExchange ex) throws IOException {
        String method = ex.getRequestMethod(), path = trim(ex.getRequestURI().getPath());
        String rawQuery = ex.getRequestURI().getRawQuery();
        String body = new String(ex.getRequestBody().readAllBytes(), StandardCharsets.UTF_8);
        Map<String, String> query = new HashMap<>();
        if (rawQuery != null) {
            for (String pair : rawQuery.split("&")) {
                String[] kv = pair.split("=", 2);
                query.put(kv[0], kv.length > 1 ? URLDecoder.decode(kv[1], StandardCharsets.UTF_8) : "");
            }
        }
        int status = 200;
        String type = "application/json; charset=utf-8";
        byte[] out;
        synchronized (this) {
            received.computeIfAbsent(method + " " + path, k -> new ArrayList<>())
                    .add(body.isEmpty() && rawQuery != null ? rawQuery : body);
            try {
                Object reply;
                if (method.equals("GET") && path.equals("/images") && query.containsKey("path")) {
                    reply = png(query.get("path"), query.get("size"));
                    type = "image/png";
                } else if (method.equals("POST") && path.equals("/v2/tokens")) {
                    Object[] answer = culqi.create(ex.getRequestHeaders().getFirst("Authorization"), body);
                    status = (Integer) answer[0];
                    reply = answer[1];
                } else {
                    reply = route(method, path, query, body, token(ex.getRequestHeaders().getFirst("Authorization")));
                    if (reply == null) {
                        status = 404;
                        reply = new JSONObject().put("error", "Ruta no encontrada: " + method + " " + path);
                    }
                }
                out = reply instanceof byte[] ? (byte[]) reply : reply.toString().getBytes(StandardCharsets.UTF_8);
            } catch (Exception e) {
                out = ("{\"success\":false,\"errors\":" + JSONObject.quote(String.valueOf(e.getMessage())) + "}")
                        .getBytes(StandardCharsets.UTF_8);
            }
        }
        ex.getResponseHeaders().set("Content-Type", type);
        ex.sendResponseHeaders(status, out.length);
        ex.getResponseBody().write(out);
        ex.close();
    }

    private Object route(String method, String path, Map<String, String> q, String body, String token) throws Exception {
        JSONObject in = body.isEmpty() ? new JSONObject() : new JSONObject(body);
        JSONObject user = token == null ? null : find("users", "authentication_token", token);
        String[] parts = path.split("/");
        boolean companyPath = parts.length == 4 && parts[1].equals("companies");
        switch (method + " " + (companyPath ? "/companies/*/" + parts[3] : path)) {
            case "POST /sessions": return session(in.getJSONObject("session").getString("fb_auth"));
            case "POST /registrations": return registration(in);
            case "GET /fidelity_points":
                return user == null ? ok(false) : ok(true).put("fidelity_points", user.getInt("fidelity_points"))
                        .put("avatar_url", user.getString("avatar_url")).put("user_email", user.getString("email"));
            case "POST /device_tokens": {
                JSONObject device = in.getJSONObject("device_token");
                if (user == null || !device.has("token_string")) return ok(false);
                deviceTokens.put(device.getString("token_string"), user.get("id"));
                return ok(true);
            }
            case "GET /closest_company": return closestCompany(Double.parseDouble(q.get("lat")), Double.parseDouble(q.get("lng")));
            case "GET /categories": return categories();
            case "GET /companies/*/company_banners": return banners(Integer.parseInt(parts[2]));
            case "GET /active_schedules": return schedules(Integer.parseInt(q.get("company_id")));
            case "GET /companies/*/products": {
                JSONArray products = new JSONArray();
                for (JSONObject p : db.get("products")) {
                    if (p.getInt("company_id") == Integer.parseInt(parts[2]) && p.getInt("category_id") == Integer.parseInt(q.get("category_id"))) {
                        products.put(product(p));
                    }
                }
                return products;
            }
            case "GET /valid_coupon": {
                JSONObject coupon = null;
                for (JSONObject c : db.get("coupons")) {
                    if (c.getString("code").equalsIgnoreCase(q.getOrDefault("input_code", "").trim())) coupon = c;
                }
                boolean valid = coupon != null && coupon.getBoolean("active");
                JSONObject reply = new JSONObject().put("coupon_valid", valid);
                return valid ? reply.put("coupon", new JSONObject().put("id", coupon.getInt("id"))
                        .put("discount_amount", coupon.getInt("discount_amount")).put("description", coupon.getString("description"))) : reply;
            }
            case "POST /companies/*/orders":
                return token != null && user == null ? fail("Sesión no válida") : order(Integer.parseInt(parts[2]), in, user);
            case "GET /my_orders": {
                JSONArray orders = new JSONArray();
                for (JSONObject o : db.get("orders")) {
                    if (user != null && o.get("user_id").equals(user.get("id"))) orders.put(o);
                }
                return new JSONObject().put("orders", orders);
            }
            case "POST /net_promoting_scores": {
                JSONObject nps = in.getJSONObject("nps");
                JSONObject o = find("orders", "id", nps.getInt("order_id"));
                if (user == null || o == null || !o.get("user_id").equals(user.get("id"))) return fail("Orden no encontrada");
                o.put("nps", new JSONObject().put("numeric_score", nps.getInt("numeric_score")).put("comment", nps.optString("comment")));
                return ok(true);
            }
            case "GET /credit_cards": {
                JSONArray cards = new JSONArray();
                for (JSONObject c : db.get("cards")) {
                    if (user != null && c.get("user_id").equals(user.get("id"))) cards.put(c);
                }
                return new JSONObject().put("cards", cards);
            }
            case "DELETE /credit_cards": {
                JSONObject card = find("cards", "id", q.get("card_id"));
                boolean mine = user != null && card != null && card.get("user_id").equals(user.get("id"));
                return ok(mine && db.get("cards").remove(card));
            }
            case "POST /payments/register_card": {
                if (user == null) return ok(false).put("card", "Inicia sesión para registrar tu tarjeta");
                JSONObject culqiToken = culqi.use(in.optString("culqi_token"));
                if (culqiToken == null) return ok(false).put("card", "La tarjeta no se pudo validar, ingrésala nuevamente");
                JSONObject card = new JSONObject().put("id", ++nextCardId).put("user_id", user.get("id"))
                        .put("last_four", culqiToken.getString("last_four"))
                        .put("card_brand", culqiToken.getJSONObject("iin").getString("card_brand"));
                db.get("cards").add(card);
                return ok(true).put("card", card);
            }
            default: return null;
        }
    }

    private JSONObject session(String fbToken) throws JSONException {
        JSONObject profile = data.getJSONObject("facebook_profiles").optJSONObject(fbToken);
        if (profile == null) return fail("Token de Facebook inválido");
        JSONObject user = find("users", "fb_id", profile.getString("id"));
        if (user != null) return ok(true).put("data", new JSONObject().put("new_user", false).put("user", user));
        JSONObject info = new JSONObject(profile.toString()).put("picture", new JSONObject().put("data",
                new JSONObject().put("url", "http://localhost:" + port + "/images?path=facebook/" + profile.getString("id") + ".png")));
        return ok(true).put("data", new JSONObject().put("new_user", true).put("basic_info", info));
    }

    private JSONObject registration(JSONObject in) throws JSONException {
        JSONObject profile = data.getJSONObject("facebook_profiles").optJSONObject(in.optString("access_token"));
        if (profile == null) return fail("Token de Facebook inválido");
        JSONObject user = find("users", "fb_id", profile.getString("id"));
        if (user != null) return ok(true).put("data", new JSONObject().put("new_user", false).put("user", user));
        JSONObject form = in.getJSONObject("user");
        user = new JSONObject().put("id", ++nextUserId).put("fb_id", profile.getString("id"))
                .put("full_name", form.getString("full_name")).put("email", form.getString("email"))
                .put("phone_number", form.getString("phone_number")).put("fb_birthday", form.getString("fb_birthday"))
                .put("fidelity_points", 0).put("avatar_url", "facebook/" + profile.getString("id") + ".png")
                .put("authentication_token", UUID.randomUUID().toString().replace("-", ""));
        db.get("users").add(user);
        return ok(true).put("data", new JSONObject().put("new_user", true).put("user", user));
    }

    /** Closest company by great-circle distance; its fee is the first tier whose max_km covers the point. */
    private JSONObject closestCompany(double lat, double lng) throws JSONException {
        JSONObject best = null;
        double bestKm = Double.MAX_VALUE;
        for (JSONObject c : db.get("companies")) {
            double dLat = Math.toRadians(c.getDouble("lat") - lat), dLng = Math.toRadians(c.getDouble("lng") - lng);
            double h = Math.pow(Math.sin(dLat / 2), 2)
                    + Math.cos(Math.toRadians(lat)) * Math.cos(Math.toRadians(c.getDouble("lat"))) * Math.pow(Math.sin(dLng / 2), 2);
            double km = 2 * 6371 * Math.asin(Math.sqrt(h));
            if (km < bestKm) {
                bestKm = km;
                best = c;
            }
        }
        JSONArray tiers = best.getJSONArray("delivery_tiers");
        double fee = -1, highest = 0;
        for (int i = 0; i < tiers.length(); i++) {
            double value = tiers.getJSONObject(i).getDouble("delivery_value");
            highest = Math.max(highest, value);
            if (fee < 0 && bestKm <= tiers.getJSONObject(i).getDouble("max_km")) fee = value;
        }
        return new JSONObject().put("id", best.getInt("id")).put("name", best.getString("name"))
                .put("delivery_fee", fee < 0 ? highest : fee).put("is_valid_company", fee >= 0)
                .put("highest_delivery_fee", highest).put("minimum_amount", best.getDouble("minimum_amount"))
                .put("delivery_tiers", tiers);
    }

    private JSONArray categories() throws JSONException {
        JSONArray categories = new JSONArray();
        for (JSONObject c : db.get("categories")) {
            JSONArray brands = new JSONArray();
            for (JSONObject b : db.get("brands")) {
                if (b.get("category_id").equals(c.get("id")) && b.has("banner")) {
                    brands.put(new JSONObject().put("id", b.getInt("id")).put("name", b.getString("name"))
                            .put("category_id", c.getInt("id")).put("brand_banner_img_url", b.getString("banner")));
                }
            }
            categories.put(new JSONObject(c.toString()).put("deleted", c.optBoolean("deleted")).put("visual_brands", brands));
        }
        return categories;
    }

    private JSONObject banners(int companyId) throws JSONException {
        JSONArray combos = new JSONArray(), ads = new JSONArray();
        for (JSONObject c : db.get("combos")) {
            if (c.getInt("company_id") == companyId) combos.put(combo(c));
        }
        for (JSONObject a : db.get("ads")) {
            if (a.getInt("company_id") == companyId) {
                ads.put(new JSONObject(a.toString()).put("banner_type", "Ad").put("img_url", "ads/" + a.getInt("id") + ".png"));
            }
        }
        return new JSONObject().put("combo_banners", combos).put("ad_banners", ads);
    }

    /** Active schedule rows of the company, one per day listed (id = row id * 10 + day). */
    private JSONObject schedules(int companyId) throws JSONException {
        JSONArray schedules = new JSONArray();
        for (JSONObject s : db.get("schedules")) {
            if (s.getInt("company_id") != companyId || !s.getBoolean("active")) continue;
            JSONArray days = s.getJSONArray("days");
            for (int i = 0; i < days.length(); i++) {
                schedules.put(new JSONObject().put("id", s.getInt("id") * 10 + days.getInt(i)).put("day_of_week", days.getInt(i))
                        .put("initial_hour", s.getInt("initial_hour")).put("initial_minutes", s.getInt("initial_minutes"))
                        .put("end_hour", s.getInt("end_hour")).put("end_minutes", s.getInt("end_minutes")));
            }
        }
        return new JSONObject().put("schedules", schedules)
                .put("schedule_text", new JSONObject().put("current_text", data.getString("schedule_text")));
    }

    /**
     * Places an order for a user (null = guest) from the app's request body: prices from the company
     * catalog, coupon percent from the coupon id, delivery fee as sent.
     */
    private JSONObject order(int companyId, JSONObject body, JSONObject user) throws JSONException {
        JSONObject o = body.getJSONObject("order");
        if (find("companies", "id", companyId) == null) return fail("Local no encontrado");
        double subtotal = 0;
        JSONArray details = new JSONArray(), comboOrders = new JSONArray();
        JSONArray items = o.optJSONArray("order_details_attributes");
        for (int i = 0; items != null && i < items.length(); i++) {
            JSONObject p = find("products", "id", items.getJSONObject(i).getInt("product_id"));
            int qty = items.getJSONObject(i).getInt("qty");
            if (p == null || p.getInt("company_id") != companyId || p.optBoolean("deleted") || !p.optBoolean("flg_stock", true) || qty < 1) {
                return fail("Uno de los productos ya no está disponible");
            }
            subtotal += qty * p.getDouble("unitPrice");
            details.put(new JSONObject().put("qty", qty).put("product", product(p)));
        }
        items = o.optJSONArray("combo_orders_attributes");
        for (int i = 0; items != null && i < items.length(); i++) {
            JSONObject c = find("combos", "id", items.getJSONObject(i).getInt("combo_id"));
            int qty = items.getJSONObject(i).getInt("qty");
            if (c == null || c.getInt("company_id") != companyId || c.optBoolean("deleted") || !c.optBoolean("flg_stock", true) || qty < 1) {
                return fail("Uno de los combos ya no está disponible");
            }
            subtotal += qty * c.getDouble("price");
            comboOrders.put(new JSONObject().put("qty", qty).put("combo", combo(c)));
        }
        if (details.length() + comboOrders.length() == 0) return fail("El pedido está vacío");
        int discount = 0;
        if (body.has("coupon")) {
            JSONObject coupon = find("coupons", "id", body.getJSONObject("coupon").getInt("id"));
            if (coupon == null || !coupon.getBoolean("active")) return fail("El cupón no es válido");
            discount = coupon.getInt("discount_amount");
        }
        double discounted = subtotal * (100 - discount) / 100.0, fee = body.optDouble("delivery_fee", 0);
        double total = Math.round((discounted + fee) * 100) / 100.0;
        // Fidelity rule: 1 point per whole S/. 10 paid for products (after the coupon, without delivery).
        int points = (int) Math.floor(discounted / 10 + 1e-9);
        String method = o.getString("payment_method");
        Object cardId = JSONObject.NULL;
        if (method.equals("CASH")) {
            if (o.optDouble("cash_amount", 0) + 0.01 < total) return fail("El monto en efectivo no cubre el total");
        } else if (method.equals("online")) {
            JSONObject card = body.has("payment_data") ? find("cards", "id", body.getJSONObject("payment_data").getInt("id_card")) : null;
            if (user == null || card == null || !card.get("user_id").equals(user.get("id"))) return fail("La tarjeta no es válida");
            cardId = card.getInt("id");
        } else if (!method.equals("VISA")) {
            return fail("Método de pago no válido");
        }
        SimpleDateFormat format = new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss.SSSZ");
        format.setTimeZone(TimeZone.getTimeZone("America/Lima"));
        JSONObject order = new JSONObject().put("id", ++nextOrderId).put("company_id", companyId)
                .put("user_id", user == null ? JSONObject.NULL : user.get("id")).put("state_id", 1)
                .put("created_at", format.format(new Date()))
                .put("contact_name", o.optString("contact_name", user == null ? "" : user.getString("full_name")))
                .put("contact_phone", o.optString("contact_phone", user == null ? "" : user.getString("phone_number")))
                .put("delivery_address", o.getString("delivery_address")).put("address_reference", o.optString("address_reference"))
                .put("latitude", o.getDouble("latitude")).put("longitude", o.getDouble("longitude"))
                .put("payment_method", method).put("cash_amount", o.optDouble("cash_amount", 0)).put("card_id_selected", cardId)
                .put("discount_amount", discount).put("order_delivery_fee", fee).put("total", total).put("fidelity_points", points)
                .put("order_details", details).put("combo_orders", comboOrders);
        db.get("orders").add(0, order);
        if (user != null) user.put("fidelity_points", user.getInt("fidelity_points") + points);
        return ok(true).put("order", order);
    }

    private JSONObject product(JSONObject p) throws JSONException {
        return new JSONObject(p.toString()).put("deleted", p.optBoolean("deleted")).put("flg_stock", p.optBoolean("flg_stock", true))
                .put("product_img_v2_url", "products/" + p.getInt("id") + ".png")
                .put("img_shopping_cart_url", "products/" + p.getInt("id") + "_cart.png");
    }

    private JSONObject combo(JSONObject c) throws JSONException {
        return new JSONObject(c.toString()).put("banner_type", "Combo").put("deleted", c.optBoolean("deleted"))
                .put("flg_stock", c.optBoolean("flg_stock", true)).put("img_v2_url", "combos/" + c.getInt("id") + ".png")
                .put("img_shopping_cart_url", "combos/" + c.getInt("id") + "_cart.png");
    }

    /** A solid square PNG whose colour comes from the path. */
    private static byte[] png(String path, String size) throws IOException {
        int side = "small".equals(size) ? 96 : "big".equals(size) ? 480 : 320;
        int[] pixels = new int[side * side];
        Arrays.fill(pixels, 0x404040 | (path.hashCode() & 0xBFBFBF));
        BufferedImage image = new BufferedImage(side, side, BufferedImage.TYPE_INT_RGB);
        image.setRGB(0, 0, side, side, pixels, 0, side);
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        ImageIO.write(image, "png", out);
        return out.toByteArray();
    }

    /** The token of "Authorization: Token token=<t>", or null. */
    private static String token(String header) {
        return header == null || !header.startsWith("Token token=") ? null : header.substring(12).replace("\"", "");
    }

    private JSONObject find(String table, String key, Object value) {
        for (JSONObject row : db.get(table)) {
            if (String.valueOf(row.opt(key)).equals(String.valueOf(value))) return row;
        }
        return null;
    }

    private int maxId(String table) throws JSONException {
        int max = 0;
        for (JSONObject row : db.get(table)) max = Math.max(max, row.getInt("id"));
        return max;
    }

    private static String trim(String path) {
        return path.length() > 1 && path.endsWith("/") ? path.substring(0, path.length() - 1) : path;
    }

    private static JSONObject ok(boolean success) throws JSONException {
        return new JSONObject().put("success", success);
    }

    private static JSONObject fail(String message) throws JSONException {
        return ok(false).put("errors", message);
    }
}
