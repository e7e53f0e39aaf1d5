/*
 * Builds the backend's urls and sends its requests. JSON reads and posts go through one Volley
 * queue held by a lazily created singleton, while registration, form and chat uploads are written
 * by hand as multipart bodies over HttpURLConnection. Request methods build a path from an id and
 * a url-encoded key, pass it to get or post, and route answers through small wrappers that log
 * failures and forward results. The app definition is also cached in preferences, so a failed
 * download can fall back to the last parsed copy.
 */
package cz.nordevio.adamviewer.network;

import android.net.Uri;

import com.android.volley.ParseError;
import com.android.volley.Request;
import com.android.volley.RequestQueue;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.JsonObjectRequest;
import com.android.volley.toolbox.Volley;

import cz.nordevio.adamviewer.R;
import cz.nordevio.adamviewer.application.App;
import cz.nordevio.adamviewer.listener.OnJsonDictionaryDownloadListener;
import cz.nordevio.adamviewer.listener.OnJsonDownloadListener;
import cz.nordevio.adamviewer.listener.OnJsonResponseListener;
import cz.nordevio.adamviewer.listener.OnRequestListener;
import cz.nordevio.adamviewer.model.AdamResponse;
import cz.nordevio.adamviewer.model.Chat;
import cz.nordevio.adamviewer.model.ChatMessageRequest;
import cz.nordevio.adamviewer.model.Client;
import cz.nordevio.adamviewer.model.ClientLoginRequest;
import cz.nordevio.adamviewer.model.FormRequest;
import cz.nordevio.adamviewer.model.MobileApps;
import cz.nordevio.adamviewer.model.OrderRequest;
import cz.nordevio.adamviewer.model.ReservationRequest;
import cz.nordevio.adamviewer.model.User;
import cz.nordevio.adamviewer.model.Vocabulary;
import cz.nordevio.adamviewer.model.Voucher;
import cz.nordevio.adamviewer.parser.JsonParser;
import cz.nordevio.adamviewer.preferences.JsonPreferences;
import cz.nordevio.adamviewer.util.AppPreferences;
import cz.nordevio.adamviewer.util.LOG;

import org.json.JSONException;
import org.json.JSONObject;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Collections;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;

/**
 * All communication with the ADAM backend (base url is the string resource base_url).
 * Volley requests deliver their results on the main thread; the multipart senders are
 * synchronous and are called from AsyncTasks.
 */
public class AdamClient {

    public static final String TAG = AdamClient.class.getSimpleName();

    private static final String PHOTO_KEY = "photo";
    /**
     * Multipart lines end with CRLF, as the multipart format requires.
     */
    private static final String LINE_END = "\r\n";

    public enum Status {
        OK,
        ERROR,
        UNDEFINED
    }

    /**
     * Created on the first getInstance call; every caller then shares one RequestQueue.
     */
    private static AdamClient instance;
    private RequestQueue requestQueue;

    private AdamClient() {
        // Built on the application object from App, so the queue is not tied to any one screen.
        requestQueue = Volley.newRequestQueue(App.getInstance());
    }

    public static AdamClient getInstance() {
        if (instance == null) {
            instance = new AdamClient();
        }
        return instance;
    }

    /**
     * Paths are appended to this value with no separator, so the resource must end with one; e.g.
     * tabRefresh with app 3 and tab 7 requests base_url followed by tab.export/3/7.
     */
    public static String getUrl() {
        return App.getInstance().getString(R.string.base_url);
    }

