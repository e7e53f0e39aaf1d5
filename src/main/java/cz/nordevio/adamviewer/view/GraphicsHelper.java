/*
 * Static helpers that recolor image resources to match the app's color schema. The getColored…
 * methods decode a resource as a mutable bitmap and pass it to changeColor or changeColor2, which
 * overwrite each pixel's RGB in place while keeping its alpha. The result is wrapped as a
 * nine-patch or a plain BitmapDrawable. The remaining helpers shift a color's channels,
 * alpha-blend two bitmaps, and convert between drawables, immutable bitmaps and mutable bitmaps.
 * Every pixel-writing helper needs a mutable bitmap, because setPixel on an immutable one throws.
 */
package cz.nordevio.adamviewer.view;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Rect;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.NinePatchDrawable;
import android.os.Build;

import cz.nordevio.adamviewer.application.App;

import java.io.File;
import java.io.RandomAccessFile;
import java.nio.MappedByteBuffer;
import java.nio.channels.FileChannel;

public class GraphicsHelper {
	
	public static int darkerColor(int color) {
		return darkerColor(color, 40);
	}
	
	/**
	 * Subtracts oKolik from each RGB channel, clamps at 0, and returns an opaque color because
	 * Color.rgb sets alpha to 255. For example, (100, 150, 200) minus 40 gives (60, 110, 160), and
	 * a channel of 30 becomes 0 rather than -10.
	 */
	public static int darkerColor(int color, int oKolik) {
		int r = (color >> 16) & 0xFF;
		int g = (color >> 8) & 0xFF;
		int b = (color >> 0) & 0xFF;
		// With channels (10, 10, 10) the average is 10, which is under 25, so the step becomes -26
		// and each channel rises to 36.
		int visual = (r + g + b) / 3;
		// very dark colors get lightened instead
		if (visual < 25) {
			oKolik = -26;
		}
		if (r - oKolik > 0) {
			r -= oKolik;
		} else {
			r = 0;
		}
		if (g - oKolik > 0) {
			g -= oKolik;
		} else {
			g = 0;
		}
		if (b - oKolik > 0) {
			b -= oKolik;
		} else {
			b = 0;
		}
		return Color.rgb(r, g, b);
	}

	/**
	 * Gives every pixel except exact opaque white (Color.WHITE) the RGB of color, keeps that
	 * pixel's own alpha, and writes into the same bitmap, which is also returned. A pixel with
	 * alpha 0x80 and color 0xFF2196F3 becomes 0x802196F3, so transparent areas stay transparent
	 * and white areas stay white. The alpha of color itself is dropped.
	 */
	public static Bitmap changeColor(Bitmap bitmap, int color, boolean ninePatch) {
		int oKolik = 0;
		int startX = 0;
		int startY = 0;
		int stopX = 0;
		int stopY = 0;

		if (ninePatch) {

		}

		for (int i = startX; i < stopX + bitmap.getWidth(); i++) {
			for (int j = startY; j < stopY + bitmap.getHeight(); j++) {
				int pixA = bitmap.getPixel(i, j);
				if (pixA != Color.WHITE) {
					int bA = (color >> 0) & 0xFF;
					int gA = (color >> 8) & 0xFF;
					int rA = (color >> 16) & 0xFF;
					int aA = (pixA >> 24) & 0xFF;

					if (rA - oKolik > 0) {
						rA -= oKolik;
					}
					if (gA - oKolik > 0) {
						gA -= oKolik;
					}
					if (bA - oKolik > 0) {
						bA -= oKolik;
					}

					int rgb = aA << 24 | rA << 16 | gA << 8 | bA << 0;
					bitmap.setPixel(i, j, rgb);
				}
			}
		}
		return bitmap;
	}

	/**
	 * Works like changeColor but has no white exception: every pixel takes the RGB of color and
	 * keeps its alpha, so the image turns into a flat silhouette of its alpha mask.
	 */
	public static Bitmap changeColor2(Bitmap bitmap, int color, boolean ninePatch) {
		int oKolik = 0;
		int startX = 0;
		int startY = 0;
		int stopX = 0;
		int stopY = 0;

		if (ninePatch) {

		}

		for (int i = startX; i < stopX + bitmap.getWidth(); i++) {
			for (int j = startY; j < stopY + bitmap.getHeight(); j++) {
				int pixA = bitmap.getPixel(i, j);
				int bA = (color >> 0) & 0xFF;
				int gA = (color >> 8) & 0xFF;
				int rA = (color >> 16) & 0xFF;
				int aA = (pixA >> 24) & 0xFF;

				if (rA - oKolik > 0) {
					rA -= oKolik;
				}
				if (gA - oKolik > 0) {
					gA -= oKolik;
				}
				if (bA - oKolik > 0) {
					bA -= oKolik;
				}

				int rgb = aA << 24 | rA << 16 | gA << 8 | bA << 0;
				bitmap.setPixel(i, j, rgb);
			}
		}
		return bitmap;
	}
	
