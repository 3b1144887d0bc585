/*
 * Row callback for CartItemsSection: run() calls notifyItemChanged on the section for the position
 * captured at construction, and it is used for extra-vintage rows.
 */
package app.market.section.panels;

import app.location.CartItemCallback;

public class CartItemChangedCallback implements CartItemCallback {

    public final CartItemsSection adapter;
    public final int position;

    public CartItemChangedCallback(CartItemsSection adapter, int position) {
        this.adapter = adapter;
        this.position = position;
    }

    @Override
    public void run() {
        adapter.notifyItemChanged(position);
    }
}