    /**
     * Downloads the app definition from App.getUrl(). The last good copy is kept and used
     * when the download fails (MobileApps.loadedOffline is then set); without one the listener gets null.
     */
    public void getMobileAppsData(final OnJsonDownloadListener listener) {
        // The definition's address comes from App, not from base_url.
        final String url = App.getInstance().getUrl();
        get(url, new Response.Listener<JSONObject>() {
            @Override
            public void onResponse(JSONObject response) {
                MobileApps mobileApps;
                try {
                    mobileApps = JsonParser.getInstance().parse(response);
                } catch (JSONException e) {
                    // A bad answer is neither cached nor replaced by the offline copy; the
                    // listener just gets null.
                    LOG.print(TAG, "app definition not parsed: " + e.getMessage());
                    listener.onJsonDownload(null);
                    return;
                }
                // Cached only after parsing succeeded, so the stored copy is one that has parsed
                // before.
                JsonPreferences.setJsonResponse(App.getInstance(), response);
                AppPreferences.setApps(mobileApps);
                listener.onJsonDownload(mobileApps);
            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                LOG.errorResponse(url, error, App.getInstance());
                // Falls back to the cached copy; when that is missing or fails to parse, the
                // listener gets null.
                MobileApps mobileApps = getOfflineMobileApps();
                if (mobileApps != null) {
                    listener.onJsonDownload(mobileApps);
                } else {
                    listener.onJsonDownload(null);
                }
            }
        });
    }

    /**
     * Rebuilds the app definition from the cached JSON, marks it as offline and stores it in
     * AppPreferences the way a fresh download would; returns null when nothing is cached or the
     * cached JSON fails to parse.
     */
    private MobileApps getOfflineMobileApps() {
        JSONObject json = JsonPreferences.getJsonResponse(App.getInstance());
        if (json == null) {
            return null;
        }
        try {
            MobileApps mobileApps = JsonParser.getInstance().parse(json);
            mobileApps.loadedOffline = true;
            AppPreferences.setApps(mobileApps);
            return mobileApps;
        } catch (JSONException e) {
            return null;
        }
    }

    public void getMobileAppsDictionary(final String url, final OnJsonDictionaryDownloadListener listener) {
        get(url, new Response.Listener<JSONObject>() {
            @Override
            public void onResponse(JSONObject response) {
                try {
                    // The dictionary sits under Vocabulary.DICTIONARY_KEY; a missing key throws
                    // and is reported with the exception message.
                    listener.onJsonDownload(JsonParser.getInstance().getMobileAppsDictionary(response.getJSONObject(Vocabulary.DICTIONARY_KEY)));
                } catch (JSONException e) {
                    listener.onErrorDownload(e.getMessage());
                }
            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                LOG.errorResponse(url, error, App.getInstance());
                // Network failures pass a vocabulary key instead of a message text.
                listener.onErrorDownload(Vocabulary.OTHER_ERROR_NO_INTERNET_KEY);
            }
        });
    }

    /**
     * Re-downloads one tab and puts it in place of the old one.
     */
    public void tabRefresh(final OnJsonDownloadListener listener, int appId, int tabId) {
        final String url = getUrl() + "tab.export/" + appId + "/" + tabId;
        get(url, new Response.Listener<JSONObject>() {
            @Override
            public void onResponse(JSONObject response) {
                // Updates the MobileApps already held by App in place and passes that same object
                // back, so the app definition must be loaded before a refresh.
                MobileApps mobileApps = App.getInstance().getMobileApps();
                try {
                    JsonParser.getInstance().parseTabs(response.getJSONArray("tab"), mobileApps, false, 0, true);
                    listener.onJsonDownload(mobileApps);
                } catch (JSONException e) {
                    listener.onErrorDownload(e.getMessage());
                }
            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                LOG.errorResponse(url, error, App.getInstance());
                listener.onErrorDownload(Vocabulary.OTHER_ERROR_NO_INTERNET_KEY);
            }
        });
    }

    /**
     * Vouchers of the logged-in client.
     */
    public void getVouchers(final OnJsonResponseListener<List<Voucher>> listener) {
        // With no stored user an empty User is used, so the query can still be built.
        User user = (User) AppPreferences.getObjectBase64Preferences(App.getInstance(), AppPreferences.Pref.USER_DATA, User.class);
        if (user == null) {
            user = new User();
        }
        // Requires the app definition to be loaded, since the client id and key come from it.
        Client client = App.getInstance().getMobileApps().getClient();
        String url = getUrl() + "voucher.list/" + client.getId() + "?key=" + Uri.encode(client.getKey())
                + "&user_id=" + Uri.encode(user.getId()) + "&access_token=" + Uri.encode(user.getAccessToken());
        get(url, new Response.Listener<JSONObject>() {
            @Override
            public void onResponse(JSONObject response) {
                listener.onResponse(JsonParser.getInstance().parseVouchers(response));
            }
        }, volleyErrorListener(url, listener));
    }

