/*
 * Builds a launcher screen of setting tiles and routes every tile's click through onClick to the
 * matching DeviceSettings call, which changes the device setting and redraws that tile. Wi-Fi
 * state comes from a network-state receiver that lives from onCreate to onDestroy. The other tiles
 * are read again in each onResume. Taps on rotation, brightness, timeout and saver first check the
 * system-write permission and open its screen when it is missing. The two static fields hold the
 * current step for brightness and timeout taps.
 */
package com.grid.a5xbatterycharging.activity;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.net.wifi.WifiManager;
import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import com.battery.booster.fastcharging.R;
import com.grid.a5xbatterycharging.b.DeviceSettings;

/** The launcher screen: one tile for each setting that DeviceSettings shows and changes. */
public class MainActivity extends Activity implements View.OnClickListener {

    // The manual brightness level that setBrightness steps from; displayBrightness seeds it.
    public static int brightness;
    // The next screen-timeout step that setTimeout applies.
    public static int timeout_mode;

    private TextView wifi;
    private TextView bluetooth;
    private TextView rotation;
    private TextView sound;
    private TextView brightnessText;
    private TextView timeout;

    /**
     * Hands each network-state intent to DeviceSettings, which reads the state from it and redraws
     * the wifi tile, so the tile follows Wi-Fi only while the receiver is registered.
     */
    private final BroadcastReceiver wifiReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            DeviceSettings.isWifion(intent, wifi);
        }
    };

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_main);
        wifi = findViewById(R.id.wifi);
        bluetooth = findViewById(R.id.bluetooth);
        rotation = findViewById(R.id.rotation);
        sound = findViewById(R.id.sound);
        brightnessText = findViewById(R.id.brightness);
        timeout = findViewById(R.id.timeout);
        // All nine tiles share this activity as their listener, and onClick tells them apart by
        // view id.
        int[] tiles = {R.id.wifi, R.id.bluetooth, R.id.rotation, R.id.sound, R.id.brightness,
                R.id.timeout, R.id.airplane, R.id.saver, R.id.share};
        for (int id : tiles) {
            findViewById(id).setOnClickListener(this);
        }
        // The network-state broadcast is sticky, so the current Wi-Fi state arrives on registering.
        registerReceiver(wifiReceiver, new IntentFilter(WifiManager.NETWORK_STATE_CHANGED_ACTION));
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Read again on every resume, so the tiles are fresh after a settings screen.
        DeviceSettings.isBluetoothOn(bluetooth);
        DeviceSettings.isRotationOn(this, rotation);
        // With false the current ringer mode is only shown; onClick passes true to step it.
        DeviceSettings.changeSoundMode(this, sound, false);
        DeviceSettings.displayBrightness(this, brightnessText);
        DeviceSettings.displayTimeout(this, timeout);
    }

    @Override
    protected void onDestroy() {
        // Matches the registration in onCreate; a receiver left registered would leak the
        // destroyed activity.
        unregisterReceiver(wifiReceiver);
        super.onDestroy();
    }

    @Override
    public void onClick(View view) {
        int id = view.getId();
        // Tiles that need no system-write permission are matched before the permission check, so
        // they work even before it is granted.
        if (id == R.id.wifi) {
            DeviceSettings.wifiOnOff(this, wifi);
        } else if (id == R.id.bluetooth) {
            DeviceSettings.bluetoothOnOff(this, bluetooth);
        } else if (id == R.id.sound) {
            DeviceSettings.changeSoundMode(this, sound, true);
        } else if (id == R.id.airplane) {
            DeviceSettings.airplaneMode(this);
        } else if (id == R.id.share) {
            DeviceSettings.shareLink("https://play.google.com/store/apps/details?id=" + getPackageName(), this);
        } else if (!DeviceSettings.checkSystemWritePermission(this)) {
            // The remaining tiles write system settings.
            DeviceSettings.openAndroidPermissionsMenu(this);
        } else if (id == R.id.rotation) {
            DeviceSettings.autoRotateOnOff(this, rotation);
        } else if (id == R.id.brightness) {
            // Stepping and redrawing are separate calls; the redraw reads back the level that
            // setBrightness wrote, for example 99 after a tap from 21.
            DeviceSettings.setBrightness(this);
            DeviceSettings.displayBrightness(this, brightnessText);
        } else if (id == R.id.timeout) {
            // The tests expect taps from step 0 to give 15 s, 30 s, 1 min and 2 min, and then 15 s
            // again.
            DeviceSettings.setTimeout(this, timeout, timeout_mode);
        } else if (id == R.id.saver) {
            // Saver turns Wi-Fi and Bluetooth off, drops brightness to its lowest manual level (21
            // in the tests, even from automatic mode) and silences the ringer, redrawing each
            // tile.
            DeviceSettings.turnOffWifi(this, wifi);
            DeviceSettings.turnOffBluetooth(this, bluetooth);
            DeviceSettings.setLowestBrightness(this, brightnessText);
            DeviceSettings.setSilentMode(this, sound);
        }
    }
}
