/*
 * Stand-in for the ADAM backend (the server at the string resource base_url that AdamClient, App's push
 * registration and FeedBackFragment talk to). A small HTTP server on loopback: it serves the app definitions
 * (data/export/<id>.json, or ones given with define()) and the dictionary (data/dictionary.json), and does the
 * work of every request the app sends: it keeps push devices, the client accounts registered with
 * their vouchers and loyalty card, chat boards, uploaded photos and the form, reservation, order, feedback,
 * password reset and beacon submissions, and answers in the shapes the app parses, errors included.
 */
package cz.nordevio.adamviewer.stub;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;
import com.sun.net.httpserver.HttpServer;

import org.json.JSONArray;
import org.json.JSONObject;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.URL;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.UUID;

public class AdamBackend implements HttpHandler {

    private static final String DATA = "stubs/cz/nordevio/adamviewer/stub/data";

    private final HttpServer server;
    private final String base;
    private final File data;
    private final Map<String, JSONObject> definitions = new HashMap<>();
    private final Map<String, Map<String, String>> devices = new LinkedHashMap<>();
    private final List<JSONObject> accounts = new ArrayList<>();
    private final Map<String, JSONArray> boards = new HashMap<>();
    private final Map<String, List<Map<String, String>>> received = new HashMap<>();
    private final Map<String, String> formVouchers = new HashMap<>();
    private final Map<String, JSONObject> contentAnswers = new HashMap<>();
    private final List<byte[]> uploads = new ArrayList<>();
    private JSONObject nowPlaying;
    private int nextId = 1000;

