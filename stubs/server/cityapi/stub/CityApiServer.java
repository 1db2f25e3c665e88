/*
 * Local replacement of the city's web API (the server behind Url.BASE_URL), for development and
 * tests. It runs in the same JVM on 127.0.0.1 and a free port, answers every endpoint the app
 * posts to (the constants of dranoro.com.arenysdemunt.Url) from the rows of one data file
 * (stubs/citydata.json), keeps device subscriptions, poll registrations and incidents in memory,
 * and serves placeholder images and PDFs under /files/.
 */
package cityapi.stub;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.nio.ByteBuffer;
import java.nio.charset.CharacterCodingException;
import java.nio.charset.Charset;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.regex.Matcher;
import java.util.regex.Pattern;
import java.util.zip.CRC32;
import java.util.zip.DeflaterOutputStream;

public final class CityApiServer {

    public static final String API_KEY = "YOUR_API_KEY";
    public static final String API_PATH = "/api/index.php";
    public static final Path DATA_FILE = Path.of("stubs", "citydata.json");
    private static final String DEFAULT_CITY = "1";
    private static final Pattern BOUNDARY = Pattern.compile("(?i)boundary=\"?([^\";]+)\"?");
    private static final Pattern PART_NAME = Pattern.compile("(?i)[;\\s]name=\"([^\"]*)\"");
    private static final Pattern CHARSET = Pattern.compile("(?i)charset=\"?([\\w.:-]+)");

    private final HttpServer http;
    private final ExecutorService pool;
    private final JSONObject data;
    private final List<Map<String, String>> registrations = new ArrayList<>();
    private final List<Map<String, String>> devices = new ArrayList<>();
    private final List<Map<String, String>> incidents = new ArrayList<>();

    private CityApiServer(JSONObject data) throws IOException {
        this.data = data;
        http = HttpServer.create(new InetSocketAddress(InetAddress.getByName("127.0.0.1"), 0), 0);
        pool = Executors.newCachedThreadPool(r -> {
            Thread t = new Thread(r, "city-api-stub");
            t.setDaemon(true);
            return t;
        });
        http.setExecutor(pool);
        http.createContext(API_PATH + "/", this::handleApi);
        http.createContext("/files/", this::handleFile);
    }

    /** Reads the data file and starts serving on 127.0.0.1 and a free port. */
    public static CityApiServer start(Path dataFile) throws IOException {
        try {
            CityApiServer server = new CityApiServer(new JSONObject(Files.readString(dataFile, StandardCharsets.UTF_8)));
            server.http.start();
            return server;
        } catch (JSONException e) {
            throw new IOException("Bad data file " + dataFile + ": " + e.getMessage(), e);
        }
    }

    public static CityApiServer start() throws IOException {
        return start(DATA_FILE);
    }

    public static void main(String[] args) throws IOException {
        CityApiServer server = start(args.length > 0 ? Path.of(args[0]) : DATA_FILE);
        System.out.println(server.baseUrl());
    }

    /** "http://127.0.0.1:PORT" */
    public String origin() {
        return "http://127.0.0.1:" + http.getAddress().getPort();
    }

    /** "http://127.0.0.1:PORT/api/index.php", the value for Url.BASE_URL. */
    public String baseUrl() {
        return origin() + API_PATH;
    }

    public void stop() {
        http.stop(0);
        pool.shutdownNow();
    }

    /** Poll registrations: id, city_id, survey_id, fname, mname, lname, dpin_no, mobile. */
    public synchronized List<Map<String, String>> registrations() {
        return List.copyOf(registrations);
    }

    /** Subscribed devices: gcm_id, device_id, device_name (one entry per device_id). */
    public synchronized List<Map<String, String>> devices() {
        return List.copyOf(devices);
    }

    /** Reported incidents: id, city_id, device_id, name, phone, address, observation. */
    public synchronized List<Map<String, String>> incidents() {
        return List.copyOf(incidents);
    }

    // ---- HTTP ----

    private void handleApi(HttpExchange ex) throws IOException {
        try (ex) {
            String name = ex.getRequestURI().getPath().substring(API_PATH.length());
            Map<String, String> form = parseForm(ex);
            int code = 200;
            String reply;
            try {
                JSONObject answer = answer(name, form);
                if (answer == null) {
                    answer = reply(0, "Unknown endpoint " + name, null);
                    code = 404;
                }
                reply = answer.toString();
            } catch (JSONException e) {
                reply = "{\"status\":0,\"message\":\"Server data error\"}";
                code = 500;
            }
            send(ex, code, "application/json; charset=utf-8", reply.getBytes(StandardCharsets.UTF_8));
        }
    }

