/*
 * Keeps the push messages, newest first, as one serialized list in the file adam.push through
 * FileDAO. Every change reads the whole list, edits it in memory and writes it back.
 */
package cz.nordevio.adamviewer.preferences;

import android.content.Context;
import android.util.Log;

import cz.nordevio.adamviewer.model.PushMessage;
import cz.nordevio.adamviewer.util.FileDAO;

import java.util.ArrayList;
import java.util.List;

public class PushPreferences
{
	public static final String TAG = PushPreferences.class.getSimpleName();

	public static final String FILE_NAME = "adam.push";



	public static void addMessage(String date, String message, Context c)
	{
		try
		{
			Object obj = FileDAO.readObjectFromFile(c, FILE_NAME);
			List<PushMessage> messages = null;
			// A missing or empty file gives null here, and the message then starts a new list.
			if (obj == null)
				messages = new ArrayList<>();
			else
				messages = (List<PushMessage>) obj;

			PushMessage pushMessage = new PushMessage();
			pushMessage.setDate(date);
			pushMessage.setMessage(message);

			// Inserting at index 0 keeps the newest message first.
			messages.add(0, pushMessage);

			FileDAO.witeObjectToFile(c, messages, FILE_NAME);
		}
		catch (Exception e)
		{
			// If reading, casting or writing fails, the stored list is replaced by one holding
			// only the new message.
			e.printStackTrace();
			List<PushMessage> messages = new ArrayList<>();
			PushMessage push = new PushMessage();
			push.setMessage(message);
			push.setDate(date);
			messages.add(0, push);

			FileDAO.witeObjectToFile(c, messages, FILE_NAME);
		}
	}

	public static List<PushMessage> getAllMessages(Context c)
	{
		List<PushMessage> ret = new ArrayList<>();

		try
		{
			Object obj = FileDAO.readObjectFromFile(c, FILE_NAME);
			if (obj != null)
				ret = (List<PushMessage>) obj;
		}
		catch (Exception e)
		{
			// On failure the caller still gets an empty, non-null list.
			e.printStackTrace();
		}

		return ret;
	}

	public static void removeMessage(String date, Context c)
	{
		try
		{
			Object obj = FileDAO.readObjectFromFile(c, FILE_NAME);
			if (obj != null)
			{
				List<PushMessage> messages = (List<PushMessage>) obj;
				for (PushMessage push : messages)
				{
					// Messages are matched by their date string, and only the first match is
					// removed; the break ends the loop before the iterator sees the changed list.
					if (push.getDate().equals(date))
					{
						messages.remove(push);
						break;
					}
				}

				// The list is written back even when no message matched.
				FileDAO.witeObjectToFile(c, messages, FILE_NAME);
				return;
			}
		}
		catch (Exception e)
		{
			e.printStackTrace();
		}
	}

	public static void removeAllMessages(Context c) {
    try {
        FileDAO.clearObjectToFile(c, FILE_NAME);
        Log.d("test", "removed");
    }
    catch (Exception ex) {
        Log.d("test", "not removed");
        ex.printStackTrace();
    }
	}
}
