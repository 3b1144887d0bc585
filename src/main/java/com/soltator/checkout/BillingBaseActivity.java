/*
 * Runs the billing step of checkout, where the user gives a billing address and, for card payment,
 * either keeps a saved card or enters or scans a new one. onCreate reads the cart, purchase order,
 * prefill data, payment method and optional billing state from the launching intent, fills the
 * address form and card views from whichever source applies, and wires the listeners. The next
 * button validates the form. For a new card it builds a Stripe Card and asks Stripe for a card
 * source, handing the reply to a CardSourceCallback; otherwise it calls submitOrder, which writes
 * the billing address into the order and passes it to PlaceOrderActivity. The cardEdited flag,
 * both switches and the card view visibilities are the shared state, saved in onSaveInstanceState
 * and read back in onCreate.
 */
package com.soltator.checkout;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.transition.TransitionManager;
import android.util.Log;
import android.view.MenuItem;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.view.inputmethod.InputMethodManager;
import android.widget.AutoCompleteTextView;
import android.widget.Button;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.appcompat.app.ActionBar;
import androidx.appcompat.widget.SwitchCompat;
import androidx.fragment.app.Fragment;

import com.android.vivino.MainApplication;
import com.android.soltator.databasemanager.othermodels.Address;
import com.android.vivino.jsonModels.Billing;
import com.android.vivino.jsonModels.Payment;
import com.android.vivino.jsonModels.PurchaseOrderBody;
import com.android.vivino.jsonModels.PurchaseOrderPreFill;
import com.android.vivino.restmanager.vivinomodels.CartBackend;
import com.android.vivino.views.ViewUtils;
import com.google.android.material.textfield.TextInputLayout;
import com.stripe.android.Stripe;
import com.stripe.android.exception.StripeException;
import com.stripe.android.model.Card;
import com.stripe.android.model.SourceParams;
import com.soltator.android.CoreApplication;
import com.soltator.android.activities.BaseActivity;

import app.common.ErrorParser;
import androidx.fragment.app.FragmentTransaction;

import app.api.ApiProvider;
import app.location.CartManager;
import app.dialogs.ErrorDialog;
import app.jobs.CheckPurchaseOrderJob;
import app.common.CollectionHelper;
import app.analytics.MarketEvent.AnalyticsEvent;
import app.shop.checkout.AddressFieldsListener;
import app.shop.checkout.CardNumberWatcher;
import app.shop.checkout.CardSourceCallback;
import app.shop.checkout.MonthWatcher;
import app.market.checkout.StateAdapter;
import app.shop.checkout.YearWatcher;
import app.market.checkout.form.AddressForm;
import app.network.NetworkUtils;

import io.card.payment.CardIOActivity;
import io.card.payment.CreditCard;

import java.io.Serializable;
import java.util.HashSet;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

/**
 * Contains the logic for the billing info screen.
 */
