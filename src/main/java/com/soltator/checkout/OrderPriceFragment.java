package com.soltator.checkout;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.TextView;

import androidx.appcompat.widget.SwitchCompat;
import androidx.core.widget.NestedScrollView;
import androidx.fragment.app.Fragment;

import com.android.vivino.MainApplication;
import com.android.vivino.restmanager.vivinomodels.CartBackend;
import com.android.vivino.restmanager.vivinomodels.OptionBackend;
import com.android.vivino.views.TextUtils;

import java.math.BigDecimal;

import app.base.shop.cart.CheckoutListener;
import app.location.CartManager;
import app.network.NetworkUtils;
import core.location.BandCarousel;

/**
 * The price part of the review-order screen: subtotal, shipping (and the chosen shipping option),
 * total, the shipping option (chosen on its own screen), the ice pack switch of carts that can ship one, the delivery instructions of carts that
 * need them, and the payment method: the one chosen before checkout (ARG_PAYMENT_METHOD of the
 * screen), else PayPal at a merchant that takes it, else the card. A Google Pay order goes on
 * with the Google Pay button instead of Next.
 */
public class OrderPriceFragment extends Fragment {

    /** How an order is paid; CREDIT_CARD goes through the card form (its ordinal, 1, is relied on). */
    public enum PaymentMethod {
        GOOGLE_PAY, CREDIT_CARD, PAYPAL
    }

    /** The screen hosting the price part. */
    public interface PaymentListener {
        void onPaymentMethodChanged(PaymentMethod paymentMethod);

        void setGooglePayVisibility(int visibility);

        void setNextButtonVisibility(int visibility);

        void showProgress();

        void hideProgress();
    }

    public long cartId;
    public CartBackend cart;
    public PaymentListener listener;
    public CheckoutListener checkoutListener;
    public BandCarousel bandListener;
    public OptionBackend option;
    public PaymentMethod paymentMethod = PaymentMethod.CREDIT_CARD;
    public static final int REQUEST_SHIPPING_OPTION = 7;

    private TextView subtotal, shipping, total, shippingOption, payment;
    private SwitchCompat icePack;
    private EditText instructions;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View root = inflater.inflate(R.layout.fragment_order_price, container, false);
        subtotal = root.findViewById(R.id.order_subtotal);
        shipping = root.findViewById(R.id.order_shipping);
        total = root.findViewById(R.id.order_total);
        shippingOption = root.findViewById(R.id.shipping_option);
        payment = root.findViewById(R.id.payment_method);
        icePack = root.findViewById(R.id.ice_pack);
        instructions = root.findViewById(R.id.delivery_instructions);
        PaymentMethod chosen = (PaymentMethod) requireActivity().getIntent().getSerializableExtra("ARG_PAYMENT_METHOD");
        if (chosen != null) paymentMethod = chosen;
        shippingOption.setOnClickListener(v -> startActivityForResult(new Intent(getContext(), ShippingOptionsActivity.class)
                .putExtra("ARG_SHOPPING_CART_ID", cartId), REQUEST_SHIPPING_OPTION));
        icePack.setOnCheckedChangeListener((button, checked) -> {
            if (button.isPressed() && bandListener != null) bandListener.onIcePackChecked(checked);
        });
        return root;
    }

    /** A shipping option chosen on its screen is named and changes the cart: it is loaded again. */
    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        if (requestCode == REQUEST_SHIPPING_OPTION && resultCode == Activity.RESULT_OK && checkoutListener != null) {
            if (data != null) setOption((OptionBackend) data.getSerializableExtra("selected_option"));
            checkoutListener.loadCart();
        }
        super.onActivityResult(requestCode, resultCode, data);
    }

    public void setCartId(long cartId) {
        this.cartId = cartId;
    }

    public void setListener(PaymentListener listener) {
        this.listener = listener;
    }

    public void setCheckoutListener(CheckoutListener checkoutListener) {
        this.checkoutListener = checkoutListener;
    }

    public void setBandListener(BandCarousel bandListener) {
        this.bandListener = bandListener;
    }

    public void setOption(OptionBackend option) {
        this.option = option;
    }

    public String getShippingInstructions() {
        return instructions == null ? null : instructions.getText().toString().trim();
    }

    /** Scrolls the screen to the delivery instructions and puts the cursor there. */
    public void scrollTo(NestedScrollView scrollView) {
        View root = getView();
        if (root != null) {
            scrollView.smoothScrollTo(0, root.getTop() + instructions.getTop());
            instructions.requestFocus();
        }
    }

    public PaymentMethod getPaymentMethod() {
        return paymentMethod;
    }

    public void setPaymentMethod(PaymentMethod paymentMethod) {
        this.paymentMethod = paymentMethod;
        bindPayment();
        if (listener != null) listener.onPaymentMethodChanged(paymentMethod);
    }

    /** Whether the user chose Google Pay before checkout. */
    public boolean isGooglePay() {
        return requireActivity().getIntent().getSerializableExtra("ARG_PAYMENT_METHOD") == PaymentMethod.GOOGLE_PAY;
    }

    /** Clears the figures until the cart is bound again. */
    public void reset() {
        if (subtotal == null) return;
        subtotal.setText(null);
        shipping.setText(null);
        total.setText(null);
    }

    /** Binds the cart held under this part's cart id again. */
    public void refresh() {
        CartBackend held = CartManager.getCart(cartId);
        if (held != null) setCart(held);
    }

    public void setCart(CartBackend cart) {
        if (this.cart == null && NetworkUtils.isPayPalSupported(cart) && requireActivity().getIntent().getSerializableExtra("ARG_PAYMENT_METHOD") == null) {
            paymentMethod = PaymentMethod.PAYPAL;
        }
        this.cart = cart;
        if (subtotal == null) return;
        subtotal.setText(getString(R.string.checkout_subtotal, price(cart.subtotal_amount)));
        shipping.setText(getString(R.string.checkout_shipping, price(cart.shipping_amount)));
        total.setText(getString(R.string.checkout_total, price(cart.total_amount)));
        shippingOption.setText(option != null ? getString(R.string.checkout_shipping_option, option.name) : getString(R.string.checkout_choose_shipping_option));
        icePack.setVisibility(cart.supportsIcePack() ? View.VISIBLE : View.GONE);
        icePack.setChecked(cart.ice_pack);
        instructions.setVisibility(cart.isShippingOptionRequired() ? View.VISIBLE : View.GONE);
        bindPayment();
        if (listener != null) {
            boolean googlePay = paymentMethod == PaymentMethod.GOOGLE_PAY;
            listener.setGooglePayVisibility(cart.valid && googlePay ? View.VISIBLE : View.GONE);
            listener.setNextButtonVisibility(cart.valid && !googlePay ? View.VISIBLE : View.GONE);
        }
        if (checkoutListener != null && !cart.valid && cart.invalid_message != null) {
            checkoutListener.onErrorMessage(cart.invalid_message);
        }
    }

    private void bindPayment() {
        if (payment == null) return;
        payment.setText(paymentMethod == PaymentMethod.GOOGLE_PAY ? R.string.checkout_payment_google_pay
                : paymentMethod == PaymentMethod.PAYPAL ? R.string.checkout_payment_paypal : R.string.checkout_payment_card);
    }

    private String price(BigDecimal amount) {
        return TextUtils.avgPriceFormatterWithZeroes(amount == null ? 0 : amount.doubleValue(), cart.currency, MainApplication.locale);
    }
}