    private void handleFile(HttpExchange ex) throws IOException {
        try (ex) {
            String name = ex.getRequestURI().getPath().substring("/files/".length());
            String lower = name.toLowerCase();
            if (lower.endsWith(".pdf")) {
                send(ex, 200, "application/pdf", pdf(name));
            } else if (lower.matches(".*\\.(png|jpe?g|gif|webp|bmp)")) {
                send(ex, 200, "image/png", png(name));
            } else {
                send(ex, 404, "text/plain", "Not found".getBytes(StandardCharsets.UTF_8));
            }
        }
    }

    private static void send(HttpExchange ex, int code, String type, byte[] body) throws IOException {
        ex.getResponseHeaders().set("Content-Type", type);
        ex.sendResponseHeaders(code, body.length);
        try (OutputStream out = ex.getResponseBody()) {
            out.write(body);
        }
    }

    /** Reads a multipart/form-data body into name to text value. */
    static Map<String, String> parseForm(HttpExchange ex) throws IOException {
        byte[] body = ex.getRequestBody().readAllBytes();
        Map<String, String> form = new LinkedHashMap<>();
        String type = ex.getRequestHeaders().getFirst("Content-Type");
        Matcher b = BOUNDARY.matcher(type == null ? "" : type);
        if (type == null || !type.toLowerCase().startsWith("multipart/form-data") || !b.find()) {
            return form;
        }
        byte[] delimiter = ("\r\n--" + b.group(1)).getBytes(StandardCharsets.ISO_8859_1);
        // The first delimiter has no CRLF before it: search from -2 as if it had.
        int pos = indexOf(body, delimiter, 2, 0) - 2;
        while (pos >= -2) {
            int start = pos + delimiter.length;
            if (start + 1 >= body.length || (body[start] == '-' && body[start + 1] == '-')) {
                break;
            }
            start += 2;
            int next = indexOf(body, delimiter, 0, start);
            int headerEnd = indexOf(body, "\r\n\r\n".getBytes(StandardCharsets.ISO_8859_1), 0, start);
            if (next < 0) {
                break;
            }
            if (headerEnd >= 0 && headerEnd < next) {
                String headers = new String(body, start, headerEnd - start, StandardCharsets.ISO_8859_1);
                Matcher n = PART_NAME.matcher(headers);
                if (n.find()) {
                    form.put(n.group(1), decode(body, headerEnd + 4, next, headers));
                }
            }
            pos = next;
        }
        return form;
    }

    /** Index of needle in hay from 'from', where the first 'skip' bytes of needle may lie before 0. */
    private static int indexOf(byte[] hay, byte[] needle, int skip, int from) {
        outer:
        for (int i = from; i + needle.length - skip <= hay.length; i++) {
            for (int j = skip; j < needle.length; j++) {
                if (hay[i + j - skip] != needle[j]) {
                    continue outer;
                }
            }
            return i;
        }
        return -1;
    }

    /** The part's charset if named, else UTF-8 when the bytes are valid UTF-8, else ISO-8859-1. */
    private static String decode(byte[] body, int from, int to, String headers) {
        Matcher c = CHARSET.matcher(headers);
        if (c.find() && Charset.isSupported(c.group(1))) {
            return new String(body, from, to - from, Charset.forName(c.group(1)));
        }
        try {
            return StandardCharsets.UTF_8.newDecoder().decode(ByteBuffer.wrap(body, from, to - from)).toString();
        } catch (CharacterCodingException e) {
            return new String(body, from, to - from, StandardCharsets.ISO_8859_1);
        }
    }

    // ---- API ----