	/**
	 * Blends second over bitmap in place, weighting by second's alpha and keeping bitmap's alpha.
	 * With rA 200, rB 100 and aB 128 the weight is about 0.502, so r = 200 + (int)(-50.2) = 150.
	 * second must be at least as large as bitmap, or getPixel throws.
	 */
	public static Bitmap addBitmap(Bitmap bitmap, Bitmap second) {
		for (int i = 0; i < bitmap.getWidth(); i++) {
			for (int j = 0; j < bitmap.getHeight(); j++) {
				int pixA = bitmap.getPixel(i, j);
				int bA = (pixA >> 0) & 0xFF;
				int gA = (pixA >> 8) & 0xFF;
				int rA = (pixA >> 16) & 0xFF;
				int aA = (pixA >> 24) & 0xFF;
				
				int pixB = second.getPixel(i, j);
				int bB = (pixB >> 0) & 0xFF;
				int gB = (pixB >> 8) & 0xFF;
				int rB = (pixB >> 16) & 0xFF;
				int aB = (pixB >> 24) & 0xFF;
				
				float ratio = (aB / 255.0f);
				int r = rA + (int) (ratio * (rB - rA));
				int g = gA + (int) (ratio * (gB - gA));
				int b = bA + (int) (ratio * (bB - bA));
				
				bitmap.setPixel(i, j, Color.argb(aA, r, g, b));
			}
		}
		return bitmap;
	}

	/**
	 * Below Honeycomb the resource is decoded with no recoloring. From Honeycomb on, it is decoded
	 * mutable and recolored by changeColor. It is then wrapped as a NinePatchDrawable built from
	 * the bitmap's own chunk when isNinePatch is set, and as a BitmapDrawable otherwise.
	 */
	public static Drawable getColoredDrawable(Context context, int resId, int color, boolean isNinePatch) {

		Drawable drawable;

		if (Build.VERSION.SDK_INT < Build.VERSION_CODES.HONEYCOMB) {
			BitmapFactory.Options o2 = new BitmapFactory.Options();
			o2.inPreferredConfig = Bitmap.Config.RGB_565;
			Bitmap bitmapNormal = BitmapFactory.decodeResource(App.getInstance().getResources(), resId, o2);
			drawable = new BitmapDrawable(App.getInstance().getResources(), bitmapNormal);
		} else {
			Bitmap bitmapNormal = null;
			if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB) {
				BitmapFactory.Options o2 = new BitmapFactory.Options();
				o2.inMutable = true;
				o2.inPreferredConfig = Bitmap.Config.RGB_565;
				o2.inPurgeable = true;
				bitmapNormal = BitmapFactory.decodeResource(App.getInstance().getResources(), resId, o2);

			} else {
				BitmapFactory.Options o = new BitmapFactory.Options();
				o.inPreferredConfig = Bitmap.Config.RGB_565;
				bitmapNormal = BitmapFactory.decodeResource(App.getInstance().getResources(), resId, o);
				bitmapNormal = convertToMutable(context, bitmapNormal);
			}

			bitmapNormal = GraphicsHelper.changeColor(bitmapNormal, color, isNinePatch);

			if (isNinePatch) {

				// The chunk carries the stretch regions read from the nine-patch resource; new
				// Rect() supplies zero padding.
				byte[] chunk = bitmapNormal.getNinePatchChunk();
				NinePatchDrawable d = new NinePatchDrawable(App.getInstance().getResources(), bitmapNormal, chunk, new Rect(), null);
				drawable = d;
			} else {

				drawable = new BitmapDrawable(App.getInstance().getResources(), bitmapNormal);
			}
		}

