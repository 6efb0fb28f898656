/*
 * Turns the Wi-Fi connection's int address into dotted IPv4 text.
 */
package me.bello.viptv.util;

import android.content.Context;
import android.net.wifi.WifiManager;

public class IpHelper {

    //  WiFi 的 IPv4 地址，未连网时为 0.0.0.0
    public static String getLocalIpAddress(Context context) {
        WifiManager wifiManager = (WifiManager) context.getApplicationContext().getSystemService(Context.WIFI_SERVICE);
        int ip = wifiManager.getConnectionInfo().getIpAddress();
        return (ip & 0xff) + "." + (ip >> 8 & 0xff) + "." + (ip >> 16 & 0xff) + "." + (ip >> 24 & 0xff);
    }
}
