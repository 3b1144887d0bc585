/*
 * Collects the shipping address for a checkout, fills it in ahead of time, writes it into the
 * purchase order and then either asks the server to update the cart or opens the billing screen.
 * onCreate builds an address form for the cart's shipping country and fills it from the order, the
 * prefill or stored preferences. It then wires the Next button into a chain: a local empty-field
 * check, an optional remote address check that a remote flag controls, submitShippingDetails, and
 * then startBillingActivity. The activity-wide state is shared along this path: purchaseOrder,
 * cart, validatedAddressId and shippingInfoChanged. The "save_address" preference is written by
 * the switch and by the Next button and read on first creation.
 */
package com.soltator.checkout;

import android.content.Intent;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.util.Pair;
import android.view.MenuItem;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.widget.AutoCompleteTextView;
import android.widget.CompoundButton;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.appcompat.app.ActionBar;
import androidx.appcompat.widget.AppCompatAutoCompleteTextView;
import androidx.appcompat.widget.SwitchCompat;

import com.android.soltator.databasemanager.othermodels.Address;
import com.android.vivino.jsonModels.Billing;
import com.android.vivino.jsonModels.ErrorAddressValidationResponse;
import com.android.vivino.jsonModels.PurchaseOrderBody;
import com.android.vivino.jsonModels.PurchaseOrderPreFill;
import com.android.vivino.jsonModels.Shipping;
import com.android.vivino.jsonModels.VerifyAddressResponse;
import com.android.vivino.requestbodies.PutCartBody;
import com.android.vivino.restmanager.vivinomodels.CartBackend;
import com.android.vivino.views.AnimationUtils;
import com.android.vivino.views.ViewUtils;
import com.google.android.material.textfield.TextInputLayout;
import com.google.gson.Gson;
import com.google.gson.JsonSyntaxException;
import com.soltator.android.CoreApplication;
import com.soltator.android.activities.BaseActivity;

import app.location.CartManager;
import app.dialogs.ErrorDialog;
import app.api.ApiProvider;
import app.common.CollectionHelper;
import app.config.RemoteConfigManager;
import app.config.RemoteFlag;
import app.analytics.MarketEvent;
import app.market.checkout.CartUpdateCallback;
import app.market.checkout.StateAdapter;
import app.market.checkout.form.AddressForm;
import app.network.NetworkUtils;

import app.common.ErrorParser;

import java.io.IOException;
import java.util.ArrayList;
import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.List;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

/**
 * Implements ErrorDialog.Listener so that a dialog result can move focus back to the street field.
 */
public class ShippingBaseActivity extends BaseActivity implements ErrorDialog.Listener {

    public static final String TAG = ShippingBaseActivity.class.getSimpleName();

    public LinearLayout addressFieldContainer;

    public LinearLayout shippingLinearLayout;

    // Info from a past purchase order
    public PurchaseOrderPreFill preFill;

    public View progressBar;

    public View nextButton;

    /**
     * Looked up by the intent's cart id in onCreate and looked up again in onResume; every
     * shipping-country check reads it.
     */
    public CartBackend cart;

    /** The purchase order sent between each activity in the checkout flow. */
    public PurchaseOrderBody purchaseOrder;

    /**
     * Set only on first creation, from the order's shipping or else the prefill's, and used only
     * to fill the form.
     */
    public Shipping savedShipping = null;

    /** Indicates if shipping info are changed while editing. */
    public boolean shippingInfoChanged;

    public Bundle extras;

    public TextView pleaseNoteView;

    public AddressForm addressForm;

