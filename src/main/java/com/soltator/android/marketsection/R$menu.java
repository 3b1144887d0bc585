/*
 * Maps menu resources to IDs for MenuInflater.inflate(id, menu), which adds the resource's items
 * to the given menu. Inflating the same ID twice into one menu therefore adds its items twice.
 * Values share type byte 0x0d.
 */
package com.soltator.android.marketsection;

public final class R$menu {

    public static final int add_source_menu = 0x7f0d0004;

    public static final int all_merchants_search_menu = 0x7f0d0006;

    public static final int done = 0x7f0d0011;

    public static final int filter_search_menu = 0x7f0d0012;

    public static final int menu_market = 0x7f0d0017;

    public static final int menu_merchant = 0x7f0d0018;

    public static final int menu_shopping_cart = 0x7f0d0019;

    public static final int more_filters_menu = 0x7f0d001a;

    public static final int payment_auth_web_view_menu = 0x7f0d0028;

    public static final int select_shipping_destination = 0x7f0d0031;

    public static final int wine_explorer = 0x7f0d0041;
}
