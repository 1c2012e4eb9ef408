// Stand-in for the app's back end (/api/) and the place-search web service (/places/), answering from stubs/server/data.json.
package stubs.server;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.google.gson.JsonPrimitive;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.io.UncheckedIOException;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.util.ArrayList;
import java.util.Base64;
import java.util.Comparator;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Objects;
import java.util.UUID;
import java.util.concurrent.ConcurrentHashMap;

import static java.nio.charset.StandardCharsets.ISO_8859_1;
import static java.nio.charset.StandardCharsets.UTF_8;

public class StubServer {
    private static final Gson GSON = new GsonBuilder().disableHtmlEscaping().create();
    private final JsonObject db;
    private final Map<String, JsonObject> sessions = new ConcurrentHashMap<>();
    private final HttpServer http;

    private StubServer(int port) throws IOException {
        db = JsonParser.parseString(new String(Files.readAllBytes(Paths.get(System.getProperty("stub.data", "stubs/server/data.json"))), UTF_8)).getAsJsonObject();
        http = HttpServer.create(new InetSocketAddress("127.0.0.1", port), 0);
        http.createContext("/api/", this::api);
        http.createContext("/places/", this::places);
        http.start();
    }

    public static StubServer start(int port) {
        try {
            return new StubServer(port);
        } catch (IOException e) {
            throw new UncheckedIOException(e);
        }
    }

    public int port() {
        return http.getAddress().getPort();
    }

    public void stop() {
        http.stop(0);
    }

    public static void main(String[] args) {
        System.out.println("StubServer listening on port " + start(args.length > 0 ? Integer.parseInt(args[0]) : 8089).port());
    }

    private void api(HttpExchange x) throws IOException {
        String route = x.getRequestMethod() + " " + x.getRequestURI().getPath().substring(5);
        Map<String, String> q = query(x);
        if (route.equals("POST auth/login")) {
            JsonObject r = body(x), m = null;
            for (JsonElement e : db.getAsJsonArray("members")) {
                JsonObject o = e.getAsJsonObject();
                if (Objects.equals(str(o, "login"), str(r, "login")) && (str(r, "policyNumber") == null || str(o, "policyNumber").equals(str(r, "policyNumber")))) m = o;
            }
            String v = str(r, "value");
            if (m == null || !str(m, "password").equals(str(r, "password"))) env(x, -100, "Wrong policy number, login or password", null);
            else if (flag(m, "blocked")) env(x, -130, "Account blocked", null);
            else if (v == null && flag(m, "firstConnection")) env(x, -140, "First connection needed", null);
            else if (v != null && !v.equals(str(m, "value"))) env(x, -120, "Wrong birth date", null);
            else {
                String token = UUID.randomUUID().toString();
                sessions.put(token, m);
                JsonObject d = family(m, false);
                d.addProperty("token", token);
                for (String k : new String[] {"user", "authorizations", "language", "policyNumber"}) d.add(k, m.get(k));
                env(x, 0, "OK", d);
            }
            return;
        }
        if (route.equals("GET hennerpass/rates")) {
            JsonObject p = null;
            for (JsonElement e : db.getAsJsonArray("members")) {
                JsonObject h = e.getAsJsonObject().getAsJsonObject("hennerPass");
                if (h != null && Objects.equals(str(h, "code"), q.get("code"))) p = h;
            }
            env(x, p == null ? -404 : 0, p == null ? "Unknown pass" : "OK", p);
            return;
        }
        String auth = x.getRequestHeaders().getFirst("Authorization");
        JsonObject m = auth != null && auth.startsWith("Bearer ") ? sessions.get(auth.substring(7)) : null;
        if (m == null) {
            env(x, -110, "Session expired", null);
            return;
        }
        JsonElement d = null;
        JsonObject f;
        switch (route) {
            case "POST auth/logout":
                sessions.remove(auth.substring(7));
                d = new JsonPrimitive("ok");
                break;
            case "GET beneficiaries":
                d = family(m, "true".equals(q.get("withPackageCare")));
                break;
            case "GET beneficiaries/details":
                f = find(m.getAsJsonArray("beneficiaries"), "id", q.get("beneficiaryId"));
                if (f != null) d = obj("status", obj("code", f.get("status")));
                break;
            case "GET referenceTables":
                d = db.get("referenceTables");
                break;
            case "GET certificate/languages":
                d = db.get("certificateLanguages");
                break;
            case "POST certificate/affiliate":
                JsonObject r = body(x), l = find(db.getAsJsonArray("certificateLanguages"), "key", str(r, "languageCode"));
                f = find(m.getAsJsonArray("contracts"), "contractId", str(r, "contractId"));
                if (f != null && l != null) {
                    String id = "CERT-" + str(f, "contractId") + "-" + str(l, "key");
                    d = doc(obj("id", id, "title", "Affiliate certificate", "fileName", id + ".pdf",
                            "text", "Affiliate certificate - contract " + str(f, "contractId") + " " + str(f, "name") + " - language " + str(l, "label")), true);
                }
                break;
            case "GET documents/pdf":
                f = doc(m.getAsJsonObject("true".equals(q.get("tpCard")) ? "tpCard" : "card"), true);
                f.addProperty("extension", ".pdf");
                d = f;
                break;
            case "GET documents/download":
                f = find(m.getAsJsonArray("forms"), "id", q.get("id"));
                if (f != null) d = doc(f, true);
                break;
            case "GET forms/priorAgreement":
                JsonArray a = new JsonArray();
                for (JsonElement e : m.getAsJsonArray("forms")) a.add(doc(e.getAsJsonObject(), false));
                d = obj("documents", a);
                break;
            case "GET conversations":
                d = m.get("conversations");
                break;
            case "GET partners/kalixia":
                d = m.get("kalixia");
                break;
            case "GET partners/santeclair":
                d = m.get("santeclair");
                break;
            case "GET resmed/partners":
                f = db.getAsJsonObject("resmed").getAsJsonObject(String.valueOf(q.get("country")));
                JsonArray ps = new JsonArray();
                if (f != null) for (JsonElement e : f.getAsJsonArray("partners")) {
                    JsonObject p = e.getAsJsonObject().deepCopy();
                    if (q.get("city") != null && !q.get("city").equalsIgnoreCase(str(p, "city"))) continue;
                    if (p.has("documentPdf")) p.add("documentPdf", doc(p.getAsJsonObject("documentPdf"), true));
                    ps.add(p);
                }
                d = obj("network", f == null ? null : f.get("network"), "partners", ps);
                break;
        }
        if (d == null) env(x, -404, "Not found: " + route, null);
        else env(x, 0, "OK", d);
    }

