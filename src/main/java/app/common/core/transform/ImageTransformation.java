/*
 * Turns a bitmap from Picasso into a square one that shows a centred circle of the picture inside
 * a filled ring. transform paints a full disc in the border colour, then a smaller disc textured
 * with the source, so the band left uncovered is the ring; key names the result from both
 * settings.
 */
package app.common.core.transform;

import android.graphics.Bitmap;
import android.graphics.BitmapShader;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Shader;

import com.squareup.picasso.Transformation;

/** Crops a picture to a circle framed by a ring of {@code borderWidth} pixels in {@code borderColor}. */
public class ImageTransformation implements Transformation {
    public final int borderWidth;
    public final int borderColor;

    public ImageTransformation(int borderWidth, int borderColor) {
        this.borderWidth = borderWidth;
        this.borderColor = borderColor;
    }

    @Override
    public Bitmap transform(Bitmap source) {
        // The side is the shorter edge: a 300×200 source gives a 200×200 result with radius 100.
        int size = Math.min(source.getWidth(), source.getHeight());
        Bitmap result = Bitmap.createBitmap(size, size, Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(result);
        float radius = size / 2f;
        Paint ring = new Paint(Paint.ANTI_ALIAS_FLAG);
        ring.setColor(borderColor);
        canvas.drawCircle(radius, radius, radius, ring);
        Paint picture = new Paint(Paint.ANTI_ALIAS_FLAG);
        BitmapShader shader = new BitmapShader(source, Shader.TileMode.CLAMP, Shader.TileMode.CLAMP);
        android.graphics.Matrix offset = new android.graphics.Matrix();
        // Shifts the shader so the centre square is drawn: for 300×200 the offset is (-50, 0),
        // which cuts 50 pixels off each side.
        offset.setTranslate(-(source.getWidth() - size) / 2f, -(source.getHeight() - size) / 2f);
        shader.setLocalMatrix(offset);
        picture.setShader(shader);
        // An inner radius of 100 − 4 = 96 leaves a 4-pixel ring; the clamp at zero makes a border
        // wider than the radius draw only the ring.
        canvas.drawCircle(radius, radius, Math.max(0f, radius - borderWidth), picture);
        // Picasso expects the source to be recycled when a new bitmap is returned.
        source.recycle();
        return result;
    }

    @Override
    public String key() {
        // Both settings go into the cache key, so rings that differ in width or colour are cached
        // apart.
        return "ring(" + borderWidth + "," + borderColor + ")";
    }
}
