package app.images;

import android.graphics.Bitmap;
import android.graphics.BitmapShader;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Shader;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.GradientDrawable;
import android.net.Uri;
import android.widget.ImageView;

import androidx.core.content.ContextCompat;

import com.soltator.android.CoreApplication;
import com.squareup.picasso.Callback;
import com.squareup.picasso.Picasso;
import com.squareup.picasso.Transformation;

/**
 * Picasso set-up the screens share: transformations for avatars (round) and wine thumbnails
 * (at most 300 px on the longer side), placeholders, prefetching and a low-then-high
 * resolution load.
 */
public class ImageConfig {
    private static final Transformation ROUND = new Round();
    private static final Transformation THUMBNAIL = new Bounded(300);

    /** Round crop, for user pictures. */
    public static final Transformation transformation = ROUND;
    public static final Transformation profileTransformation = ROUND;
    public static final Transformation userImageTransformation = ROUND;
    public static final Transformation avatarListener = ROUND;
    /** Scale down to 300 px on the longer side, for wine pictures. */
    public static final Transformation thumbnailTransformation = THUMBNAIL;
    public static final Transformation thumbnailListener = THUMBNAIL;
    public static final Transformation placeholderListener = THUMBNAIL;
    public static final Transformation listener = THUMBNAIL;
    public static final Transformation DEFAULT = THUMBNAIL;

    /** Tells a load whether its screen went away. */
    public interface LifecycleCallback {
        boolean isFinishing();
    }

    public static Drawable getDrawable(int drawableRes) {
        return ContextCompat.getDrawable(CoreApplication.instance, drawableRes);
    }

    /** A light grey disc shown until a user picture loads. */
    public static Drawable getPlaceholder() {
        GradientDrawable disc = new GradientDrawable();
        disc.setShape(GradientDrawable.OVAL);
        disc.setColor(Color.LTGRAY);
        return disc;
    }

    public static Drawable placeholderDrawable() {
        return getPlaceholder();
    }

    public static Drawable getPlaceholderDrawable() {
        return getPlaceholder();
    }

    public static Drawable defaultProfileDrawable() {
        return getPlaceholder();
    }

    /** Fetches the image into Picasso's cache; a null uri does nothing. */
    public static void prefetch(Uri uri) {
        if (uri != null) {
            Picasso.get().load(uri).fetch();
        }
    }

    /** Fetches the image at this location into Picasso's cache; a null location does nothing. */
    public static void prefetch(String location) {
        prefetch(location != null ? Uri.parse(location) : null);
    }

    public static void preload(Uri uri) {
        prefetch(uri);
    }

    /** Shows the low-resolution image, then the high-resolution one unless the screen went away. */
    public static void load(String lowRes, final String hiRes, final ImageView view, final LifecycleCallback lifecycle) {
        Picasso.get().load(lowRes).into(view, new Callback() {
            @Override
            public void onSuccess() {
                if (!lifecycle.isFinishing()) {
                    Picasso.get().load(hiRes).noPlaceholder().into(view);
                }
            }

            @Override
            public void onError(Exception e) {
                onSuccess();
            }
        });
    }

    static final class Round implements Transformation {
        @Override
        public Bitmap transform(Bitmap source) {
            int size = Math.min(source.getWidth(), source.getHeight());
            Bitmap square = Bitmap.createBitmap(source, (source.getWidth() - size) / 2, (source.getHeight() - size) / 2, size, size);
            Bitmap result = Bitmap.createBitmap(size, size, Bitmap.Config.ARGB_8888);
            Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
            paint.setShader(new BitmapShader(square, Shader.TileMode.CLAMP, Shader.TileMode.CLAMP));
            new Canvas(result).drawCircle(size / 2f, size / 2f, size / 2f, paint);
            if (square != source) {
                square.recycle();
            }
            source.recycle();
            return result;
        }

        @Override
        public String key() {
            return "round";
        }
    }

    static final class Bounded implements Transformation {
        final int max;

        Bounded(int max) {
            this.max = max;
        }

        @Override
        public Bitmap transform(Bitmap source) {
            int longer = Math.max(source.getWidth(), source.getHeight());
            if (longer <= max) {
                return source;
            }
            float scale = (float) max / longer;
            Bitmap result = Bitmap.createScaledBitmap(source, Math.max(1, Math.round(source.getWidth() * scale)),
                    Math.max(1, Math.round(source.getHeight() * scale)), true);
            if (result != source) {
                source.recycle();
            }
            return result;
        }

        @Override
        public String key() {
            return "bounded" + max;
        }
    }
}
