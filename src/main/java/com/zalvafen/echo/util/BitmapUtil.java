package com.zalvafen.echo.util;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffXfermode;

/** Contact photos: image files read at about the size shown, and the round face cut from them. */
public class BitmapUtil {

	/** The image file at path, sampled down to about width x height; null when it can't be read. */
	public static Bitmap decodeBitmap(String path, int width, int height) {
		BitmapFactory.Options o = new BitmapFactory.Options();
		o.inJustDecodeBounds = true;
		BitmapFactory.decodeFile(path, o);
		o.inSampleSize = Math.max(1, Math.min(o.outWidth / width, o.outHeight / height));
		o.inJustDecodeBounds = false;
		return BitmapFactory.decodeFile(path, o);
	}

	public static Bitmap loadBitmap(String path, int width, int height) {
		return decodeBitmap(path, width, height);
	}

	/** The middle square of the bitmap cut to a circle. */
	public static Bitmap toFaceBitmap(Bitmap bitmap) {
		int size = Math.min(bitmap.getWidth(), bitmap.getHeight());
		Bitmap face = Bitmap.createBitmap(size, size, Bitmap.Config.ARGB_8888);
		Canvas canvas = new Canvas(face);
		Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
		canvas.drawCircle(size / 2f, size / 2f, size / 2f, paint);
		paint.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.SRC_IN));
		canvas.drawBitmap(bitmap, (size - bitmap.getWidth()) / 2f, (size - bitmap.getHeight()) / 2f, paint);
		return face;
	}
}
