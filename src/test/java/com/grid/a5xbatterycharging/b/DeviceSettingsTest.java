/*
 * Tests DeviceSettings' read-only checks under Robolectric, each by setting the matching setting
 * or shadow and asserting that the result flips. One test covers airplane mode, location, mobile
 * data and screen timeout in turn. The other installs fake packages, each with one service, to
 * check how a package is recognised as an input-method app.
 */
package com.grid.a5xbatterycharging.b;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.ContentResolver;
import android.content.Context;
import android.content.pm.PackageInfo;
import android.content.pm.ServiceInfo;
import android.location.LocationManager;
import android.provider.Settings;
import android.telephony.TelephonyManager;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowTelephonyManager;

@RunWith(RobolectricTestRunner.class)
public class DeviceSettingsTest {

    private final Application app = RuntimeEnvironment.getApplication();
    private final ContentResolver resolver = app.getContentResolver();

    @Test
    public void statusCallsReadTheirSettings() {
        // Built without any lifecycle calls; it serves only as the context argument here.
        Activity activity = Robolectric.buildActivity(Activity.class).get();
        // Robolectric's Settings.System does not hand airplane_mode_on on to Settings.Global.
        Settings.System.putInt(resolver, Settings.Global.AIRPLANE_MODE_ON, 1);
        assertTrue(DeviceSettings.isAirplaneModeOn(activity));
        Settings.System.putInt(resolver, Settings.Global.AIRPLANE_MODE_ON, 0);
        assertFalse(DeviceSettings.isAirplaneModeOn(activity));

        LocationManager location = (LocationManager) app.getSystemService(Context.LOCATION_SERVICE);
        // With both providers enabled the check is true, and turning GPS off alone flips it to
        // false.
        shadowOf(location).setProviderEnabled(LocationManager.GPS_PROVIDER, true);
        shadowOf(location).setProviderEnabled(LocationManager.NETWORK_PROVIDER, true);
        assertTrue(DeviceSettings.isLocationOn(app));
        shadowOf(location).setProviderEnabled(LocationManager.GPS_PROVIDER, false);
        assertFalse(DeviceSettings.isLocationOn(app));

        TelephonyManager telephony = (TelephonyManager) app.getSystemService(Context.TELEPHONY_SERVICE);
        ShadowTelephonyManager shadowTelephony = shadowOf(telephony);
        // Subscription id -1 is mapped to this same manager, so a lookup by that id sees the data
        // state set below.
        shadowTelephony.setTelephonyManagerForSubscriptionId(-1, telephony);
        shadowTelephony.setDataEnabled(true);
        assertTrue(DeviceSettings.isMobileDataConnected(app));
        shadowTelephony.setDataEnabled(false);
        assertFalse(DeviceSettings.isMobileDataConnected(app));

        // No timeout has been written in this test, so 10 is the value returned for the unset
        // setting.
        assertEquals(10, DeviceSettings.getTimeout(app));
        Settings.System.putInt(resolver, Settings.System.SCREEN_OFF_TIMEOUT, 30000);
        assertEquals(30000, DeviceSettings.getTimeout(app));
    }

    /**
     * Registers a package with a single service guarded by the given permission.
     */
    private void install(String packageName, String permission) {
        ServiceInfo service = new ServiceInfo();
        service.packageName = packageName;
        service.name = packageName + ".Service";
        service.permission = permission;
        PackageInfo info = new PackageInfo();
        info.packageName = packageName;
        info.services = new ServiceInfo[] {service};
        shadowOf(app.getPackageManager()).installPackage(info);
    }

    @Test
    public void isInputMethodAppNeedsServiceGuardedByBindInputMethod() {
        // The two packages differ only in their service's permission; a package that was never
        // installed gives false rather than an error.
        install("com.example.keyboard", "android.permission.BIND_INPUT_METHOD");
        install("com.example.player", "android.permission.BIND_JOB_SERVICE");
        assertTrue(DeviceSettings.isInputMethodApp(app, "com.example.keyboard"));
        assertFalse(DeviceSettings.isInputMethodApp(app, "com.example.player"));
        assertFalse(DeviceSettings.isInputMethodApp(app, "com.example.unknown"));
    }
}
