/*
 * Lists the IDs of property animator resources, which AnimatorInflater.loadAnimator(context, id)
 * turns into an Animator to start on a target. Every value shares type byte 0x02, so 0x7f020004 is
 * entry 4 of that type, and all of them are inlined into the classes that read them.
 */
package com.soltator.android.marketsection;

public final class R$animator {

    public static final int com_mixpanel_android_slide_down = 0x7f020000;

    public static final int design_appbar_state_list_animator = 0x7f020001;

    public static final int design_fab_hide_motion_spec = 0x7f020002;

    public static final int design_fab_show_motion_spec = 0x7f020003;

    public static final int mtrl_btn_state_list_anim = 0x7f020004;

    public static final int mtrl_btn_unelevated_state_list_anim = 0x7f020005;

    public static final int mtrl_chip_state_list_anim = 0x7f020006;

    public static final int mtrl_fab_hide_motion_spec = 0x7f020007;

    public static final int mtrl_fab_show_motion_spec = 0x7f020008;

    public static final int mtrl_fab_transformation_sheet_collapse_spec = 0x7f020009;

    public static final int mtrl_fab_transformation_sheet_expand_spec = 0x7f02000a;
}
