/*
 * Drives MainActivity through its tiles under Robolectric and checks two things: the device state
 * that each tap writes (system settings, Wi-Fi, Bluetooth, ringer mode) and the top icon that each
 * tile shows. setUp gives every test a vibrator, manual brightness at level 21 and a one-minute
 * screen timeout. Each test then adjusts the state before start() builds the activity, so that
 * onCreate and onResume read the adjusted values. The helpers tap a tile, read a setting with -1
 * for a missing one, and find the drawable resource behind a tile's top icon. assertSteps walks a
 * tile through its cycle one tap at a time.
 */
package com.grid.a5xbatterycharging.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AppOpsManager;
import android.app.Application;
import android.bluetooth.BluetoothAdapter;
import android.content.ContentResolver;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ResolveInfo;
import android.media.AudioManager;
import android.net.NetworkInfo;
import android.net.wifi.WifiManager;
import android.os.Looper;
import android.os.Process;
import android.os.Vibrator;
import android.provider.Settings;
import android.widget.TextView;

import com.battery.booster.fastcharging.R;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowBluetoothAdapter;
import org.robolectric.shadows.ShadowNetworkInfo;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class MainActivityTest {

    /**
     * The tests rely on these services and this resolver being the ones the activity reaches, so
     * state set here is the state the activity reads.
     */
    private final Application app = RuntimeEnvironment.getApplication();
    private final ContentResolver resolver = app.getContentResolver();
    private final AudioManager audio = (AudioManager) app.getSystemService(Context.AUDIO_SERVICE);
    private final WifiManager wifi = (WifiManager) app.getSystemService(Context.WIFI_SERVICE);
    private final BluetoothAdapter adapter = BluetoothAdapter.getDefaultAdapter();
    private MainActivity activity;

    @Before
    public void setUp() {
        // The sound tests depend on a vibrator being present: with one, taps cycle through silent,
        // vibrate and normal; without one, vibrate is skipped.
        shadowOf((Vibrator) app.getSystemService(Context.VIBRATOR_SERVICE)).setHasVibrator(true);
        // Level 21 is the low-icon baseline and also the level where the brightness cycle wraps
        // back.
        put(Settings.System.SCREEN_BRIGHTNESS_MODE, 0);
        put(Settings.System.SCREEN_BRIGHTNESS, 21);
        put(Settings.System.SCREEN_OFF_TIMEOUT, 60000);
    }

    private void put(String name, int value) {
        Settings.System.putInt(resolver, name, value);
    }

    private int setting(String name) {
        // -1 marks a setting that was never written, which lets the permission test prove that
        // rotation was left untouched.
        return Settings.System.getInt(resolver, name, -1);
    }

    private void start() {
        // setup() runs create, start and resume, so the receiver is registered and every tile has
        // been read before the test continues.
        activity = Robolectric.buildActivity(MainActivity.class).setup().get();
    }

    private void tap(int id) {
        activity.findViewById(id).performClick();
    }

    private int icon(int id) {
        TextView tile = activity.findViewById(id);
        // Compound drawables come in left, top, right, bottom order, so index 1 is the top icon;
        // the shadow reports the resource it was created from.
        return shadowOf(tile.getCompoundDrawables()[1]).getCreatedFromResId();
    }

    private static Intent wifiState(NetworkInfo.State state) {
        Intent intent = new Intent(WifiManager.NETWORK_STATE_CHANGED_ACTION);
        // The extra carries a NetworkInfo whose connection state is the one under test.
        intent.putExtra(WifiManager.EXTRA_NETWORK_INFO, ShadowNetworkInfo.newInstance(null, 1, 0, true, state));
        return intent;
    }

    private Intent nextStarted() {
        return shadowOf(activity).getNextStartedActivity();
    }

    @Test
    public void startShowsEveryTileWithItsStateIcon() {
        // Sent sticky before start, so it reaches the receiver when onCreate registers it; a plain
        // broadcast sent at this point would be missed.
        app.sendStickyBroadcast(wifiState(NetworkInfo.State.CONNECTED));
        adapter.enable();
        put(Settings.System.ACCELEROMETER_ROTATION, 1);
        audio.setRingerMode(AudioManager.RINGER_MODE_VIBRATE);
        // 100 falls in the medium band, which lies between the low icon at 21 and the full icon at
        // 177 and 255.
        put(Settings.System.SCREEN_BRIGHTNESS, 100);
        start();
        int[] tiles = {R.id.wifi, R.id.bluetooth, R.id.rotation, R.id.sound, R.id.brightness,
                R.id.timeout, R.id.airplane, R.id.saver, R.id.share};
        for (int id : tiles) {
            assertFalse(((TextView) activity.findViewById(id)).getText().toString().isEmpty());
        }
        assertEquals(R.drawable.wifi_on, icon(R.id.wifi));
        assertEquals(R.drawable.bluetooth_on, icon(R.id.bluetooth));
        assertEquals(R.drawable.rotation_on, icon(R.id.rotation));
        assertEquals(R.drawable.vibration, icon(R.id.sound));
        assertEquals(R.drawable.brightness_medium, icon(R.id.brightness));
        // The 60000 ms timeout from setUp maps to the one-minute icon.
        assertEquals(R.drawable.time_01m, icon(R.id.timeout));
    }

    @Test
    public void wifiTileFollowsBroadcastAndTapTogglesWifi() {
        wifi.setWifiEnabled(true);
        start();
        // This is a plain broadcast, because the receiver is already registered; idling the main
        // looper delivers it.
        app.sendBroadcast(wifiState(NetworkInfo.State.DISCONNECTED));
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(R.drawable.wifi_off, icon(R.id.wifi));
        tap(R.id.wifi);
        // The first tap disables Wi-Fi even though the icon shows off, so the toggle follows
        // WifiManager's enabled flag rather than the tile.
        assertFalse(wifi.isWifiEnabled());
        tap(R.id.wifi);
        assertTrue(wifi.isWifiEnabled());
        // No broadcast was sent after the taps, so the tap itself redraws the tile.
        assertEquals(R.drawable.wifi_on, icon(R.id.wifi));
    }

    @Test
    public void bluetoothTapTogglesAdapterOrToastsWithoutOne() {
        start();
        // The shadow adapter starts disabled, so the first tap enables it.
        assertEquals(R.drawable.bluetooth_off, icon(R.id.bluetooth));
        tap(R.id.bluetooth);
        assertTrue(adapter.isEnabled());
        assertEquals(R.drawable.bluetooth_on, icon(R.id.bluetooth));
        tap(R.id.bluetooth);
        assertFalse(adapter.isEnabled());
        assertEquals(R.drawable.bluetooth_off, icon(R.id.bluetooth));

        // Without Bluetooth support, a tap ends in the toast checked below.
        ShadowBluetoothAdapter.setIsBluetoothSupported(false);
        tap(R.id.bluetooth);
        assertEquals("Bluetooth is not present", ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void rotationTapTogglesAutoRotate() {
        start();
        assertEquals(R.drawable.rotation_off, icon(R.id.rotation));
        tap(R.id.rotation);
        assertEquals(1, setting(Settings.System.ACCELEROMETER_ROTATION));
        assertEquals(R.drawable.rotation_on, icon(R.id.rotation));
        tap(R.id.rotation);
        assertEquals(0, setting(Settings.System.ACCELEROMETER_ROTATION));
        assertEquals(R.drawable.rotation_off, icon(R.id.rotation));
    }

    /**
     * Taps once for each expected value; a null name checks the ringer mode instead of a
     * Settings.System value.
     */
    private void assertSteps(int id, String name, int[] values, int[] icons) {
        for (int i = 0; i < values.length; i++) {
            tap(id);
            assertEquals(values[i], name == null ? audio.getRingerMode() : setting(name));
            assertEquals(icons[i], icon(id));
        }
    }

    @Test
    public void soundTapStepsRingerModeWithVibrator() {
        start();
        // The ringer starts in normal mode, so the first tap goes to silent.
        assertEquals(R.drawable.sound, icon(R.id.sound));
        assertSteps(R.id.sound, null,
                new int[] {AudioManager.RINGER_MODE_SILENT, AudioManager.RINGER_MODE_VIBRATE, AudioManager.RINGER_MODE_NORMAL},
                new int[] {R.drawable.mute, R.drawable.vibration, R.drawable.sound});
    }

    @Test
    public void soundTapTogglesNormalAndSilentWithoutVibrator() {
        // Overrides setUp before start, so the activity sees no vibrator and the cycle has only
        // two steps.
        shadowOf((Vibrator) app.getSystemService(Context.VIBRATOR_SERVICE)).setHasVibrator(false);
        start();
        assertSteps(R.id.sound, null, new int[] {AudioManager.RINGER_MODE_SILENT, AudioManager.RINGER_MODE_NORMAL},
                new int[] {R.drawable.mute, R.drawable.sound});
    }

    @Test
    public void brightnessTapStepsLevelAndWrapsAround() {
        start();
        // Level 21 from setUp shows the low icon.
        assertEquals(R.drawable.brightness_low, icon(R.id.brightness));
        // Each tap adds 78 until 255 is reached, giving 21, 99, 177 and 255, and the next tap
        // wraps to 21; both 177 and 255 show the full icon.
        assertSteps(R.id.brightness, Settings.System.SCREEN_BRIGHTNESS, new int[] {99, 177, 255, 21},
                new int[] {R.drawable.brightness_medium, R.drawable.brightness_full, R.drawable.brightness_full,
                        R.drawable.brightness_low});
    }

    @Test
    public void brightnessTapSwitchesAutoToManual() {
        // Mode 1 is automatic brightness, which has its own icon.
        put(Settings.System.SCREEN_BRIGHTNESS_MODE, 1);
        start();
        assertEquals(R.drawable.brightness_auto, icon(R.id.brightness));
        tap(R.id.brightness);
        // The tap leaves automatic mode and steps from the stored 21 to 99.
        assertEquals(0, setting(Settings.System.SCREEN_BRIGHTNESS_MODE));
        assertEquals(99, setting(Settings.System.SCREEN_BRIGHTNESS));
        assertEquals(R.drawable.brightness_medium, icon(R.id.brightness));
    }

    @Test
    public void timeoutTapStepsTimeoutAndWrapsAround() {
        // Resetting the static step makes the cycle start at 15 s whatever value the field already
        // held.
        MainActivity.timeout_mode = 0;
        start();
        // Five taps cover the four steps plus one wrap back to 15000 ms.
        assertSteps(R.id.timeout, Settings.System.SCREEN_OFF_TIMEOUT, new int[] {15000, 30000, 60000, 120000, 15000},
                new int[] {R.drawable.time_15s, R.drawable.time_30, R.drawable.time_01m, R.drawable.time_02m,
                        R.drawable.time_15s});
    }

    @Test
    public void airplaneTapOpensAirplaneSettingsOrWirelessSettings() {
        start();
        tap(R.id.airplane);
        // Activity checking is off by default, so any started intent is recorded, including the
        // airplane settings action.
        assertEquals(Settings.ACTION_AIRPLANE_MODE_SETTINGS, nextStarted().getAction());

        // With activities checked, only the wireless settings screen resolves.
        shadowOf(app).checkActivities(true);
        // Reuses MainActivity's own ResolveInfo so that only the wireless settings intent
        // resolves; the airplane action finds nothing and the wireless screen is started in its
        // place.
        ResolveInfo wireless = app.getPackageManager().resolveActivity(new Intent(app, MainActivity.class), 0);
        shadowOf(app.getPackageManager()).addResolveInfoForIntent(new Intent(Settings.ACTION_WIRELESS_SETTINGS), wireless);
        tap(R.id.airplane);
        assertEquals(Settings.ACTION_WIRELESS_SETTINGS, nextStarted().getAction());
    }

    @Test
    public void settingTilesWithoutWritePermissionOpenPermissionScreenAndWriteNothing() {
        // MODE_ERRORED makes the write-settings check fail, so each gated tile must open the
        // permission screen instead of writing.
        shadowOf((AppOpsManager) app.getSystemService(Context.APP_OPS_SERVICE)).setMode(
                AppOpsManager.OPSTR_WRITE_SETTINGS, Process.myUid(), app.getPackageName(), AppOpsManager.MODE_ERRORED);
        // Wi-Fi starts on, so a saver tap that got past the check would show up as a change.
        wifi.setWifiEnabled(true);
        start();
        // Each tap pops one started intent, so every gated tile must start exactly its permission
        // screen.
        for (int id : new int[] {R.id.rotation, R.id.brightness, R.id.timeout, R.id.saver}) {
            tap(id);
            Intent intent = nextStarted();
            assertEquals(Settings.ACTION_MANAGE_WRITE_SETTINGS, intent.getAction());
            assertEquals("package:" + app.getPackageName(), intent.getDataString());
        }
        // Rotation was never written, and the brightness, timeout, Wi-Fi and ringer values still
        // match their starting state.
        assertEquals(-1, setting(Settings.System.ACCELEROMETER_ROTATION));
        assertEquals(21, setting(Settings.System.SCREEN_BRIGHTNESS));
        assertEquals(60000, setting(Settings.System.SCREEN_OFF_TIMEOUT));
        assertTrue(wifi.isWifiEnabled());
        assertEquals(AudioManager.RINGER_MODE_NORMAL, audio.getRingerMode());
    }

    @Test
    public void saverTapTurnsEverythingDown() {
        wifi.setWifiEnabled(true);
        adapter.enable();
        // Automatic mode at a high level checks that saver forces manual mode as well as the
        // lowest level.
        put(Settings.System.SCREEN_BRIGHTNESS_MODE, 1);
        put(Settings.System.SCREEN_BRIGHTNESS, 200);
        start();
        tap(R.id.saver);
        assertFalse(wifi.isWifiEnabled());
        assertFalse(adapter.isEnabled());
        assertEquals(0, setting(Settings.System.SCREEN_BRIGHTNESS_MODE));
        assertEquals(21, setting(Settings.System.SCREEN_BRIGHTNESS));
        assertEquals(AudioManager.RINGER_MODE_SILENT, audio.getRingerMode());
        assertEquals(R.drawable.wifi_off, icon(R.id.wifi));
        assertEquals(R.drawable.bluetooth_off, icon(R.id.bluetooth));
        assertEquals(R.drawable.brightness_low, icon(R.id.brightness));
        assertEquals(R.drawable.mute, icon(R.id.sound));
        // The next brightness tap steps on from the lowest level.
        tap(R.id.brightness);
        assertEquals(99, setting(Settings.System.SCREEN_BRIGHTNESS));
    }

    @Test
    public void shareTapOpensChooserWithAppLink() {
        start();
        tap(R.id.share);
        Intent chooser = nextStarted();
        assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
        assertEquals("Share Using", chooser.getStringExtra(Intent.EXTRA_TITLE));
        // The chooser wraps the plain-text send intent; only the link's suffix is checked, which
        // ends in the app's own package name.
        Intent send = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals("text/plain", send.getType());
        assertTrue(send.getStringExtra(Intent.EXTRA_TEXT).endsWith("?id=" + app.getPackageName()));
    }
}
