/*
 * Turns mobile data and Wi-Fi off when asked to disable, and back on when asked to enable, but
 * brings a connection back only if it was on at the last disable. The two static restore flags
 * carry that memory between calls and are shared by every caller in the process, so a disable must
 * come before the matching enable for anything to come back. switchConnections is the only public
 * method; the private helpers read the current Wi-Fi state, update the matching flag, then switch.
 * Mobile data is reached only through reflection on ConnectivityManager.
 */
package amqo.tasktimercalendar.setup.connectivity;

import amqo.tasktimercalendar.fragment.task.TaskUtilsVersion;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.wifi.WifiManager;

import java.lang.reflect.Field;
import java.lang.reflect.Method;

public abstract class ConnectivityUtils {

    /**
     * True when mobile data was on at the most recent disable; an enable never clears it, so it
     * stays true across repeated enables.
     */
    private static boolean restoreData = false;
    private static boolean restoreWifi = false;
    
    private static boolean isWifiEnabled(Context context) {
        WifiManager wifi = (WifiManager) context.getSystemService(Context.WIFI_SERVICE);
        return wifi.isWifiEnabled();
    }
    
    private static void switchWifi(Context context, boolean enable) {
        WifiManager wifi = (WifiManager) context.getSystemService(Context.WIFI_SERVICE);
        boolean wifiEnabled = wifi.isWifiEnabled();

        calculateRestoreWifi(enable, wifiEnabled);
        setWifiEnabled(enable, wifi, wifiEnabled);
    }
    
    private static void setWifiEnabled(boolean enable, WifiManager wifi,
            boolean wifiEnabled) {
        // Wi-Fi is turned on only when restoreWifi is set, and turned off only when it is
        // currently on; an enable with restoreWifi false leaves Wi-Fi off.
        if((enable && restoreWifi) || (!enable && wifiEnabled)) {
            wifi.setWifiEnabled(enable);
        }
    }
    
    /**
     * On a disable the flag records whether data was on; on an enable it is left as is, so the
     * remembered state lasts until it is used. calculateRestoreWifi below does the same for Wi-Fi.
     */
    private static void calculateRestoreData(boolean enable, boolean mobileDataEnabled) {
        if((!mobileDataEnabled && !enable)) {
            restoreData = false;
        }
        else {
            if(mobileDataEnabled && !enable) {
                restoreData = true;
            }
        }
    }
    
    private static void calculateRestoreWifi(boolean enable, boolean wifiEnabled) {
        if(!wifiEnabled && !enable) {
            restoreWifi = false;
        }
        else {
            if(wifiEnabled && !enable) {
                restoreWifi = true;
            }
        }        
    }
    
    /**
     * Example: a disable with data and Wi-Fi both on sets both flags and turns both off, and a
     * later enable turns both on again. A disable while Wi-Fi is already off leaves it off on the
     * next enable.
     */
    public static void switchConnections(Context context, boolean enable) {
        if(!TaskUtilsVersion.isFroyoVersion()) {
            ConnectivityManager conman = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
            try {
                // getMobileDataEnabled and mService are reached by reflection on the platform's
                // ConnectivityManager; where that fails, Wi-Fi alone is switched, as in the
                // branch below.
                Class<?> conmanClass = Class.forName(conman.getClass().getName());
                // Get current Data state
                Method method = conmanClass.getDeclaredMethod("getMobileDataEnabled");
                method.setAccessible(true);
                
                boolean mobileDataEnabled = (Boolean) method.invoke(conman);

                // Get current Wifi state
                boolean wifiEnabled = isWifiEnabled(context);
                
                // Calculate restores needed
                calculateRestoreData(enable, mobileDataEnabled);
                calculateRestoreWifi(enable, wifiEnabled);                    
                
                // Switch obligated Data state
                if((enable && !mobileDataEnabled && restoreData) || (!enable && mobileDataEnabled)) {
                    // Data is written only when turning it off while it is on, or turning it on
                    // while it is off with restoreData set.
                    Field iConnectivityManagerField = conmanClass.getDeclaredField("mService");
                    iConnectivityManagerField.setAccessible(true);
                    Object iConnectivityManager = iConnectivityManagerField.get(conman);
                    Class<?> iConnectivityManagerClass = Class.forName(iConnectivityManager.getClass().getName());
                    Method setMobileDataEnabledMethod = iConnectivityManagerClass.getDeclaredMethod("setMobileDataEnabled", Boolean.TYPE);
                    setMobileDataEnabledMethod.setAccessible(true);
                    setMobileDataEnabledMethod.invoke(iConnectivityManager, enable);
                }

                // Switch obligated Wifi state
                if((!enable && isWifiEnabled(context)) || (enable && restoreWifi && !wifiEnabled)) {
                    // switchWifi reads Wi-Fi again and recomputes restoreWifi from the current
                    // state before acting.
                    switchWifi(context, enable);
                }
            } catch (Exception e) {
                // Any exception in the block, whether from reflection or from the invoked methods,
                // falls back to switching Wi-Fi alone.
                switchWifi(context, enable);
            }
        }
        else {
            // Switch obligated Wifi state only
            switchWifi(context, enable);
        }
    }

}
