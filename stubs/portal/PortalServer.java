// Stands in for the portal server: the app's REST API (com.sun.net.httpserver + Gson) on localhost:18080, working on the data of /portal-data.json.
package portal;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonNull;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.google.gson.JsonPrimitive;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.Charset;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Base64;
import java.util.Date;
import java.util.HashMap;
import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Random;
import java.util.Set;
import java.util.concurrent.Executors;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * Data layout: appGroupId, appUser/appPassword, admin {user, password}, adminDevices [device id],
 * beaconOnlyComponents [component name], spec (the ProjectSpecification), components {path type:
 * {ref: component}}, tokens {token: {pin, campaign, accessed}}, trackers {ref: [TrackedItem + pinCode]},
 * dsaCards [{id, birthday, postal_code}], pages {path: html} (served without auth).
 */
public class PortalServer {

    /**
     * One shared instance answers all requests: handle serves the HTML from data.pages for a GET
     * whose path matches a key, and otherwise route checks Basic auth (admin credentials for
     * adminLogin, app credentials for every method but DELETE) and dispatches on method, first
     * path segment and the number of further segments, ending with a lookup of components by type
     * and ref. Handlers read and change the loaded JSON in place, so later requests and
     * trackedItems see the changes, and record devices, uploads, comments and other calls that
     * accessors such as uploads() return as copied lists of the same objects. Page lookup and
     * routing run under the instance lock; an HttpError thrown there becomes its status code, any
     * other runtime failure a 400.
     */
    public static final int PORT = 18080;
    /** The running HttpServer is kept here so a second class loader (Robolectric) reuses the port. */
    private static final String RUNNING = "portal.PortalServer.http";
    private static PortalServer instance;

    private final Gson gson = new GsonBuilder().setDateFormat("yyyy-MM-dd'T'HH:mm:ss.SSSZ").create();
    private final Random random = new Random();
    private JsonObject data;
    private final Map<String, JsonObject> devices = new LinkedHashMap<>();
    private final Map<String, Set<String>> activated = new HashMap<>();
    private final Map<String, JsonObject> dsaRegistrations = new LinkedHashMap<>();
    private final List<JsonObject> uploads = new ArrayList<>();
    private final List<JsonObject> pushNotifications = new ArrayList<>();
    private final List<JsonObject> tokenAccesses = new ArrayList<>();
    private final List<JsonObject> comments = new ArrayList<>();

    /**
     * Starts the server once per JVM; every call reloads the data and forgets what was recorded.
     */
    public static synchronized PortalServer start() {
        if (instance == null) {
            PortalServer server = new PortalServer();
            try {
                Object running = System.getProperties().get(RUNNING);
                HttpServer http;
                if (running instanceof HttpServer) {
                    http = (HttpServer) running;
                    http.removeContext("/");
                } else {
                    http = HttpServer.create(new InetSocketAddress("localhost", PORT), 0);
                    http.setExecutor(Executors.newCachedThreadPool(r -> {
                        Thread t = new Thread(r, "portal-server");
                        t.setDaemon(true);
                        return t;
                    }));
                    // The dispatcher thread inherits the daemon flag, so it never keeps the JVM alive.
                    Thread starter = new Thread(http::start);
                    starter.setDaemon(true);
                    starter.start();
                    starter.join();
                    System.getProperties().put(RUNNING, http);
                }
                http.createContext("/", server::handle);
            } catch (IOException | InterruptedException e) {
                throw new IllegalStateException("Portal-Server startet nicht", e);
            }
            instance = server;
        }
        instance.reset();
        return instance;
    }

    private synchronized void reset() {
        try (InputStream in = PortalServer.class.getResourceAsStream("/portal-data.json")) {
            if (in == null) {
                throw new IllegalStateException("/portal-data.json fehlt im Klassenpfad");
            }
            data = JsonParser.parseReader(new InputStreamReader(in, StandardCharsets.UTF_8)).getAsJsonObject();
        } catch (IOException e) {
            throw new IllegalStateException(e);
        }
        devices.clear();
        activated.clear();
        dsaRegistrations.clear();
        uploads.clear();
        pushNotifications.clear();
        tokenAccesses.clear();
        comments.clear();
    }

    /** The live data; changes take effect on the next request. */
    public synchronized JsonObject data() {
        return data;
    }

    /** Registered devices by device id: the reported fields plus pin. */
    public synchronized Map<String, JsonObject> devices() {
        return new LinkedHashMap<>(devices);
    }

