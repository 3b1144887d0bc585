/*
 * Names plural string resources whose text changes with a count, fetched with
 * Resources.getQuantityString(id, quantity, formatArgs). The quantity only selects the form, using
 * the device locale's plural rules. It appears in the text only if it is also passed as a format
 * argument. Values share type byte 0x0f.
 */
package com.soltator.android.marketsection;

public final class R$plurals {

    public static final int bottles_added_to_cart = 0x7f0f0008;

    public static final int characters_left_plural = 0x7f0f000b;

    public static final int comment_plural = 0x7f0f000c;

    public static final int explain_title_low_rating_count = 0x7f0f000d;

    public static final int followers_plural = 0x7f0f000e;

    public static final int like_plural = 0x7f0f0011;

    public static final int market_1_day_y_hours_plural = 0x7f0f0012;

    public static final int market_z_days_y_hours_plural = 0x7f0f0013;

    public static final int minutes_ago = 0x7f0f0014;

    public static final int new_ratings = 0x7f0f0019;

    /**
     * In English, getQuantityString(num_bottles, 1, 1) selects the one form, while a quantity of 3
     * selects the other form.
     */
    public static final int num_bottles = 0x7f0f001a;

    /**
     * getQuantityString takes a single quantity, so when the text holds several numbers, only one
     * of them picks the form and the rest are filled in as format arguments.
     */
    public static final int offer_expires_in_1_day_1_hour_x_mins_plural = 0x7f0f001b;

    public static final int offer_expires_in_1_day_y_hours_x_mins_plural = 0x7f0f001c;

    public static final int offer_expires_in_z_days_1_hour_x_mins_plural = 0x7f0f001f;

    public static final int offer_expires_in_z_days_y_hours_x_mins_plural = 0x7f0f0020;

    public static final int only_x_bottles_left_at_this_price = 0x7f0f0021;

    public static final int per_num_volumes = 0x7f0f0026;

    public static final int post_purchase_order_cellar_message = 0x7f0f0027;

    public static final int ratings_count = 0x7f0f0029;

    public static final int ratings_count_low = 0x7f0f002a;

    public static final int ratings_plural = 0x7f0f002b;

    public static final int remove_conflicting_filters_message = 0x7f0f002c;

    public static final int shipping_extra_options_single_carrier = 0x7f0f002f;

    public static final int shopping_carts_overview_bottles_plural = 0x7f0f0030;

    public static final int shopping_carts_overview_merchants_plural = 0x7f0f0031;

    public static final int show_x_number_of_wines = 0x7f0f0032;

    public static final int user_followers_plural = 0x7f0f0037;

    public static final int user_rating_plural = 0x7f0f0038;

    public static final int wines_count = 0x7f0f003d;

    public static final int wines_in_your_cart = 0x7f0f003e;

    public static final int wines_in_your_cart_from_merchant = 0x7f0f003f;
}