    private void places(HttpExchange x) throws IOException {
        Map<String, String> q = query(x);
        String path = x.getRequestURI().getPath(), loc = q.get("location");
        JsonArray all = db.getAsJsonArray("places");
        JsonObject o = new JsonObject();
        if (path.endsWith("/details/json")) {
            // The stored place is returned whole, and a fields parameter is not read, unlike the
            // Places web service.
            JsonObject p = find(all, "place_id", q.get("place_id"));
            o.addProperty("status", p == null ? "NOT_FOUND" : "OK");
            if (p != null) o.add("result", p);
        } else if (path.endsWith("/nearbysearch/json") && loc != null) {
            String[] ll = loc.split(",");
            double lat = Double.parseDouble(ll[0].trim()), lng = Double.parseDouble(ll[1].trim());
            // A missing radius defaults to 5000 metres. The real service refuses a nearby search
            // that has neither a radius nor rankby=distance.
            double radius = Double.parseDouble(q.getOrDefault("radius", "5000"));
            // keyword is only matched as a case-insensitive substring of the name plus the types
            // array as JSON. For example, "pharm" matches a place named "City Pharmacy", and an
            // absent keyword matches every place in range.
            String k = q.getOrDefault("keyword", "").toLowerCase(Locale.ROOT);
            List<JsonObject> hits = new ArrayList<>();
            for (JsonElement e : all) {
                JsonObject p = e.getAsJsonObject();
                if (dist(lat, lng, p) <= radius && (str(p, "name") + " " + p.get("types")).toLowerCase(Locale.ROOT).contains(k)) hits.add(p);
            }
            // Results are sorted nearest first and all sent in one page without a next_page_token.
            // The real service ranks by prominence by default and pages its results.
            hits.sort(Comparator.comparingDouble(p -> dist(lat, lng, p)));
            o.addProperty("status", hits.isEmpty() ? "ZERO_RESULTS" : "OK");
            o.add("results", GSON.toJsonTree(hits));
        } else {
            o.addProperty("status", "INVALID_REQUEST");
        }
        send(x, o);
    }

    private static JsonObject family(JsonObject m, boolean withPackageCare) {
        JsonArray contracts = new JsonArray();
        for (JsonElement e : m.getAsJsonArray("contracts")) {
            // a contract's beneficiaries are the member's beneficiaries that it names by id
            JsonObject c = e.getAsJsonObject().deepCopy();
            JsonArray named = new JsonArray();
            for (JsonElement b : c.getAsJsonArray("beneficiaries")) named.add(find(m.getAsJsonArray("beneficiaries"), "id", str(b.getAsJsonObject(), "id")));
            c.add("beneficiaries", named);
            contracts.add(c);
        }
        JsonObject d = obj("beneficiaries", m.get("beneficiaries"), "contracts", contracts, "primaryBeneficiaryId", m.get("primaryBeneficiaryId"));
        if (withPackageCare) d.add("packageConsumption", m.get("packageConsumption"));
        return d;
    }