    /** Accepted uploads: the form fields plus fileName and fileBytes. */
    public synchronized List<JsonObject> uploads() {
        return new ArrayList<>(uploads);
    }

    public synchronized List<JsonObject> pushNotifications() {
        return new ArrayList<>(pushNotifications);
    }

    /** Each token access: {token, deviceId, used}. */
    public synchronized List<JsonObject> tokenAccesses() {
        return new ArrayList<>(tokenAccesses);
    }

    /** Stored interactive list comments {id, comment, author}. */
    public synchronized List<JsonObject> comments() {
        return new ArrayList<>(comments);
    }

    /** Registered DSA card instances by card id. */
    public synchronized Map<String, JsonObject> dsaRegistrations() {
        return new LinkedHashMap<>(dsaRegistrations);
    }

    /** The items of every tracker, live (deviceId, position, lastPositionUpdate as recorded). */
    public synchronized List<JsonObject> trackedItems() {
        List<JsonObject> all = new ArrayList<>();
        for (Map.Entry<String, JsonElement> tracker : data.getAsJsonObject("trackers").entrySet()) {
            for (JsonElement item : tracker.getValue().getAsJsonArray()) {
                all.add(item.getAsJsonObject());
            }
        }
        return all;
    }

    private static class HttpError extends RuntimeException {
        final int code;

        HttpError(int code) {
            this.code = code;
        }
    }

    private void handle(HttpExchange ex) throws IOException {
        try {
            byte[] body = ex.getRequestBody().readAllBytes();
            String path = ex.getRequestURI().getPath().replaceFirst("^/+", "");
            String page;
            JsonElement result;
            synchronized (this) {
                page = "GET".equals(ex.getRequestMethod()) ? str(data.getAsJsonObject("pages"), path) : null;
                result = page == null ? route(ex, path.split("/"), body) : null;
            }
            if (page != null) {
                send(ex, 200, "text/html;charset=UTF-8", page.getBytes(StandardCharsets.UTF_8));
            } else if (result == null) {
                send(ex, 200, null, null);
            } else {
                send(ex, 200, "application/json;charset=UTF-8", gson.toJson(result).getBytes(StandardCharsets.UTF_8));
            }
        } catch (HttpError e) {
            send(ex, e.code, null, null);
        } catch (RuntimeException e) {
            // unreadable request bodies and the like
            e.printStackTrace();
            send(ex, 400, null, null);
        } finally {
            ex.close();
        }
    }

    private void send(HttpExchange ex, int code, String type, byte[] bytes) throws IOException {
        if (code == 401) {
            ex.getResponseHeaders().set("WWW-Authenticate", "Basic realm=\"portal\"");
        }
        if (bytes == null) {
            ex.sendResponseHeaders(code, -1);
            return;
        }
        ex.getResponseHeaders().set("Content-Type", type);
        ex.sendResponseHeaders(code, bytes.length);
        try (OutputStream out = ex.getResponseBody()) {
            out.write(bytes);
        }
    }

