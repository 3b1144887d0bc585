/*
 * Holds the integer IDs of the app's view animation resources, which calls such as
 * AnimationUtils.loadAnimation(context, id) or Activity.overridePendingTransition use as lookup
 * keys. Each field is a static final compile-time constant, so javac copies its value into every
 * class that reads it. Changing a value here without rebuilding those classes leaves them using
 * the old number. The class holds no state and has no methods.
 */
package com.soltator.android.marketsection;

public final class R$anim {

    /**
     * The value follows the Android resource ID layout: 0x7f is the app package, 0x01 is the
     * resource type shared by every field in this class, and 0x0000 is the entry index, so this is
     * entry 0 of that type. Loading a number that matches no packaged entry throws
     * Resources.NotFoundException.
     */
    public static final int abc_fade_in = 0x7f010000;

    public static final int abc_fade_out = 0x7f010001;

    public static final int abc_grow_fade_in_from_bottom = 0x7f010002;

    public static final int abc_popup_enter = 0x7f010003;

    public static final int abc_popup_exit = 0x7f010004;

    public static final int abc_shrink_fade_out_from_bottom = 0x7f010005;

    public static final int abc_slide_in_bottom = 0x7f010006;

    public static final int abc_slide_in_top = 0x7f010007;

    public static final int abc_slide_out_bottom = 0x7f010008;

    public static final int abc_slide_out_top = 0x7f010009;

    public static final int abc_tooltip_enter = 0x7f01000a;

    public static final int abc_tooltip_exit = 0x7f01000b;

    public static final int badge_up_down = 0x7f01000c;

    public static final int com_mixpanel_android_fade_in = 0x7f01000d;

    public static final int com_mixpanel_android_fade_out = 0x7f01000e;

    public static final int design_bottom_sheet_slide_in = 0x7f01000f;

    public static final int design_bottom_sheet_slide_out = 0x7f010010;

    public static final int design_snackbar_in = 0x7f010011;

    public static final int design_snackbar_out = 0x7f010012;

    public static final int engagement_anim = 0x7f010013;

    public static final int fab_scale_down = 0x7f010014;

    public static final int fab_scale_up = 0x7f010015;

    public static final int fab_slide_in_from_left = 0x7f010016;

    public static final int fab_slide_in_from_right = 0x7f010017;

    public static final int fab_slide_out_to_left = 0x7f010018;

    public static final int fab_slide_out_to_right = 0x7f010019;

    public static final int fade_out_fast = 0x7f01001b;

    public static final int fall_down_accelerate = 0x7f01001c;

    public static final int multislider_thumb_pressed_to_unpressed_thumb_animation = 0x7f010025;

    public static final int multislider_thumb_unpressed_to_pressed_thumb_0_animation = 0x7f010026;

    public static final int rotate_close = 0x7f010030;

    public static final int rotate_open = 0x7f010031;

    public static final int scale_up = 0x7f010032;

    public static final int show_footer = 0x7f010033;

    public static final int slide_in_right = 0x7f010035;

    public static final int slide_in_up = 0x7f010036;

    public static final int slide_out_left = 0x7f01003a;

    public static final int slide_out_up = 0x7f01003b;

    public static final int slide_up = 0x7f01003c;

    public static final int zoom_enter = 0x7f010043;

    /**
     * Entry indexes rise with the field names in alphabetical order, up to 0x0044 for this last
     * field. Lookups go only by the number, so the order has no effect at runtime.
     */
    public static final int zoom_exit = 0x7f010044;
}
