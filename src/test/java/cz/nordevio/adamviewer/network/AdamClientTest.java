/*
 * Drives the client singleton over HTTP against a stub backend on port 18765, started and stopped
 * around each test, and in one test against a bare server giving a 503 with no body. Results come
 * through listener callbacks, so each call gets a Result that records value, error and completion
 * and blocks in get or error, idling the main looper until a callback has run. Tests that need the
 * app definition first download it and store it in the app singleton, and the signed-in user is
 * put into preferences, because later calls such as tab refresh and vouchers are checked to work
 * from that stored state. The offline check depends on order: the online download must come first.
 */
package cz.nordevio.adamviewer.network;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import com.android.volley.Response;
import com.android.volley.VolleyError;

import cz.nordevio.adamviewer.application.App;
import cz.nordevio.adamviewer.listener.OnJsonDictionaryDownloadListener;
import cz.nordevio.adamviewer.listener.OnJsonDownloadListener;
import cz.nordevio.adamviewer.listener.OnJsonResponseListener;
import cz.nordevio.adamviewer.listener.OnRequestListener;
import cz.nordevio.adamviewer.model.AdamResponse;
import cz.nordevio.adamviewer.model.Chat;
import cz.nordevio.adamviewer.model.ChatMessageRequest;
import cz.nordevio.adamviewer.model.ClientLoginRequest;
import cz.nordevio.adamviewer.model.Form;
import cz.nordevio.adamviewer.model.FormRequest;
import cz.nordevio.adamviewer.model.MobileApps;
import cz.nordevio.adamviewer.model.OrderRequest;
import cz.nordevio.adamviewer.model.ReservationRequest;
import cz.nordevio.adamviewer.model.Tab;
import cz.nordevio.adamviewer.model.User;
import cz.nordevio.adamviewer.model.Vocabulary;
import cz.nordevio.adamviewer.model.Voucher;
import cz.nordevio.adamviewer.stub.AdamBackend;
import cz.nordevio.adamviewer.util.AppPreferences;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import com.sun.net.httpserver.HttpServer;

import java.io.File;
import java.io.FileOutputStream;
import java.net.InetSocketAddress;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

@RunWith(RobolectricTestRunner.class)
public class AdamClientTest {

    /**
     * Set to null when a test stops it early, so tearDown does not stop it again.
     */
    private AdamBackend backend;
    private AdamClient client;

    @Before
    public void setUp() {
        backend = AdamBackend.start(18765);
        client = AdamClient.getInstance();
    }

    @After
    public void tearDown() {
        if (backend != null) {
            backend.stop();
        }
    }

    private void stopBackend() {
        backend.stop();
        backend = null;
    }

    @Test
    public void definitionAndDictionaryDownloadAndTheLastCopyServesOffline() {
        Result<Object> download = new Result<>();
        client.getMobileAppsData(download);
        MobileApps apps = (MobileApps) download.get();
        assertFalse(apps.loadedOffline);
        assertTrue(apps.getTabListAll().size() > 0);

        Result<Object> dictionary = new Result<>();
        client.getMobileAppsDictionary(AdamClient.getUrl() + "translate.export/dictionary?language_id=1&platform=android", dictionary);
        assertFalse(((Vocabulary) dictionary.get()).getVocabulary().isEmpty());

        // With the stub gone the same call is answered from the copy kept by the earlier download,
        // with the same number of tabs.
        stopBackend();
        Result<Object> offline = new Result<>();
        client.getMobileAppsData(offline);
        MobileApps saved = (MobileApps) offline.get();
        assertTrue(saved.loadedOffline);
        assertEquals(apps.getTabListAll().size(), saved.getTabListAll().size());
    }

    @Test
    public void serverThatDoesNotAnswerWithoutSavedCopyReportsErrors() {
        // Without a stub and without a kept copy the download still completes, but with neither
        // value nor error.
        stopBackend();
        Result<Object> download = new Result<>();
        client.getMobileAppsData(download);
        assertNull(download.error());
        assertTrue(download.done);
        assertNull(download.value);

        Result<AdamResponse> reservation = new Result<>();
        // A reservation with no server reaches the listener as a VolleyError.
        client.sendReservation(new ReservationRequest(), reservation);
        assertTrue(reservation.error() instanceof VolleyError);
    }

