/*
 * Static helpers that read and change device settings (screen brightness, screen-off timeout,
 * auto-rotate, ringer mode, Wi-Fi and Bluetooth) and show each state on a TextView by setting its
 * top compound drawable. Writes to Settings.System on API 23 and up need the write-settings grant
 * that checkSystemWritePermission tests and openAndroidPermissionsMenu lets the user give.
 * Brightness and timeout cycling keep their position in static fields of MainActivity:
 * displayBrightness seeds MainActivity.brightness from the system, setBrightness steps it, and
 * setTimeout stores the next step in MainActivity.timeout_mode. The remaining methods query state
 * such as airplane mode, GPS, mobile data and whether a package is an input method.
 */
package com.grid.a5xbatterycharging.b;

import android.Manifest;
import android.app.Activity;
import android.bluetooth.BluetoothAdapter;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.pm.ServiceInfo;
import android.location.LocationManager;
import android.media.AudioManager;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;
import android.net.wifi.WifiManager;
import android.os.Build;
import android.os.Vibrator;
import android.provider.Settings;
import android.util.Log;
import android.widget.TextView;
import android.widget.Toast;

import com.battery.booster.fastcharging.R;
import com.grid.a5xbatterycharging.activity.MainActivity;

import java.lang.reflect.Method;

public class DeviceSettings {

    private static int getBrightMode(Context context) {

        try {

            // A read failure is logged and treated as manual brightness.
            return Settings.System.getInt(context.getContentResolver(), Settings.System.SCREEN_BRIGHTNESS_MODE);

        } catch (Exception e) {

            Log.d("tag", e.toString());
            return Settings.System.SCREEN_BRIGHTNESS_MODE_MANUAL;

        }

    }

    /**
     * Returns the raw system brightness, which the callers compare against a 0 to 255 scale.
     */
    private static int getBrightness(Context context) {
        int brightness = 3;
        try {
            brightness = Settings.System.getInt(context.getContentResolver(), Settings.System.SCREEN_BRIGHTNESS);
        } catch (Exception e) {
            e.printStackTrace();
        }
        return brightness;
    }

    /**
     * Returns milliseconds; if the setting is missing the fallback 10 is returned, and
     * displayTimeout maps it to the 15-second icon because 10 lies in 0 to 15000.
     */
    public static int getTimeout(Context context) {
        int screenOffTimeout = 10;
        try {
            screenOffTimeout = Settings.System.getInt(context.getContentResolver(), Settings.System.SCREEN_OFF_TIMEOUT);
        } catch (Settings.SettingNotFoundException e) {
            e.printStackTrace();
        }
        return screenOffTimeout;
    }

    /**
     * Despite its name this only updates the icon and returns nothing; the state comes from
     * isAutoRotateOn.
     */
    public static void isRotationOn(Context context, TextView textView) {
        if (isAutoRotateOn(context))
            textView.setCompoundDrawablesWithIntrinsicBounds(0, R.drawable.rotation_on, 0, 0);
        else textView.setCompoundDrawablesWithIntrinsicBounds(0, R.drawable.rotation_off, 0, 0);
    }

    private static boolean isAutoRotateOn(Context context) {
        // A missing setting defaults to 0, so auto-rotate then counts as off.
        return Settings.System.getInt(context.getContentResolver(), Settings.System.ACCELEROMETER_ROTATION, 0) == 1;
    }

    /**
     * The icon is set from the value just written rather than from a fresh read, so it shows the
     * requested state.
     */
    public static void autoRotateOnOff(Context context, TextView textView) {
        if(!isAutoRotateOn(context)) {
            setAutoOrientationEnabled(context, true);
            textView.setCompoundDrawablesWithIntrinsicBounds(0, R.drawable.rotation_on, 0, 0);
        } else {
            setAutoOrientationEnabled(context, false);
            textView.setCompoundDrawablesWithIntrinsicBounds(0, R.drawable.rotation_off, 0, 0);
        }
    }

    public static void setAutoOrientationEnabled(Context context, boolean enabled) {
        // Writes 1 for on and 0 for off; on API 23 and up this needs the grant checked by
        // checkSystemWritePermission.
        Settings.System.putInt(context.getContentResolver(), Settings.System.ACCELEROMETER_ROTATION, enabled ? 1 : 0);
    }