    public void sendClientLogin(ClientLoginRequest request, OnRequestListener<JSONObject> listener) {
        HashMap<String, Object> body = new HashMap<>();
        body.put("email", request.getEmail());
        body.put("password", request.getPassword());
        // Null fields such as a missing reg_id are dropped by post instead of being sent as JSON
        // null.
        body.put("reg_id", request.getRegId());
        sendClientRequest("client.login/" + request.getId() + "?key=" + Uri.encode(request.getKey()), body, listener);
    }

    public void sendPassReset(ClientLoginRequest request, OnRequestListener<JSONObject> listener) {
        HashMap<String, Object> body = new HashMap<>();
        body.put("email", request.getEmail());
        sendClientRequest("client.password/" + request.getId() + "?key=" + Uri.encode(request.getKey()), body, listener);
    }

    private void sendClientRequest(String path, HashMap<String, Object> body, final OnRequestListener<JSONObject> listener) {
        final String url = getUrl() + path;
        post(url, body, new Response.Listener<JSONObject>() {
            @Override
            public void onResponse(JSONObject response) {
                listener.onRequestSuccess(response);
            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                LOG.errorResponse(url, error, App.getInstance());
                // String.valueOf turns a missing error message into the text null, so the listener
                // never receives a null string.
                listener.onRequestError(String.valueOf(error.getMessage()));
            }
        });
    }

    public void sendReservation(ReservationRequest request, OnJsonResponseListener<AdamResponse> listener) {
        HashMap<String, Object> body = new HashMap<>();
        body.put("name", request.getName());
        // A null date becomes an empty string, which post keeps, unlike null fields.
        body.put("date", formatDate(request.getDate()));
        body.put("email", request.getEmail());
        body.put("phone", request.getPhone());
        body.put("note", request.getNote());
        body.put("seats", request.getSeats());
        // The flag is sent as 1 or 0.
        body.put("smoker", request.isSmoker() ? 1 : 0);
        sendAdamRequest("reservation.send/" + request.getId() + "?key=" + Uri.encode(request.getKey()), body, listener);
    }

    public void sendOrder(OrderRequest request, OnJsonResponseListener<AdamResponse> listener) {
        HashMap<String, Object> body = new HashMap<>();
        body.put("item_id", request.getItemId());
        body.put("item_name", request.getItemName());
        body.put("count", request.getCount());
        body.put("delivery_id", request.getDeliveryId());
        body.put("date", formatDate(request.getDate()));
        body.put("name", request.getName());
        body.put("email", request.getEmail());
        body.put("phone", request.getPhone());
        body.put("address", request.getAddress());
        body.put("client_id", request.getClientId());
        body.put("note", request.getNote());
        sendAdamRequest("order.send/" + request.getId() + "?key=" + Uri.encode(request.getKey()), body, listener);
    }

    public void sendIBeaconInfo(HashMap<String, String> params, OnJsonResponseListener<AdamResponse> listener) {
        // Copied into a new map because post removes null entries from the map it is given, which
        // would otherwise change the caller's params.
        sendAdamRequest("ibeacon.send/" + App.getInstance().getAppIDInteger(), new HashMap<String, Object>(params), listener);
    }

    private void sendAdamRequest(String path, HashMap<String, Object> body, final OnJsonResponseListener<AdamResponse> listener) {
        String url = getUrl() + path;
        post(url, body, adamResponseListener(listener), volleyErrorListener(url, listener));
    }