    @Test
    public void anErrorAnswerWithoutABodyGivesAnEmptyAnswer() throws Exception {
        stopBackend();
        // A bare server takes the freed port; a length of -1 sends the 503 with no body, and the
        // form call, which returns its answer directly, gives an empty string.
        HttpServer server = HttpServer.create(new InetSocketAddress("127.0.0.1", 18765), 0);
        server.createContext("/", ex -> {
            ex.sendResponseHeaders(503, -1);
            ex.close();
        });
        server.start();
        try {
            FormRequest request = new FormRequest();
            request.setKey("form-key");
            request.setParams(new HashMap<String, String>());
            assertEquals("", client.sendFormMultipartRequest(request));
        } finally {
            server.stop(0);
        }
    }

    @Test
    public void clientRegistersLogsInReadsVouchersAndResetsPassword() throws Exception {
        // Id and key come from the client section of the downloaded definition.
        MobileApps apps = download();
        int clientId = Integer.parseInt(apps.getClient().getId());
        String clientKey = apps.getClient().getKey();

        FormRequest registration = new FormRequest();
        registration.setId(clientId);
        registration.setKey(clientKey);
        HashMap<String, String> params = new HashMap<>();
        params.put("email", "eva@example.com");
        params.put("password", "tajne");
        // Every registration field gets the same text, so none is left empty.
        for (Form.Item item : apps.getClient().getRegistrationForm().getItemList()) {
            params.put("i" + item.getId(), "Eva");
        }
        registration.setParams(params);
        // The first registration succeeds and the same email a second time comes back with an
        // error.
        assertFalse(new AdamResponse(new JSONObject(client.sendRegistrationMultipartRequest(registration))).hasError());
        assertTrue(new AdamResponse(new JSONObject(client.sendRegistrationMultipartRequest(registration))).hasError());

        Result<JSONObject> wrong = new Result<>();
        // A wrong password is answered normally, with the error in the body rather than through
        // the error callback.
        client.sendClientLogin(login(clientId, clientKey, "eva@example.com", "spatne"), wrong);
        assertNotNull(new AdamResponse(wrong.get()).getError());

        Result<JSONObject> logged = new Result<>();
        client.sendClientLogin(login(clientId, clientKey, "eva@example.com", "tajne"), logged);
        JSONObject user = logged.get().getJSONObject("user");
        assertEquals("logged", logged.get().getString("status"));
        assertEquals(1, user.getJSONArray("card").length());

        backend.addVoucher("eva@example.com", new JSONObject("{id:4,name:'Coffee',repeat:0}"));
        // The client takes the user and access token from preferences, so the stored token decides
        // whether vouchers are given.
        AppPreferences.setObjectBase64Preferences(App.getInstance(), AppPreferences.Pref.USER_DATA,
                new User(true, user.getString("id"), user.getString("access_token")));
        Result<List<Voucher>> vouchers = new Result<>();
        client.getVouchers(vouchers);
        assertEquals("Coffee", vouchers.get().get(0).getName());

        // The same user with a stale token is refused through the error callback.
        AppPreferences.setObjectBase64Preferences(App.getInstance(), AppPreferences.Pref.USER_DATA, new User(true, user.getString("id"), "old"));
        Result<List<Voucher>> refused = new Result<>();
        client.getVouchers(refused);
        assertNotNull(refused.error());

        Result<JSONObject> reset = new Result<>();
        // A reset sends no password; an email the stub does not know comes back with an error in
        // the body.
        client.sendPassReset(login(clientId, clientKey, "eva@example.com", null), reset);
        assertEquals("ok", reset.get().getString("status"));
        Result<JSONObject> unknown = new Result<>();
        client.sendPassReset(login(clientId, clientKey, "nikdo@example.com", null), unknown);
        assertNotNull(new AdamResponse(unknown.get()).getError());
    }

