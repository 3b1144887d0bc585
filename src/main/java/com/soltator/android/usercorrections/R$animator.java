/*
 * Holds the integer IDs of animator resources as compile-time constants, so each value is copied
 * into the code that uses it. The values start at 2130837504, which is 0x7F020000, one type block
 * above the animation IDs, and run without gaps through index 10.
 */
package com.soltator.android.usercorrections;

public final class R$animator {
  public static final int com_mixpanel_android_slide_down = 2130837504;
  
  public static final int design_appbar_state_list_animator = 2130837505;
  
  public static final int design_fab_hide_motion_spec = 2130837506;
  
  public static final int design_fab_show_motion_spec = 2130837507;
  
  public static final int mtrl_btn_state_list_anim = 2130837508;
  
  public static final int mtrl_btn_unelevated_state_list_anim = 2130837509;
  
  public static final int mtrl_chip_state_list_anim = 2130837510;
  
  public static final int mtrl_fab_hide_motion_spec = 2130837511;
  
  public static final int mtrl_fab_show_motion_spec = 2130837512;
  
  public static final int mtrl_fab_transformation_sheet_collapse_spec = 2130837513;
  
  public static final int mtrl_fab_transformation_sheet_expand_spec = 2130837514;
  
  public R$animator() {
  
  
  
  }
}
