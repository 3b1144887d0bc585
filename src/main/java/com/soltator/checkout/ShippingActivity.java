package com.soltator.checkout;

/** The shipping step of checkout (see {@link ShippingBaseActivity}). */
public class ShippingActivity extends ShippingBaseActivity {
}