    public void getIcons(FormRequest request, OnJsonResponseListener<AdamResponse> listener) {
        // The icon list is a plain GET on chat.icons, answered as an AdamResponse.
        String url = getUrl() + "chat.icons";
        get(url, adamResponseListener(listener), volleyErrorListener(url, listener));
    }

    public void getChatSections(final Chat chat, final OnJsonResponseListener<Chat.SectionBatch> listener) {
        String url = getUrl() + "chat.section/" + chat.getId() + "?key=" + Uri.encode(chat.getKey());
        get(url, new Response.Listener<JSONObject>() {
            @Override
            public void onResponse(JSONObject response) {
                try {
                    // A parse failure is wrapped in a Volley ParseError so the listener handles it
                    // on the same path as a network error.
                    listener.onResponse(Chat.SectionBatch.parse(chat.getId(), response.getJSONArray("section")));
                } catch (JSONException e) {
                    listener.onVolleyError(new ParseError(e));
                }
            }
        }, volleyErrorListener(url, listener));
    }

    public void getChatMessages(int sectionId, Chat chat, final OnJsonResponseListener<Chat.MessageBatch> listener) {
        // Messages are fetched one section at a time, with the section passed as the section_id
        // query parameter.
        String url = getUrl() + "chat.message/" + chat.getId() + "?key=" + Uri.encode(chat.getKey()) + "&section_id=" + sectionId;
        get(url, new Response.Listener<JSONObject>() {
            @Override
            public void onResponse(JSONObject response) {
                listener.onResponse(Chat.MessageBatch.parse(response));
            }
        }, volleyErrorListener(url, listener));
    }

    /**
     * Song info of a radio stream, from the info url the radio tab gives.
     */
    public void getRadio(String infoUrl, Response.Listener<JSONObject> listener, Response.ErrorListener errorListener) {
        get(infoUrl, listener, errorListener);
    }

    /**
     * Blocks on the network, and Android rejects network calls made on the main thread.
     */
    public String sendRegistrationMultipartRequest(FormRequest request) throws ParseException, IOException {
        return sendMultipartRequest("client.register/" + request.getId() + "?key=" + Uri.encode(request.getKey()), request.getParams());
    }

    public String sendFormMultipartRequest(FormRequest request) throws ParseException, IOException {
        return sendMultipartRequest("form.send/" + request.getId() + "?key=" + Uri.encode(request.getKey()), request.getParams());
    }

    public String sendChatMessageMultipartRequest(ChatMessageRequest request) throws ParseException, IOException {
        return sendMultipartRequest("chat.send/" + request.getId() + "?key=" + Uri.encode(request.getKey()), request.getParams());
    }

    public String sendChatSectionMultipartRequest(ChatMessageRequest request) throws ParseException, IOException {
        return sendMultipartRequest("chat.section.create/" + request.getId() + "?key=" + Uri.encode(request.getKey()), request.getParams());
    }

