package com.soltator.android.marketsection.activities;

import android.os.Bundle;

import androidx.fragment.app.Fragment;

import com.android.vivino.jsonModels.CheckoutPrice;
import com.android.vivino.restmanager.vivinomodels.CartItemBackend;
import com.soltator.android.R;
import com.soltator.android.activities.BaseActivity;

import app.filter.ui.QuantityPickerDialog;
import app.shoppingcart.AddedToCartFragment;

/**
 * The added-to-cart screen a buy button's quantity picker opens: the cart of the extra
 * {@link #ARG_SHOPPING_CART_ID} with the {@link #ARG_BOTTLE_ADDED_TO_CART} bottles just added
 * ({@link AddedToCartFragment}). Quantities picked on its rows go to that fragment.
 */
public class AddedToCartActivity extends BaseActivity implements QuantityPickerDialog.PickerListener {

    public static final String ARG_SHOPPING_CART_ID = "ARG_SHOPPING_CART_ID";
    public static final String ARG_BOTTLE_ADDED_TO_CART = "ARG_BOTTLE_ADDED_TO_CART";

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_shopping_cart);
        if (savedInstanceState == null) {
            getSupportFragmentManager().beginTransaction()
                    .add(R.id.fragment_container, AddedToCartFragment.newInstance(getIntent().getLongExtra(ARG_SHOPPING_CART_ID, 0))).commit();
        }
    }

    @Override
    public void onAddToCart(CartItemBackend item, CheckoutPrice price, int quantity) {
        Fragment fragment = getSupportFragmentManager().findFragmentById(R.id.fragment_container);
        if (fragment instanceof AddedToCartFragment) ((AddedToCartFragment) fragment).onAddToCart(item, price, quantity);
    }
}
