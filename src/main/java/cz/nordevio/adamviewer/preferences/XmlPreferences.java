/*
 * Saves and loads one XML string under the key "xml" in the private XML_prefs preferences file;
 * loadXML returns null until saveXML has stored a value.
 */
package cz.nordevio.adamviewer.preferences;

import android.content.Context;
import android.content.SharedPreferences;

public class XmlPreferences
{
	public static void saveXML(String xml, Context c)
	{
		SharedPreferences pref = c.getSharedPreferences("XML_prefs", Context.MODE_PRIVATE);
		pref.edit().putString("xml", xml).commit();
	}

	public static String loadXML(Context c)
	{
		SharedPreferences pref = c.getSharedPreferences("XML_prefs", Context.MODE_PRIVATE);
		return pref.getString("xml", null);
	}
}
