package com.android.vivino.views;

import android.app.Activity;
import android.content.Context;
import android.graphics.Typeface;
import android.graphics.drawable.Drawable;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.TextPaint;
import android.text.style.MetricAffectingSpan;
import android.util.TypedValue;
import android.widget.TextView;

import androidx.appcompat.app.ActionBar;
import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.content.res.AppCompatResources;
import androidx.appcompat.widget.Toolbar;

import com.soltator.android.CoreApplication;

import app.fonts.TypefaceCache;

import java.util.Locale;

/**
 * View helpers: the brand font, unit conversion, and the drawables of country flags and foods.
 */
public class ViewUtils {

    /** The brand font's file in the assets. */
    public static final String BRAND_FONT = "fonts/WhitneySSm-Medium-Pro.otf";

    /**
     * Food icon names by food id (index 0 is no food). A food's drawables are named
     * {@code ic_<name>_20} (medium) and {@code ic_<name>_white_48} (large).
     */
    static final String[] FOOD_ICONS = {null, "aperitif", "beef", "bluecheese", "curedmeat",
            "fruity", "goatcheese", "hardcheese", "junkfood", "lamb", "leanfish", "mushrooms",
            "pasta", "pork", "poultry", "richfish", "shellfish", "snacks", "softcheese", "spicy",
            "sweet", "veal", "vegetarian", "venison"};

    static void applyBrandFont(TextView view) {
        if (!view.isInEditMode()) {
            view.setTypeface(TypefaceCache.get(view.getContext(), BRAND_FONT));
        }
    }

    /** Shows the activity's action bar title in the brand font. */
    public static void setActionBarTypeface(AppCompatActivity activity) {
        ActionBar actionBar = activity.getSupportActionBar();
        if (actionBar != null) {
            CharSequence title = actionBar.getTitle() != null ? actionBar.getTitle() : activity.getTitle();
            actionBar.setTitle(inBrandFont(activity, title));
        }
    }

    /** Shows the toolbar's title in the brand font. */
    public static void setActionBarTypeface(Activity activity, Toolbar toolbar) {
        CharSequence title = toolbar.getTitle() != null ? toolbar.getTitle() : activity.getTitle();
        toolbar.setTitle(inBrandFont(activity, title));
    }

    static CharSequence inBrandFont(Context context, CharSequence text) {
        if (text == null) {
            return null;
        }
        final Typeface typeface = TypefaceCache.get(context, BRAND_FONT);
        SpannableString span = new SpannableString(text);
        span.setSpan(new MetricAffectingSpan() {
            @Override
            public void updateMeasureState(TextPaint paint) {
                paint.setTypeface(typeface);
            }

            @Override
            public void updateDrawState(TextPaint paint) {
                paint.setTypeface(typeface);
            }
        }, 0, span.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
        return span;
    }

    /** Pixels of {@code dip} density-independent pixels on this screen. */
    public static float dipToPixelNew(Context context, float dip) {
        return TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, dip, context.getResources().getDisplayMetrics());
    }

    /**
     * The flag of the country with the given two-letter code (drawable {@code flag_<code>}), or
     * null when the app has no such flag.
     */
    public static Drawable getCountryFlagDrawable(Context context, String countryCode) {
        if (countryCode == null) {
            return null;
        }
        int id = drawableId(context, "flag_" + countryCode.toLowerCase(Locale.US));
        return id == 0 ? null : AppCompatResources.getDrawable(context, id);
    }

    /** The medium icon of the food, or 0 for an unknown food. */
    public static int getFoodDrawableMedium(long foodId) {
        return foodDrawable(foodId, "_20");
    }

    /** The large icon of the food, or 0 for an unknown food. */
    public static int getFoodDrawableLarge(long foodId) {
        return foodDrawable(foodId, "_white_48");
    }

    static int foodDrawable(long foodId, String suffix) {
        if (foodId <= 0 || foodId >= FOOD_ICONS.length) {
            return 0;
        }
        return drawableId(CoreApplication.instance, "ic_" + FOOD_ICONS[(int) foodId] + suffix);
    }

    static int drawableId(Context context, String name) {
        return context.getResources().getIdentifier(name, "drawable", context.getPackageName());
    }
}