    private JsonElement route(HttpExchange ex, String[] s, byte[] body) {
        if (s[0].equals("adminLogin")) {
            JsonObject admin = data.getAsJsonObject("admin");
            checkAuth(ex, str(admin, "user"), str(admin, "password"));
            return new JsonPrimitive(true);
        }
        // the app's card DELETE (DSACardListLoader) is sent without credentials
        if (!"DELETE".equals(ex.getRequestMethod())) {
            checkAuth(ex, str(data, "appUser"), str(data, "appPassword"));
        }
        String device = ex.getRequestHeaders().getFirst("Device");
        JsonObject spec = data.getAsJsonObject("spec");
        switch (ex.getRequestMethod() + " " + s[0] + "/" + (s.length - 1)) {
            case "GET configureV2/2":
                if (!s[1].equals(str(data, "appGroupId"))) {
                    throw new HttpError(404);
                }
                return spec;
            case "GET currentApp/0":
                JsonObject meta = new JsonObject();
                meta.add("id", spec.get("id"));
                meta.add("name", spec.get("name"));
                return meta;
            case "PUT connected_v2/0":
                return connect(json(body).getAsJsonObject("deviceInfo"));
            case "GET wlan-token/0":
                JsonObject token = new JsonObject();
                long now = System.currentTimeMillis();
                token.add("appId", spec.get("id"));
                token.addProperty("deviceId", device);
                token.add("creationDate", gson.toJsonTree(new Date(now)));
                token.add("expires", gson.toJsonTree(new Date(now + 3600_000L)));
                return token;
            case "POST apptoken/3":
                return accessToken(s[1], s[2], s[3], device);
            case "POST pushNotification/1":
                JsonObject notification = json(body);
                pushNotifications.add(notification);
                return notification;
            case "POST joinChannel/1":
                return joinChannel(s[1], query(ex, "nickname"), json(body));
            case "POST interactiveList/2":
                if (!s[1].equals("comment") || specComponent(s[2], "InteractiveList") == null) {
                    throw new HttpError(404);
                }
                JsonObject comment = json(body);
                comment.addProperty("id", "kommentar-" + (comments.size() + 1));
                comments.add(comment);
                return comment;
            case "POST dsaws/2":
                if (!s[1].equals("card-instance") || specComponent(s[2], "DSAWS_IDCard") == null) {
                    throw new HttpError(404);
                }
                return registerCard(json(body));
            case "DELETE dsaws/3":
                if (!s[1].equals("card-instance") || specComponent(s[2], "DSAWS_IDCard") == null
                        || dsaRegistrations.remove(s[3]) == null) {
                    throw new HttpError(404);
                }
                return null;
            case "POST activate/2":
                if (!s[1].equals("beacon")) {
                    throw new HttpError(404);
                }
                return activateBeacon(s[2], device);
            case "POST uploadImage/0":
                return upload(ex.getRequestHeaders().getFirst("Content-Type"), body);
            case "POST tracker/2":
                if (!s[2].equals("register")) {
                    throw new HttpError(404);
                }
                return registerTracker(s[1], json(body), device);
            case "POST tracker/1":
                if (!s[1].equals("position")) {
                    throw new HttpError(404);
                }
                return updatePosition(json(body));
            case "GET tracker/2":
                if (!s[2].equals("items")) {
                    throw new HttpError(404);
                }
                JsonArray items = new JsonArray();
                for (JsonElement item : trackerItems(s[1])) {
                    JsonObject copy = item.getAsJsonObject().deepCopy();
                    copy.remove("pinCode");
                    items.add(copy);
                }
                return items;
            default:
                // GET <type>/{ref} of the component loaders
                JsonObject ofType = data.getAsJsonObject("components").getAsJsonObject(s[0]);
                if ("GET".equals(ex.getRequestMethod()) && s.length == 2 && ofType != null && ofType.has(s[1])) {
                    return ofType.get(s[1]);
                }
                throw new HttpError(404);
        }
    }

    private void checkAuth(HttpExchange ex, String user, String password) {
        String header = ex.getRequestHeaders().getFirst("Authorization");
        if (header != null && header.regionMatches(true, 0, "Basic ", 0, 6)) {
            try {
                String given = new String(Base64.getDecoder().decode(header.substring(6).trim()), StandardCharsets.UTF_8);
                if (given.equals(user + ":" + password)) {
                    return;
                }
            } catch (IllegalArgumentException e) {
                // not base64: refused below
            }
        }
        throw new HttpError(401);
    }

    /** Registers the device (a new PIN the first time) and answers with its components. */
    private JsonObject connect(JsonObject info) {
        String deviceId = str(info, "deviceId");
        if (deviceId == null) {
            throw new HttpError(400);
        }
        JsonObject known = devices.get(deviceId);
        JsonObject device = info.deepCopy();
        // what the portal decides is not taken from the request
        for (String own : new String[]{"adminDevice", "components", "connectToken", "webToken"}) {
            device.remove(own);
        }
        device.addProperty("pin", known != null ? str(known, "pin") : newPin());
        devices.put(deviceId, device);

        Set<String> active = activated.getOrDefault(deviceId, new HashSet<>());
        JsonArray beaconOnly = data.getAsJsonArray("beaconOnlyComponents");
        JsonArray components = new JsonArray();
        for (JsonElement e : data.getAsJsonObject("spec").getAsJsonArray("components")) {
            JsonObject component = e.getAsJsonObject();
            String name = str(component, "name");
            if (active.contains(name)) {
                component = component.deepCopy();
                component.addProperty("state", "VISIBLE");
            } else if (beaconOnly.contains(new JsonPrimitive(name))) {
                continue;
            }
            components.add(component);
        }
        JsonObject answer = device.deepCopy();
        answer.addProperty("adminDevice", data.getAsJsonArray("adminDevices").contains(new JsonPrimitive(deviceId)));
        answer.add("components", components);
        JsonObject extended = new JsonObject();
        extended.add("deviceInfo", answer);
        return extended;
    }

