/*
 * Holds the app's localized strings in one static key-to-text map shared by every Vocabulary
 * instance, so an instance is only a handle onto that map. getFromPreferences fills the map
 * lazily: first from the serialized copy in preferences and, if that is still empty, from the
 * bundled language.txt asset, whose "dictionary" object is handed to JsonParser. saveToPreferences
 * writes the current map back to preferences; the asset path does not save on its own. get and put
 * read and write the shared map directly.
 */
package cz.nordevio.adamviewer.model;

import android.content.Context;
import android.content.res.AssetManager;

import cz.nordevio.adamviewer.parser.JsonParser;
import cz.nordevio.adamviewer.util.AppPreferences;

import java.io.BufferedReader;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.Serializable;
import java.util.HashMap;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Dictionary entity
 *
 */

public class Vocabulary implements Serializable {

    /**
     * Name of the top-level object in language.txt that holds the key/value pairs.
     */
    public static final String DICTIONARY_KEY = "dictionary";

    // ============================================================
    // Sections
    // ============================================================
    private static final String RESERVATION_KEY = "reservation";
    private static final String FORM_KEY = "form";
    private static final String PAGE_KEY = "page";
    private static final String FEEDBACK_KEY = "feedback";
    private static final String CHAT_KEY = "chat";
    private static final String PUSH_KEY = "push";
    private static final String ORDER_KEY = "order";
    private static final String CLIENT_KEY = "client";
    private static final String CONTENT_KEY = "content";
    private static final String OTHER_KEY = "other";

    // Sections array Easy access to sections
    public static final String[] SECTIONS = {
            RESERVATION_KEY, FORM_KEY, PAGE_KEY,
            FEEDBACK_KEY, CHAT_KEY, PUSH_KEY,
            ORDER_KEY, CLIENT_KEY, CONTENT_KEY,
            OTHER_KEY};
    // ============================================================


    private static Map<String, String> vocabulary = new HashMap<>();

    // ============================================================
    // Base
    // ============================================================
    public static final String PUSH_LIST_KEY = "push_list";
    public static final String PUSH_CLOSE_KEY = "push_close";
    public static final String CLIENT_VOUCHER_EXPIRATION_TO_KEY = "client_voucher_expiration_to";
    public static final String CLIENT_VOUCHER_REPEAT_KEY = "client_voucher_repeat";
    public static final String CLIENT_VOUCHER_ONLY_ONCE_KEY = "client_voucher_only_once";
    public static final String FORM_SENDING_KEY = "form_sending";
    public static final String FORM_AUDIO_RECORDING_HEADER_KEY = "form_audio_recording_header";
    public static final String FORM_AUDIO_RECORDING_DESCRIPTION_KEY = "form_audio_recording_description";
    public static final String FORM_SEND_KEY = "form_submit";
    public static final String CLIENT_VOUCHER_SUBMIT_BUTTON_KEY = "client_voucher_submit_button";
    public static final String OTHER_ERROR_NO_INTERNET_KEY = "other_error_no_internet";
    public static final String OTHER_ERROR_KEY = "other_error";
    public static final String OTHER_CLOSE_DIALOG_YES_KEY = "other_close_dialog_yes";
    public static final String OTHER_LOYALTY_CARD_KEY = "other_loyalty_card";
    public static final String OTHER_LOGOUT_KEY = "other_logout";
    public static final String OTHER_LOGIN_KEY = "other_login";
    public static final String OTHER_ACTION_SHARE_KEY = "other_action_share";
    public static final String OTHER_ACTION_FEEDBACK_KEY = "other_action_feedback";
    public static final String OTHER_LOYALTY_CARD_NO_CARD_KEY = "loyalty_card_no_card";
    public static final String FORM_AUDIO_RECORDING_BEFORE_KEY = "form_audio_recording_before";
    public static final String FORM_AUDIO_RECORDING_AFTER_KEY = "form_audio_recording_after";
    public static final String OTHER_MANDATORY_FIELDS_KEY = "other_mandatory_fields";
    public static final String OTHER_VOUCHER_KEY = "other_voucher";
    public static final String OTHER_VOUCHER_EXPIRED_KEY = "other_voucher_expired";
    public static final String OTHER_VOUCHER_NO_VOUCHERS_KEY = "other_voucher_you_dont_have_any_vouchers";
    public static final String OTHER_SEARCH_KEY = "other_search";
    public static final String OTHER_ABOUT_DIALOG_KEY = "other_about_dialog";
    public static final String OTHER_SETTINGS_KEY = "other_settings";
    public static final String OTHER_ACTION_POPUP_KEY = "other_action_popup";