    public SwitchCompat rememberAddressSwitch;
    /**
     * Set only from a successful verify response; startBillingActivity copies it into the
     * address's external id.
     */
    public String validatedAddressId;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_shipping);
        ActionBar actionBar = getSupportActionBar();
        if (actionBar != null) {
            ViewUtils.setActionBarTypeface(this);
            actionBar.setDisplayHomeAsUpEnabled(true);
            actionBar.setHomeButtonEnabled(true);
        }

        // Track Task - activity start time
        CollectionHelper.newBuilder("activity_start_time").append(System.currentTimeMillis()).toString();
        // The tracking methods pass this key to CollectionHelper.elapsedTime to report time spent
        // on the screen.
        ApiProvider.getInstance().getPreferences().edit().putLong("activity_start_time", System.currentTimeMillis()).apply();

        preFill = (PurchaseOrderPreFill) getIntent().getSerializableExtra("PURCHASE_ORDER_PREFILL");
        // The cart id defaults to 0 when the extra is missing; the result is dereferenced right
        // away, so a cart must exist for the id.
        cart = CartManager.getCart(getIntent().getLongExtra("ARG_SHOPPING_CART_ID", 0));

        addressFieldContainer = (LinearLayout) findViewById(R.id.address_field_container);
        // The form's fields depend on the shipping country; passing the prefill gives the form
        // access to earlier order data.
        addressForm = NetworkUtils.createAddressForm(this, cart.shipping_country, addressFieldContainer, true, preFill);

        progressBar = findViewById(R.id.progress_bar);
        nextButton = findViewById(R.id.next);

        pleaseNoteView = (TextView) findViewById(R.id.please_note);

        extras = getIntent().getExtras();
        shippingLinearLayout = (LinearLayout) findViewById(R.id.shipping_linear_layout);

        // Show the "Please note" text message and a drop down list that allows the user to select the state
        if ("us".equals(cart.shipping_country) || "br".equals(cart.shipping_country)) {
            if ("br".equals(cart.shipping_country)) {
                pleaseNoteView.setText(R.string.please_note_br);
            }

            pleaseNoteView.setVisibility(View.VISIBLE);
            final StateAdapter adapter = new StateAdapter(this, cart.shipping_country, true,
                    R.layout.simple_dropdown_item_1line);
            try {
                AutoCompleteTextView stateView = addressForm.getStateView();
                stateView.setAdapter(adapter);
                // On IME Next, the typed state is turned into its full name; returning true when
                // there is no match consumes the action, so focus stays in the field, while false
                // lets the normal move to the next field go ahead.
                stateView.setOnEditorActionListener((v, actionId, event) -> {
                    if (actionId == EditorInfo.IME_ACTION_NEXT) {
                        String enteredState = v.getText().toString();
                        String state = Address.getStateName(enteredState, cart.shipping_country, true, v.getContext());
                        if (state == null) {
                            return true;
                        } else {
                            v.setText(state);
                        }
                    }
                    return false;
                });
            } catch (Exception e) {
                //Do nothing
            }
        }

        rememberAddressSwitch = (SwitchCompat) findViewById(R.id.rememberAddress);
        rememberAddressSwitch.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {

            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                // Saves the choice right away and records an analytics event.
                ApiProvider.getInstance().getPreferences().edit().putBoolean("save_address", isChecked).apply();
                onRememberAddressChanged(ShippingBaseActivity.this);
            }
        });

        nextButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                // Stores the switch value again before validating, so the preference matches what
                // is on screen when the order is submitted.
                ApiProvider.getInstance().getPreferences().edit().putBoolean("save_address", rememberAddressSwitch.isChecked()).apply();
                trackNextButtonClick();
                // Perform local validation
                HashSet<String> emptyFields = addressForm.getEmptyFields(ShippingBaseActivity.this, cart.shipping_country, true);
                if (!emptyFields.isEmpty()) {
                    // Track a Task event - Validation error shown
                    trackValidationErrorShown(emptyFields);
                } else if (RemoteConfigManager.getInstance().getLong(RemoteFlag.vc_address_validation) == 1L) {

                    // The street is trimmed before the map is built, so the verified address and
                    // the submitted address match.
                    trimStreetText(addressForm);

                    LinkedHashMap<String, String> addressMap = addressForm.getAddressMap(cart.shipping_country);
                    LinkedHashMap addressDisplayMap = addressForm.getDisplayMap();
                    showProgress();
                    ApiProvider.getInstance().getApi().verifyAddress(addressMap).enqueue(new Callback<VerifyAddressResponse>() {
                        @Override
                        public void onFailure(Call<VerifyAddressResponse> call, Throwable t) {
                            hideProgress();
                            submitShippingDetails();
                        }

                        @Override
                        public void onResponse(Call<VerifyAddressResponse> call, Response<VerifyAddressResponse> response) {
                            hideProgress();
                            if (response.isSuccessful()) {
                                // The body is assumed to be non-null on success; its id is later
                                // attached to the shipping address.
                                validatedAddressId = response.body().id;
                                submitShippingDetails();
                            } else {
                                try {
                                    // A rejected address opens the validation screen with the
                                    // readable field map; its result comes back with request code
                                    // 5. An unreadable or malformed error body falls back to
                                    // submitting as is.
                                    ErrorAddressValidationResponse errorAddressValidationResponse = new Gson().fromJson(response.errorBody().string(), ErrorAddressValidationResponse.class);
                                    startAddressValidationActivity(addressDisplayMap, errorAddressValidationResponse);
                                } catch (IOException e) {
                                    CollectionHelper.log("IOException: ", e, TAG);
                                    submitShippingDetails();
                                } catch (JsonSyntaxException e) {
                                    CollectionHelper.log("JsonSyntaxException: ", e, TAG);
                                    submitShippingDetails();
                                }
                            }
                        }
                    });
                } else {
                    trimStreetText(addressForm);
                    submitShippingDetails();
                }
            }

            // Trims only when the street field is an AppCompatAutoCompleteTextView, for example "
            // Main St 1 " becomes "Main St 1".
            public final void trimStreetText(AddressForm addressForm) {
                TextInputLayout street = addressForm.streetLayout;
                if (street != null && street.getEditText() instanceof AppCompatAutoCompleteTextView) {
                    String text = addressForm.streetLayout.getEditText().getText().toString();
                    addressForm.setText(addressForm.streetLayout, text.trim());
                }
            }
        });

        // Must be present: its shipping is read directly when choosing saved details and
        // throughout submitting.
        purchaseOrder = (PurchaseOrderBody) getIntent().getSerializableExtra("PURCHASE_ORDER");

        // Prefilling happens only on first creation; on recreation only the switch state is
        // restored from the saved bundle.
        if (savedInstanceState == null) {

            // Check if we have stored shipping details from an already started purchase order
            if (purchaseOrder.shipping != null) {
                // Shipping details already in the order win; the prefill is used only when its
                // extra exists and "save_address" is true, which is the default.
                savedShipping = purchaseOrder.shipping;
            } else if (getIntent().hasExtra("PURCHASE_ORDER_PREFILL") && CollectionHelper.getBoolean("save_address", true)) {
                if (preFill != null) {
                    savedShipping = preFill.shipping;
                }
            }

            if (savedShipping != null) {
                addressForm.setText(addressForm.emailLayout, savedShipping.email);
                if (savedShipping.address != null) {
                    addressForm.setText(addressForm.nameLayout, savedShipping.address.name);
                    addressForm.setText(addressForm.phoneLayout, savedShipping.address.phone);
                    addressForm.setText(addressForm.companyLayout, savedShipping.address.company);
                    addressForm.setText(addressForm.vatNumberLayout, savedShipping.address.vat_number);
                    addressForm.setText(addressForm.vatCodeLayout, savedShipping.address.vat_code);

                    addressForm.setText(addressForm.streetLayout, savedShipping.address.street);
                    addressForm.setText(addressForm.street2Layout, savedShipping.address.street2);

                    addressForm.setText(addressForm.cityLayout, savedShipping.address.city);
                    addressForm.setText(addressForm.zipLayout, savedShipping.address.zip);

                    if ("us".equals(cart.shipping_country) || "br".equals(cart.shipping_country)) {
                        // US and BR states are stored as codes, so they are turned into names for
                        // the form, and the state is left blank when no name is found. Other
                        // countries use the stored value as is.
                        String state = Address.getStateName(savedShipping.address.state, cart.shipping_country, true, this);
                        if (!TextUtils.isEmpty(state)) {
                            addressForm.setState(state);
                        }
                    } else {
                        addressForm.setState(savedShipping.address.state);
                    }
                }
            } else {
                // Prefill name
                String firstName = CollectionHelper.getString("pref_key_first_name", "");
                String lastName = CollectionHelper.getString("pref_key_last_name", "");
                // With no saved names this sets a single space; with first name "Ana" and no last
                // name it gives "Ana ".
                addressForm.setText(addressForm.nameLayout, String.format("%s %s", firstName, lastName));

                // Prefill state if 'US' or 'BR'
                if ("us".equals(cart.shipping_country) || "br".equals(cart.shipping_country)) {
                    // The stored state code is shown only when it maps to a name for the cart's
                    // country.
                    String stateCode = CollectionHelper.getString("pref_key_state", "");
                    String stateName = Address.getStateName(stateCode, cart.shipping_country, true, this);

                    if (!TextUtils.isEmpty(stateName)) {
                        addressForm.setState(stateName);
                    }
                }

                // Prefill email
                String email = CollectionHelper.getString("prefs_email", null);

                // Emails ending in this domain are replaced by a second stored email, which may be
                // absent, and then no email is filled.
                if (!TextUtils.isEmpty(email) && email.endsWith("@company.example")) {
                    email = CollectionHelper.getString("prefs_vc_email", null);
                }

                if (!TextUtils.isEmpty(email)) {
                    addressForm.setText(addressForm.emailLayout, email);
                }
            }

            // If this changes the switch state, the change listener set above fires, writing the
            // preference and tracking the switch.
            rememberAddressSwitch.setChecked(ApiProvider.getInstance().getPreferences().getBoolean("save_address", true));
        } else {
            rememberAddressSwitch.setChecked(savedInstanceState.getBoolean("save_address", true));
        }

        // Track user is prefilled - Show shipping details screen
        List<Object> fields = new ArrayList<>();
        // Street, city, zip, name and phone are listed whenever the prefill has shipping; street2
        // and state are listed only when non-null.
        if (getIntent().hasExtra("PURCHASE_ORDER_PREFILL") && preFill != null && preFill.shipping != null) {
            fields.add("street");
            if (preFill.shipping.address != null) {
                if (preFill.shipping.address.street2 != null) {
                    fields.add("street2");
                }
                if (preFill.shipping.address.state != null) {
                    fields.add("state");
                }
            }
            fields.add("city");
            fields.add("zip");
            fields.add("name");
            fields.add("phone");
        }

        // The prefill list is attached only when at least one field was recorded.
        if (fields.size() > 0) {
            CoreApplication.instance.onTaskEvent(MarketEvent.AnalyticsEvent.CHECKOUT_FLOW_SHOW_SHIPPING_DETAILS_SCREEN, "Existing customer",ApiProvider.getInstance().getPreferences().getBoolean("returning_customer", false),
                    "Remember this address",
                    rememberAddressSwitch.isChecked(), "Shipping details - Prefill items", fields.toArray());
        } else {
            CoreApplication.instance.onTaskEvent(MarketEvent.AnalyticsEvent.CHECKOUT_FLOW_SHOW_SHIPPING_DETAILS_SCREEN, "Existing customer", ApiProvider.getInstance().getPreferences().getBoolean("returning_customer", false), "Remember this address", rememberAddressSwitch.isChecked());
        }

        // Runs after the form has been filled, so prefilling does not trigger the change watcher.
        setupAddressChangeListener();
    }

    @Override
    public void onResume() {
        super.onResume();
        // Looks the cart up again by id, so values read later come from the cart manager's current
        // copy rather than the one loaded at creation.
        cart = CartManager.getCart(cart.id);
        ErrorParser.closeIfGone(this, cart);
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        // Read back on recreation when the switch state is restored.
        outState.putBoolean("save_address", rememberAddressSwitch.isChecked());
        super.onSaveInstanceState(outState);
    }

    /** Moves the focus to the street field when the dialog returns 1 and the form flags that field. */
    @Override
    public void onDialogResult(int resultCode) {
        if (resultCode == 1) {
            TextInputLayout layout = addressForm.streetLayout;
            if (addressForm.hasError(layout)) {
                layout.getEditText().requestFocus();
            }
        }
    }

    @Override
    public void onCancel() {
        // Nothing to do when the dialog is cancelled.
    }

    /**
     * Launch Address validation activity if address not Ok
     * */
    public final void startAddressValidationActivity(LinkedHashMap<String, List<Pair>> addressFields,
                                                ErrorAddressValidationResponse errorAddressValidationResponse) {
        // The field map is sent as a JSON string; request code 5 is matched in onActivityResult.
        Intent intent = new Intent(this, VCAddressValidationActivity.class);
        intent.putExtra("EXTRA_VC_ADDRESS_DISPLAY", new Gson().toJson(addressFields));
        intent.putExtra("EXTRA_VC_ADDRESS_VALIDATION_ERROR_RESPONSE", errorAddressValidationResponse);
        startActivityForResult(intent, 5);
    }

    /**
     * Copies the form into the purchase order, then updates the cart or moves on to billing.
     */
    public final void submitShippingDetails() {
        // The Shipping object is reused, but the address is always replaced. Any address data not
        // read from the form, such as the external id, is therefore rebuilt on each submit.
        if (purchaseOrder.shipping == null) {
            purchaseOrder.shipping = new Shipping();
        }
        purchaseOrder.shipping.address = new Address();

        // Purchase order
        purchaseOrder.shipping.email = addressForm.getText(addressForm.emailLayout);
        purchaseOrder.shipping.address.company = addressForm.getText(addressForm.companyLayout);
        purchaseOrder.shipping.address.vat_number = addressForm.getText(addressForm.vatNumberLayout);
        purchaseOrder.shipping.address.vat_code = addressForm.getText(addressForm.vatCodeLayout);
        purchaseOrder.shipping.address.street = addressForm.getText(addressForm.streetLayout);
        purchaseOrder.shipping.address.street2 = addressForm.getText(addressForm.street2Layout);
        purchaseOrder.shipping.address.zip = addressForm.getText(addressForm.zipLayout);
        purchaseOrder.shipping.address.city = addressForm.getText(addressForm.cityLayout);
        purchaseOrder.shipping.address.name = addressForm.getText(addressForm.nameLayout);
        purchaseOrder.shipping.address.phone = addressForm.getText(addressForm.phoneLayout);
        purchaseOrder.shipping.address.state = addressForm.getState();
        // The country comes from the cart, not from the form.
        this.purchaseOrder.shipping.address.country = cart.shipping_country;

        if ("us".equals(cart.shipping_country) || "br".equals(cart.shipping_country)) {
            // The form holds state names for US and BR; the order stores the matching code.
            purchaseOrder.shipping.address.state = purchaseOrder.shipping.address.getStateCode(this);
        }

        // Send a 'PUT' to update the cart when needed
        if (ErrorParser.needsCartUpdate(this.cart, this.purchaseOrder)) {
            showProgress();

            // The coupon code is null when the cart has no discount; the last argument is always
            // null.
            PutCartBody putCartBody = new PutCartBody(cart.coupon_discount != null ? cart.coupon_discount
                    .code : null, cart.shipping_country, purchaseOrder.shipping.address.state, cart.ice_pack, purchaseOrder.shipping.address.zip,
                    null);
            ApiProvider.getInstance().getApi().updateCart(cart.id, putCartBody).enqueue(new CartUpdateCallback(this));
            return;
        }

        startBillingActivity();
    }

    /**
     * Starts 'BillingActivity'.
     */
    public final void startBillingActivity() {
        Intent billingIntent = new Intent(this, BillingActivity.class);

        // Attaches the verified address id only when a verify call succeeded, creating the
        // external id holder if it is missing.
        if (validatedAddressId != null) {
            if (purchaseOrder.shipping.address.external_id == null) {
                purchaseOrder.shipping.address.external_id = new Address.EasyPost();
            }
            purchaseOrder.shipping.address.external_id.easypost = validatedAddressId;
        }

        // The order travels to billing; the billing state, prefill and payment method are
        // forwarded only when they are in this screen's extras.
        billingIntent.putExtra("PURCHASE_ORDER", purchaseOrder);

        if (extras.containsKey("ARG_BILLING_STATE")) {
            billingIntent.putExtra("ARG_BILLING_STATE", extras.getSerializable("ARG_BILLING_STATE"));
        }

        if (extras.containsKey("PURCHASE_ORDER_PREFILL")) {
            billingIntent.putExtra("PURCHASE_ORDER_PREFILL", extras.getSerializable("PURCHASE_ORDER_PREFILL"));
        }

        if (extras.containsKey("ARG_PAYMENT_METHOD")) {
            billingIntent.putExtra("ARG_PAYMENT_METHOD", extras.getSerializable("ARG_PAYMENT_METHOD"));
        }

        billingIntent.putExtra("ARG_SHOPPING_CART_ID", cart.id);
        // Tells billing whether a prefilled address that matched the billing address was edited.
        billingIntent.putExtra("ARG_SHIPPING_INFO_CHANGED", shippingInfoChanged);

        // Request code 10001 is matched in onActivityResult when billing is cancelled.
        startActivityForResult(billingIntent, 10001);
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {

        // Submit once the address validation screen confirmed the address
        if (requestCode == 5 && resultCode == RESULT_OK) {
            // The validation screen confirmed the address, so submitting runs again with the same
            // form data.
            submitShippingDetails();
        } else if (requestCode == 10001 && resultCode == RESULT_CANCELED) {
            // Clear shipping and payment when the billing screen is cancelled
            purchaseOrder.shipping = null;
            // With shipping cleared, the next submit creates a fresh Shipping object.
            purchaseOrder.payment = null;
        } else {
            // Any other request or result goes to the base activity.
            super.onActivityResult(requestCode, resultCode, data);
        }
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        final int id = item.getItemId();
        if (id == android.R.id.home) {
            // Tracks the back action before the screen closes.
            trackBackButtonClick();
            supportFinishAfterTransition();
            return true;
        }

        return super.onOptionsItemSelected(item);
    }

    @Override
    public void onBackPressed() {
        trackBackButtonClick();
        super.onBackPressed();
    }

    /** Show the progress bar. */
    public void showProgress() {
        AnimationUtils.showView(progressBar);
    }

    /** Hide the progress bar. */
    public void hideProgress() {
        AnimationUtils.hideView(progressBar);
    }

    /** Tracks a Task Event - Switch -> Remember this address. */
    public final void trackRememberAddressSwitch() {
        // Reports the switch value and the time since this screen started.
        CoreApplication.instance.onTaskEvent(MarketEvent.AnalyticsEvent.CHECKOUT_FLOW_SWITCH_REMEMBER_THIS_ADDRESS,
                "Existing customer", ApiProvider.getInstance().getPreferences().getBoolean("returning_customer", false),  "Value", rememberAddressSwitch.isChecked(),
                "Screen - Spent time", CollectionHelper.elapsedTime("activity_start_time", 0, System.currentTimeMillis()));
    }

    /**
     * Static entry point used by the switch's listener.
     */
    public static void onRememberAddressChanged(ShippingBaseActivity shippingActivity) {
        shippingActivity.trackRememberAddressSwitch();
    }

    /**
     * Marks the shipping info as changed when the user edits a prefilled shipping address that equals the prefilled
     * billing address.
     */
    public void setupAddressChangeListener() {
        // The watcher is added only when the prefill has both a shipping and a billing address and
        // they match field by field; otherwise shippingInfoChanged stays false.
        if (preFill == null) {
            return;
        }

        Shipping shipping = preFill.shipping;
        Billing billing = preFill.billing;

        if (shipping == null || shipping.address == null || billing == null || billing.address == null) {
            return;
        }

        // There needs to be absolute equality
        if (!equalsOrBothEmpty(billing.address.name, shipping.address.name)
                || !equalsOrBothEmpty(billing.address.street, shipping.address.street)
                || !equalsOrBothEmpty(billing.address.street2, shipping.address.street2)
                || !equalsOrBothEmpty(billing.address.city, shipping.address.city)
                || !equalsOrBothEmpty(billing.address.getStateName(this), shipping.address.getStateName(this))
                || !equalsOrBothEmpty(billing.address.zip, shipping.address.zip)
                || !equalsOrBothEmpty(billing.address.country, shipping.address.country)) {
            // State is compared by name, and null and empty values count as equal.
            return;
        }

        // Any text change in the watched fields marks the shipping info as changed.
        TextWatcher watcher = new TextWatcher() {
            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                shippingInfoChanged = true;
            }

            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
                // Do nothing.
            }

            @Override
            public void afterTextChanged(Editable s) {
                // Do nothing.
            }
        };

        addressForm.addTextWatcher(watcher);
    }

    /**
     * Null and "" count as equal, and the comparison is case-sensitive: ("", null) gives true,
     * ("A", null) gives false and ("a", "A") gives false.
     */
    public final boolean equalsOrBothEmpty(String value1, String value2) {
        if (TextUtils.isEmpty(value1) && TextUtils.isEmpty(value2)) {
            return true;
        } else if (TextUtils.isEmpty(value1) && !TextUtils.isEmpty(value2)) {
            return false;
        } else if (!TextUtils.isEmpty(value1) && TextUtils.isEmpty(value2)) {
            return false;
        } else {
            return value1.equals(value2);
        }
    }

    /**
     * Reports time spent on the screen and in the checkout flow, each measured from its stored
     * start-time key.
     */
    public final void trackNextButtonClick() {
        CoreApplication.instance.onTaskEvent(MarketEvent.AnalyticsEvent.CHECKOUT_FLOW_BUTTON_NEXT, "Parent", "Shipping info", "Next screen", "Billing info",
                "Screen - Spent time", CollectionHelper.elapsedTime("activity_start_time", 0, System.currentTimeMillis()), "Flow - Spent time",
                CollectionHelper.elapsedTime("checkout_flow_start_time", 0, System.currentTimeMillis()));
    }

    public final void trackBackButtonClick() {
        // Mirrors the Next event, but names "Review order" as the target screen.
        CoreApplication.instance.onTaskEvent(MarketEvent.AnalyticsEvent.CHECKOUT_FLOW_BUTTON_BACK, "Parent", "Shipping info", "Next screen", "Review " +
                "order", "Screen - Spent time", CollectionHelper.elapsedTime("activity_start_time", 0, System
                .currentTimeMillis()), "Flow - Spent time", CollectionHelper.elapsedTime("checkout_flow_start_time", 0, System.currentTimeMillis()));
    }

    /**
     * Sends the set of empty field names found by the local check.
     */
    public final void trackValidationErrorShown(HashSet<String> emptyFields) {
        CoreApplication.instance.onTaskEvent(
                MarketEvent.AnalyticsEvent.CHECKOUT_FLOW_VALIDATION_ERROR_SHIPPING_DETAILS_SCREEN,
                "Existing customer", ApiProvider.getInstance().getPreferences()
                        .getBoolean("returning_customer", false),
                "Empty fields", emptyFields);
    }
}
