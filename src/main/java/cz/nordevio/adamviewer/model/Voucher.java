/*
 * Turns a server JSON response into Voucher objects and holds each voucher's display data. The
 * public parse reads the "voucher" array and passes each index to the private parse. That method
 * fills image, name, repeat, id, expiration, subtitle and html, leaving barcode, number and rows
 * to their setters. getExpirationStr formats the stored date back for display.
 */
package cz.nordevio.adamviewer.model;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class Voucher
{
	private String barcode;
	private String name;
	private String number;
	private List<String> rows;
	private Image image;
	private boolean repeat;
	private int id;
	private Date expiration;
	private String html;
	private String subtitle;

	/**
	 * Returns an empty list when the key is missing or null, or is not an array; in that last case
	 * getJSONArray throws and the exception is only logged.
	 */
	public static List<Voucher> parse(JSONObject json)
	{
		List<Voucher> ret = new ArrayList<>();

		try
		{
			if (json.has("voucher") && !json.isNull("voucher"))
			{
				JSONArray raw = json.getJSONArray("voucher");
				if (raw.length() > 0)
				{
					for (int i = 0; i < raw.length(); i++)
					{
						Voucher voucher = Voucher.parse(raw, i);
						ret.add(voucher);
					}
				}
			}
		}
		catch (JSONException e)
		{
			e.printStackTrace();
		}

		return ret;
	}

	/**
	 * Uses only opt accessors, so a missing key gives a default: an empty name, id 0 and repeat
	 * false.
	 */
	private static Voucher parse(JSONArray arr, int index)
	{
		Voucher ret = new Voucher();

		JSONObject obj = (JSONObject) arr.opt(index);

		ret.setImage(Image.parse(obj.optJSONObject("image")));
		ret.setName(obj.optString("name"));

		int repeat = obj.optInt("repeat");
		// Only the exact value 1 means repeat; 0, 2 or an absent key give false.
		if (repeat == 1)
			ret.setRepeat(true);
		else
			ret.setRepeat(false);

		ret.setId(obj.optInt("id"));

		if (obj.has("expiration_to") && !obj.isNull("expiration_to"))
		{
			Date date = null;
			// The single-letter fields accept one or two digits, so unpadded month, day, hour,
			// minute and second parse too.
			SimpleDateFormat format = new SimpleDateFormat("yyyy-M-d H:m:s");
			try
			{
				date = format.parse(obj.optString("expiration_to"));
			}
			catch (ParseException e)
			{
			}

			// Text that fails to parse leaves date null, so the voucher gets no expiration instead
			// of an error.
			ret.setExpiration(date);
		}

		// Without the key the field stays null rather than the empty string optString would give.
		if (obj.has("subtitle"))
			ret.setSubtitle(obj.optString("subtitle"));

		if (obj.has("html"))
			ret.setHtml(obj.optString("html"));

		return ret;
	}

	public String getBarcode()
	{
		return barcode;
	}

	public void setBarcode(String barcode)
	{
		this.barcode = barcode;
	}

	public String getName()
	{
		return name;
	}

	public void setName(String name)
	{
		this.name = name;
	}

	public String getNumber()
	{
		return number;
	}

	public void setNumber(String number)
	{
		this.number = number;
	}

	public List<String> getRows()
	{
		return rows;
	}

	public void setRows(List<String> rows)
	{
		this.rows = rows;
	}

	public Image getImage()
	{
		return image;
	}

	public void setImage(Image image)
	{
		this.image = image;
	}

	public boolean isRepeat()
	{
		return repeat;
	}

	public void setRepeat(boolean repeat)
	{
		this.repeat = repeat;
	}

	public int getId()
	{
		return id;
	}

	public void setId(int id)
	{
		this.id = id;
	}

	public Date getExpiration()
	{
		return expiration;
	}

	public String getExpirationStr()
	{
		String ret = "";
		// With no expiration this returns an empty string; otherwise it returns day.month.year
		// with a two-digit minute.
		if (expiration == null)
			ret = "";
		else
		{
			SimpleDateFormat format = new SimpleDateFormat("d.M.yyyy H:mm");
			ret = format.format(expiration);
		}

		return ret;
	}

	public void setExpiration(Date expiration)
	{
		this.expiration = expiration;
	}

	public String getHtml()
	{
		return html;
	}

	public void setHtml(String html)
	{
		this.html = html;
	}

	public String getSubtitle()
	{
		return subtitle;
	}

	public void setSubtitle(String subtitle)
	{
		this.subtitle = subtitle;
	}
}
