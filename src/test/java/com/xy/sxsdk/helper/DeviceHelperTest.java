/*
 * Checks getIMEI when the telephony service refuses phone-state access: it still returns 15
 * digits, and a second call returns the same number, so the fallback value is kept instead of made
 * up again.
 */
package com.xy.sxsdk.helper;

import android.content.Context;
import android.telephony.TelephonyManager;

import com.xy.sxsdk.SdkTest;

import org.junit.Test;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** DeviceHelper's device facts where the platform withholds them. */
public class DeviceHelperTest extends SdkTest {

    @Test
    public void imeiTheAppMayNotReadFallsBackToAStoredNumber() {
        shadowOf((TelephonyManager) host.getSystemService(Context.TELEPHONY_SERVICE)).setReadPhoneStatePermission(false);
        String imei = DeviceHelper.getIMEI();
        assertTrue(imei, imei.matches("\\d{15}"));
        assertEquals(imei, DeviceHelper.getIMEI());
    }
}