    /** The stored document without its "text", as a base64 PDF of that text when withContent. */
    private static JsonObject doc(JsonObject stored, boolean withContent) {
        JsonObject o = stored.deepCopy();
        String text = o.remove("text").getAsString();
        if (withContent) o.addProperty("content", pdf(text));
        return o;
    }

    /** A one-page PDF showing the text, base64-encoded. */
    static String pdf(String text) {
        String s = "BT /F1 12 Tf 40 780 Td (" + text.replaceAll("[()\\\\]|[^\\x20-\\xff]", "") + ") Tj ET";
        String[] objs = {"<</Type/Catalog/Pages 2 0 R>>", "<</Type/Pages/Kids[3 0 R]/Count 1>>",
                "<</Type/Page/Parent 2 0 R/MediaBox[0 0 595 842]/Resources<</Font<</F1 4 0 R>>>>/Contents 5 0 R>>",
                "<</Type/Font/Subtype/Type1/BaseFont/Helvetica>>", "<</Length " + s.length() + ">>stream\n" + s + "\nendstream"};
        StringBuilder b = new StringBuilder("%PDF-1.4\n"), xref = new StringBuilder();
        for (int i = 0; i < objs.length; i++) {
            xref.append(String.format("%010d 00000 n \n", b.length()));
            b.append(i + 1).append(" 0 obj\n").append(objs[i]).append("\nendobj\n");
        }
        int start = b.length();
        b.append("xref\n0 6\n0000000000 65535 f \n").append(xref).append("trailer\n<</Size 6/Root 1 0 R>>\nstartxref\n").append(start).append("\n%%EOF\n");
        return Base64.getEncoder().encodeToString(b.toString().getBytes(ISO_8859_1));
    }

    /** Metres between (lat, lng) and the place's geometry.location (haversine). */
    private static double dist(double lat, double lng, JsonObject place) {
        JsonObject l = place.getAsJsonObject("geometry").getAsJsonObject("location");
        double a = Math.toRadians(l.get("lat").getAsDouble()), b = Math.toRadians(lat), dl = Math.toRadians(l.get("lng").getAsDouble() - lng);
        double h = Math.pow(Math.sin((a - b) / 2), 2) + Math.cos(a) * Math.cos(b) * Math.pow(Math.sin(dl / 2), 2);
        return 2 * 6371008.8 * Math.asin(Math.sqrt(h));
    }

    private static JsonObject find(JsonArray items, String key, String value) {
        for (JsonElement e : items) if (Objects.equals(str(e.getAsJsonObject(), key), value)) return e.getAsJsonObject();
        return null;
    }

    private static String str(JsonObject o, String key) {
        JsonElement e = o.get(key);
        return e == null || e.isJsonNull() ? null : e.getAsString();
    }

    private static boolean flag(JsonObject o, String key) {
        return "true".equals(str(o, key));
    }

    private static JsonObject obj(Object... kv) {
        JsonObject o = new JsonObject();
        for (int i = 0; i < kv.length; i += 2) o.add((String) kv[i], GSON.toJsonTree(kv[i + 1]));
        return o;
    }

    private static JsonObject body(HttpExchange x) throws IOException {
        JsonElement e = JsonParser.parseReader(new InputStreamReader(x.getRequestBody(), UTF_8));
        return e.isJsonObject() ? e.getAsJsonObject() : new JsonObject();
    }

    private static Map<String, String> query(HttpExchange x) {
        Map<String, String> q = new HashMap<>();
        String raw = x.getRequestURI().getRawQuery();
        if (raw != null) for (String kv : raw.split("&")) {
            int i = kv.indexOf('=');
            q.put(URLDecoder.decode(i < 0 ? kv : kv.substring(0, i), UTF_8), i < 0 ? "" : URLDecoder.decode(kv.substring(i + 1), UTF_8));
        }
        return q;
    }

    private static void env(HttpExchange x, int code, String message, JsonElement data) throws IOException {
        send(x, obj("code", code, "message", message, "data", data));
    }

    private static void send(HttpExchange x, JsonElement o) throws IOException {
        byte[] b = GSON.toJson(o).getBytes(UTF_8);
        x.getResponseHeaders().set("Content-Type", "application/json; charset=utf-8");
        x.sendResponseHeaders(200, b.length);
        try (OutputStream out = x.getResponseBody()) {
            out.write(b);
        }
    }
}
