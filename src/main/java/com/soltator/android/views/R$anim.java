/*
 * Holds integer identifiers for animation resources, which code passes to Android calls that load
 * animations by resource ID, such as AnimationUtils.loadAnimation or
 * Activity.overridePendingTransition. Each field is a static final int constant, so Java copies
 * its value into classes compiled against it; a changed value here only reaches those classes when
 * they are compiled again.
 */
package com.soltator.android.views;

public final class R$anim {
    /**
     * Values rise with the names in alphabetical order. Android looks a resource up by this number
     * alone, so two fields holding one value would load the same animation.
     */
    public static final int abc_fade_in = 2130771968;
    public static final int abc_fade_out = 2130771969;
    public static final int abc_grow_fade_in_from_bottom = 2130771970;
    public static final int abc_popup_enter = 2130771971;
    public static final int abc_popup_exit = 2130771972;
    public static final int abc_shrink_fade_out_from_bottom = 2130771973;
    public static final int abc_slide_in_bottom = 2130771974;
    public static final int abc_slide_in_top = 2130771975;
    public static final int abc_slide_out_bottom = 2130771976;
    public static final int abc_slide_out_top = 2130771977;
    public static final int abc_tooltip_enter = 2130771978;
    public static final int abc_tooltip_exit = 2130771979;
    public static final int badge_up_down = 2130771980;
    public static final int com_mixpanel_android_fade_in = 2130771981;
    public static final int com_mixpanel_android_fade_out = 2130771982;
    public static final int design_bottom_sheet_slide_in = 2130771983;
    public static final int design_bottom_sheet_slide_out = 2130771984;
    public static final int design_snackbar_in = 2130771985;
    public static final int design_snackbar_out = 2130771986;
    public static final int engagement_anim = 2130771987;
    public static final int fab_scale_down = 2130771988;
    public static final int fab_scale_up = 2130771989;
    public static final int fab_slide_in_from_left = 2130771990;
    public static final int fab_slide_in_from_right = 2130771991;
    public static final int fab_slide_out_to_left = 2130771992;
    public static final int fab_slide_out_to_right = 2130771993;
    /**
     * The value jumps from 2130771993 to 2130771995 here, so callers must use these fields by name
     * and never compute one ID from a neighbour's.
     */
    public static final int fade_out_fast = 2130771995;
    public static final int fall_down_accelerate = 2130771996;
    /**
     * A larger jump follows, from 2130771996 to 2130772005, and further gaps appear below.
     */
    public static final int multislider_thumb_pressed_to_unpressed_thumb_animation = 2130772005;
    public static final int multislider_thumb_unpressed_to_pressed_thumb_0_animation = 2130772006;
    public static final int rotate_close = 2130772016;
    public static final int rotate_open = 2130772017;
    public static final int scale_up = 2130772018;
    public static final int slide_in_right = 2130772021;
    public static final int slide_in_up = 2130772022;
    public static final int slide_out_left = 2130772026;
    public static final int slide_out_up = 2130772027;
    public static final int zoom_enter = 2130772035;
    public static final int zoom_exit = 2130772036;

    /**
     * The class has no instance state, since every field is static, so there is no reason to
     * construct it.
     */
    public R$anim() {
    }
}
