/*
 * Writes debug and error text to Android's Logcat, splitting each string into pieces of at most
 * maxLogSize characters and logging each piece with its own call. The four printing methods share
 * the same chunking loop and differ only in tag, prefix and log level. printRequest and
 * errorResponse build on print(String, String) with the tag "request" to dump a Volley request's
 * method, URL, headers and body, or a failed response's status code and body.
 */
package cz.nordevio.adamviewer.util;

import android.content.Context;
import android.util.Log;

import com.android.volley.AuthFailureError;
import com.android.volley.Request;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.JsonObjectRequest;

import java.io.UnsupportedEncodingException;
import java.util.Iterator;
import java.util.Map;

public class LOG {

    /**
     * Chunk length in characters, used by every printing method.
     */
    static final int maxLogSize = 1000;

    /**
     * With tag "test", a 2500-character string gives i = 0..2 and logs [0,1000), [1000,2000) and
     * [2000,2500); a length that is an exact multiple, such as 2000, ends with one empty chunk,
     * and an empty string logs one empty line.
     */
    private static void print(String s) {
        for (int i = 0; i <= s.length() / maxLogSize; i++) {
            int start = i * maxLogSize;
            int end = (i + 1) * maxLogSize;
            end = end > s.length() ? s.length() : end;
            Log.d("test", s.substring(start, end));
        }
    }

    /**
     * Same chunking, with the simple class name of object before each chunk.
     */
    public static void print(Object object, String s) {
        for (int i = 0; i <= s.length() / maxLogSize; i++) {
            int start = i * maxLogSize;
            int end = (i + 1) * maxLogSize;
            end = end > s.length() ? s.length() : end;
            Log.d("test", object.getClass().getSimpleName().toString() + ": " + s.substring(start, end));
        }
    }

    /**
     * Only POST and GET get a method line; any other method logs just the separators, headers and
     * body.
     */
    public static void printRequest(JsonObjectRequest jp) {
        print("request", "_____");
        if (jp.getMethod() == Request.Method.POST) {
            print("request", "POST " + jp.getUrl());
        }
        if (jp.getMethod() == Request.Method.GET) {
            print("request", "GET " + jp.getUrl());
        }
        // If the headers throw AuthFailureError, the stack trace is printed and the body is still
        // logged.
        try {
            Map<String, String> headers = jp.getHeaders();
            Iterator it = headers.entrySet().iterator();
            while (it.hasNext()) {
                Map.Entry pairs = (Map.Entry) it.next();
                print("request", pairs.getKey() + ": " + pairs.getValue());
            }
        } catch (AuthFailureError authFailureError) {
            authFailureError.printStackTrace();
        }

        print("request", "body:");
        try {
            if (jp.getBody() != null) {
                print("request", new String(jp.getBody(), "UTF-8") + "\n");
            }
        } catch (UnsupportedEncodingException ex) {
            ex.printStackTrace();
        }
        print("request", "_____");
    }

    /**
     * When the error carries no network response, only the URL is logged.
     */
    public static void errorResponse(String url, VolleyError error, Context context) {
        print("request", url);
        if (error.networkResponse != null) {
            print("request", "onResponse error " + error.networkResponse.statusCode);
            if (error.networkResponse.data != null) {
                try {
                    String str = new String(error.networkResponse.data, "utf-8");
                    print("request", str);
                } catch (UnsupportedEncodingException e) {
                    e.printStackTrace();
                }
            }
            if (error.networkResponse.statusCode == 400) {

            }
            if (error.networkResponse.statusCode == 404) {

            }
        }
    }

    public static void print(String t, String s) {
        for (int i = 0; i <= s.length() / maxLogSize; i++) {
            int start = i * maxLogSize;
            int end = (i + 1) * maxLogSize;
            end = end > s.length() ? s.length() : end;
            Log.d(t, s.substring(start, end));
        }
    }

    public static void error(String s) {
        for (int i = 0; i <= s.length() / maxLogSize; i++) {
            int start = i * maxLogSize;
            int end = (i + 1) * maxLogSize;
            end = end > s.length() ? s.length() : end;
            Log.e("test", s.substring(start, end));
        }
    }
}
