/*
 * Holds integer identifiers for array resources, which code reads through Resources calls such as
 * getStringArray.
 */
package com.soltator.android.views;

public final class R$array {
    public static final int br_state_codes = 2130903040;
    public static final int br_state_codes_shipping = 2130903041;
    public static final int br_states = 2130903042;
    public static final int br_states_shipping = 2130903043;
    public static final int category_private_list = 2130903044;
    public static final int category_private_list_constants = 2130903045;
    public static final int category_public_list = 2130903046;
    public static final int category_public_list_constants = 2130903047;
    /**
     * The value jumps from 2130903047 to 2130903173 here, so IDs cannot be worked out from a
     * neighbour's.
     */
    public static final int us_state_codes = 2130903173;
    public static final int us_states = 2130903174;

    public R$array() {
    }
}
