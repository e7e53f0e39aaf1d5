/*
 * Persists the last JSON response and a hash string in the private "json" shared-preferences file,
 * under the keys "response" and "hash". The response methods use the caller's Context, while the
 * hash methods use the App instance, yet both pairs read and write the same file. Every write uses
 * commit, so it finishes before the method returns.
 */
package cz.nordevio.adamviewer.preferences;

import android.content.Context;
import android.content.SharedPreferences;

import cz.nordevio.adamviewer.application.App;

import org.json.JSONException;
import org.json.JSONObject;

public class JsonPreferences
{
	public static final String TAG = JsonPreferences.class.getSimpleName();

	public static void setJsonResponse(Context c, JSONObject response)
	{
		SharedPreferences pref = c.getSharedPreferences("json", Context.MODE_PRIVATE);
		pref.edit().putString("response", response.toString()).commit();
	}

	public static JSONObject getJsonResponse(Context c)
	{
		JSONObject ret = null;

		SharedPreferences pref = c.getSharedPreferences("json", Context.MODE_PRIVATE);
		String json = pref.getString("response", null);
		if (json != null)
		{
			try
			{
				// The result stays null both when nothing was stored and when the stored text is
				// not a valid JSON object.
				ret = new JSONObject(json);
			}
			catch (JSONException e)
			{
				e.printStackTrace();
			}
		}

		return ret;
	}

	public static void setHash(String hash)
	{
		SharedPreferences pref = App.getInstance().getSharedPreferences("json", Context.MODE_PRIVATE);
		pref.edit().putString("hash", hash).commit();
	}

	public static String getHash()
	{
		SharedPreferences pref = App.getInstance().getSharedPreferences("json", Context.MODE_PRIVATE);
		return pref.getString("hash", null);
	}
}