    private JSONObject answer(String name, Map<String, String> f) throws JSONException {
        if (!API_KEY.equals(f.get("key"))) {
            return reply(0, "Invalid API key", null);
        }
        if (name.equals("/city/get_city_name")) {
            JSONArray rows = new JSONArray();
            for (JSONObject c : rows(data, "cities")) {
                rows.put(new JSONObject().put("city_id", c.getString("city_id")).put("city_name", c.getString("city_name")));
            }
            return reply(1, "Success", rows);
        }
        if (name.equals("/notification/subscribe_notifications")) {
            return subscribe(f);
        }
        JSONObject city = null;
        String cityId = blank(f.get("city_id")) ? DEFAULT_CITY : f.get("city_id").trim();
        for (JSONObject c : rows(data, "cities")) {
            if (c.getString("city_id").equals(cityId)) {
                city = c;
            }
        }
        if (city == null) {
            return reply(0, "Unknown city", null);
        }
        switch (name) {
            case "/city/get_about_city": return list(city, "about", null, null, false, "No information about this city");
            case "/city/get_about_mayor": return list(city, "mayor", null, null, false, "No information about the mayor");
            case "/city/get_city_budget_year": return distinct(city, "budgets", "budget_year", "No budgets for this city");
            case "/city/get_city_budget":
                return list(city, "budgets", "budget_year", f.get("budget_year"), false, "No budget documents for this year");
            case "/city/get_notice_list": return list(city, "notices", null, null, false, "No notices");
            case "/city/get_telephone_list": return list(city, "telephones", null, null, false, "No telephone numbers");
            case "/city/get_city_gallery": return list(city, "gallery", null, null, false, "No photos");
            case "/news/get_news_details": return list(city, "news", "news_id", f.get("news_id"), false, "News not found");
            case "/highlights/get_highlights_list": return list(city, "highlights", null, null, false, "No highlights");
            case "/highlights/get_transport_category": return distinct(city, "routes", "route_type", "No transport for this city");
            case "/highlights/get_transport_list":
                return list(city, "routes", "route_type", f.get("route_type"), false, "No routes of this type");
            case "/highlights/get_taxis_list": return list(city, "taxis", null, null, true, null);
            case "/pharmacy/get_pharmacy_list": return list(city, "pharmacies", null, null, false, "No pharmacies");
            case "/survey/get_survey_list": return list(city, "surveys", null, null, true, null);
            case "/survey/get_survey_details": return list(city, "surveys", "survey_id", f.get("survey_id"), false, "Survey not found");
            case "/survey/registration": return register(city, f);
            case "/notification/get_notification": return list(city, "notifications", null, null, false, "No notifications");
            case "/incident/add_incident": return addIncident(city, f);
            case "/club/search_by_category": return clubs(city, f.get("club_type_id"));
            case "/club/get_club_details": return clubDetails(city, f.get("club_id"));
            case "/event/search_by_category": return events(city, "cat_id", f.get("cat_id"), true, "");
            case "/event/get_event_details": return events(city, "event_id", f.get("event_id"), false, "Event not found");
            default: return null;
        }
    }

    /** The city's rows of a list, those whose 'key' equals 'value' when a key is given. */
    private JSONObject list(JSONObject city, String list, String key, String value, boolean emptyOk, String emptyMessage) throws JSONException {
        JSONArray out = new JSONArray();
        for (JSONObject row : rows(city, list)) {
            if (key == null || row.optString(key).equals(value == null ? "" : value.trim())) {
                out.put(copy(row));
            }
        }
        return out.length() > 0 || emptyOk ? reply(1, "Success", out) : reply(0, emptyMessage, null);
    }

    /** One row per distinct value of 'key' in the city's list, in first-seen order. */
    private JSONObject distinct(JSONObject city, String list, String key, String emptyMessage) throws JSONException {
        Set<String> seen = new LinkedHashSet<>();
        JSONArray out = new JSONArray();
        for (JSONObject row : rows(city, list)) {
            if (seen.add(row.getString(key))) {
                out.put(new JSONObject().put(key, row.getString(key)));
            }
        }
        return out.length() > 0 ? reply(1, "Success", out) : reply(0, emptyMessage, null);
    }

    private JSONObject clubs(JSONObject city, String typeId) throws JSONException {
        String type = blank(typeId) ? "0" : typeId.trim();
        JSONArray out = new JSONArray();
        for (JSONObject club : rows(city, "clubs")) {
            if (type.equals("0") || club.getString("club_type_id").equals(type)) {
                List<JSONObject> photos = rows(club, "photos");
                out.put(copy(club).put("photo_caption", photos.isEmpty() ? "" : url(photos.get(0).getString("photo_caption"))));
            }
        }
        return reply(1, "Success", out);
    }

