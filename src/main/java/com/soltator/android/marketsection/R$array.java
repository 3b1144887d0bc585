/*
 * Gives the IDs of array resources, read with Resources.getStringArray(id) or
 * obtainTypedArray(id), which return the packaged contents rather than this number. Values share
 * type byte 0x03, so 0x7f030083 is entry 0x83, which is 131.
 */
package com.soltator.android.marketsection;

public final class R$array {

    public static final int br_state_codes = 0x7f030000;

    public static final int br_state_codes_shipping = 0x7f030001;

    public static final int br_states = 0x7f030002;

    public static final int br_states_shipping = 0x7f030003;

    public static final int category_private_list = 0x7f030004;

    public static final int category_private_list_constants = 0x7f030005;

    public static final int category_public_list = 0x7f030006;

    public static final int category_public_list_constants = 0x7f030007;

    public static final int shipping_types = 0x7f030083;

    public static final int us_state_codes = 0x7f030085;

    public static final int us_states = 0x7f030086;
}
