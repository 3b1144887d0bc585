/*
 * Checks the RemoteConfigManager instance against the values its flags serve before any fetch,
 * after a forced fetch, under local overrides and through a database flip. A forced fetch picks up
 * what sits in FirebaseRemoteConfig's fetched map once the main looper runs its completion. The
 * first two tests put back what they change, either by clearing fetched values and refetching or
 * by clearing overrides, so later reads see the defaults again.
 */
package app.config;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import com.google.firebase.database.FirebaseDatabase;
import com.google.firebase.remoteconfig.FirebaseRemoteConfig;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/** Remote flags as the application starts them: defaults file, fetch, overrides, database flips. */
@RunWith(RobolectricTestRunner.class)
public class RemoteConfigManagerTest {
    /**
     * Comes from getInstance, so anything written through it carries over into later reads unless
     * a test undoes it.
     */
    private final RemoteConfigManager config = RemoteConfigManager.getInstance();

    @Test
    public void startUpServesTheDefaultsFileThenTheActivatedFetch() {
        // Before any fetch the defaults are served; takeover holds an empty string, which getLong
        // reads as 0.
        assertEquals(60L, config.getLong(RemoteFlag.perfect_bottle_percentage));
        assertEquals("", config.getStringValue(RemoteFlag.takeover));
        assertEquals(0L, config.getLong(RemoteFlag.takeover));

        // The value is queued before the forced fetch so the fetch returns it; idling the looper
        // lets the completion activate it before the read.
        FirebaseRemoteConfig.getInstance().fetched.put("perfect_bottle_percentage", "75");
        try {
            config.fetchRemoteConfig(true);
            shadowOf(Looper.getMainLooper()).idle();
            assertEquals(75L, config.getLong(RemoteFlag.perfect_bottle_percentage));
        } finally {
            // Clearing and refetching brings perfect_bottle_percentage back to its default of 60.
            FirebaseRemoteConfig.getInstance().fetched.clear();
            config.fetchRemoteConfig(true);
            shadowOf(Looper.getMainLooper()).idle();
        }
    }

    @Test
    public void aLocalOverrideWinsAndABadNumberIsDropped() {
        // A numeric override of "0" replaces the served value.
        config.saveOverrides(Collections.singletonMap("supercards", "0"));
        assertEquals(0L, config.getLong(RemoteFlag.supercards));

        Map<String, String> overrides = new HashMap<>();
        // "on" is no number, so it is not kept: getOverride returns null and supercards reads 1
        // again, while the string flag's override "sp" stays.
        overrides.put("supercards", "on");
        overrides.put("br_shipto_states", "sp");
        config.saveOverrides(overrides);
        assertEquals(1L, config.getLong(RemoteFlag.supercards));
        assertNull(config.getOverride("supercards"));
        assertEquals("sp", config.getStringValue(RemoteFlag.br_shipto_states));

        config.clearOverrides();
        // Without overrides br_shipto_states is a comma-separated list of 27 entries.
        assertEquals(27, config.getStringValue(RemoteFlag.br_shipto_states).split(",").length);
    }

    @Test
    public void aFeatureFlipIsOnOnlyForOne() {
        List<Object> heard = new ArrayList<>();
        // The observer hears false first, then true when the value becomes 1 and false again at 2,
        // so only the exact value 1 means on.
        config.observeFlag("test_flip", heard::add);
        // The path is feature_flip_config followed by the flag name, the same key that observeFlag
        // was given.
        FirebaseDatabase.getInstance(null, null).getReference("feature_flip_config/test_flip").setValue(1);
        shadowOf(Looper.getMainLooper()).idle();
        FirebaseDatabase.getInstance(null, null).getReference("feature_flip_config/test_flip").setValue(2);
        shadowOf(Looper.getMainLooper()).idle();

        assertEquals(java.util.Arrays.asList(false, true, false), heard);
    }
}