    private JSONObject clubDetails(JSONObject city, String clubId) throws JSONException {
        for (JSONObject club : rows(city, "clubs")) {
            if (club.getString("club_id").equals(clubId == null ? "" : clubId.trim())) {
                JSONArray photos = new JSONArray();
                for (JSONObject p : rows(club, "photos")) {
                    photos.put(copy(p));
                }
                JSONArray events = new JSONArray();
                for (JSONObject e : rows(city, "events")) {
                    if (e.getString("club_id").equals(club.getString("club_id"))) {
                        events.put(copy(e));
                    }
                }
                return reply(1, "Success", new JSONArray().put(copy(club).put("photo_caption", photos).put("event", events)));
            }
        }
        return reply(0, "Club not found", null);
    }

    /** Events whose 'key' equals 'value', with their club's name, first photo, date and category name. */
    private JSONObject events(JSONObject city, String key, String value, boolean emptyOk, String emptyMessage) throws JSONException {
        JSONArray out = new JSONArray();
        for (JSONObject e : rows(city, "events")) {
            if (e.getString(key).equals(value == null ? "" : value.trim())) {
                String clubName = "";
                for (JSONObject club : rows(city, "clubs")) {
                    if (club.getString("club_id").equals(e.getString("club_id"))) {
                        clubName = club.getString("club_name");
                    }
                }
                out.put(copy(e).put("club_name", clubName)
                        .put("event_photo", url(e.optString("event_photo_1")))
                        .put("event_rss_date", e.getString("event_start_date"))
                        .put("event_rss_category_name", data.getJSONObject("event_categories").optString(e.getString("cat_id"))));
            }
        }
        return out.length() > 0 || emptyOk ? reply(1, "Success", out) : reply(0, emptyMessage, null);
    }

    private synchronized JSONObject register(JSONObject city, Map<String, String> f) throws JSONException {
        String surveyId = f.getOrDefault("survey_id", "").trim();
        if (list(city, "surveys", "survey_id", surveyId, false, null).getInt("status") != 1) {
            return reply(0, "Survey not found", null);
        }
        String[][] required = {{"fname", "first name"}, {"lname", "last name"}, {"dpin_no", "DNI"}, {"mobile", "mobile"}};
        for (String[] r : required) {
            if (blank(f.get(r[0]))) {
                return reply(0, "Please fill in your " + r[1], null);
            }
        }
        String dni = f.get("dpin_no").trim();
        for (Map<String, String> r : registrations) {
            if (r.get("city_id").equals(city.getString("city_id")) && r.get("survey_id").equals(surveyId)
                    && r.get("dpin_no").equalsIgnoreCase(dni)) {
                return reply(-1, "This DNI is already registered for this survey", null);
            }
        }
        String id = String.valueOf(registrations.size() + 1);
        registrations.add(record("id", id, "city_id", city.getString("city_id"), "survey_id", surveyId,
                "fname", f.get("fname").trim(), "mname", f.getOrDefault("mname", "").trim(),
                "lname", f.get("lname").trim(), "dpin_no", dni, "mobile", f.get("mobile").trim()));
        return reply(1, "Registration done", id);
    }

    private synchronized JSONObject subscribe(Map<String, String> f) throws JSONException {
        if (blank(f.get("device_id"))) {
            return reply(0, "device_id is required", null);
        }
        Map<String, String> device = record("gcm_id", f.getOrDefault("gcm_id", ""),
                "device_id", f.get("device_id"), "device_name", f.getOrDefault("device_name", ""));
        for (int i = 0; i < devices.size(); i++) {
            if (devices.get(i).get("device_id").equals(f.get("device_id"))) {
                devices.set(i, device);
                return reply(1, "Device updated", null);
            }
        }
        devices.add(device);
        return reply(1, "Device registered", null);
    }

    private synchronized JSONObject addIncident(JSONObject city, Map<String, String> f) throws JSONException {
        if (blank(f.get("address")) || blank(f.get("observation"))) {
            return reply(0, "Please fill in the address and the observation", null);
        }
        String id = String.valueOf(incidents.size() + 1);
        incidents.add(record("id", id, "city_id", city.getString("city_id"), "device_id", f.getOrDefault("device_id", ""),
                "name", f.getOrDefault("name", ""), "phone", f.getOrDefault("phone", ""),
                "address", f.get("address").trim(), "observation", f.get("observation").trim()));
        return reply(1, "Thank you, your incident has been reported", id);
    }

    // ---- helpers ----

    private static JSONObject reply(int status, String message, Object result) throws JSONException {
        JSONObject o = new JSONObject().put("status", status).put("message", message);
        return result == null ? o : o.put("result", result);
    }