    private AdamBackend(int port) throws Exception {
        File dir = new File(DATA);
        if (!dir.isDirectory()) {
            URL url = AdamBackend.class.getResource("data");
            dir = url != null && "file".equals(url.getProtocol()) ? new File(url.toURI()) : dir;
        }
        data = dir;
        base = "http://127.0.0.1:" + port + "/";
        nowPlaying(null, null, null);
        server = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), port), 0);
        server.createContext("/", this);
        server.start();
    }

    public static AdamBackend start(int port) {
        try {
            return new AdamBackend(port);
        } catch (Exception e) {
            throw new IllegalStateException("ADAM backend stand-in not started on port " + port, e);
        }
    }

    public void stop() {
        server.stop(0);
    }

    // ---- what tests read and set ----

    /** Submissions of one kind: form, content, register, password, reservation, order, feedback, ibeacon. */
    public synchronized List<Map<String, String>> received(String kind) {
        return new ArrayList<>(list(kind));
    }

    /** Registered push devices by registration id. */
    public synchronized Map<String, Map<String, String>> devices() {
        return new LinkedHashMap<>(devices);
    }

    /** Serves this definition as export/&lt;appId&gt;.json (before the data files). */
    public synchronized void define(String appId, JSONObject definition) {
        definitions.put(appId, definition);
    }

    /** The form answers each accepted submission with this html (a one-time voucher). */
    public synchronized void formVoucher(int formId, String html) {
        formVouchers.put(String.valueOf(formId), html);
    }

    /** The in-page form of this content tab answers each submission with this (status, message, type, tab, content...). */
    public synchronized void contentAnswer(int tabId, JSONObject answer) {
        contentAnswers.put(String.valueOf(tabId), answer);
    }

    public synchronized void addVoucher(String email, JSONObject voucher) {
        account("email", email).optJSONArray("voucher").put(voucher);
    }

    public synchronized void nowPlaying(String artist, String song, String img) {
        nowPlaying = new JSONObject(map("artist", artist == null ? "" : artist, "song", song == null ? "" : song,
                "img", img == null ? "" : img));
    }

    // ---- requests ----

    @Override
    public synchronized void handle(HttpExchange ex) throws IOException {
        try {
            String[] path = ex.getRequestURI().getPath().substring(1).split("/");
            Map<String, String> q = query(ex.getRequestURI().getRawQuery());
            Map<String, String> p = "POST".equals(ex.getRequestMethod()) ? body(ex) : q;
            String id = path.length > 1 ? path[path.length - 1] : "";
            String key = q.get("key");
            switch (path[0]) {
                case "export":
                    JSONObject app = definition(id.replace(".json", ""));
                    if (app == null) {
                        json(ex, 404, error("Unknown application"));
                    } else {
                        json(ex, 200, app);
                    }
                    break;
                case "translate.export":
                    File file = new File(data, "dictionary_" + q.get("language_id") + ".json");
                    json(ex, 200, new JSONObject(read(file.isFile() ? file : new File(data, "dictionary.json"))));
                    break;
                case "tab.export":
                    JSONObject def = definition(path[1]);
                    JSONObject tab = def == null ? null : byId(def.optJSONArray("tab"), id);
                    json(ex, tab == null ? 404 : 200, tab == null ? error("Unknown tab") : new JSONObject().put("tab", new JSONArray().put(tab)));
                    break;
                case "mobileapps_api.php":
                    push(ex, p);
                    break;
                case "anywhere.config.send":
                    def = definition(id);
                    boolean known = def != null && def.has("feedback") && def.getJSONObject("feedback").optString("key").equals(key);
                    if (known) {
                        list("feedback").add(p);
                    }
                    send(ex, 200, "text/xml", ("<?xml version=\"1.0\" encoding=\"UTF-8\"?><response><status>"
                            + (known ? "ok" : "error") + "</status></response>").getBytes(StandardCharsets.UTF_8));
                    break;
                case "upload":
                    send(ex, 200, "image/jpeg", uploads.get(Integer.parseInt(id)));
                    break;
                case "radio.info":
                    json(ex, 200, new JSONObject(nowPlaying.toString()).put("timestamp", System.currentTimeMillis() / 1000));
                    break;
                case "chat.icons":
                    JSONArray icons = new JSONArray();
                    for (String image : images()) {
                        icons.put(new JSONObject(map("id", image.replaceAll("\\..*", ""), "url", base + "img/" + image)));
                    }
                    json(ex, 200, ok().put("icons", icons));
                    break;
                case "content.send":
                    list("content").add(p);
                    json(ex, 200, contentAnswers.containsKey(id) ? contentAnswers.get(id)
                            : ok().put("message", "Thank you, the form has been sent").put("drop_values", "1").put("type", "self"));
                    break;
                case "ibeacon.send":
                    p.put("app_id", id);
                    list("ibeacon").add(p);
                    json(ex, 200, ok());
                    break;
                default:
                    String name = path[0].startsWith("voucher.") ? "client" : path[0].substring(0, Math.max(0, path[0].indexOf('.')));
                    JSONObject owner = name.isEmpty() ? null : owner(name, id);
                    File image = new File(data, ex.getRequestURI().getPath());
                    if (name.isEmpty() && image.isFile()) {
                        send(ex, 200, "image/" + image.getName().replaceAll(".*\\.", ""), Files.readAllBytes(image.toPath()));
                    } else if (name.isEmpty()) {
                        json(ex, 404, error("Not found"));
                    } else if (owner == null || !owner.optString("key").equals(key)) {
                        json(ex, "POST".equals(ex.getRequestMethod()) ? 200 : 403, error("Unknown id or wrong key"));
                    } else {
                        json(ex, 200, keyed(path[0], id, owner, p));
                    }
            }
        } catch (Refused e) {
            try {
                json(ex, e.code, error(e.getMessage()));
            } catch (Exception e2) {
                throw new IOException(e2);
            }
        } catch (Exception e) {
            e.printStackTrace();
            send(ex, 500, "text/plain", String.valueOf(e).getBytes(StandardCharsets.UTF_8));
        }
    }

    /** Push devices: cmd=register keeps the device by its registration id, cmd=unregister drops it. */
    private void push(HttpExchange ex, Map<String, String> p) throws Exception {
        String regId = p.get("gcm_regid");
        if ("register".equals(p.get("cmd")) && regId != null) {
            devices.put(regId, p);
            json(ex, 200, ok());
        } else if ("unregister".equals(p.get("cmd")) && devices.containsKey(regId)) {
            devices.remove(regId);
            json(ex, 200, ok());
        } else {
            json(ex, 200, error("Unknown command or device"));
        }
    }

    /** Requests to the client, form, chat, reservation and order whose id and key were found. */
    private JSONObject keyed(String what, String id, JSONObject owner, Map<String, String> p) throws Exception {
        switch (what) {
            case "client.login":
                JSONObject account = account("email", p.get("email"));
                if (account == null || !account.getString("client_id").equals(id) || !account.getString("password").equals(p.get("password"))) {
                    return error("Wrong e-mail or password");
                }
                account.put("access_token", UUID.randomUUID().toString());
                account.put("date_access_token", new SimpleDateFormat("yyyy-MM-dd HH:mm:ss").format(new Date(System.currentTimeMillis() + 30L * 24 * 3600 * 1000)));
                JSONObject user = new JSONObject(map("id", account.getString("id"), "access_token", account.getString("access_token"),
                        "date_access_token", account.getString("date_access_token")));
                return new JSONObject().put("status", "logged").put("user", user.put("card", account.getJSONArray("card")));
            case "client.password":
                account = account("email", p.get("email"));
                if (account == null || !account.getString("client_id").equals(id)) {
                    return error("No account with this e-mail");
                }
                list("password").add(p);
                return ok().put("message", "A new password has been sent to " + p.get("email"));
            case "client.register":
                String missing = missing(owner.optJSONObject("form"), p);
                if (missing == null && (empty(p.get("email")) || empty(p.get("password")))) {
                    missing = "e-mail and password";
                }
                if (missing != null) {
                    return error("Please fill in " + missing);
                }
                if (account("email", p.get("email")) != null) {
                    return error("This e-mail is already registered");
                }
                String accountId = String.valueOf(nextId++);
                JSONObject card = new JSONObject(map("image_url", images().length > 0 ? base + "img/" + images()[0] : "", "barcode", "8590000" + accountId, "row1", p.get("email")));
                accounts.add(new JSONObject(map("client_id", id, "id", accountId, "email", p.get("email"), "password", p.get("password")))
                        .put("card", new JSONArray().put(card)).put("voucher", new JSONArray()));
                list("register").add(p);
                return ok().put("message", "Your account has been created");
            case "voucher.list":
                account = account("access_token", p.get("access_token"));
                if (account == null || !account.getString("client_id").equals(id)) {
                    throw new Refused(401, "Not logged in");
                }
                return ok().put("voucher", account.getJSONArray("voucher"));
            case "form.send":
                missing = missing(owner, p);
                if (missing != null) {
                    return error("Please fill in " + missing);
                }
                list("form").add(p);
                return formVouchers.containsKey(id) ? ok().put("type", "html").put("html", formVouchers.get(id))
                        : ok().put("message", "Thank you, the form has been sent");
            case "reservation.send":
            case "order.send":
                p.put("id", id);
                list(what.substring(0, what.indexOf('.'))).add(p);
                return ok();
            case "chat.section":
                return ok().put("section", board(id));
            case "chat.message":
                // a board shown without its sections asks with section_id -1: its messages are those of its first section
                JSONObject section = "-1".equals(p.get("section_id")) ? board(id).optJSONObject(0) : byId(board(id), p.get("section_id"));
                if (section == null) {
                    throw new Refused(404, "Unknown section");
                }
                return ok().put("section_id", section.getInt("id")).put("message", section.getJSONArray("message"));
            case "chat.send":
                section = byId(board(id), p.get("section_id"));
                if (section == null || empty(p.get("content"))) {
                    return error(section == null ? "Unknown section" : "Please write a message");
                }
                JSONObject message = new JSONObject(map("id", String.valueOf(nextId++), "title", p.get("title"), "nickname", p.get("nickname"),
                        "content", p.get("content"), "date_create", new SimpleDateFormat("yyyy-MM-dd HH:mm:ss").format(new Date())))
                        .put("message", new JSONArray());
                if (p.get("photo") != null) {
                    message.put("img", image(base + p.get("photo")));
                }
                JSONObject parent = p.get("message_id") == null ? section : byId(section.getJSONArray("message"), p.get("message_id"));
                if (parent == null) {
                    return error("Unknown message");
                }
                parent.getJSONArray("message").put(message);
                section.put("number_of_messages", section.optInt("number_of_messages") + 1);
                return ok();
            case "chat.section.create":
                if (empty(p.get("name"))) {
                    return error("Please fill in the name");
                }
                board(id).put(new JSONObject(map("id", String.valueOf(nextId++), "name", p.get("name")))
                        .put("number_of_messages", 0).put("message", new JSONArray())
                        .put("icon", new JSONObject().put("img", image(iconUrl(p.get("icon_id"))))));
                return ok();
            default:
                throw new Refused(404, "Not found");
        }
    }

    // ---- data ----

    private JSONObject definition(String appId) throws Exception {
        JSONObject app = definitions.get(appId);
        File file = new File(data, "export/" + appId + ".json");
        if (app == null && file.isFile()) {
            app = new JSONObject(read(file));
        }
        JSONArray tabs = app == null ? null : app.optJSONArray("tab");
        for (int i = 0; tabs != null && i < tabs.length(); i++) {
            JSONObject chat = tabs.getJSONObject(i).optJSONObject("chat");
            if (chat != null && boards.containsKey(chat.optString("id"))) {
                chat.put("section", boards.get(chat.optString("id")));
            }
        }
        return app;
    }

    /** The object under this name (client, form, chat, reservation, order) with this id, in any definition. */
    private JSONObject owner(String name, String id) throws Exception {
        List<JSONObject> apps = new ArrayList<>(definitions.values());
        File[] files = new File(data, "export").listFiles();
        for (int i = 0; files != null && i < files.length; i++) {
            apps.add(new JSONObject(read(files[i])));
        }
        for (JSONObject app : apps) {
            JSONObject found = owner(app, name, id);
            if (found != null) {
                return found;
            }
        }
        return null;
    }

    private static JSONObject owner(Object node, String name, String id) throws Exception {
        if (node instanceof JSONObject) {
            JSONObject child = ((JSONObject) node).optJSONObject(name);
            if (child != null && child.optString("id").equals(id)) {
                return child;
            }
            for (Iterator<String> it = ((JSONObject) node).keys(); it.hasNext(); ) {
                JSONObject found = owner(((JSONObject) node).get(it.next()), name, id);
                if (found != null) {
                    return found;
                }
            }
        } else if (node instanceof JSONArray) {
            for (int i = 0; i < ((JSONArray) node).length(); i++) {
                JSONObject found = owner(((JSONArray) node).get(i), name, id);
                if (found != null) {
                    return found;
                }
            }
        }
        return null;
    }

    private static JSONObject byId(JSONArray array, String id) {
        for (int i = 0; array != null && i < array.length(); i++) {
            if (array.optJSONObject(i).optString("id").equals(id)) {
                return array.optJSONObject(i);
            }
        }
        return null;
    }

    private JSONArray board(String chatId) throws Exception {
        if (!boards.containsKey(chatId)) {
            JSONArray sections = owner("chat", chatId).optJSONArray("section");
            boards.put(chatId, sections == null ? new JSONArray() : sections);
        }
        return boards.get(chatId);
    }

    private JSONObject account(String field, String value) {
        for (JSONObject account : accounts) {
            if (value != null && value.equals(account.optString(field))) {
                return account;
            }
        }
        return null;
    }

    /** The label of the first required item of the form left empty, or null. */
    private static String missing(JSONObject form, Map<String, String> p) {
        JSONArray items = form == null ? null : form.optJSONArray("item");
        for (int i = 0; items != null && i < items.length(); i++) {
            JSONObject item = items.optJSONObject(i);
            String id = "i" + item.optString("id");
            if (item.optInt("required") == 1 && empty(p.get(id)) && empty(p.get("photo" + id))) {
                return item.optString("label");
            }
        }
        return null;
    }

    private List<Map<String, String>> list(String kind) {
        if (!received.containsKey(kind)) {
            received.put(kind, new ArrayList<Map<String, String>>());
        }
        return received.get(kind);
    }

    /** The images in data/img: the icons a chat section can have. */
    private String[] images() {
        String[] images = new File(data, "img").list();
        return images == null ? new String[0] : images;
    }

    private String iconUrl(String id) {
        for (String image : images()) {
            if (image.replaceAll("\\..*", "").equals(id)) {
                return base + "img/" + image;
            }
        }
        return "";
    }

    private static JSONObject image(String url) throws Exception {
        JSONObject size = new JSONObject(map("url", url));
        return new JSONObject().put("small", size).put("medium", size).put("full", size);
    }

    private static JSONObject ok() throws Exception {
        return new JSONObject().put("status", "ok");
    }

    private static JSONObject error(String message) throws Exception {
        return new JSONObject().put("status", "error").put("error", new JSONObject().put("message", message));
    }

    private static boolean empty(String s) {
        return s == null || s.trim().isEmpty();
    }

    private static Map<String, String> map(String... pairs) {
        Map<String, String> map = new LinkedHashMap<>();
        for (int i = 0; i < pairs.length; i += 2) {
            map.put(pairs[i], pairs[i + 1]);
        }
        return map;
    }

    private static String read(File file) throws IOException {
        return new String(Files.readAllBytes(file.toPath()), StandardCharsets.UTF_8);
    }

    // ---- http ----

    /** Ends a request with this HTTP status. */
    private static class Refused extends Exception {
        final int code;

        Refused(int code, String message) {
            super(message);
            this.code = code;
        }
    }

    private static Map<String, String> query(String raw) throws Exception {
        Map<String, String> map = new LinkedHashMap<>();
        for (String pair : raw == null ? new String[0] : raw.split("&")) {
            int eq = pair.indexOf('=');
            if (eq > 0) {
                map.put(URLDecoder.decode(pair.substring(0, eq), "UTF-8"), URLDecoder.decode(pair.substring(eq + 1), "UTF-8"));
            }
        }
        return map;
    }

    /** The posted fields: a JSON object, a url-encoded form or multipart/form-data (files are kept as uploads). */
    private Map<String, String> body(HttpExchange ex) throws Exception {
        InputStream in = ex.getRequestBody();
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        byte[] buffer = new byte[4096];
        for (int n; (n = in.read(buffer)) != -1; ) {
            out.write(buffer, 0, n);
        }
        String type = String.valueOf(ex.getRequestHeaders().getFirst("Content-Type"));
        Map<String, String> map = new LinkedHashMap<>();
        if (type.startsWith("application/json")) {
            JSONObject json = new JSONObject(out.toString("UTF-8"));
            for (Iterator<String> it = json.keys(); it.hasNext(); ) {
                String name = it.next();
                map.put(name, json.getString(name));
            }
        } else if (type.startsWith("multipart/form-data")) {
            String body = out.toString("ISO-8859-1");
            for (String part : body.split("--" + type.substring(type.indexOf("boundary=") + 9))) {
                int head = part.indexOf("\r\n\r\n");
                int name = part.indexOf("name=\"");
                if (head < 0 || name < 0) {
                    continue;
                }
                String field = part.substring(name + 6, part.indexOf('"', name + 6));
                String value = part.substring(head + 4, part.length() - 2);
                if (part.substring(0, head).contains("filename=\"")) {
                    uploads.add(value.getBytes("ISO-8859-1"));
                    map.put(field, "upload/" + (uploads.size() - 1));
                } else {
                    map.put(field, new String(value.getBytes("ISO-8859-1"), StandardCharsets.UTF_8));
                }
            }
        } else {
            map.putAll(query(out.toString("UTF-8")));
        }
        return map;
    }

    private static void json(HttpExchange ex, int code, JSONObject json) throws IOException {
        send(ex, code, "application/json; charset=utf-8", json.toString().getBytes(StandardCharsets.UTF_8));
    }

    private static void send(HttpExchange ex, int code, String type, byte[] body) throws IOException {
        ex.getResponseHeaders().set("Content-Type", type);
        ex.sendResponseHeaders(code, body.length);
        OutputStream os = ex.getResponseBody();
        os.write(body);
        os.close();
    }
}