    /**
     * Returns the given key in the current language
     * @param key   Key relevant to the required string
     * @return  Required string in a set language
     */
    public String get(String key) {
        // A missing key returns the literal "empty", never null.
        String word = vocabulary.get(key);
        if(word == null) {
            return "empty";
        } else {
            return vocabulary.get(key);
        }
    }

    /**
     * Returns the live shared map itself, so changes made through it are seen by every instance.
     */
    public Map<String, String> getVocabulary() {
        return vocabulary;
    }

    /**
     * Saves dictionary to the preferences
     * @param context   Global information about an application environment
     * @param vocabulary    Dictionary to save
     */
    public static void saveToPreferences(Context context, Vocabulary vocabulary) {
        // The text format is whatever AppPreferences.mapToString produces; getFromPreferences
        // reads it back through stringToMap.
        Map<String, String> map = vocabulary.getVocabulary();
        String mapString = AppPreferences.mapToString(map);
        AppPreferences.setPreferences(context, AppPreferences.Pref.VOCABULARY, mapString);
    }

    /**
     * Returns dictionary Basically it sets a dictionary
     *
     * @param context   Global information about an application environment
     * @return  Dictionary
     */
    public static Vocabulary getFromPreferences(Context context) {
        // The new instance has no state of its own; only the static map is loaded when needed.
        Vocabulary vocabulary = new Vocabulary();
        // The map already in memory wins, so preferences are read only while it is empty.
        if (Vocabulary.vocabulary == null || Vocabulary.vocabulary.size() == 0) {
            Vocabulary.vocabulary = AppPreferences.stringToMap(AppPreferences.getPreferences(context,
                    AppPreferences.Pref.VOCABULARY));
        }
        // The asset fallback runs only when preferences gave nothing. If the asset also yields
        // nothing, the map stays empty and the next call tries again.
        if (Vocabulary.vocabulary.size() == 0) {
            JsonParser parser = JsonParser.getInstance();
            JSONObject dictJo = new JSONObject();
            String jsonString = readFile(context);

            // Language file has the structure like the response (Very long String with key, value)
            // So it will transpose it to JSONObject
            try {
                dictJo = new JSONObject(jsonString);
            } catch (JSONException e) {
                // On failure dictJo stays an empty object, so the getJSONObject call below throws
                // and is caught as well.
                e.printStackTrace();
            }

            // And it will take the dictionary object
            JSONObject vocabularyJo = new JSONObject();
            try {
                vocabularyJo = dictJo.getJSONObject(DICTIONARY_KEY);
            } catch (JSONException e) {
                // vocabularyJo then stays an empty object, which is passed on to the parser.
                e.printStackTrace();
            }

            // Parser takes just {"header":"Hello"} from {"dictionary":{"header":"Hello"}}
            try {
                // Replaces the whole static map with the parser's result instead of merging into
                // it.
                Vocabulary.vocabulary = parser.getMobileAppsDictionary(vocabularyJo).getVocabulary();
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
        return vocabulary;
    }

    /**
     * Reads language.txt from the assets as UTF-8 and joins its lines into one string. Any
     * exception is swallowed, and whatever was read up to that point, possibly nothing, is
     * returned; an empty result is then rejected by the JSON step in getFromPreferences.
     */
    private static String readFile(Context context) {
        AssetManager am = context.getAssets();
        StringBuilder sb = new StringBuilder();
        try {
            InputStream is = am.open("language.txt");
            BufferedReader br = new BufferedReader(new InputStreamReader(is, "UTF-8"));
            String str;

            while ((str = br.readLine()) != null) {
                sb.append(str);
                // The space keeps the last token of one line apart from the first token of the
                // next; line breaks inside JSON strings also become spaces.
                sb.append(" ");
            }
        } catch (Exception e) {
        }
        return sb.toString();
    }

    /**
     * Adds a word to dictionary
     * @param key   Key
     * @param word  Word
     */
    public void put(String key, String word) {
        // Writes into the shared static map, visible through every instance; it is not persisted
        // until saveToPreferences is called.
        vocabulary.put(key, word);
    }
}
