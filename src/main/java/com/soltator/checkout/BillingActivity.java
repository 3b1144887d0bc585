package com.soltator.checkout;

/**
 * The billing step of checkout (see {@link BillingBaseActivity}); the payment page returns here
 * through {@link BillingBaseActivity#buildCartUrl}.
 */
public class BillingActivity extends BillingBaseActivity {
}