public class BillingBaseActivity extends BaseActivity {
    public static final String LOG_TAG = BillingBaseActivity.class.getSimpleName();
    /**
     * Loaded in onCreate from CartManager using the ARG_SHOPPING_CART_ID extra and reloaded by id
     * in onResume. Its shipping_country picks the address form layout and state handling, and its
     * currency is set on every Stripe card built here.
     */
    public CartBackend cart;
    public Button nextButton;
    /**
     * Read from the PURCHASE_ORDER extra. onCreate uses its payment to refill the form, and
     * onActivityResult clears that payment when PlaceOrderActivity returns cancelled. submitOrder
     * reads the order from the intent extras rather than from this field.
     */
    public PurchaseOrderBody purchaseOrder;
    public View progressBarContainer;
    public View monthYearContainer;
    public TextInputLayout monthLayout;
    public TextInputLayout yearLayout;
    public EditText month;
    public EditText year;
    public EditText creditCardNumber;
    public SwitchCompat sameAddressSwitch;
    public LinearLayout addressFieldContainer;
    /**
     * Optional prefill from the intent. If its billing data fails
     * CheckPrefilDataActivity.isBillingValid, the new-card form is forced by setting cardEdited.
     */
    public PurchaseOrderPreFill preFill;
    public Stripe stripe;
    /**
     * Read from the ARG_PAYMENT_METHOD extra. The next button branches on its ordinal, and only
     * CREDIT_CARD makes the card container visible.
     */
    public OrderPriceFragment.PaymentMethod paymentMethod;
    public View cvcContainer;
    public EditText cvc;
    public EditText existingCreditCard;
    public EditText existingMonth;
    public EditText existingYear;
    public View editCardButton;
    public View creditCardView;
    public View existingCreditCardView;
    public View creditCardContainer;
    public View scanCardContainer;
    /**
     * Brand of the saved card shown in the existing-card view. It sets the type icon and is kept
     * across recreation through the saved state.
     */
    public String existingCardType;
    public ImageView existingCreditCardTypeIcon;
    public SwitchCompat rememberCardSwitch;
    /**
     * Request code for the card.io scanner. It differs from code 1, which is used when
     * PlaceOrderActivity is started, so onActivityResult can tell the two replies apart.
     */
    public int cardIoRequestCode = 100;
    /**
     * True when the new-card form is in use, so the next button validates and tokenizes the typed
     * card. False means the existing card is kept and the order is submitted without a new source.
     * It becomes true when there is no usable saved card, when the prefill is invalid, or when
     * showNewCardForm finishes its animation.
     */
    public boolean cardEdited;
    public View scanCardButton;
    public ImageView creditCardTypeIcon;
    public AddressForm addressForm;
    /**
     * Copy of cart.shipping_country taken at creation. The values "us" and "br" get a state
     * dropdown and conversion between state names and state codes.
     */
    public String shippingCountry;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_billing);

        ViewUtils.setActionBarTypeface(this);
        ActionBar supportActionBar = getSupportActionBar();
        if (supportActionBar != null) {
            supportActionBar.setDisplayHomeAsUpEnabled(true);
            supportActionBar.setHomeButtonEnabled(true);
        }

        // Stores the screen start time under the key that later analytics events pass to
        // CollectionHelper.getElapsedTime as "activity_start_time".
        Log.w(LOG_TAG, "activity_start_time" + System.currentTimeMillis());
        ApiProvider.getInstance().getPreferences().edit().putLong("activity_start_time", System.currentTimeMillis()).apply();

        preFill = (PurchaseOrderPreFill) getIntent().getSerializableExtra("PURCHASE_ORDER_PREFILL");
        if (preFill != null && !CheckPrefilDataActivity.isBillingValid(preFill.billing))
            cardEdited = true;

        // A missing cart id defaults to 0. The cart must resolve, because shipping_country is read
        // from it on the next lines.
        cart = CartManager.getCart(getIntent().getLongExtra("ARG_SHOPPING_CART_ID", 0));
        creditCardContainer = findViewById(R.id.credit_card_container);
        addressFieldContainer = findViewById(R.id.address_field_container);
        addressForm = NetworkUtils.createAddressForm(this, cart.shipping_country, addressFieldContainer, false, preFill);
        scanCardContainer = findViewById(R.id.scan_card_container);
        scanCardButton = findViewById(R.id.scan_card_big_button);
        nextButton = findViewById(R.id.next);
        progressBarContainer = findViewById(R.id.progressBarContainer);

        creditCardNumber = findViewById(R.id.credit_card);

        monthYearContainer = findViewById(R.id.container_month_year);
        monthLayout = findViewById(R.id.month_til);
        month = findViewById(R.id.month);
        yearLayout = findViewById(R.id.year_til);
        year = findViewById(R.id.year);

        cvcContainer = findViewById(R.id.container_cvc);
        cvc = findViewById(R.id.cvc);

        creditCardView = findViewById(R.id.credit_card_view);
        existingCreditCardView = findViewById(R.id.existing_credit_card_view);

        existingCreditCard = findViewById(R.id.existing_credit_card);
        existingMonth = findViewById(R.id.existing_month);
        existingYear = findViewById(R.id.existing_year);

        editCardButton = findViewById(R.id.edit_card);

        creditCardTypeIcon = findViewById(R.id.credit_card_type);
        existingCreditCardTypeIcon = findViewById(R.id.existing_credit_card_type);

        // This Stripe client, built from the publishable key resource, is used only by the next
        // button to create card sources.
        stripe = new Stripe(this, getString(R.string.STRIPE_PUBLISHABLE_KEY));
        paymentMethod = (OrderPriceFragment.PaymentMethod) getIntent().getSerializableExtra("ARG_PAYMENT_METHOD");

        // The onclick method for the scan card button.
        View.OnClickListener scanCardOnClickListener = view -> {
            // The tap logs an analytics event and also resets the stored screen start time, so the
            // "Screen - Spent time" reported when the scan returns counts from the tap. The extras
            // ask card.io to hide its logo, skip its confirmation and manual-entry screens and
            // keep the app theme. The scan result comes back through onActivityResult under
            // cardIoRequestCode.
            final Intent scanIntent = new Intent(BillingBaseActivity.this, CardIOActivity.class);
            Log.w(LOG_TAG, "activity_start_time" + System.currentTimeMillis());
            ApiProvider.getInstance().getPreferences().edit().putLong("activity_start_time", System.currentTimeMillis()).apply();
            AnalyticsEvent event = AnalyticsEvent.CHECKOUT_FLOW_BUTTON_SCAN_YOUR_CARD;
            Serializable [] params = {
                    "Existing customer", ApiProvider.getInstance().getPreferences().getBoolean("returning_customer", false),
                    "Screen - Spent time", CollectionHelper.getElapsedTime("activity_start_time", 0L, System.currentTimeMillis()),
                    "Flow - Spent time", CollectionHelper.getElapsedTime("checkout_flow_start_time", 0L, System.currentTimeMillis())};
            CoreApplication.instance.onAnalyticsEvent(event, params);

            scanIntent.putExtra("io.card.payment.hideLogo", true);
            scanIntent.putExtra("io.card.payment.suppressConfirmation", true);
            scanIntent.putExtra("io.card.payment.suppressManual", true);
            scanIntent.putExtra("io.card.payment.keepApplicationTheme", true);
            startActivityForResult(scanIntent, cardIoRequestCode);
        };
        shippingCountry = cart.shipping_country;
        // Only US and Brazilian addresses get the state suggestion list. When the keyboard's next
        // action fires, the typed text is looked up with Address.getStateName. A null result
        // returns true, which consumes the action so focus stays on the field. Otherwise the text
        // is replaced with the full name, and returning false lets the default next action run.
        if ("us".equals(shippingCountry) || "br".equals(shippingCountry)) {
            StateAdapter statesAdapter = new StateAdapter(this, shippingCountry, false, R.layout.simple_dropdown_item_1line);
            // Any exception while attaching the adapter or listener is swallowed, which leaves a
            // plain state field with no suggestions.
            try {
                AutoCompleteTextView statesView = addressForm.getStateView();
                statesView.setAdapter(statesAdapter);
                statesView.setOnEditorActionListener((textView, actionId, event1) -> {
                    if (actionId == EditorInfo.IME_ACTION_NEXT) {
                        String text = textView.getText().toString();
                        String code = Address.getStateName(text, shippingCountry, false, textView.getContext());
                        if (code == null) {
                            return true;
                        } else {
                            // Replace with full state name
                            textView.setText(code);
                        }
                    }
                    return false;
                });
            } catch (Exception e) {
                // Do nothing
            }
        }
        sameAddressSwitch = findViewById(R.id.sameAddress);
        rememberCardSwitch = findViewById(R.id.rememberCard);
        // Toggling this switch only logs analytics. Its value is read later, when next is tapped
        // and when state is saved.
        rememberCardSwitch.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton compoundButton, boolean b) {
                logRememberCardSwitch();
            }
        });

        // The name field defaults to the stored first and last names joined by a space; for
        // example "Ana" and "" give "Ana ". The prefill branches below overwrite it when they have
        // an address.
        addressForm.setText(addressForm.nameField, String.format("%s %s", CollectionHelper.getString("pref_key_first_name", ""), CollectionHelper.getString("pref_key_last_name", "")));
        // When checked, the billing fields are hidden with an animated transition. When unchecked,
        // they are shown, and focus moves to the name field if it is empty.
        sameAddressSwitch.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton compoundButton, boolean b) {
                TransitionManager.beginDelayedTransition(addressFieldContainer);
                if (b) {
                    addressFieldContainer.setVisibility(View.GONE);
                } else {
                    addressFieldContainer.setVisibility(View.VISIBLE);
                    if (addressForm.isEmpty(addressForm.nameField)) {
                        addressForm.nameField.getEditText().requestFocus();
                    }
                }

                logSameAddressSwitch();
            }
        });
        this.purchaseOrder = (PurchaseOrderBody) getIntent().getSerializableExtra("PURCHASE_ORDER");

        nextButton.setOnClickListener(view -> {
            // Stores the remember-card choice in the static rememberCardChoice, which every
            // instance shares and which outlives this activity.
            showProgress();
            boolean rememberCardChecked = rememberCardSwitch.isChecked();
            rememberCardChoice = rememberCardChecked;
            AnalyticsEvent event = AnalyticsEvent.CHECKOUT_FLOW_BUTTON_NEXT;
            Serializable [] params = {
                    "Parent", "Billing info", "Next screen", "Review order",
                    "Screen - Spent time", CollectionHelper.getElapsedTime("activity_start_time", 0L, System.currentTimeMillis()),
                    "Flow - Spent time", CollectionHelper.getElapsedTime("checkout_flow_start_time", 0L, System.currentTimeMillis())};
            CoreApplication.instance.onAnalyticsEvent(event, params);
            // Address fields are checked only when billing differs from shipping. If any required
            // field is empty, a validation event listing those fields is logged and the tap ends
            // with the progress hidden.
            if (!sameAddressSwitch.isChecked()) {
                HashSet<String> emptyFields = addressForm.getEmptyFields(BillingBaseActivity.this, cart.shipping_country, false);
                if (!emptyFields.isEmpty()) {
                    event = AnalyticsEvent.CHECKOUT_FLOW_VALIDATION_ERROR_BILLING_DETAILS_SCREEN;
                    params = new Serializable[]{
                            "Existing customer", ApiProvider.getInstance().getPreferences().getBoolean("returning_customer", false),
                            "Empty fields", emptyFields
                    };
                    CoreApplication.instance.onAnalyticsEvent(event, params);
                    hideProgress();
                    return;
                }
            }
            // Ordinals other than 1 submit with no source id. For ordinal 1, a card being edited
            // is validated and sent to Stripe, and an unedited saved card is submitted as it is.
            if (paymentMethod.ordinal() != 1) {
                submitOrder(null);
            } else if (cardEdited) {
                ImageView cardTypeIcon = creditCardTypeIcon;
                EditText cvc = BillingBaseActivity.this.cvc;
                View monthYearContainer = findViewById(R.id.container_month_year);
                View cvcContainer = findViewById(R.id.container_cvc);

                TextView creditCardNumber = findViewById(R.id.credit_card);
                TextView month = findViewById(R.id.month);
                TextView year = findViewById(R.id.year);
                TextView cvc2 = findViewById(R.id.cvc);
                TextInputLayout creditCardTil = findViewById(R.id.credit_card_til);
                TextInputLayout monthTil = findViewById(R.id.month_til);
                TextInputLayout yearTil = findViewById(R.id.year_til);
                TextInputLayout cvcTil = findViewById(R.id.container_cvc);

                Integer errorStringID = null;
                boolean shouldAnimate = true;

                // Clears the errors left by the previous attempt so only this attempt's problems
                // are shown.
                creditCardTil.setError(null);
                monthTil.setError(null);
                yearTil.setError(null);
                cvcTil.setError(null);

                // Each later validator call is the left operand of &&, so it always runs and shows
                // its own error even after an earlier field failed. For example, a bad number and
                // an empty month both get marked on the same tap.
                boolean validCardNumber = NetworkUtils.validateCardNumber(BillingBaseActivity.this, creditCardNumber, monthYearContainer, shouldAnimate, cardTypeIcon,
                        cvc, creditCardTil);
                validCardNumber = NetworkUtils.validateMonth(BillingBaseActivity.this, month, year, cvcContainer, shouldAnimate, monthTil, yearTil) && validCardNumber;
                validCardNumber = NetworkUtils.validateYear(BillingBaseActivity.this, month, year, cvcContainer, shouldAnimate, yearTil) && validCardNumber;
                validCardNumber = NetworkUtils.validateExpiryDate(BillingBaseActivity.this, month, year, cvcContainer, shouldAnimate, monthTil, yearTil) && validCardNumber;

                boolean valid = true;
                // An empty CVC gives "required". Otherwise a Card holding only the CVC is asked to
                // validate it, and a failure gives "invalid".
                if (TextUtils.isEmpty(cvc2.getText())) {
                    errorStringID = R.string.required;
                    valid = false;
                } else if (!new Card.Builder(null, null, null, cvc2.getText().toString()).build().validateCVC()) {
                    errorStringID = R.string.invalid;
                    valid = false;
                }

                if (errorStringID != null) {
                    cvcTil.setError(getString(errorStringID));
                }

                valid = valid && validCardNumber;

                if (valid) {
                    final String number = creditCardNumber.getText().toString();
                    int mon = Integer.parseInt(month.getText().toString());
                    int yea = Integer.parseInt(year.getText().toString());
                    String cvcS = cvc2.getText().toString();
                    Card card;
                    PurchaseOrderBody order = (PurchaseOrderBody) getIntent().getSerializableExtra("PURCHASE_ORDER");

                    // For a separate billing address, the state is turned into a code for US and
                    // Brazil and sent as typed for other countries. Otherwise the shipping address
                    // from the order extra fills the card. In both cases the country is the
                    // shipping country.
                    if (!sameAddressSwitch.isChecked()) {
                        String stateCode = null;
                        if ("us".equals(shippingCountry) || "br".equals(shippingCountry)) {
                            stateCode = Address.getStateCode(addressForm.getState(), shippingCountry, BillingBaseActivity.this);
                        } else {
                            stateCode = addressForm.getState();
                        }
                        card = new Card.Builder(number, mon, yea, cvcS)
                                .name(addressForm.getText(addressForm.nameField))
                                .addressLine1(addressForm.getText(addressForm.streetField))
                                .addressLine2(addressForm.getText(addressForm.street2Field))
                                .addressCity(addressForm.getText(addressForm.cityField))
                                .addressState(stateCode)
                                .addressZip(addressForm.getText(addressForm.zipField))
                                .addressCountry(shippingCountry)
                                .currency(cart.currency.getCurrencyCode())
                                .build();
                    } else {
                        card = new Card.Builder(number, mon, yea, cvcS)
                                .name(order.shipping.address.name)
                                .addressLine1(order.shipping.address.street)
                                .addressLine2(order.shipping.address.street2)
                                .addressCity(order.shipping.address.city)
                                .addressState(order.shipping.address.state)
                                .addressZip(order.shipping.address.zip)
                                .addressCountry(shippingCountry)
                                .currency(cart.currency.getCurrencyCode())
                                .build();
                    }

                    // Keeps the progress shown and the keyboard hidden while the asynchronous
                    // Stripe request runs.
                    showProgress();
                    // Create card.
                    SourceParams cardSource = SourceParams.createCardParams(card);
                    // Source creation is asynchronous. CardSourceCallback receives this activity
                    // and the card and handles both the reply and any failure.
                    stripe.createSource(cardSource, new CardSourceCallback(this, card));
                } else {
                    // On invalid input, the progress is hidden and the field errors set above stay
                    // visible.
                    hideProgress();
                }
            } else {
                // Card payment with the saved card kept. When the order already has a payment,
                // submitOrder reuses its stripe_token, so passing null does not clear it.
                submitOrder(null);
            }
        });

        scanCardButton.setOnClickListener(scanCardOnClickListener);

        creditCardNumber.addTextChangedListener(new CardNumberWatcher(this));

        month.addTextChangedListener(new MonthWatcher(this));

        year.addTextChangedListener(new YearWatcher(this));



        // Fresh start, in priority order: an existing payment on the order (the user came back
        // from the review step), then the prefill when the remember-card preference is on, then
        // nothing.
        if (savedInstanceState == null) {
            // A payment address fills the form and turns off same-as-shipping. A payment without
            // an address means billing matched shipping.
            if (this.purchaseOrder.payment != null) {
                Address address = this.purchaseOrder.payment.address;
                if (address != null) {
                    addressForm.setText(addressForm.nameField, address.name);
                    addressForm.setText(addressForm.companyField, purchaseOrder.payment.address.company);
                    addressForm.setText(addressForm.vatNumberField, purchaseOrder.payment.address.vat_number);
                    addressForm.setText(addressForm.vatCodeField, purchaseOrder.payment.address.vat_code);
                    addressForm.setText(addressForm.streetField, purchaseOrder.payment.address.street);
                    addressForm.setText(addressForm.street2Field, purchaseOrder.payment.address.street2);
                    addressForm.setText(addressForm.cityField, purchaseOrder.payment.address.city);
                    addressForm.setText(addressForm.zipField, purchaseOrder.payment.address.zip);
                    // Set state
                    if ("us".equals(purchaseOrder.payment.address.country) || "br".equals(purchaseOrder.payment.address.country)) {
                        // Stored state codes are turned into display names for the field. An empty
                        // result leaves the field as it is.
                        String stateCode = purchaseOrder.payment.address.getStateName(BillingBaseActivity.this);
                        if (!TextUtils.isEmpty(stateCode)) {
                            addressForm.setState(stateCode);
                        }
                    } else {
                        addressForm.setState(purchaseOrder.payment.address.state);
                    }
                    sameAddressSwitch.setChecked(false);
                } else {
                    sameAddressSwitch.setChecked(true);
                }

                // A billing state from the intent shows the saved card's last four digits, expiry
                // and brand. Without one, the new-card form is shown and marked as edited.
                BillingState billingState = (BillingState) getIntent().getSerializableExtra("ARG_BILLING_STATE");
                if (billingState != null) {
                    existingCreditCard.setText(billingState.cardSnapshot.lastFourDigits);
                    existingMonth.setText(String.valueOf(billingState.cardSnapshot.expiryMonth));
                    existingYear.setText(String.valueOf(billingState.cardSnapshot.expiryYear));
                    existingCardType = billingState.cardSnapshot.brand;
                    NetworkUtils.showCardType(existingCardType, existingCreditCardTypeIcon);
                    creditCardView.setVisibility(View.GONE);
                    scanCardContainer.setVisibility(View.GONE);
                    existingCreditCardView.setVisibility(View.VISIBLE);
                    existingCreditCardView.setAlpha(1.0f);
                } else {
                    cardEdited = true;
                    creditCardView.setVisibility(View.VISIBLE);
                    existingCreditCardView.setVisibility(View.GONE);
                    scanCardContainer.setVisibility(View.VISIBLE);
                }
                // The switch starts from the stored preference and defaults to on.
                rememberCardSwitch.setChecked(ApiProvider.getInstance().getPreferences().getBoolean("REMEMBER_THIS_CARD", true));
            } else if (getIntent().hasExtra("PURCHASE_ORDER_PREFILL") && CollectionHelper.getBoolean("REMEMBER_THIS_CARD", true)) {
                Billing billing = preFill != null ? preFill.billing : null;
                if (billing != null && billing.address != null) {
                    addressForm.setText(addressForm.nameField, billing.address.name);
                    addressForm.setText(addressForm.companyField, billing.address.company);
                    addressForm.setText(addressForm.vatNumberField, billing.address.vat_number);
                    addressForm.setText(addressForm.vatCodeField, billing.address.vat_code);
                    addressForm.setText(addressForm.streetField, billing.address.street);
                    addressForm.setText(addressForm.street2Field, billing.address.street2);
                    addressForm.setText(addressForm.cityField, billing.address.city);
                    addressForm.setText(addressForm.zipField, billing.address.zip);
                    // Set state
                    if ("us".equals(billing.address.country) || "br".equals(billing.address.country)) {
                        String stateCode = billing.address.getStateName(BillingBaseActivity.this);
                        if (!TextUtils.isEmpty(stateCode)) {
                            addressForm.setState(stateCode);
                        }
                    } else {
                        addressForm.setState(billing.address.state);
                    }
                    sameAddressSwitch.setChecked(false);
                } else {
                    sameAddressSwitch.setChecked(true);
                }

                // The saved card is shown only when brand and last4 are non-empty and both expiry
                // fields are nonzero; a zero month such as 0/2030 falls through. In that case card
                // payment gets the new-card form instead.
                if (billing != null && !(TextUtils.isEmpty(billing.brand) || TextUtils.isEmpty(billing.last4) || billing.exp_month == 0 ||
                        billing.exp_year == 0 || TextUtils.isEmpty(billing.brand))) {
                    existingCreditCard.setText(billing.last4);
                    existingMonth.setText(String.valueOf(billing.exp_month));
                    existingYear.setText(String.valueOf(billing.exp_year));
                    existingCardType = billing.brand;
                    NetworkUtils.showCardType(existingCardType, existingCreditCardTypeIcon);
                    creditCardView.setVisibility(View.GONE);
                    scanCardContainer.setVisibility(View.GONE);
                    existingCreditCardView.setVisibility(View.VISIBLE);
                    existingCreditCardView.setAlpha(1.0f);
                } else if (OrderPriceFragment.PaymentMethod.CREDIT_CARD.equals(paymentMethod)) {
                    creditCardView.setVisibility(View.VISIBLE);
                    existingCreditCardView.setVisibility(View.GONE);
                    scanCardContainer.setVisibility(View.VISIBLE);
                    cardEdited = true;
                }
            } else {
                // With no payment and no usable prefill, card payment needs a typed card, so
                // cardEdited is set and the card views keep their layout visibility.
                if (OrderPriceFragment.PaymentMethod.CREDIT_CARD.equals(paymentMethod)) {
                    cardEdited = true;
                }
            }

            // Sets visibility directly because setChecked calls the listener only when the checked
            // state actually changes, so a switch already in its target state would leave the
            // container untouched.
            if (sameAddressSwitch.isChecked()) {
                addressFieldContainer.setVisibility(View.GONE);
            } else {
                addressFieldContainer.setVisibility(View.VISIBLE);
            }
        } else {
            // Restoration reads back the keys written in onSaveInstanceState. Changing
            // sameAddressSwitch here runs its listener, which toggles the address container and
            // logs analytics.
            sameAddressSwitch.setChecked(savedInstanceState.getBoolean("SAME_AS_SHIPPING_ADDRESS", false));
            rememberCardSwitch.setChecked(savedInstanceState.getBoolean("REMEMBER_THIS_CARD", true));
            // A missing key reads as 0, which equals View.VISIBLE.
            creditCardView.setVisibility(savedInstanceState.getInt("CONTAINER_CARD_VISIBILITY"));
            existingCreditCardView.setVisibility(savedInstanceState.getInt("CONTAINER_EXISTING_CARD_VISIBILITY"));
            existingCreditCardView.setAlpha(1.0f);
            existingCardType = savedInstanceState.getString("EXISTING_CREDIT_CARD_TYPE");
            NetworkUtils.showCardType(existingCardType, existingCreditCardTypeIcon);
            cardEdited = savedInstanceState.getBoolean("CARD_EDITED", false);
        }

        // Switches from the saved card to the new-card form and focuses the card number field once
        // the fade ends.
        editCardButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                BillingBaseActivity.submitOrderWithFlag(BillingBaseActivity.this, true);
            }
        });

        // Logged with the switch states at this point, before the prefill comparison below may
        // change same-as-shipping.
        AnalyticsEvent event = AnalyticsEvent.CHECKOUT_FLOW_SHOW_BILLING_DETAILS_SCREEN;
        Serializable [] params = {
                "Existing customer", ApiProvider.getInstance().getPreferences().getBoolean("returning_customer", false),
                "Same as shipping address", sameAddressSwitch.isChecked(),
                "Remember this card", rememberCardSwitch.isChecked()};
        CoreApplication.instance.onAnalyticsEvent(event, params);

        // Check if billing and shipping are the same.
        if (preFill != null && preFill.billing != null && preFill.billing.address != null) {
            // Runs after both the fresh and restored paths, so it can override a restored
            // same-address switch. Name, street, street2, city, state display name, zip and
            // country are compared with equalsOrBothEmpty; company and VAT fields are not
            // compared. A full match turns same-as-shipping on; otherwise the form is filled from
            // the prefill billing address.
            PurchaseOrderBody purchaseOrderBody = (PurchaseOrderBody) getIntent().getSerializableExtra("PURCHASE_ORDER");
            if (purchaseOrderBody != null && purchaseOrderBody.shipping != null && purchaseOrderBody.shipping.address != null) {
                boolean billingDetailsMatch = equalsOrBothEmpty(preFill.billing.address.name, purchaseOrderBody.shipping.address.name) &&
                        equalsOrBothEmpty(preFill.billing.address.street, purchaseOrderBody.shipping.address.street) &&
                        equalsOrBothEmpty(preFill.billing.address.street2, purchaseOrderBody.shipping.address.street2) &&
                        equalsOrBothEmpty(preFill.billing.address.city, purchaseOrderBody.shipping.address.city) &&
                        equalsOrBothEmpty(preFill.billing.address.getStateName(this), purchaseOrderBody.shipping.address.getStateName(this)) &&
                        equalsOrBothEmpty(preFill.billing.address.zip, purchaseOrderBody.shipping.address.zip) &&
                        equalsOrBothEmpty(preFill.billing.address.country, purchaseOrderBody.shipping.address.country);

                if (billingDetailsMatch) {
                    sameAddressSwitch.setChecked(true);
                } else {
                    sameAddressSwitch.setChecked(false);
                    addressForm.setText(addressForm.nameField, preFill.billing.address.name);
                    addressForm.setText(addressForm.companyField, preFill.billing.address.company);
                    addressForm.setText(addressForm.vatNumberField, preFill.billing.address.vat_number);
                    addressForm.setText(addressForm.vatCodeField, preFill.billing.address.vat_code);
                    addressForm.setText(addressForm.streetField, preFill.billing.address.street);
                    addressForm.setText(addressForm.street2Field, preFill.billing.address.street2);
                    addressForm.setText(addressForm.cityField, preFill.billing.address.city);
                    addressForm.setText(addressForm.zipField, preFill.billing.address.zip);
                    // Set state
                    if ("us".equals(preFill.billing.address.country) || "br".equals(preFill.billing.address.country)) {
                        String stateCode = preFill.billing.address.getStateName(BillingBaseActivity.this);
                        if (!TextUtils.isEmpty(stateCode)) {
                            addressForm.setState(stateCode);
                        }
                    } else {
                        addressForm.setState(preFill.billing.address.state);
                    }

                    // Show new card form if the shipping info changed
                    if (getIntent().getBooleanExtra("ARG_SHIPPING_INFO_CHANGED", false)) {
                        // The shipping details changed since the card was saved, so the new-card
                        // form is swapped in without taking focus.
                        showNewCardForm(false);
                    }
                }
            }
        }

        // The address form reports field events to an AddressFieldsListener bound to this
        // activity.
        AddressFieldsListener pageCallback = new AddressFieldsListener(this);
        addressForm.setCallback(pageCallback);

        // The card container becomes visible only for CREDIT_CARD; other methods keep the layout's
        // default visibility.
        if (OrderPriceFragment.PaymentMethod.CREDIT_CARD.equals(paymentMethod)) {
            creditCardContainer.setVisibility(View.VISIBLE);
        }
        // Called last, so subclasses get a fully set-up screen.
        onBillingReady();
    }

    /**
     * Logs the remember-card switch state with the time spent on this screen.
     */
    public final void logRememberCardSwitch() {
        AnalyticsEvent event = AnalyticsEvent.CHECKOUT_FLOW_SWITCH_REMEMBER_THIS_CARD;
        Serializable[] params = {
                "Existing customer", ApiProvider.getInstance().getPreferences().getBoolean("returning_customer", false),
                "Remember this card", rememberCardSwitch.isChecked(),
                "Screen - Spent time", CollectionHelper.getElapsedTime("activity_start_time", 0L, System.currentTimeMillis())};
        CoreApplication.instance.onAnalyticsEvent(event, params);
    }

    /**
     * Hook for subclasses, called at the end of onCreate. The base version does nothing.
     */
    public void onBillingReady() {
        // Override to receive callback.
    }

    /**
     * Fades the overlay out, then sets it to GONE and resets its alpha to 1 so it is opaque the
     * next time it is made visible.
     */
    public final void hideProgress() {
        progressBarContainer.animate()
                .alpha(0)
                .setListener(new AnimatorListenerAdapter() {
                    @Override
                    public void onAnimationEnd(Animator animation) {
                        progressBarContainer.setVisibility(View.GONE);
                        progressBarContainer.setAlpha(1.0f);
                    }
                });
    }

    public final void showProgress() {
        progressBarContainer.animate()
                .alpha(0)
                .setListener(new AnimatorListenerAdapter() {
                    @Override
                    public void onAnimationEnd(Animator animation) {
                        progressBarContainer.setVisibility(View.VISIBLE);
                        progressBarContainer.setAlpha(1.0f);
                    }
                });

        // Also hides the soft keyboard opened from whichever view holds focus. If no view is
        // focused, nothing is hidden.
        View view = this.getCurrentFocus();
        if (view != null) {
            ((InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE)).hideSoftInputFromWindow(view.getWindowToken(), 0);
        }
    }

    /**
     * Shared by the toolbar up button and the system back button, so both report the same back
     * event.
     */
    public final void logBackButtonPressed() {
        AnalyticsEvent event = AnalyticsEvent.CHECKOUT_FLOW_BUTTON_BACK;
        Serializable [] params = {
                "Parent", "Billing info", "Next screen", "Shipping info",
                "Screen - Spent time", CollectionHelper.getElapsedTime("activity_start_time", 0L, System.currentTimeMillis()),
                "Flow - Spent time", CollectionHelper.getElapsedTime("checkout_flow_start_time", 0L, System.currentTimeMillis())};
        CoreApplication.instance.onAnalyticsEvent(event, params);
    }

    public final void logSameAddressSwitch() {
        AnalyticsEvent event = AnalyticsEvent.CHECKOUT_FLOW_SWITCH_SAME_AS_SHIPPING_ADDRESS;
        Serializable[] params = {
                "Existing customer", ApiProvider.getInstance().getPreferences().getBoolean("returning_customer", false),
                "Same as shipping address", sameAddressSwitch.isChecked(),
                "Screen - Spent time", CollectionHelper.getElapsedTime("activity_start_time", 0L, System.currentTimeMillis())};
        CoreApplication.instance.onAnalyticsEvent(event, params);
    }

    /**
     * Builds the intent for PlaceOrderActivity from the current intent's extras: promo flag, cart
     * id, payment method, order and billing state. A new Payment takes sourceID as its token. An
     * existing payment keeps its own stripe_token and ignores sourceID, while its address is
     * rebuilt from the current switch and form.
     */
    public final void submitOrder(String sourceID) {
        Bundle args = getIntent().getExtras();
        PurchaseOrderBody purchaseOrder = (PurchaseOrderBody) args.getSerializable("PURCHASE_ORDER");
        BillingState billingState = (BillingState) args.getSerializable("ARG_BILLING_STATE");
        final Intent returnIntent = new Intent(BillingBaseActivity.this, PlaceOrderActivity.class);
        returnIntent.putExtra("ARG_IS_PROMO", args.getBoolean("ARG_IS_PROMO", false));
        returnIntent.putExtra("ARG_SHOPPING_CART_ID", cart.id);
        returnIntent.putExtra("ARG_PAYMENT_METHOD", args.getSerializable("ARG_PAYMENT_METHOD"));

        if (purchaseOrder.payment == null) {
            purchaseOrder.payment = new Payment();
            attachPaymentDetails(sourceID, purchaseOrder);

            returnIntent.putExtra("PURCHASE_ORDER", purchaseOrder);
            returnIntent.putExtra("ARG_BILLING_STATE", billingState);

        } else {
            attachPaymentDetails(purchaseOrder.payment.stripe_token, purchaseOrder);
            returnIntent.putExtra("PURCHASE_ORDER", purchaseOrder);
            returnIntent.putExtra("ARG_BILLING_STATE", billingState);

        }

        // When PlaceOrderActivity started this screen for a result, the updated order goes back as
        // RESULT_OK. Otherwise PlaceOrderActivity is started, and this screen finishes in both
        // cases.
        if (getCallingActivity() != null && "com.soltator.checkout.PlaceOrderActivity".equals(getCallingActivity().getShortClassName())) {
            setResult(Activity.RESULT_OK, returnIntent);
            finish();
        } else {
            startActivityForResult(returnIntent, 1);
            finish();
        }
    }

    /**
     * A new intent makes this screen fetch the cart by id. On success it schedules a background
     * CheckPurchaseOrderJob for the cart's purchase_order_id, and failures are ignored.
     * getIntent() keeps returning the launching intent, since setIntent is not called.
     */
    @Override
    public void onNewIntent(Intent intent) {
        super.onNewIntent(intent);

        Call<CartBackend> cartBackendCall = ApiProvider.getInstance().getApi().getCart(cart.id);
        cartBackendCall.enqueue(new Callback<CartBackend>() {
            @Override
            public void onResponse(Call<CartBackend> call, Response<CartBackend> response) {
                if (response.isSuccessful()) {
                    CartBackend body = response.body();
                    CheckPurchaseOrderJob job = new CheckPurchaseOrderJob(String.valueOf(body.purchase_order_id));
                    MainApplication.jobManager.addJobInBackground(job);
                }
            }

            @Override
            public void onFailure(Call<CartBackend> call, Throwable t) {
            }
        });
    }

    /**
     * The home button logs the back event and finishes with any shared-element transition
     * reversed.
     */
    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        switch (item.getItemId()) {
            case android.R.id.home:
                logBackButtonPressed();
                supportFinishAfterTransition();
                return true;
        }
        return super.onOptionsItemSelected(item);
    }

    /**
     * Static entry points that forward to the instance methods for callers that hold only an
     * activity reference.
     */
    public static void logRememberCardSwitch(BillingBaseActivity activity) {
        activity.logRememberCardSwitch();
    }

    public static void hideProgress(BillingBaseActivity activity) {
        activity.hideProgress();
    }

    /**
     * Forwards to showNewCardForm with the given flag.
     */
    public static void submitOrderWithFlag(BillingBaseActivity billingBaseActivity, boolean edited) {
        billingBaseActivity.showNewCardForm(edited);
    }

    /**
     * The new-card views start transparent while the saved-card view fades out. When the fade ends
     * the visibilities swap, the new views fade in and cardEdited is set. Because cardEdited
     * changes only then, a tap on next during the fade still takes the saved-card path.
     */
    public final void showNewCardForm(boolean edited) {
        creditCardView.setAlpha(0.0f);
        scanCardContainer.setAlpha(0.0f);
        existingCreditCardView.animate()
                .alpha(0)
                .setListener(new AnimatorListenerAdapter() {
                    @Override
                    public void onAnimationEnd(Animator animation) {
                        existingCreditCardView.setVisibility(View.GONE);
                        creditCardView.setVisibility(View.VISIBLE);
                        scanCardContainer.setVisibility(View.VISIBLE);
                        creditCardView.animate().alpha(1.0f);
                        scanCardContainer.animate().alpha(1.0f);
                        cardEdited = true;
                        if (edited) {
                            creditCardNumber.requestFocus();
                        }
                    }
                });
    }

    /**
     * Reloads the cart, because it may have changed while another screen was shown, and passes it
     * to ErrorParser.closeIfGone. It then clears any progress overlay left from a submission.
     */
    @Override
    public void onResume() {
        super.onResume();

        cart = CartManager.getCart(cart.id);
        ErrorParser.closeIfGone(this, cart);
        hideProgress();
    }

    @Override
    public void onBackPressed() {
        logBackButtonPressed();
        super.onBackPressed();
    }

    /**
     * Keeps only the last four digits of the card number: exactly four are used as they are, so
     * "1234567812345678" becomes "5678", and fewer than four throw IllegalArgumentException. The
     * snapshot goes under ARG_BILLING_STATE, the key that onCreate and submitOrder read.
     */
    public final void putBillingState(Intent intent, Card card) {
        String number = card.getNumber();
        if (number.length() != 4) {
            if (number.length() > 4) {
                number = number.substring(number.length() - 4);
            } else {
                throw new IllegalArgumentException("word has less than 4 characters!");
            }
        }

        CardSnapshot cardSnapshot = new CardSnapshot(
                number, card.getExpMonth(),
                card.getExpYear(), card.getBrand());
        intent.putExtra("ARG_BILLING_STATE", new BillingState(cardSnapshot));
    }

    /**
     * The token may be null. A separate billing address is rebuilt from the form, with the country
     * taken from the cart and, for US and Brazil, the state converted to a code. Same-as-shipping
     * sets the address to null, which the next onCreate reads as the switch being on.
     */
    public final void attachPaymentDetails(String stripeToken, PurchaseOrderBody purchaseOrderBody) {
        purchaseOrderBody.payment.stripe_token = stripeToken;
        if (!sameAddressSwitch.isChecked()) {
            purchaseOrderBody.payment.address = new Address();
            purchaseOrderBody.payment.address.name = addressForm.getText(addressForm.nameField);
            purchaseOrderBody.payment.address.phone = addressForm.getText(addressForm.phoneField);
            purchaseOrderBody.payment.address.company = addressForm.getText(addressForm.companyField);
            purchaseOrderBody.payment.address.vat_number = addressForm.getText(addressForm.vatNumberField);
            purchaseOrderBody.payment.address.vat_code = addressForm.getText(addressForm.vatCodeField);
            purchaseOrderBody.payment.address.street = addressForm.getText(addressForm.streetField);
            purchaseOrderBody.payment.address.street2 = addressForm.getText(addressForm.street2Field);
            purchaseOrderBody.payment.address.zip = addressForm.getText(addressForm.zipField);
            purchaseOrderBody.payment.address.city = addressForm.getText(addressForm.cityField);
            purchaseOrderBody.payment.address.state = addressForm.getState();
            purchaseOrderBody.payment.address.country = cart.shipping_country;
            if ("us".equals(purchaseOrderBody.payment.address.country) || "br".equals(cart.shipping_country)) {
                purchaseOrderBody.payment.address.state = purchaseOrderBody.payment.address.getStateCode(this);
            }
        } else {
            purchaseOrderBody.payment.address = null;
        }
    }

    /**
     * Saves the switch states, card view visibilities, card brand and cardEdited under the keys
     * that onCreate reads back on restore.
     */
    @Override
    public void onSaveInstanceState(Bundle outState) {
        outState.putBoolean("SAME_AS_SHIPPING_ADDRESS", sameAddressSwitch.isChecked());
        outState.putBoolean("REMEMBER_THIS_CARD", rememberCardSwitch.isChecked());
        outState.putInt("CONTAINER_CARD_VISIBILITY", creditCardView.getVisibility());
        outState.putInt("CONTAINER_EXISTING_CARD_VISIBILITY", existingCreditCardView.getVisibility());
        outState.putString("EXISTING_CREDIT_CARD_TYPE", existingCardType);
        outState.putBoolean("CARD_EDITED", cardEdited);
        super.onSaveInstanceState(outState);
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        // A scan result fills the card number and CVV when present, and fills the expiry only when
        // card.io reports it valid. No result means the user left the scanner, which is logged as
        // a back event.
        if (requestCode == cardIoRequestCode) {
            if (data != null && data.hasExtra("io.card.payment.scanResult")) {
                CreditCard scanResult = data.getParcelableExtra("io.card.payment.scanResult");
                AnalyticsEvent event = AnalyticsEvent.CARD_IO_FLOW_SCAN_COMPLETE;
                Serializable [] params = {
                        "Screen - Spent time", CollectionHelper.getElapsedTime("activity_start_time", 0L, System.currentTimeMillis())};
                CoreApplication.instance.onAnalyticsEvent(event, params);

                if (scanResult.cardNumber != null) {
                    creditCardNumber.setText(scanResult.cardNumber);
                }
                if (scanResult.isExpiryValid()) {
                    month.setText(String.valueOf(scanResult.expiryMonth));
                    year.setText(String.valueOf(scanResult.expiryYear));
                }
                if (scanResult.cvv != null) {
                    cvc.setText(scanResult.cvv);
                }
            } else {
                AnalyticsEvent event = AnalyticsEvent.CARD_IO_FLOW_BUTTON_BACK;
                Serializable [] params = {
                        "Screen - Spent time", CollectionHelper.getElapsedTime("activity_start_time", 0L, System.currentTimeMillis())};
                CoreApplication.instance.onAnalyticsEvent(event, params);
            }
        } else if (requestCode == 1 && resultCode == Activity.RESULT_CANCELED) {
            // A cancelled PlaceOrderActivity clears the payment so the next submission builds a
            // fresh Payment.
            purchaseOrder.payment = null;
        } else {
            super.onActivityResult(requestCode, resultCode, data);
        }
    }

    /**
     * null and "" both count as empty: null vs "" is true, "A" vs null is false, and two non-empty
     * values use a case-sensitive equals.
     */
    public final boolean equalsOrBothEmpty(String first, String second) {
        if (TextUtils.isEmpty(first) && TextUtils.isEmpty(second)) {
            return true;
        } else if (TextUtils.isEmpty(first) && !TextUtils.isEmpty(second)) {
            return false;
        } else if (!TextUtils.isEmpty(first) && TextUtils.isEmpty(second)) {
            return false;
        } else {
            return first.equals(second);
        }
    }

    /**
     * Hides the progress, logs the error's class name, message, cause and, for StripeException
     * only, its HTTP status code. It then removes any dialog already shown under the same tag and
     * shows an ErrorDialog on the back stack.
     */
    public static void onStripeError(BillingBaseActivity billingBaseActivity, Exception e) {
        billingBaseActivity.hideProgress();
        String errorType = e.getClass().getSimpleName();
        String statusCode = "";
        if (e instanceof StripeException) {
            StripeException stripeException = (StripeException) e;
            statusCode = String.valueOf(stripeException.getStatusCode());
        }
        String errorCode = e.getCause() != null ? e.getCause().toString() : "";
        AnalyticsEvent event = AnalyticsEvent.CHECKOUT_FLOW_ERROR_STRIPE_API;
        Serializable [] params = {
                "HTTP code", statusCode,
                "Error type", errorType,
                "Error message", e.getLocalizedMessage(),
                "error code", errorCode};
        CoreApplication.instance.onAnalyticsEvent(event, params);

        FragmentTransaction fragmentTransaction = billingBaseActivity.getSupportFragmentManager().beginTransaction();
        Fragment fragment = billingBaseActivity.getSupportFragmentManager().findFragmentByTag("commonnotificationDialog");
        if (fragment != null) {
            fragmentTransaction.remove(fragment);
        }
        fragmentTransaction.addToBackStack((String) null);
        ErrorDialog dialog = ErrorDialog.newInstance(billingBaseActivity.getString(R.string.error),
                e.getLocalizedMessage(),
                0);
        dialog.show(fragmentTransaction, "commonnotificationDialog");
    }

    /**
     * Serializable wrapper that carries the saved card summary between activities under
     * ARG_BILLING_STATE.
     */
    public static class BillingState implements Serializable {
        public final CardSnapshot cardSnapshot;

        public BillingState(CardSnapshot cardSnapshot) {
            this.cardSnapshot = cardSnapshot;
        }
    }

    /**
     * Display data for the saved-card view: last four digits, expiry month and year, and brand.
     */
    public static class CardSnapshot implements Serializable {
        public final String lastFourDigits;
        public final int expiryMonth;
        public final int expiryYear;
        public final String brand;

        public CardSnapshot(String lastFourDigits, int expiryMonth, int expiryYear, String brand) {
            this.lastFourDigits = lastFourDigits;
            this.expiryMonth = expiryMonth;
            this.expiryYear = expiryYear;
            this.brand = brand;
        }
    }

    /**
     * Null until next is tapped for the first time. It is static, so every instance shares it.
     */
    public static Boolean rememberCardChoice = null;

    /**
     * Appends the cart id to a fixed URI as its cart_id query value; for example, id 42 gives a
     * string ending in "cart_id=42".
     */
    public static String buildCartUrl(long cartId) {
        return "shoppayment://shop.example/billing?cart_id=" + cartId;
    }
}