    @Test
    public void chatBoardChangesWithSectionsMessagesAndReplies() throws Exception {
        MobileApps apps = download();
        Chat chat = tab(apps, Tab.Type.Name.chat).getChat();

        Result<AdamResponse> icons = new Result<>();
        client.getIcons(new FormRequest(), icons);
        // The first element of the first icon entry is used as the icon id.
        String iconId = icons.get().getIconsList().get(0)[0];

        ChatMessageRequest section = chatRequest(chat, "name", "Trips", "icon_id", iconId);
        assertFalse(new AdamResponse(new JSONObject(client.sendChatSectionMultipartRequest(section))).hasError());
        Result<Chat.SectionBatch> sections = new Result<>();
        client.getChatSections(chat, sections);
        List<Chat.Section> list = sections.get().getSections();
        // The new section is expected at the end of the list.
        Chat.Section trips = list.get(list.size() - 1);
        assertEquals("Trips", trips.getName());

        // A small temporary file with a .jpg name stands in as the photo attachment.
        File photo = File.createTempFile("photo", ".jpg");
        FileOutputStream out = new FileOutputStream(photo);
        out.write(new byte[]{(byte) 0xFF, (byte) 0xD8, 1, 2, 3});
        out.close();
        String sectionId = String.valueOf(trips.getId());
        // A message with empty content is refused.
        assertTrue(new AdamResponse(new JSONObject(client.sendChatMessageMultipartRequest(
                chatRequest(chat, "section_id", sectionId, "nickname", "Eva", "content", "")))).hasError());
        assertFalse(new AdamResponse(new JSONObject(client.sendChatMessageMultipartRequest(
                chatRequest(chat, "section_id", sectionId, "nickname", "Eva", "title", "Hike", "content", "Who comes?", "photo", photo.getPath())))).hasError());
        Result<Chat.MessageBatch> messages = new Result<>();
        client.getChatMessages(trips.getId(), chat, messages);
        // The section is new, so its first message is the one just sent.
        Chat.Message hike = messages.get().getMessages().get(0);
        assertEquals("Who comes?", hike.getContent());

        // Passing message_id makes this a reply; its result is checked through the refreshed tab
        // below.
        client.sendChatMessageMultipartRequest(chatRequest(chat, "section_id", sectionId, "message_id", String.valueOf(hike.getId()),
                "nickname", "Jan", "content", "Me"));
        Result<Object> refreshed = new Result<>();
        // Refreshing the chat tab returns a whole definition, in which the reply appears under the
        // first message of the last section, and that message carries the uploaded image.
        client.tabRefresh(refreshed, App.getInstance().getAppIDInteger(), tab(apps, Tab.Type.Name.chat).getId());
        List<Chat.Section> fresh = tab((MobileApps) refreshed.get(), Tab.Type.Name.chat).getChat().getSections();
        Chat.Message withReply = fresh.get(fresh.size() - 1).getMessages().get(0);
        assertEquals("Me", withReply.getMessages().get(0).getContent());
        assertNotNull(withReply.getImage());
    }

    @Test
    public void formReservationOrderAndBeaconSubmissionsAreKept() throws Exception {
        MobileApps apps = download();
        Form form = tab(apps, Tab.Type.Name.form).getForm();
        FormRequest request = new FormRequest();
        request.setId(form.getId());
        request.setKey(form.getKey());
        request.setParams(new HashMap<String, String>());
        // An empty parameter map is refused before any field is filled.
        assertTrue(new AdamResponse(new JSONObject(client.sendFormMultipartRequest(request))).hasError());
        HashMap<String, String> params = new HashMap<>();
        for (Form.Item item : form.getItemList()) {
            // Every form field gets "42", and the stub records exactly this map as the last form
            // received.
            params.put("i" + item.getId(), "42");
        }
        request.setParams(params);
        // With a voucher set for the form, the stub's answer has type html and carries the voucher
        // markup.
        backend.formVoucher(form.getId(), "<b>Free drink</b>");
        AdamResponse voucher = new AdamResponse(new JSONObject(client.sendFormMultipartRequest(request)));
        assertEquals(AdamResponse.Type.html, voucher.getType());
        assertEquals("<b>Free drink</b>", voucher.getHtml());
        List<Map<String, String>> forms = backend.received("form");
        assertEquals(params, forms.get(forms.size() - 1));

        ReservationRequest reservation = new ReservationRequest();
        reservation.setId(tab(apps, Tab.Type.Name.reservation).getReservation().getId());
        reservation.setKey(tab(apps, Tab.Type.Name.reservation).getReservation().getKey());
        reservation.setName("Eva");
        reservation.setDate(new Date());
        reservation.setSeats(4);
        Result<AdamResponse> reserved = new Result<>();
        client.sendReservation(reservation, reserved);
        assertFalse(reserved.get().hasError());
        // Seats go out as text, and the stub records this as its first reservation.
        assertEquals("4", backend.received("reservation").get(0).get("seats"));

        // A wrong key is answered normally with an error in the body.
        reservation.setKey("wrong");
        Result<AdamResponse> refused = new Result<>();
        client.sendReservation(reservation, refused);
        assertTrue(refused.get().hasError());

        OrderRequest order = new OrderRequest();
        order.setId(tab(apps, Tab.Type.Name.order).getOrder().getId());
        order.setKey(tab(apps, Tab.Type.Name.order).getOrder().getKey());
        order.setItemName("Pizza");
        order.setCount(2);
        Result<AdamResponse> ordered = new Result<>();
        client.sendOrder(order, ordered);
        assertFalse(ordered.get().hasError());
        assertEquals("Pizza", backend.received("order").get(0).get("item_name"));

        HashMap<String, String> beacon = new HashMap<>();
        beacon.put("ibeacon_major", "7");
        Result<AdamResponse> reported = new Result<>();
        client.sendIBeaconInfo(beacon, reported);
        // get is called only to wait for the answer and to fail on an error.
        reported.get();
        assertEquals("7", backend.received("ibeacon").get(0).get("ibeacon_major"));

        // The radio call takes a plain Volley listener, so its answer is passed on to a Result by
        // hand; the error listener is null.
        backend.nowPlaying("Artist", "Song", "");
        final Result<JSONObject> radio = new Result<>();
        client.getRadio(AdamClient.getUrl() + "radio.info", new Response.Listener<JSONObject>() {
            @Override
            public void onResponse(JSONObject response) {
                radio.onResponse(response);
            }
        }, null);
        assertEquals("Song", radio.get().getString("song"));
    }

