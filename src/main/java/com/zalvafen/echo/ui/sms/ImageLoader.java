package com.zalvafen.echo.ui.sms;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.text.TextUtils;
import android.widget.ImageView;

import com.zalvafen.echo.R;

import java.util.HashMap;
import java.util.Map;

/**
 * Contact photos by their stored imgpath: "1", "2" and "3" are the built-in faces, any other value
 * an image file. Decoded files are kept in memory; no path or an unreadable file shows face 1.
 */
public class ImageLoader {
	private static final int[] FACES = { R.drawable.img_tx1, R.drawable.img_tx2, R.drawable.img_tx3 };
	private static ImageLoader instance;
	private final Context context;
	private final Map<String, Bitmap> cache = new HashMap<String, Bitmap>();

	private ImageLoader(Context context) {
		this.context = context.getApplicationContext();
	}

	public static synchronized ImageLoader getInstance(Context context) {
		if (instance == null) {
			instance = new ImageLoader(context);
		}
		return instance;
	}

	private static int faceIndex(String path) {
		return "1".equals(path) ? 0 : "2".equals(path) ? 1 : "3".equals(path) ? 2 : -1;
	}

	/** The photo for path, scaled down to at most about 120 px, or null when there is none. */
	public synchronized Bitmap getBitmap(String path) {
		if (TextUtils.isEmpty(path)) {
			return null;
		}
		Bitmap b = cache.get(path);
		if (b == null) {
			int face = faceIndex(path);
			if (face >= 0) {
				b = BitmapFactory.decodeResource(context.getResources(), FACES[face]);
			} else {
				BitmapFactory.Options o = new BitmapFactory.Options();
				o.inJustDecodeBounds = true;
				BitmapFactory.decodeFile(path, o);
				o.inSampleSize = Math.max(1, Math.max(o.outWidth, o.outHeight) / 120);
				o.inJustDecodeBounds = false;
				b = BitmapFactory.decodeFile(path, o);
			}
			if (b != null) {
				cache.put(path, b);
			}
		}
		return b;
	}

	public void displayImage(Context context, String path, ImageView view) {
		int face = faceIndex(path);
		Bitmap b = face >= 0 ? null : getBitmap(path);
		if (b != null) {
			view.setImageBitmap(b);
		} else {
			view.setImageResource(FACES[Math.max(face, 0)]);
		}
	}
}