    /** The objects of an array value, none when it is absent. */
    private static List<JSONObject> rows(JSONObject holder, String key) throws JSONException {
        List<JSONObject> out = new ArrayList<>();
        JSONArray a = holder.optJSONArray(key);
        for (int i = 0; a != null && i < a.length(); i++) {
            out.add(a.getJSONObject(i));
        }
        return out;
    }

    /** The row's plain values (arrays left out), with "/files/..." paths made full URLs. */
    private JSONObject copy(JSONObject row) throws JSONException {
        JSONObject out = new JSONObject();
        for (Iterator<String> keys = row.keys(); keys.hasNext(); ) {
            String k = keys.next();
            Object v = row.get(k);
            if (!(v instanceof JSONArray)) {
                out.put(k, v instanceof String ? url((String) v) : v);
            }
        }
        return out;
    }

    private String url(String value) {
        return value.startsWith("/files/") ? origin() + value : value;
    }

    private static boolean blank(String s) {
        return s == null || s.trim().isEmpty();
    }

    private static Map<String, String> record(String... pairs) {
        Map<String, String> m = new LinkedHashMap<>();
        for (int i = 0; i < pairs.length; i += 2) {
            m.put(pairs[i], pairs[i + 1]);
        }
        return Collections.unmodifiableMap(m);
    }

    // ---- placeholder files ----

    /** An 8x8 PNG of one colour taken from the name, so different images look different. */
    static byte[] png(String name) throws IOException {
        int h = name.hashCode();
        byte[] pixel = {(byte) (64 + (h & 0x7f)), (byte) (64 + (h >> 8 & 0x7f)), (byte) (64 + (h >> 16 & 0x7f))};
        ByteArrayOutputStream raw = new ByteArrayOutputStream();
        try (DeflaterOutputStream z = new DeflaterOutputStream(raw)) {
            for (int y = 0; y < 8; y++) {
                z.write(0);
                for (int x = 0; x < 8; x++) {
                    z.write(pixel);
                }
            }
        }
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        out.write(new byte[]{(byte) 0x89, 'P', 'N', 'G', '\r', '\n', 0x1a, '\n'});
        chunk(out, "IHDR", ByteBuffer.allocate(13).putInt(8).putInt(8).put((byte) 8).put((byte) 2).array());
        chunk(out, "IDAT", raw.toByteArray());
        chunk(out, "IEND", new byte[0]);
        return out.toByteArray();
    }

    private static void chunk(ByteArrayOutputStream out, String type, byte[] body) throws IOException {
        byte[] t = type.getBytes(StandardCharsets.ISO_8859_1);
        CRC32 crc = new CRC32();
        crc.update(t);
        crc.update(body);
        out.write(ByteBuffer.allocate(4).putInt(body.length).array());
        out.write(t);
        out.write(body);
        out.write(ByteBuffer.allocate(4).putInt((int) crc.getValue()).array());
    }

    /** A one-page PDF that prints the file name. */
    static byte[] pdf(String name) {
        String text = "BT /F1 18 Tf 50 780 Td (Placeholder " + name.replaceAll("[^\\w.-]", "") + ") Tj ET";
        String[] objects = {
            "<< /Type /Catalog /Pages 2 0 R >>",
            "<< /Type /Pages /Kids [3 0 R] /Count 1 >>",
            "<< /Type /Page /Parent 2 0 R /MediaBox [0 0 595 842] /Contents 4 0 R /Resources << /Font << /F1 5 0 R >> >> >>",
            "<< /Length " + text.length() + " >>\nstream\n" + text + "\nendstream",
            "<< /Type /Font /Subtype /Type1 /BaseFont /Helvetica >>"};
        StringBuilder pdf = new StringBuilder("%PDF-1.4\n");
        StringBuilder xref = new StringBuilder("xref\n0 " + (objects.length + 1) + "\n0000000000 65535 f \n");
        for (int i = 0; i < objects.length; i++) {
            xref.append(String.format("%010d 00000 n \n", pdf.length()));
            pdf.append(i + 1).append(" 0 obj\n").append(objects[i]).append("\nendobj\n");
        }
        int start = pdf.length();
        pdf.append(xref).append("trailer\n<< /Size ").append(objects.length + 1).append(" /Root 1 0 R >>\nstartxref\n")
                .append(start).append("\n%%EOF\n");
        return pdf.toString().getBytes(StandardCharsets.ISO_8859_1);
    }
}