    /**
     * The definition is stored in the app singleton, where later calls such as tabRefresh and
     * getAppIDInteger find it, and the stored copy is returned.
     */
    private MobileApps download() {
        Result<Object> download = new Result<>();
        client.getMobileAppsData(download);
        App.getInstance().setMobileApps((MobileApps) download.get());
        return App.getInstance().getMobileApps();
    }

    /**
     * The first tab whose type has the given name is returned; tabs without a type are skipped,
     * and a missing tab fails the test.
     */
    private static Tab tab(MobileApps apps, Tab.Type.Name name) {
        for (Tab tab : apps.getTabListAll()) {
            if (tab.getType() != null && tab.getType().getName() == name) {
                return tab;
            }
        }
        throw new AssertionError("no " + name + " tab");
    }

    private static ClientLoginRequest login(int id, String key, String email, String password) {
        ClientLoginRequest request = new ClientLoginRequest("reg");
        request.setId(id);
        request.setKey(key);
        request.setEmail(email);
        request.setPassword(password);
        return request;
    }

    /**
     * Arguments alternate key and value, so an odd count runs past the end of the array at pairs[i
     * + 1].
     */
    private static ChatMessageRequest chatRequest(Chat chat, String... pairs) {
        ChatMessageRequest request = new ChatMessageRequest();
        request.setId(chat.getId());
        request.setKey(chat.getKey());
        HashMap<String, String> params = new HashMap<>();
        for (int i = 0; i < pairs.length; i += 2) {
            params.put(pairs[i], pairs[i + 1]);
        }
        request.setParams(params);
        return request;
    }

    /** Takes whatever a listener gets; Volley delivers on the main looper, which is idled while waiting. */
    private static class Result<T> implements OnJsonResponseListener<T>, OnRequestListener<T>, OnJsonDownloadListener,
            OnJsonDictionaryDownloadListener {
        /**
         * Each callback stores its argument here or in error and then sets done, so whichever
         * listener type a call uses, completion is recorded the same way.
         */
        Object value;
        Object error;
        boolean done;

        @Override public void onResponse(T response) { value = response; done = true; }
        @Override public void onVolleyError(VolleyError volleyError) { error = volleyError; done = true; }
        @Override public void onRequestSuccess(T data) { value = data; done = true; }
        @Override public void onRequestError(String message) { error = message; done = true; }
        @Override public void onJsonDownload(MobileApps mobileApps) { value = mobileApps; done = true; }
        @Override public void onJsonDownload(Vocabulary vocabulary) { value = vocabulary; done = true; }
        @Override public void onErrorDownload(String message) { error = message; done = true; }

        @SuppressWarnings("unchecked")
        T get() {
            await();
            assertNull(String.valueOf(error), error);
            assertNotNull(value);
            return (T) value;
        }

        /**
         * Waits and returns the error as is, which may be null, without checking the value.
         */
        Object error() {
            await();
            return error;
        }

        /**
         * Up to 1000 rounds of idling the main looper so queued deliveries run, each followed by a
         * 10 ms sleep, about ten seconds of sleep in all, before failing with "no answer".
         */
        private void await() {
            for (int i = 0; i < 1000 && !done; i++) {
                shadowOf(Looper.getMainLooper()).idle();
                try {
                    Thread.sleep(10);
                } catch (InterruptedException e) {
                    throw new AssertionError(e);
                }
            }
            assertTrue("no answer", done);
        }
    }
}
