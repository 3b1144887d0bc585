package app.market.checkout.form;

import android.content.Context;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.util.Pair;
import android.widget.AutoCompleteTextView;
import android.widget.EditText;
import android.widget.LinearLayout;

import com.google.android.material.textfield.TextInputLayout;
import com.soltator.android.R;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.List;

/**
 * The address fields of a checkout step, built into a container: email (shipping only), name,
 * phone, company, VAT number and code, street (two lines), city, zip and state (a drop-down for
 * us and br). Required are email, name, street, city and zip, and the state for us and br. The
 * billing step reads the same fields under its own names (nameField for nameLayout, ...).
 */
public class AddressForm {

    public TextInputLayout emailLayout, nameLayout, phoneLayout, companyLayout, vatNumberLayout, vatCodeLayout,
            streetLayout, street2Layout, cityLayout, zipLayout, stateLayout;
    public TextInputLayout nameField, phoneField, companyField, vatNumberField, vatCodeField, streetField, street2Field,
            cityField, zipField;
    public final List<TextInputLayout> fields = new ArrayList<>();

    public AddressForm(Context context, String country, LinearLayout container, boolean isShipping) {
        if (isShipping) emailLayout = add(context, container, R.string.checkout_field_email, false);
        nameLayout = nameField = add(context, container, R.string.checkout_field_name, false);
        phoneLayout = phoneField = add(context, container, R.string.checkout_field_phone, false);
        companyLayout = companyField = add(context, container, R.string.checkout_field_company, false);
        vatNumberLayout = vatNumberField = add(context, container, R.string.checkout_field_vat_number, false);
        vatCodeLayout = vatCodeField = add(context, container, R.string.checkout_field_vat_code, false);
        streetLayout = streetField = add(context, container, R.string.checkout_field_street, false);
        street2Layout = street2Field = add(context, container, R.string.checkout_field_street2, false);
        cityLayout = cityField = add(context, container, R.string.checkout_field_city, false);
        zipLayout = zipField = add(context, container, R.string.checkout_field_zip, false);
        stateLayout = add(context, container, R.string.checkout_field_state, hasStateList(country));
    }

    private static boolean hasStateList(String country) {
        return "us".equals(country) || "br".equals(country);
    }

    private TextInputLayout add(Context context, LinearLayout container, int hint, boolean dropDown) {
        TextInputLayout layout = new TextInputLayout(context);
        EditText edit = dropDown ? new AutoCompleteTextView(context) : new EditText(context);
        edit.setSingleLine(true);
        layout.addView(edit, new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT));
        layout.setHint(context.getString(hint));
        container.addView(layout);
        fields.add(layout);
        return layout;
    }

    /** The state drop-down; throws when the country has no state list. */
    public AutoCompleteTextView getStateView() {
        return (AutoCompleteTextView) stateLayout.getEditText();
    }

    /**
     * The names of the required fields left empty, each marked "required" on the form (other
     * fields' marks are cleared).
     */
    public HashSet<String> getEmptyFields(Context context, String country, boolean isShipping) {
        HashSet<String> empty = new HashSet<>();
        List<Pair<String, TextInputLayout>> required = new ArrayList<>(Arrays.asList(Pair.create("name", nameLayout),
                Pair.create("street", streetLayout), Pair.create("city", cityLayout), Pair.create("zip", zipLayout)));
        if (isShipping) required.add(Pair.create("email", emailLayout));
        if (hasStateList(country)) required.add(Pair.create("state", stateLayout));
        for (TextInputLayout field : fields) field.setError(null);
        for (Pair<String, TextInputLayout> field : required) {
            if (isEmpty(field.second)) {
                empty.add(field.first);
                field.second.setError(context.getString(R.string.required));
            }
        }
        return empty;
    }

    public void setText(TextInputLayout field, String text) {
        if (field != null) field.getEditText().setText(text);
    }

    /** The trimmed text of a field; null when empty or when the form has no such field. */
    public String getText(TextInputLayout field) {
        if (field == null) return null;
        String text = field.getEditText().getText().toString().trim();
        return text.isEmpty() ? null : text;
    }

    public boolean isEmpty(TextInputLayout field) {
        return getText(field) == null;
    }

    public boolean hasError(TextInputLayout field) {
        return field.getError() != null;
    }

    public String getState() {
        return getText(stateLayout);
    }

    public void setState(String state) {
        setText(stateLayout, state);
    }

    /** The address as the address verifier takes it. */
    public LinkedHashMap<String, String> getAddressMap(String country) {
        LinkedHashMap<String, String> map = new LinkedHashMap<>();
        map.put("name", getText(nameLayout));
        map.put("company", getText(companyLayout));
        map.put("street", getText(streetLayout));
        map.put("street2", getText(street2Layout));
        map.put("city", getText(cityLayout));
        map.put("zip", getText(zipLayout));
        map.put("state", getState());
        map.put("country", country);
        return map;
    }

    /** The filled fields by their label, each with its (label, text) pair, in form order. */
    public LinkedHashMap<String, List<Pair>> getDisplayMap() {
        LinkedHashMap<String, List<Pair>> map = new LinkedHashMap<>();
        for (TextInputLayout field : fields) {
            String text = getText(field);
            if (!TextUtils.isEmpty(text)) {
                List<Pair> line = new ArrayList<>();
                line.add(Pair.create(String.valueOf(field.getHint()), text));
                map.put(String.valueOf(field.getHint()), line);
            }
        }
        return map;
    }

    /** Told of every change of every field. */
    public void addTextWatcher(TextWatcher watcher) {
        for (TextInputLayout field : fields) field.getEditText().addTextChangedListener(watcher);
    }

    /** The billing step's listener of user edits of the address. */
    public void setCallback(TextWatcher callback) {
        addTextWatcher(callback);
    }

}
