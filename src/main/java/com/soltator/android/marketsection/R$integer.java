/*
 * Holds the IDs of integer resources such as durations, alphas and counts, each resolved with
 * Resources.getInteger(id). The field is only the lookup key: passing mtrl_btn_anim_duration_ms
 * directly as a duration would give 0x7f0a0019, over two billion, instead of the configured
 * milliseconds. All values share type byte 0x0a.
 */
package com.soltator.android.marketsection;

public final class R$integer {

    public static final int abc_config_activityDefaultDur = 0x7f0a0000;

    public static final int abc_config_activityShortDur = 0x7f0a0001;

    public static final int app_bar_elevation_anim_duration = 0x7f0a0002;

    public static final int bottom_sheet_slide_duration = 0x7f0a0003;

    public static final int cancel_button_image_alpha = 0x7f0a0004;

    public static final int config_tooltipAnimTime = 0x7f0a0005;

    public static final int custom_match_parent = 0x7f0a0006;

    public static final int date_length = 0x7f0a0007;

    public static final int default_circle_indicator_orientation = 0x7f0a0008;

    public static final int default_title_indicator_footer_indicator_style = 0x7f0a0009;

    public static final int default_title_indicator_line_position = 0x7f0a000a;

    public static final int default_underline_indicator_fade_delay = 0x7f0a000b;

    public static final int default_underline_indicator_fade_length = 0x7f0a000c;

    public static final int design_snackbar_text_max_lines = 0x7f0a000d;

    public static final int design_tab_indicator_anim_duration_ms = 0x7f0a000e;

    /**
     * As with the other fields, comparisons must use the int that getInteger returns for this ID,
     * not the key 0x7f0a000f itself.
     */
    public static final int google_play_services_version = 0x7f0a000f;

    public static final int hide_password_duration = 0x7f0a0010;

    public static final int light_text_alpha_hex = 0x7f0a0017;

    public static final int mtrl_btn_anim_delay_ms = 0x7f0a0018;

    public static final int mtrl_btn_anim_duration_ms = 0x7f0a0019;

    public static final int mtrl_chip_anim_duration = 0x7f0a001a;

    public static final int mtrl_tab_indicator_anim_duration_ms = 0x7f0a001b;

    public static final int show_password_duration = 0x7f0a001c;

    public static final int status_bar_notification_info_maxnum = 0x7f0a001d;
}