    /**
     * Opens the system screen where the user grants write-settings access to this package; below
     * API 23 it does nothing.
     */
    public static void openAndroidPermissionsMenu(Activity activity) {
        if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            Intent intent = new Intent(Settings.ACTION_MANAGE_WRITE_SETTINGS);
            intent.setData(Uri.parse("package:" + activity.getPackageName()));
            activity.startActivity(intent);
        }
    }

    public static boolean checkSystemWritePermission(Activity activity) {
        boolean retVal = true;
        // Settings.System.canWrite exists only from API 23, so older devices report true without a
        // check.
        if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            retVal = Settings.System.canWrite(activity);
        }
        return retVal;
    }

    /**
     * Shows the current ringer mode, or steps it to the next mode when turn_off_mute is set.
     * Vibrate mode is only handled on devices that have a vibrator.
     */
    public static void changeSoundMode(final Context context, final TextView text, boolean turn_off_mute) {
        final AudioManager audio_manager = (AudioManager) context.getSystemService(Context.AUDIO_SERVICE);
        // Without an AudioManager the method returns before touching the icon.
        if (audio_manager == null) return;
        int SOUND_MODE = audio_manager.getRingerMode();
        Vibrator vibrator = (Vibrator) context.getSystemService(Context.VIBRATOR_SERVICE);
        boolean vibrator_has = vibrator != null && vibrator.hasVibrator();
        // With turn_off_mute set and a vibrator present, calls cycle normal to silent to vibrate
        // to normal; without a vibrator they swap between normal and silent. With turn_off_mute
        // clear, only the icon for the current mode is shown.
        switch (SOUND_MODE) {
            case AudioManager.RINGER_MODE_NORMAL:
                if(vibrator_has) {
                    if(turn_off_mute) {
                        audio_manager.setRingerMode(AudioManager.RINGER_MODE_SILENT);
                        text.setCompoundDrawablesWithIntrinsicBounds(0, R.drawable.mute, 0, 0);
                    } else {
                        text.setCompoundDrawablesWithIntrinsicBounds(0, R.drawable.sound, 0, 0);
                    }
                }
                else if(turn_off_mute) {
                    audio_manager.setRingerMode(AudioManager.RINGER_MODE_SILENT);
                    text.setCompoundDrawablesWithIntrinsicBounds(0, R.drawable.mute, 0, 0);
                } else {
                    text.setCompoundDrawablesWithIntrinsicBounds(0, R.drawable.sound, 0, 0);
                }
                break;

            case AudioManager.RINGER_MODE_VIBRATE:
                if(vibrator_has) {
                    if(turn_off_mute) {
                        audio_manager.setRingerMode(AudioManager.RINGER_MODE_NORMAL);
                        text.setCompoundDrawablesWithIntrinsicBounds(0, R.drawable.sound, 0, 0);
                    } else {
                        text.setCompoundDrawablesWithIntrinsicBounds(0, R.drawable.vibration, 0, 0);
                    }
                }
                // Without a vibrator, vibrate mode leaves both the ringer and the icon unchanged.
                break;

            case AudioManager.RINGER_MODE_SILENT:
                if(vibrator_has) {
                    if(turn_off_mute) {
                        audio_manager.setRingerMode(AudioManager.RINGER_MODE_VIBRATE);
                        text.setCompoundDrawablesWithIntrinsicBounds(0, R.drawable.vibration, 0, 0);

                    } else {
                        text.setCompoundDrawablesWithIntrinsicBounds(0, R.drawable.mute, 0, 0);
                    }
                }
                else if(turn_off_mute) {
                    audio_manager.setRingerMode(AudioManager.RINGER_MODE_NORMAL);
                    text.setCompoundDrawablesWithIntrinsicBounds(0, R.drawable.sound, 0, 0);
                } else {
                    text.setCompoundDrawablesWithIntrinsicBounds(0, R.drawable.mute, 0, 0);
                }
                break;
        }
    }

    /**
     * Forces manual mode and level 21; because MainActivity.brightness is set too, the next
     * setBrightness call moves the level to 99.
     */
    public static void setLowestBrightness(final Context context, final TextView brightness) {

        int mode = getBrightMode(context);

        // In automatic mode the system would keep adjusting the level; switching to manual first
        // lets the written value take effect.
        if (mode == Settings.System.SCREEN_BRIGHTNESS_MODE_AUTOMATIC) {
            Settings.System.putInt(context.getContentResolver(), Settings.System.SCREEN_BRIGHTNESS_MODE, Settings.System.SCREEN_BRIGHTNESS_MODE_MANUAL);
        }
        // 21 falls in the low band (0 to 54) of displayBrightness and is the bottom of the
        // setBrightness cycle, which steps on from MainActivity.brightness.
        MainActivity.brightness = 21;
        Settings.System.putInt(context.getContentResolver(), Settings.System.SCREEN_BRIGHTNESS, MainActivity.brightness);
        brightness.setCompoundDrawablesWithIntrinsicBounds(0, R.drawable.brightness_low, 0, 0);
    }

    public static void isWifion(Intent intent, TextView textView) {
        // The state comes from the NetworkInfo extra of a network broadcast, so the icon reflects
        // connection rather than whether Wi-Fi is enabled; without the extra the icon is left as
        // it was.
        NetworkInfo info = intent.getParcelableExtra(WifiManager.EXTRA_NETWORK_INFO);
        if (info != null) {
            if (info.isConnected()) {
                textView.setCompoundDrawablesWithIntrinsicBounds(0, R.drawable.wifi_on, 0, 0);
            } else {
                textView.setCompoundDrawablesWithIntrinsicBounds(0, R.drawable.wifi_off, 0, 0);
            }
        }
    }

    public static void isBluetoothOn(TextView textView) {
        BluetoothAdapter bluetoothAdapter = BluetoothAdapter.getDefaultAdapter();
        // A null adapter, as on devices without Bluetooth, shows the off icon.
        if (bluetoothAdapter != null && bluetoothAdapter.isEnabled())
            textView.setCompoundDrawablesWithIntrinsicBounds(0, R.drawable.bluetooth_on, 0, 0);
        else textView.setCompoundDrawablesWithIntrinsicBounds(0, R.drawable.bluetooth_off, 0, 0);
    }

    public static void bluetoothOnOff(Context context, TextView textView) {
        BluetoothAdapter bluetoothAdapter;
        try {
            // On devices without Bluetooth the adapter is null, and the resulting
            // NullPointerException reaches the catch below and shows the toast.
            bluetoothAdapter = BluetoothAdapter.getDefaultAdapter();
            // The icon follows the requested state at once, since enable and disable only start
            // the change.
            if (bluetoothAdapter.isEnabled()) {
                bluetoothAdapter.disable();
                textView.setCompoundDrawablesWithIntrinsicBounds(0, R.drawable.bluetooth_off, 0, 0);
            } else {
                bluetoothAdapter.enable();
                textView.setCompoundDrawablesWithIntrinsicBounds(0, R.drawable.bluetooth_on, 0, 0);
            }
        } catch (Exception e) {
            Toast.makeText(context, "Bluetooth is not present", Toast.LENGTH_LONG).show();
        }
    }

    public static void setSilentMode(Context context, TextView textView) {
        AudioManager audioManager = (AudioManager) context.getSystemService(Context.AUDIO_SERVICE);
        if (audioManager != null) {
            // Only normal and vibrate switch to silent; if the ringer is already silent, nothing
            // changes, not even the icon.
            switch (audioManager.getRingerMode()) {
                case AudioManager.RINGER_MODE_NORMAL:
                case AudioManager.RINGER_MODE_VIBRATE: audioManager.setRingerMode(AudioManager.RINGER_MODE_SILENT);
                                                        textView.setCompoundDrawablesWithIntrinsicBounds(0, R.drawable.mute, 0, 0);
                                                        break;
            }
        }
    }

    public static void wifiOnOff(Context context, TextView textView) {
        // The icon follows the requested state, not a fresh read of the Wi-Fi state.
        WifiManager wifiManager = (WifiManager) context.getApplicationContext().getSystemService(Context.WIFI_SERVICE);
        if (wifiManager != null) {
            if (!wifiManager.isWifiEnabled()) {
                wifiManager.setWifiEnabled(true);
                textView.setCompoundDrawablesWithIntrinsicBounds(0, R.drawable.wifi_on, 0, 0);
            } else {
                wifiManager.setWifiEnabled(false);
                textView.setCompoundDrawablesWithIntrinsicBounds(0, R.drawable.wifi_off, 0, 0);
            }
        }
    }

    public static void airplaneMode(Context context) {
        try {
            context.startActivity(new Intent(Settings.ACTION_AIRPLANE_MODE_SETTINGS));
        } catch (ActivityNotFoundException e) {
            // Falls back to the general wireless settings screen when no activity handles the
            // airplane-mode action; if that screen is also missing, the exception is thrown to the
            // caller.
            context.startActivity(new Intent(Settings.ACTION_WIRELESS_SETTINGS));
            Log.e("exception", "" + e);
        }
    }

    public static void displayBrightness(Context context, TextView brightness) {

        // Storing the current system level here makes the next setBrightness call step on from it;
        // for example a level of 120 shows the medium icon and setBrightness then moves it to 255.
        MainActivity.brightness = getBrightness(context);

        int mode = getBrightMode(context);

        // A failed mode read also counts as manual, and a failed brightness read gives 3, which
        // shows the low icon.
        if (mode == Settings.System.SCREEN_BRIGHTNESS_MODE_MANUAL) {
            // Levels outside 0 to 255 match no band, so the icon is left unchanged.
            if (MainActivity.brightness >= 0 && MainActivity.brightness <= 54) {
                brightness.setCompoundDrawablesWithIntrinsicBounds(0, R.drawable.brightness_low, 0, 0);
            } else if (MainActivity.brightness >= 55 && MainActivity.brightness <= 154) {
                brightness.setCompoundDrawablesWithIntrinsicBounds(0, R.drawable.brightness_medium, 0, 0);
            } else if (MainActivity.brightness >= 155 && MainActivity.brightness <= 255) {
                brightness.setCompoundDrawablesWithIntrinsicBounds(0, R.drawable.brightness_full, 0, 0);
            }
        } else {
            // In automatic mode the auto icon is shown whatever the stored level is.
            brightness.setCompoundDrawablesWithIntrinsicBounds(0, R.drawable.brightness_auto, 0, 0);
        }
    }

    /** Cycles the manual brightness through 99, 177, 255 and back to 21. */
    public static void setBrightness(Context context) {

        // Each band rounds the level up to its top (21, 99 or 177) and adds 78, so 50 becomes 99 +
        // 78 = 177; levels outside 0 to 255 are written back unchanged.
        if (MainActivity.brightness >= 0 && MainActivity.brightness <= 21) {
            MainActivity.brightness = 21;
            MainActivity.brightness = MainActivity.brightness + 78;
        } else if (MainActivity.brightness >= 22 && MainActivity.brightness <= 99) {
            MainActivity.brightness = 99;
            MainActivity.brightness = MainActivity.brightness + 78;
        } else if (MainActivity.brightness >= 100 && MainActivity.brightness <= 177) {
            MainActivity.brightness = 177;
            MainActivity.brightness = MainActivity.brightness + 78;
        } else if (MainActivity.brightness >= 178 && MainActivity.brightness <= 255) {
            MainActivity.brightness = 21;
        }

        int mode = getBrightMode(context);

        if (mode == Settings.System.SCREEN_BRIGHTNESS_MODE_AUTOMATIC) {
            Settings.System.putInt(context.getContentResolver(), Settings.System.SCREEN_BRIGHTNESS_MODE, Settings.System.SCREEN_BRIGHTNESS_MODE_MANUAL);
        }
        // The level is written even if the mode switch above did not happen, for example when the
        // mode read failed and manual was assumed.
        Settings.System.putInt(context.getContentResolver(), Settings.System.SCREEN_BRIGHTNESS, MainActivity.brightness);
    }

    public static void displayTimeout(Context context, TextView textView) {

        // The timeout is in milliseconds.
        int timeout = getTimeout(context);

        // Values in the gaps between bands, such as 15500, or above 120000, such as 300000, match
        // no band and leave the icon unchanged.
        if (timeout >= 0 && timeout <= 15000) {
            textView.setCompoundDrawablesWithIntrinsicBounds(0, R.drawable.time_15s, 0, 0);
        } else if (timeout >= 16000 && timeout <= 30000) {
            textView.setCompoundDrawablesWithIntrinsicBounds(0, R.drawable.time_30, 0, 0);
        } else if (timeout >= 31000 && timeout <= 60000) {
            textView.setCompoundDrawablesWithIntrinsicBounds(0, R.drawable.time_01m, 0, 0);
        } else if (timeout >= 61000 && timeout <= 120000) {
            textView.setCompoundDrawablesWithIntrinsicBounds(0, R.drawable.time_02m, 0, 0);
        }
    }

    /** Applies the screen-off timeout for the given step and stores the next step in MainActivity.timeout_mode. */
    public static void setTimeout(final Context context, final TextView textView, int timeout_num) {

        // timeout_num comes in as a step index 0 to 3 and is reused to hold the milliseconds to
        // write. For example, step 2 writes 60000 and stores 3, so passing the stored step back
        // next time writes 120000 and wraps the stored step to 0.
        switch (timeout_num) {
            case 0:
                MainActivity.timeout_mode = 1;
                textView.setCompoundDrawablesWithIntrinsicBounds(0, R.drawable.time_15s, 0, 0);
                timeout_num = 15000;
                break;
            case 1:
                MainActivity.timeout_mode = 2;
                textView.setCompoundDrawablesWithIntrinsicBounds(0, R.drawable.time_30, 0, 0);
                timeout_num = 30000;
                break;
            case 2:
                MainActivity.timeout_mode = 3;
                textView.setCompoundDrawablesWithIntrinsicBounds(0, R.drawable.time_01m, 0, 0);
                timeout_num = 60000;
                break;
            case 3:
                MainActivity.timeout_mode = 0;
                textView.setCompoundDrawablesWithIntrinsicBounds(0, R.drawable.time_02m, 0, 0);
                timeout_num = 120000;
                break;
            default:
                // An unknown step writes 15000 but leaves MainActivity.timeout_mode as it was.
                textView.setCompoundDrawablesWithIntrinsicBounds(0, R.drawable.time_15s, 0, 0);
                timeout_num = 15000;
                break;
        }
        Settings.System.putInt(context.getContentResolver(), Settings.System.SCREEN_OFF_TIMEOUT, timeout_num);
    }

    public static void shareLink(String text, Activity activity) {
        Intent intent = new Intent(Intent.ACTION_SEND);
        intent.setType("text/plain");
        intent.putExtra(Intent.EXTRA_TEXT, text);
        try {
            // The text goes through a chooser titled "Share Using"; any failure to start it only
            // shows a toast.
            activity.startActivity(Intent.createChooser(intent, "Share Using"));
        } catch (Exception e) {
            Toast.makeText(activity, "Error: Unable to share", Toast.LENGTH_LONG).show();
        }
    }

    /**
     * Returns true when any service declared by the package requires BIND_INPUT_METHOD, the
     * permission that input method services are declared with.
     */
    public static boolean isInputMethodApp(final Context context, final String packageName) {

        try {
            ServiceInfo[] serviceInfoList
                    = context.getPackageManager().getPackageInfo(packageName, PackageManager.GET_SERVICES).services;
            // services is null when the package declares no services.
            if (serviceInfoList == null) return false;

            for (ServiceInfo si : serviceInfoList) {
                if (si.permission != null) {
                    if (si.permission.equals(Manifest.permission.BIND_INPUT_METHOD)) {
                        return true;
                    }
                }
            }
            return false;

        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
            return false;
        } catch (Exception e) {
            e.printStackTrace();
            return false;
        }
    }

    public static boolean isAirplaneModeOn(final Activity activity) {

        // A missing value defaults to 0, so airplane mode then counts as off.
        return Settings.System.getInt(activity.getContentResolver(),
                                      Settings.Global.AIRPLANE_MODE_ON, 0) == 1;
    }

    public static boolean isLocationOn(final Context context) {

        LocationManager service = (LocationManager) context.getSystemService(Context.LOCATION_SERVICE);
        if (service == null) return false;
        // Only the GPS provider is checked; a missing LocationManager counts as off.
        return service.isProviderEnabled(LocationManager.GPS_PROVIDER);
    }

    /** Reads the hidden getMobileDataEnabled() through reflection; any failure counts as disconnected. */
    public static boolean isMobileDataConnected(Context context) {

        // A null manager throws a NullPointerException inside the try and so also yields false.
        ConnectivityManager manager = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);

        try {
            Method m = manager.getClass().getDeclaredMethod("getMobileDataEnabled");

            m.setAccessible(true);
            // invoke returns an Object, and the cast unboxes it to a boolean.
            return (boolean)m.invoke(manager);
        }
        catch (Exception e) {
            return false;
        }
    }

    public static void turnOffWifi(final Context context, final TextView text) {

        WifiManager wifi = (WifiManager) context.getApplicationContext().getSystemService(Context.WIFI_SERVICE);

        // Only turns Wi-Fi off; if it is already off, the icon is not touched.
        if (wifi != null) {
            if (wifi.isWifiEnabled()) {
                wifi.setWifiEnabled(false);
                text.setCompoundDrawablesWithIntrinsicBounds(0, R.drawable.wifi_off, 0, 0);
            }
        }
    }

    public static void turnOffBluetooth(final Context context, final TextView text) {
        BluetoothAdapter bluetoothAdapter;
        try {
            bluetoothAdapter = BluetoothAdapter.getDefaultAdapter();
            // A null adapter throws here and is only logged, with no toast, unlike bluetoothOnOff;
            // if Bluetooth is already off, the icon is not touched.
            if (bluetoothAdapter.isEnabled()) {
                bluetoothAdapter.disable();
                text.setCompoundDrawablesWithIntrinsicBounds(0, R.drawable.bluetooth_off, 0, 0);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }
}
