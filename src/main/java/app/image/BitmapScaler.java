/*
 * Draws a source bitmap into a new ARGB_8888 bitmap with corners rounded by radius aRound, picking
 * scale and offset from the ImageView.ScaleType. Each branch allocates the output, paints an
 * opaque rounded rectangle, then draws the source through a SRC_IN transfer mode, so only pixels
 * inside that rectangle survive and the corners stay transparent. CENTER_INSIDE fits without
 * enlarging, CENTER_CROP matches the shorter side and centers the overflow, and any other type
 * fills using the larger axis ratio.
 */
package app.image;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffXfermode;
import android.graphics.Rect;
import android.graphics.RectF;
import android.util.Log;
import android.widget.ImageView;

public class BitmapScaler {

	/**
	 * Returns null if the output cannot be allocated; other exceptions are logged and
	 * resizedBitmap is returned as it stands. Only aRect.right and aRect.bottom are read, as width
	 * and height. A zero or negative one makes Bitmap.createBitmap throw IllegalArgumentException,
	 * which the outer catch handles.
	 */
	public static Bitmap scaleBitmap(Bitmap aBitmap, Rect aRect, int aRound, ImageView.ScaleType aType) {

		Bitmap resizedBitmap = null;

		try {

			if(aType == ImageView.ScaleType.CENTER_INSIDE){

				// Scale factor that fits the bitmap width to the target width
				float ratioWH = (float) aRect.right / (float) aBitmap.getWidth();

				// Set new bitmap hight and width based on the old ratio
				aRect.right = (int)((float)aBitmap.getWidth() * ratioWH);
				// These assignments write to the caller's Rect, so after the call it holds the
				// output size.
				aRect.bottom = (int)((float)aBitmap.getHeight() * ratioWH);

				try {

					resizedBitmap = Bitmap.createBitmap(aRect.right, aRect.bottom, Bitmap.Config.ARGB_8888);

				} catch (OutOfMemoryError er){
					Log.e("m", "OutOfMemoryError: " + er);
					return null;
				}

				Canvas canvas = new Canvas(resizedBitmap);
				// old width and height
				int bitWidth = aBitmap.getWidth();
				int bitHeight = aBitmap.getHeight();

				// new height and width
				int rWidth = aRect.right;
				int rHeight = aRect.bottom;

				Paint paint = new Paint();
				Rect rect = new Rect(0, 0, aRect.right, aRect.bottom);
				RectF rectF = new RectF(rect);
				float roundPx = aRound;
				paint.setAntiAlias(true);
				canvas.drawARGB(0, 0, 0, 0);
				paint.setColor(0xff424242);
				// Fresh ARGB_8888 pixels are transparent, so this rectangle is the only area with
				// alpha, and SRC_IN keeps source pixels only there.
				canvas.drawRoundRect(rectF, roundPx, roundPx, paint);

				// Destination is the result of the intersection of two rectangles.
				paint.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.SRC_IN));

				// Scale 1 means a smaller source is never enlarged, just centered: a 50x25 source
				// with aRect.right 100 gives a 100x50 canvas, dx 25 and dy 13.
				float scale = 1;
				// image is bigger than canvas
				if(bitWidth > rWidth || bitHeight > rHeight){
					scale = Math.min((float) rWidth / bitWidth, (float) rHeight / bitHeight);
				}

				// Adding 0.5 before the int cast rounds a non-negative offset to the nearest
				// pixel.
				float dx = (int) (0.5f + 0.5f * (rWidth - scale * bitWidth));
				float dy = (int) (0.5f + 0.5f * (rHeight - scale * bitHeight));
				Matrix m = new Matrix();
				m.setScale(scale, scale);
				m.postTranslate(dx, dy);
				canvas.drawBitmap(aBitmap, m, paint);

			} else if(aType == ImageView.ScaleType.CENTER_CROP) {

				try {
					resizedBitmap = Bitmap.createBitmap(aRect.right, aRect.bottom,
							Bitmap.Config.ARGB_8888);
				} catch (OutOfMemoryError er) {
					Log.e("m", "OutOfMemoryError: " + er);
					return null;
				}
				Canvas canvas = new Canvas(resizedBitmap);

				// old width and height
				int bitWidth = aBitmap.getWidth();
				int bitHeight = aBitmap.getHeight();

				int color = 0xff424242;
				Paint paint = new Paint();
				Rect rect = new Rect(0, 0, aRect.right, aRect.bottom);
				RectF rectF = new RectF(rect);
				float roundPx = aRound;

				paint.setAntiAlias(true);
				paint.setFilterBitmap(true);
				paint.setColor(color);
				canvas.drawRoundRect(rectF, roundPx, roundPx, paint);

				paint.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.SRC_IN));

				// Get scale and offset
				float scale = 0.0f;
				float dx = 0.0f;
				float dy = 0.0f;

				// Cross-multiplied aspect test, true when the source is relatively wider than the
				// target. A 200x100 source into 100x100 matches height with scale 1 and shifts
				// left by about 50, showing the middle half.
				if (bitWidth * aRect.bottom > aRect.right * bitHeight) {
					scale = (float)(aRect.bottom) / (float)bitHeight;
					dx = (aRect.right - scale * bitWidth) * 0.5f;
				}
				else {
					scale = (float)(aRect.right) / (float)bitWidth;
					dy = (aRect.bottom - scale * bitHeight) * 0.5f;
				}

				Matrix m = new Matrix();
				m.setScale(scale, scale);
				m.postTranslate((int)(dx + 0.5f), (int)(dy + 0.5f));
				canvas.drawBitmap(aBitmap, m, paint);
				return resizedBitmap;

			} else {

				try {
					resizedBitmap = Bitmap.createBitmap(aRect.right, aRect.bottom,
							Bitmap.Config.ARGB_8888);
				} catch (OutOfMemoryError er) {
					Log.e("m", "OutOfMemoryError: " + er);
					return null;
				}
				Canvas canvas = new Canvas(resizedBitmap);

				// old width and height
				int bitWidth = aBitmap.getWidth();
				int bitHeight = aBitmap.getHeight();

				// New width and height
				int rWidth = aRect.right;
				int rHeight = aRect.bottom;
				int color = 0xff424242;
				Paint paint = new Paint();
				Rect rect = new Rect(0, 0, aRect.right, aRect.bottom);
				RectF rectF = new RectF(rect);
				float roundPx = aRound;

				paint.setAntiAlias(true);
				paint.setFilterBitmap(true);
				paint.setColor(color);
				canvas.drawRoundRect(rectF, roundPx, roundPx, paint);

				paint.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.SRC_IN));

				// Get scale and offset
				float scale = 0.0f;
				float dx = 0.0f;
				float dy = 0.0f;

				// With a target equal to the source size, as loadBitmap passes with CENTER, scale
				// is 1 and both offsets are 0, so only the corners change.
				scale = Math.max((float)rWidth / (float)bitWidth, (float)rHeight / (float)bitHeight);

				dx = (int) (0.5f + 0.5f * (rWidth - scale * bitWidth));
				dy = (int) (0.5f + 0.5f * (rHeight - scale * bitHeight));

				Matrix m = new Matrix();
				m.setScale(scale, scale);
				m.postTranslate(dx, dy);
				canvas.drawBitmap(aBitmap, m, paint);
				return resizedBitmap;
			}
		} catch (Exception e) {
			Log.e("m", "Exception: ", e);
		}

		// On success only the CENTER_INSIDE branch reaches this return; the other branches return
		// inside the try.
		return resizedBitmap;
	}
}