    private String newPin() {
        Set<String> taken = new HashSet<>();
        for (JsonObject d : devices.values()) {
            taken.add(str(d, "pin"));
        }
        String pin;
        do {
            pin = String.valueOf(1000 + random.nextInt(9000));
        } while (taken.contains(pin));
        return pin;
    }

    private JsonObject accessToken(String token, String pin, String campaign, String device) {
        JsonObject t = data.getAsJsonObject("tokens").getAsJsonObject(token);
        if (t == null || !pin.equals(str(t, "pin")) || !campaign.equals(str(t, "campaign"))) {
            throw new HttpError(403);
        }
        if (!t.has("accessed")) {
            t.add("accessed", new JsonArray());
        }
        JsonObject access = new JsonObject();
        access.addProperty("deviceId", device);
        access.add("used", gson.toJsonTree(new Date()));
        t.getAsJsonArray("accessed").add(access);
        JsonObject record = access.deepCopy();
        record.addProperty("token", token);
        tokenAccesses.add(record);

        JsonObject answer = new JsonObject();
        answer.addProperty("token", token);
        answer.add("accessed", t.get("accessed"));
        return answer;
    }

    private JsonObject joinChannel(String ref, String nickname, JsonObject channel) {
        if (!data.getAsJsonObject("components").getAsJsonObject("chatComponent").has(ref)) {
            throw new HttpError(404);
        }
        if (nickname == null || nickname.trim().isEmpty() || str(channel, "id") == null) {
            throw new HttpError(400);
        }
        JsonObject account = new JsonObject();
        account.addProperty("nickname", nickname.trim());
        account.add("channelId", channel.get("id"));
        return account;
    }

    /** The card must be known with the same birthday and postal code; refusals carry a German text. */
    private JsonObject registerCard(JsonObject instance) {
        JsonObject cardInfo = instance.getAsJsonObject("cardInfo");
        JsonObject owner = instance.getAsJsonObject("ownerInfo");
        String cardId = cardInfo == null ? null : trim(str(cardInfo, "id"));
        JsonObject card = null;
        for (JsonElement e : data.getAsJsonArray("dsaCards")) {
            if (str(e.getAsJsonObject(), "id").equals(cardId)) {
                card = e.getAsJsonObject();
            }
        }
        instance.remove("registrationError");
        if (card == null) {
            instance.addProperty("registrationError", "Ausweis unbekannt: Bitte die Ausweisnummer prüfen.");
        } else if (owner == null || !str(card, "birthday").equals(trim(str(owner, "birthday")))
                || !str(card, "postal_code").equals(trim(str(owner, "postal_code")))) {
            instance.addProperty("registrationError", "Geburtsdatum oder PLZ passt nicht zum Ausweis.");
        } else {
            instance.addProperty("id", cardId);
            dsaRegistrations.put(cardId, instance);
        }
        return instance;
    }

    private JsonObject activateBeacon(String beaconId, String device) {
        JsonObject answer = new JsonObject();
        for (JsonElement e : data.getAsJsonObject("spec").getAsJsonArray("beacons")) {
            JsonObject beacon = e.getAsJsonObject();
            if (beaconId.equals(str(beacon, "id")) && device != null) {
                activated.computeIfAbsent(device, k -> new HashSet<>()).add(str(beacon, "componentName"));
                answer.addProperty("success", true);
                answer.addProperty("quiet", false);
                answer.addProperty("componentName", str(beacon, "componentName"));
                return answer;
            }
        }
        answer.addProperty("success", false);
        return answer;
    }

