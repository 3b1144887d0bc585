/*
 * Chooses the fragment for the container on first creation only: a single cart when the intent has
 * a cart id, else the overview of every cart. Its listener callbacks close the screen when the
 * overview runs out of carts and pass picked quantities to the single-cart fragment.
 */
package com.soltator.android.marketsection.activities;

import android.os.Bundle;

import androidx.fragment.app.Fragment;

import com.android.vivino.jsonModels.CheckoutPrice;
import com.android.vivino.restmanager.vivinomodels.CartItemBackend;
import com.soltator.android.R;
import com.soltator.android.activities.BaseActivity;

import java.util.ArrayList;

import app.filter.ui.QuantityPickerDialog;
import app.location.CartManager;
import app.shoppingcart.CartsOverviewListener;
import app.shoppingcart.ShoppingCartFragment;
import app.shoppingcart.ShoppingCartsOverviewFragment;

/**
 * Shows the cart of the extra ARG_SHOPPING_CART_ID (with the wines of "unavailable_vintages"),
 * or every cart without it. A cart no longer held, or an overview with no cart, closes the screen.
 * Quantities picked in the cart go to the cart's fragment.
 */
public class ShoppingCartActivity extends BaseActivity implements CartsOverviewListener, QuantityPickerDialog.PickerListener {

    public static final String ARG_SHOPPING_CART_ID = "ARG_SHOPPING_CART_ID";

    @Override
    @SuppressWarnings("unchecked")
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_shopping_cart);
        // On recreation the fragment manager restores the fragment already added, so returning
        // here avoids adding a second one and skips the cart check.
        if (savedInstanceState != null) return;
        Fragment fragment;
        if (getIntent().hasExtra(ARG_SHOPPING_CART_ID)) {
            long cartId = getIntent().getLongExtra(ARG_SHOPPING_CART_ID, 0);
            // The id is checked against the carts CartManager holds, so an id with no held cart
            // closes the screen instead of opening an empty one.
            if (CartManager.getCart(cartId) == null) {
                finish();
                return;
            }
            // The unavailable-vintages list is an unchecked cast and is null when the extra is
            // absent; the merchant offer flag defaults to false.
            fragment = ShoppingCartFragment.newInstance(cartId,
                    (ArrayList<Long>) getIntent().getSerializableExtra("unavailable_vintages"), getIntent().getBooleanExtra("ARG_OFFER_MERCHANT", false));
        } else {
            fragment = new ShoppingCartsOverviewFragment();
        }
        getSupportFragmentManager().beginTransaction().add(R.id.fragment_container, fragment).commit();
    }

    @Override
    public void onCartsEmpty() {
        finish();
    }

    @Override
    public void onAddToCart(CartItemBackend item, CheckoutPrice price, int quantity) {
        Fragment fragment = getSupportFragmentManager().findFragmentById(R.id.fragment_container);
        // While the overview is shown, or before any fragment is attached, the instanceof test
        // fails and the pick is dropped.
        if (fragment instanceof ShoppingCartFragment) ((ShoppingCartFragment) fragment).onAddToCart(item, price, quantity);
    }
}