		return drawable;
	}

	/**
	 * Follows the same decode-and-wrap path as getColoredDrawable, but recolors with changeColor2,
	 * so white pixels are tinted as well; no Context is needed.
	 */
	public static Drawable getColoredDrawable2(int resId, int color, boolean isNinePatch) {

		Drawable drawable;

		if (Build.VERSION.SDK_INT < Build.VERSION_CODES.HONEYCOMB) {
			BitmapFactory.Options o2 = new BitmapFactory.Options();
			o2.inPreferredConfig = Bitmap.Config.RGB_565;
			Bitmap bitmapNormal = BitmapFactory.decodeResource(App.getInstance().getResources(), resId, o2);
			drawable = new BitmapDrawable(App.getInstance().getResources(), bitmapNormal);
		} else {
			BitmapFactory.Options o2 = new BitmapFactory.Options();
			o2.inMutable = true;
			o2.inPreferredConfig = Bitmap.Config.RGB_565;
			o2.inPurgeable = true;

			Bitmap bitmapNormal = BitmapFactory.decodeResource(App.getInstance().getResources(), resId, o2);

			bitmapNormal = GraphicsHelper.changeColor2(bitmapNormal, color, isNinePatch);

			if (isNinePatch) {

				byte[] chunk = bitmapNormal.getNinePatchChunk();
				NinePatchDrawable d = new NinePatchDrawable(App.getInstance().getResources(), bitmapNormal, chunk, new Rect(), null);
				drawable = d;
			} else {

				drawable = new BitmapDrawable(App.getInstance().getResources(), bitmapNormal);
			}
		}

		return drawable;
	}

	/**
	 * Draws drawable stretched into a new ARGB_8888 bitmap of the given size. setBounds changes
	 * the drawable's own bounds, and they stay changed after the call.
	 */
	public static Bitmap convertToBitmap(Drawable drawable, int widthPixels, int heightPixels) {
		Bitmap mutableBitmap = Bitmap.createBitmap(widthPixels, heightPixels, Bitmap.Config.ARGB_8888);
		Canvas canvas = new Canvas(mutableBitmap);
		drawable.setBounds(0, 0, widthPixels, heightPixels);
		drawable.draw(canvas);

		return mutableBitmap;
	}

	public static Drawable getColoredActionBarIcon(Context context, int drawable, int color) {

		Drawable d;

		if (Build.VERSION.SDK_INT < Build.VERSION_CODES.HONEYCOMB) {
			BitmapFactory.Options o2 = new BitmapFactory.Options();
			o2.inPreferredConfig = Bitmap.Config.RGB_565;
			Bitmap bitmapNormal = BitmapFactory.decodeResource(App.getInstance().getResources(), drawable, o2);
			d = new BitmapDrawable(App.getInstance().getResources(), bitmapNormal);
		} else {
			// The resource must be a bitmap drawable, or this cast throws ClassCastException.
			BitmapDrawable bd = (BitmapDrawable) context.getResources().getDrawable(drawable);

			Bitmap bm=bd.getBitmap();

			int height=bm.getHeight();
			int width=bm.getWidth();

			BitmapFactory.Options opt = new BitmapFactory.Options();
			opt.inMutable = true;
			Bitmap bitmap = BitmapFactory.decodeResource(context.getResources(), drawable, opt);
			bitmap = changeColor2(bitmap, color, false);

			d = new BitmapDrawable(context.getResources(), bitmap);
		}

		return d;
	}

	/**
	 * For a BitmapDrawable this returns the drawable's own backing bitmap, so any edits to the
	 * result show in the drawable. Any other drawable is rendered at its intrinsic size into a new
	 * ARGB_8888 bitmap.
	 */
	public static Bitmap drawableToBitmap(Drawable drawable) {
		Bitmap bitmap = null;

		if (drawable instanceof BitmapDrawable) {
			BitmapDrawable bitmapDrawable = (BitmapDrawable) drawable;
			return bitmapDrawable.getBitmap();
		}

		// each missing dimension falls back to 1 pixel
		int width = drawable.getIntrinsicWidth();
		if (width <= 0) {
			width = 1;
		}
		int height = drawable.getIntrinsicHeight();
		if (height <= 0) {
			height = 1;
		}
		bitmap = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);

		Canvas canvas = new Canvas(bitmap);
		drawable.setBounds(0, 0, canvas.getWidth(), canvas.getHeight());
		drawable.draw(canvas);
		return bitmap;
	}

	/**
	 * Makes a mutable copy of imgIn by staging its pixels in a memory-mapped temp file in the
	 * cache dir. imgIn is recycled before imgOut is created, so only one of the two bitmaps is
	 * alive at a time. imgIn must not be used after the call. Any exception yields null, and by
	 * then imgIn may already be recycled.
	 */
	public static Bitmap convertToMutable(Context context, Bitmap imgIn) {
		int width = imgIn.getWidth();
		int height = imgIn.getHeight();
		Bitmap.Config type = imgIn.getConfig();
		File outputFile = null;
		File outputDir = context.getCacheDir();
		try {
			outputFile = File.createTempFile(Long.toString(System.currentTimeMillis()), null, outputDir);
			outputFile.deleteOnExit();
			RandomAccessFile randomAccessFile = new RandomAccessFile(outputFile, "rw");
			FileChannel channel = randomAccessFile.getChannel();
			MappedByteBuffer map = channel.map(FileChannel.MapMode.READ_WRITE, 0, imgIn.getRowBytes() * height);

			imgIn.copyPixelsToBuffer(map);
			imgIn.recycle();
			Bitmap imgOut = Bitmap.createBitmap(width, height, type);
			// copyPixelsToBuffer left the position at the end of the buffer, so it must be rewound
			// here; without that, copyPixelsFromBuffer would find too few remaining bytes and
			// fail.
			map.position(0);
			imgOut.copyPixelsFromBuffer(map);
			channel.close();
			randomAccessFile.close();
			outputFile.delete();
			return imgOut;
		} catch (Exception e) {
		} finally {
			if (outputFile != null)
				outputFile.delete();
		}
		return null;
	}
}
