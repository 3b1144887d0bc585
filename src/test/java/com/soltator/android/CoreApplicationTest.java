/*
 * Checks that the stored user id reads as 0 when absent, and as a long or a numeric string, and
 * that the device id stays fixed until it is set.
 */
package com.soltator.android;

import static org.junit.Assert.assertEquals;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** The application base as every screen reads it: the stored user id and the device id. */
@RunWith(RobolectricTestRunner.class)
public class CoreApplicationTest {

    @Test
    public void theUserIdIsReadWhetherStoredAsNumberOrText() {
        assertEquals(0L, CoreApplication.getCurrentUserId());
        CoreApplication.getPreferences().edit().putLong("userId", 42L).commit();
        assertEquals(42L, CoreApplication.getCurrentUserId());
        // The text value under the same key replaces the long, and the getter still parses it to
        // 7.
        CoreApplication.getPreferences().edit().putString("userId", "7").commit();
        assertEquals(7L, CoreApplication.getCurrentUserId());
    }

    @Test
    public void theDeviceIdIsMadeOnceAndCanBeReplaced() {
        // The first call makes the id; the second must return it unchanged.
        String first = CoreApplication.getDeviceUuid();
        assertEquals(first, CoreApplication.getDeviceUuid());
        CoreApplication.setDeviceUuid("other");
        assertEquals("other", CoreApplication.getDeviceUuid());
    }
}
