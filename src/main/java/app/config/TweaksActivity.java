/*
 * Lists every RemoteFlag with the string value RemoteConfigManager reports and tags each flag that
 * has a local override. After each change the list is rebuilt through show(). A row tap opens
 * edit, whose dialog either writes the typed value as that flag's override or removes it; the
 * clear button drops all overrides.
 */
package app.config;

import android.os.Bundle;
import android.widget.ArrayAdapter;
import android.widget.EditText;
import android.widget.ListView;

import androidx.appcompat.app.AlertDialog;

import com.soltator.android.R;
import com.soltator.android.activities.BaseActivity;

import java.util.Map;

/**
 * The flag tweaks of a debug build: each remote flag with the value in force, an overridden one
 * marked. A tap sets the flag's local override or removes it; a button clears them all.
 */
public class TweaksActivity extends BaseActivity {

    private final RemoteConfigManager config = RemoteConfigManager.getInstance();
    private ArrayAdapter<String> adapter;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_tweaks);
        adapter = new ArrayAdapter<>(this, android.R.layout.simple_list_item_1);
        ListView list = findViewById(R.id.tweaks_list);
        list.setAdapter(adapter);
        // Row positions match RemoteFlag.values() order because show adds one row per flag in that
        // same order.
        list.setOnItemClickListener((parent, view, position, id) -> edit(RemoteFlag.values()[position]));
        findViewById(R.id.tweaks_clear).setOnClickListener(v -> {
            config.clearOverrides();
            show();
        });
        show();
    }

    private void show() {
        adapter.clear();
        for (RemoteFlag flag : RemoteFlag.values()) {
            // A flag counts as overridden when getOverride on its toString name is non-null; the
            // value shown comes from getStringValue.
            adapter.add(flag + " = " + config.getStringValue(flag) + (config.getOverride(flag.toString()) == null ? "" : " (override)"));
        }
    }

    private void edit(RemoteFlag flag) {
        EditText value = new EditText(this);
        // The field is prefilled with the value in force, so saving unchanged text still records
        // an override.
        value.setText(config.getStringValue(flag));
        new AlertDialog.Builder(this).setTitle(flag.toString()).setView(value)
                .setPositiveButton(R.string.tweaks_save, (dialog, which) -> {
                    // Overrides are saved as a whole map, so this flag's entry is put into the map
                    // from getOverrides before that map is passed to saveOverrides.
                    Map<String, String> overrides = config.getOverrides();
                    overrides.put(flag.toString(), value.getText().toString());
                    config.saveOverrides(overrides);
                    show();
                })
                .setNeutralButton(R.string.tweaks_remove, (dialog, which) -> {
                    // Overrides are keyed by the flag's toString name, the same key show checks.
                    config.removeOverride(flag.toString());
                    show();
                })
                .show();
    }
}