    /** Parses multipart/form-data; records the text fields and the file's name and size. */
    private JsonObject upload(String contentType, byte[] body) {
        Matcher b = Pattern.compile("boundary=\"?([^\";]+)\"?").matcher(contentType == null ? "" : contentType);
        if (!b.find()) {
            throw new HttpError(400);
        }
        byte[] delimiter = ("--" + b.group(1)).getBytes(StandardCharsets.ISO_8859_1);
        JsonObject record = new JsonObject();
        int pos = indexOf(body, delimiter, 0);
        while (pos >= 0) {
            int start = pos + delimiter.length + 2; // after "--boundary\r\n"
            int next = indexOf(body, delimiter, start);
            int headEnd = indexOf(body, "\r\n\r\n".getBytes(StandardCharsets.ISO_8859_1), start);
            if (next < 0 || headEnd < 0 || headEnd > next) {
                break;
            }
            String head = new String(body, start, headEnd - start, StandardCharsets.UTF_8);
            int from = headEnd + 4;
            int length = next - 2 - from; // without the CRLF before the delimiter
            String name = group("[;\\s]name=\"([^\"]*)\"", head);
            String fileName = group("filename=\"([^\"]*)\"", head);
            String charset = group("charset=([\\w-]+)", head);
            if (fileName != null) {
                record.addProperty("fileName", fileName);
                record.addProperty("fileBytes", length);
            } else if (name != null) {
                record.addProperty(name, new String(body, from, length,
                        charset != null ? Charset.forName(charset) : StandardCharsets.UTF_8));
            }
            pos = next;
        }
        JsonObject result = new JsonObject();
        String ref = str(record, "componentRef");
        if (!record.has("fileBytes") || record.get("fileBytes").getAsInt() <= 0) {
            result.addProperty("success", false);
            result.addProperty("message", "Es ist kein Bild angekommen.");
        } else if (ref == null || !data.getAsJsonObject("components").getAsJsonObject("resourceUploadComponent").has(ref)) {
            result.addProperty("success", false);
            result.addProperty("message", "Unbekannte Upload-Komponente.");
        } else {
            uploads.add(record);
            result.addProperty("success", true);
            result.add("message", JsonNull.INSTANCE);
        }
        return result;
    }

    private JsonObject registerTracker(String ref, JsonObject request, String device) {
        String pin = str(request, "pinCode");
        String deviceId = str(request, "deviceId") != null ? str(request, "deviceId") : device;
        JsonObject hit = null;
        for (JsonElement e : trackerItems(ref)) {
            if (pin != null && pin.equals(str(e.getAsJsonObject(), "pinCode"))) {
                hit = e.getAsJsonObject();
            }
        }
        if (hit == null || deviceId == null) {
            throw new HttpError(403);
        }
        // a device stands for one item at a time
        for (JsonObject item : trackedItems()) {
            if (deviceId.equals(str(item, "deviceId"))) {
                item.remove("deviceId");
            }
        }
        hit.addProperty("deviceId", deviceId);
        return hit;
    }

    private JsonPrimitive updatePosition(JsonObject request) {
        String deviceId = str(request, "deviceId");
        for (JsonObject item : trackedItems()) {
            if (deviceId != null && deviceId.equals(str(item, "deviceId"))) {
                if (!request.has("position") || request.getAsJsonArray("position").size() != 2) {
                    throw new HttpError(400);
                }
                item.add("position", request.get("position"));
                item.add("lastPositionUpdate", gson.toJsonTree(new Date()));
                return new JsonPrimitive("ok");
            }
        }
        throw new HttpError(404);
    }

    private JsonArray trackerItems(String ref) {
        JsonArray items = data.getAsJsonObject("trackers").getAsJsonArray(ref);
        if (items == null) {
            throw new HttpError(404);
        }
        return items;
    }

    private JsonObject specComponent(String ref, String type) {
        for (JsonElement e : data.getAsJsonObject("spec").getAsJsonArray("components")) {
            JsonObject c = e.getAsJsonObject();
            if (ref.equals(str(c, "ref")) && type.equals(str(c, "type"))) {
                return c;
            }
        }
        return null;
    }

    private JsonObject json(byte[] body) {
        JsonElement e = JsonParser.parseString(new String(body, StandardCharsets.UTF_8));
        if (!e.isJsonObject()) {
            throw new HttpError(400);
        }
        return e.getAsJsonObject();
    }

    private static String query(HttpExchange ex, String key) {
        String raw = ex.getRequestURI().getRawQuery();
        if (raw != null) {
            for (String pair : raw.split("&")) {
                String[] kv = pair.split("=", 2);
                if (kv[0].equals(key)) {
                    return URLDecoder.decode(kv.length > 1 ? kv[1] : "", StandardCharsets.UTF_8);
                }
            }
        }
        return null;
    }

    private static String str(JsonObject o, String key) {
        JsonElement e = o == null ? null : o.get(key);
        return e == null || e.isJsonNull() ? null : e.getAsString();
    }

    private static String trim(String s) {
        return s == null ? null : s.trim();
    }

    private static String group(String regex, String text) {
        Matcher m = Pattern.compile(regex, Pattern.CASE_INSENSITIVE).matcher(text);
        return m.find() ? m.group(1) : null;
    }

    private static int indexOf(byte[] data, byte[] part, int from) {
        outer:
        for (int i = Math.max(from, 0); i <= data.length - part.length; i++) {
            for (int j = 0; j < part.length; j++) {
                if (data[i + j] != part[j]) {
                    continue outer;
                }
            }
            return i;
        }
        return -1;
    }
}
