package com.soltator.checkout;

import android.os.Bundle;
import android.widget.TextView;

import com.android.vivino.jsonModels.ErrorAddressValidationResponse;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.soltator.android.activities.BaseActivity;

import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

/**
 * Shown when the address check refused the shipping address: the check's message and the
 * address as typed. "Use this address" answers RESULT_OK (the address is sent as it is); "Edit"
 * goes back to the form.
 */
public class VCAddressValidationActivity extends BaseActivity {

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_vc_address_validation);
        ErrorAddressValidationResponse error = (ErrorAddressValidationResponse) getIntent().getSerializableExtra("EXTRA_VC_ADDRESS_VALIDATION_ERROR_RESPONSE");
        ((TextView) findViewById(R.id.validation_message)).setText(error == null ? null : error.message);
        LinkedHashMap<String, List<Map<String, String>>> display = new Gson().fromJson(getIntent().getStringExtra("EXTRA_VC_ADDRESS_DISPLAY"),
                new TypeToken<LinkedHashMap<String, List<Map<String, String>>>>() { }.getType());
        StringBuilder address = new StringBuilder();
        if (display != null) {
            for (List<Map<String, String>> line : display.values()) {
                for (Map<String, String> pair : line) address.append(pair.get("second")).append('\n');
            }
        }
        ((TextView) findViewById(R.id.validation_address)).setText(address.toString().trim());
        findViewById(R.id.use_address).setOnClickListener(v -> {
            setResult(RESULT_OK);
            finish();
        });
        findViewById(R.id.edit_address).setOnClickListener(v -> finish());
    }
}
