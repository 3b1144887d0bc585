/*
 * Holds the IDs of interpolator resources, which AnimationUtils.loadInterpolator(context, id)
 * loads to shape an animation's timing curve. All of them share type byte 0x0b.
 */
package com.soltator.android.marketsection;

public final class R$interpolator {

    public static final int mtrl_fast_out_linear_in = 0x7f0b0000;

    public static final int mtrl_fast_out_slow_in = 0x7f0b0001;

    public static final int mtrl_linear = 0x7f0b0002;

    public static final int mtrl_linear_out_slow_in = 0x7f0b0003;
}
