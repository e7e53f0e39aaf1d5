/*
 * Wraps one private SharedPreferences file whose string values are keyed by Pref names, sometimes
 * with a tab id appended, and also holds app, tab and menu-item data in static fields that are not
 * persisted. Readers create the shared preferences lazily through the constructor when the static
 * field is null; writers re-fetch them from the given context and commit synchronously. Complex
 * values are stored either as Gson JSON directly or as a JSON string wrapped in Java serialization
 * and Base64, and each reader reverses the matching writer. Failed deserialization or malformed
 * JSON yields null rather than an exception.
 */
package cz.nordevio.adamviewer.util;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.SharedPreferences;
import android.util.Base64;

import com.google.gson.Gson;
import com.google.gson.JsonSyntaxException;

import cz.nordevio.adamviewer.model.Menu;
import cz.nordevio.adamviewer.model.MobileApps;
import cz.nordevio.adamviewer.model.Tab;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.io.UnsupportedEncodingException;
import java.net.URLDecoder;
import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class AppPreferences {
    /**
     * Name of the single preferences file that every key is stored in.
     */
    private static final String APP_SHARED_PREFS = "adam.preferences";

    /**
     * Shared by every static method; set by the constructor and again by every setter.
     */
    private static SharedPreferences appSharedPrefs;
    private static SharedPreferences.Editor prefsEditor;

    /**
     * Held only in memory, so it is gone when the process dies; nothing in this class writes it to
     * preferences.
     */
    public static MobileApps mApps;

    /**
     * Memory-only like mApps; the setters below replace the list reference rather than copying
     * into it.
     */
    public static List<Menu.Item> mItems = new ArrayList<>();
    public static List<Tab> mTabs = new ArrayList<>();

    /**
     * toString of each constant is the storage key, so renaming a constant leaves values stored
     * under the old name unreachable.
     */
    public enum Pref {
        APP_ID,
        LOGIN,
        PASSWORD,
        AUTOLOGIN,
        VOUCHER,
        VOUCHER_USED,
        VOCABULARY,
        LANGUAGES,

        BACKGROUND_IMG,
        USER_DATA,
        CHAT_NICK,
        MOBILE_APP,
        SONG,
        AUTOPLAY_RADIO,
        FORM_DATA,
        UNI_FORM_DATA;
    };

    /**
     * The only effect is filling the static fields, which is why the readers call new
     * AppPreferences(context) and discard the instance.
     */
    public AppPreferences(Context context) {
        appSharedPrefs = context.getSharedPreferences(APP_SHARED_PREFS, Context.MODE_PRIVATE);
        prefsEditor = appSharedPrefs.edit();

    }

    public static String getPreferences(Context context, Pref parameterName) {
        if (appSharedPrefs == null) {
            new AppPreferences(context);
        }
        // A missing key reads as an empty string, not null.
        return appSharedPrefs.getString(parameterName.toString(), "");
    }

    public static MobileApps getApps() {
        return mApps;
    }

    public static void setApps(MobileApps apps) {
        AppPreferences.mApps = apps;
    }

    public static boolean getBooleanPreferences(Context context, Pref parameterName) {
        if (appSharedPrefs == null) {
            new AppPreferences(context);
        }
        String pom = appSharedPrefs.getString(parameterName.toString(), "");
        // Case-insensitive, so "TRUE" and "True" read as true; a missing key or any other text
        // reads as false.
        return pom.toLowerCase().equals("true");
    }

    public static List<Tab> getTabs () {
        return mTabs;
    }

    public static void setTabs (List<Tab> tabs) {
        mTabs = tabs;
    }

    public static void setLoyaltyItemsList (List<Menu.Item> items) {
        mItems = items;
    }

    public static List<Menu.Item> getLoyaltyItemsList () {
        return mItems;
    }

    public static void removePreferences(Context context, Pref parameterName) {
        if (appSharedPrefs == null) {
            new AppPreferences(context);
        }
        appSharedPrefs.edit().remove(parameterName.toString()).commit();
    }

    public static String getPreferences(Context context, final Pref parameterName, final int tabId) {
        if (appSharedPrefs == null) {
            new AppPreferences(context);
        }
        // The key is the enum name followed by the tab id, e.g. FORM_DATA with tabId 12 reads key
        // "FORM_DATA12".
        return appSharedPrefs.getString(parameterName.toString() + tabId, "");
    }

    public static void setPreferences(Context context, Pref parameterName, String value) {
        // The preferences are re-fetched on every write, so writers work even before any reader
        // has run.
        appSharedPrefs = context.getSharedPreferences(APP_SHARED_PREFS, Context.MODE_PRIVATE);
        prefsEditor = appSharedPrefs.edit();
        prefsEditor.putString(parameterName.toString(), value);
        prefsEditor.commit();
    }

    public static void setPreferences(Context context, final Pref parameterName, final int tabId, final String value) {
        appSharedPrefs = context.getSharedPreferences(APP_SHARED_PREFS, Context.MODE_PRIVATE);
        prefsEditor = appSharedPrefs.edit();
        prefsEditor.putString(parameterName.toString() + tabId, value);
        prefsEditor.commit();
    }

    @SuppressLint({"ParserError", "ParserError", "ParserError", "ParserError", "ParserError"})
    public static Object deserializeObject(String s) {
        byte b[] = null;
        // getBytes uses the platform default charset, the same one serializeObject uses through
        // new String.
        b = s.getBytes();

        return deserialize(b);
    }

    @SuppressLint({"ParserError", "ParserError", "ParserError", "ParserError", "ParserError"})
    public static Object deserializeBase64(String s) {
        // Base64.DEFAULT matches the encoding side, and decoding accepts the line breaks that
        // DEFAULT encoding inserts.
        byte[] data = Base64.decode(s, Base64.DEFAULT);

        return deserialize(data);
    }

    @SuppressLint({"ParserError", "ParserError", "ParserError", "ParserError", "ParserError"})
    public static Object deserialize(byte b[]) {
        ObjectInputStream in = null;
        Object obj = null;

        // Class or stream errors leave obj as null; an empty array fails on the missing stream
        // header and also returns null.
        try {
            in = new ObjectInputStream(new ByteArrayInputStream(b));
            obj = in.readObject();

            in.close();
        } catch (ClassNotFoundException ex) {
            obj = null;
        } catch (IOException ex) {
            obj = null;
        }
        return obj;
    }

    /**
     * Returns null when writing fails, for example when the object graph holds a class that is not
     * Serializable.
     */
    public static byte[] serialize(Object obj) {
        byte[] buf = null;
        try {
            ByteArrayOutputStream b = new ByteArrayOutputStream();
            ObjectOutputStream o = new ObjectOutputStream(b);
            o.writeObject(obj);
            o.close();

            buf = b.toByteArray();
        } catch (IOException e) {
            e.printStackTrace();
        }
        return buf;
    }

    public static String serializeBase64(Object obj) {
        byte[] buf = serialize(obj);

        return Base64.encodeToString(buf, Base64.DEFAULT);// serialize object to base64 String
    }

    public static String serializeObject(Object obj) {
        byte[] buf = serialize(obj);

        return new String(buf);
    }

    /**
     * Produces query-string form, key=value pairs joined by '&' with both parts URL-encoded as
     * UTF-8; null keys or values become empty. Example: {"a b":"c&d"} gives "a+b=c%26d".
     */
    public static String mapToString(Map<String, String> map) {
        StringBuilder stringBuilder = new StringBuilder();

        for (String key : map.keySet()) {
            if (stringBuilder.length() > 0) {
                stringBuilder.append("&");
            }
            String value = map.get(key);
            try {
                stringBuilder.append((key != null ? URLEncoder.encode(key, "UTF-8") : ""));
                stringBuilder.append("=");
                stringBuilder.append(value != null ? URLEncoder.encode(value, "UTF-8") : "");
            } catch (UnsupportedEncodingException e) {
                throw new RuntimeException("This method requires UTF-8 encoding support", e);
            }
        }

        return stringBuilder.toString();
    }

    /**
     * Inverse of mapToString: empty input gives an empty map, a pair without '=' maps to "", and
     * for a repeated key the last value wins. Example: "a+b=c%26d" gives {"a b":"c&d"}.
     */
    public static Map<String, String> stringToMap(String input) {
        Map<String, String> map = new HashMap<String, String>();

        if (input.length() != 0) {
            String[] nameValuePairs = input.split("&");
            for (String nameValuePair : nameValuePairs) {
                String[] nameValue = nameValuePair.split("=");
                try {
                    map.put(URLDecoder.decode(nameValue[0], "UTF-8"), nameValue.length > 1 ? URLDecoder.decode(
                            nameValue[1], "UTF-8") : "");
                } catch (UnsupportedEncodingException e) {
                    throw new RuntimeException("This method requires UTF-8 encoding support", e);
                }
            }
        }

        return map;
    }

    public static ArrayList<String> getArrayPreferences(Context context, Pref parameterName) {
        if (appSharedPrefs == null) {
            new AppPreferences(context);
        }
        // A missing key yields an empty string, whose deserialization fails, so callers get null
        // rather than an empty list.
        ArrayList<String> recoveredObject = (ArrayList<String>) AppPreferences
                .deserializeBase64(appSharedPrefs.getString(parameterName.toString(),
                        ""));
        return recoveredObject;
    }

    public static void setPreferences(Context context, Pref parameterName, ArrayList<String> array) {
        appSharedPrefs = context
                .getSharedPreferences(APP_SHARED_PREFS, Context.MODE_PRIVATE);
        prefsEditor = appSharedPrefs.edit();
        prefsEditor.putString(parameterName.toString(), serializeBase64(array));
        prefsEditor.commit();
    }

    public static void setObjectBase64Preferences(Context context, Pref parameterName,
                                                  Object object) {
        appSharedPrefs = context.getSharedPreferences(APP_SHARED_PREFS, Context.MODE_PRIVATE);
        prefsEditor = appSharedPrefs.edit();

        // Stored as object to JSON, then the JSON string through Java serialization, then Base64;
        // getObjectBase64Preferences reverses all three steps.
        byte[] buf = serialize(new Gson().toJson(object));

        String base64 = Base64.encodeToString(buf, Base64.DEFAULT);

        prefsEditor.putString(parameterName.toString(), base64);
        prefsEditor.commit();
    }

    public static Object getObjectBase64Preferences(Context context, Pref parameterName, Class c) {
        Object recoveredObject = null;
        if (appSharedPrefs == null) {
            new AppPreferences(context);
        }

        // Expects a value written by setObjectBase64Preferences, whose serialized payload is a
        // String.
        String obj = (String)AppPreferences.deserializeBase64((appSharedPrefs.getString(parameterName.toString(), "")));

        if (obj != null && obj.length() > 0) {
            try {
                // Malformed JSON is swallowed, leaving the result null.
                recoveredObject = new Gson().fromJson(obj, c);

            } catch (JsonSyntaxException e) {
            }
        }

        return recoveredObject;
    }

    public static void setObjectPreferences(Context context, Pref parameterName, Object object) {
        appSharedPrefs = context
                .getSharedPreferences(APP_SHARED_PREFS, Context.MODE_PRIVATE);

        prefsEditor = appSharedPrefs.edit();
        // Plain JSON with no Base64 layer, readable only through getObjectPreferences.
        prefsEditor
                .putString(parameterName.toString(), new Gson().toJson(object));
        prefsEditor.commit();
    }

    public static Object getObjectPreferences(Context context, Pref parameterName, Class c) {
        Object recoveredObject = null;
        if (appSharedPrefs == null) {
            new AppPreferences(context);
        }
        String obj = appSharedPrefs.getString(parameterName.toString(), "");

        // A missing key skips parsing entirely and returns null.
        if (obj.length() > 0) {
            try {
                recoveredObject = new Gson().fromJson(obj, c);
            } catch (JsonSyntaxException e) {
            }
        }
        return recoveredObject;
    }

    /**
     * Same encoding as setObjectBase64Preferences but returned instead of stored;
     * convertObjectFromString reverses it.
     */
    public static String convertObjectToString(Object object) {
        String jsonObject = new Gson().toJson(object);
        byte[] buf = AppPreferences.serialize(jsonObject);

        String base64 = Base64.encodeToString(buf, Base64.DEFAULT);
        return base64;
    }

    public static Object convertObjectFromString(String base64, Class c) {
        Object recoveredObject = null;
        // A null from deserializeBase64 passes the cast and is caught by the null check below.
        String obj = (String)AppPreferences.deserializeBase64(base64);

        if (obj != null && obj.length() > 0) {
            try {
                recoveredObject = new Gson().fromJson(obj, c);
            } catch (JsonSyntaxException e) {
            }
        }
        return recoveredObject;
    }
}