    /**
     * Posts the params as multipart/form-data; a param whose name starts with "photo" holds the path
     * of a local image that is uploaded as a file. Returns the body of the answer.
     */
    private String sendMultipartRequest(String path, HashMap<String, String> params) throws ParseException, IOException {
        // The current time makes the boundary differ between requests; the boundary must not occur
        // inside any part's content.
        String boundary = "AdamBoundary" + System.currentTimeMillis();

        HttpURLConnection conn = (HttpURLConnection) new URL(getUrl() + path).openConnection();
        // Connecting and reading each give up after 15 seconds, which reaches the caller as an
        // IOException.
        conn.setReadTimeout(15000);
        conn.setConnectTimeout(15000);
        conn.setRequestMethod("POST");
        conn.setDoInput(true);
        conn.setDoOutput(true);
        conn.setRequestProperty("Content-Type", "multipart/form-data; boundary=" + boundary);

        OutputStream os = conn.getOutputStream();
        // Each part is a boundary line, its headers, a blank line, the content and a closing CRLF;
        // e.g. params text=hi give --AdamBoundary plus the millis, then Content-Disposition with
        // name="text", the text/plain type line, an empty line, hi and CRLF.
        for (Map.Entry<String, String> entry : params.entrySet()) {
            write(os, "--" + boundary + LINE_END);
            if (entry.getKey().startsWith(PHOTO_KEY)) {
                File file = new File(entry.getValue());
                // The type is chosen by extension alone: a name ending in .png, in any letter
                // case, is sent as PNG and every other file as JPEG.
                String type = file.getName().toLowerCase().endsWith(".png") ? "image/png" : "image/jpeg";
                write(os, "Content-Disposition: form-data; name=\"" + entry.getKey() + "\"; filename=\"" + file.getName() + "\"" + LINE_END);
                write(os, "Content-Type: " + type + LINE_END + LINE_END);
                InputStream in = new FileInputStream(file);
                copy(in, os);
                in.close();
            } else {
                write(os, "Content-Disposition: form-data; name=\"" + entry.getKey() + "\"" + LINE_END);
                write(os, "Content-Type: text/plain; charset=UTF-8" + LINE_END + LINE_END);
                write(os, entry.getValue());
            }
            write(os, LINE_END);
        }
        // The final boundary with two trailing dashes ends the body.
        write(os, "--" + boundary + "--" + LINE_END);
        os.close();

        // Codes of 400 and above are read from the error stream, so an error page comes back as
        // text just like a normal answer; when that stream is null the result is an empty string.
        InputStream in = conn.getResponseCode() < HttpURLConnection.HTTP_BAD_REQUEST ? conn.getInputStream() : conn.getErrorStream();
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        if (in != null) {
            copy(in, out);
            in.close();
        }
        conn.disconnect();
        return out.toString("UTF-8");
    }

    /**
     * Every header and text value is written as UTF-8 bytes.
     */
    private static void write(OutputStream os, String s) throws IOException {
        os.write(s.getBytes("UTF-8"));
    }

    /**
     * Copies in 4096-byte chunks until end of stream; neither stream is closed here, so closing is
     * left to the caller.
     */
    private static void copy(InputStream in, OutputStream out) throws IOException {
        byte[] buffer = new byte[4096];
        int read;
        while ((read = in.read(buffer)) != -1) {
            out.write(buffer, 0, read);
        }
    }

    private static String formatDate(Date date) {
        // Uses a fixed pattern in Locale.US so the digits do not depend on the device language; a
        // null date gives an empty string.
        return date == null ? "" : new SimpleDateFormat("yyyy-MM-dd HH:mm", Locale.US).format(date);
    }

    private void get(String url, Response.Listener<JSONObject> listener, Response.ErrorListener errorListener) {
        // A null request body makes this a plain GET.
        requestQueue.add(new JsonObjectRequest(Request.Method.GET, url, null, listener, errorListener));
    }

    private void post(String url, HashMap<String, Object> body, Response.Listener<JSONObject> listener, Response.ErrorListener errorListener) {
        // Removing through the values view deletes the matching entries from the map itself, so
        // keys with null values are left out of the JSON.
        body.values().removeAll(Collections.singleton(null));
        JsonObjectRequest request = new JsonObjectRequest(Request.Method.POST, url, new JSONObject(body), listener, errorListener);
        LOG.printRequest(request);
        requestQueue.add(request);
    }

    /**
     * Shared success wrapper that turns the raw JSON into an AdamResponse.
     */
    private static Response.Listener<JSONObject> adamResponseListener(final OnJsonResponseListener<AdamResponse> listener) {
        return new Response.Listener<JSONObject>() {
            @Override
            public void onResponse(JSONObject response) {
                listener.onResponse(new AdamResponse(response));
            }
        };
    }

    /**
     * Shared failure wrapper: logs the url with the error, then passes the VolleyError on
     * unchanged.
     */
    private static Response.ErrorListener volleyErrorListener(final String url, final OnJsonResponseListener<?> listener) {
        return new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                LOG.errorResponse(url, error, App.getInstance());
                listener.onVolleyError(error);
            }
        };
    }
}
