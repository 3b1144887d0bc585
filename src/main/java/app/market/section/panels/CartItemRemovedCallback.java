/*
 * Row callback for CartItemsSection: run() calls notifyItemChanged on the section for the position
 * captured at construction, and it is passed with cart-item rows.
 */
package app.market.section.panels;

import app.location.CartItemCallback;

public class CartItemRemovedCallback implements CartItemCallback {

    public final CartItemsSection adapter;
    public final int position;

    public CartItemRemovedCallback(CartItemsSection adapter, int position) {
        this.adapter = adapter;
        this.position = position;
    }

    @Override
    public void run() {
        adapter.notifyItemChanged(position);
    }
}
