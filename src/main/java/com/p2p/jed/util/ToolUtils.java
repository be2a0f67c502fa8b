/*
 * Static helpers that read device state through a passed Context or the application singleton: the
 * device IP address, drawable IDs looked up by name via reflection, dp/px conversion, and checks
 * for one ROM build and for low screen density.
 */
package com.p2p.jed.util;

import android.content.Context;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;
import android.os.Build;
import android.text.TextUtils;
import android.util.DisplayMetrics;
import android.util.Log;
import android.util.TypedValue;

import com.p2p.jed.JedApp;

import java.lang.reflect.Field;
import java.net.InetAddress;
import java.net.NetworkInterface;
import java.net.SocketException;
import java.util.Enumeration;

public class ToolUtils {

    /**
     * @return ip地址
     */
    public static String getIp(Context context) {
        String ip = null;
        WifiManager wifiManager = (WifiManager) context.getSystemService(Context.WIFI_SERVICE);
        // Wi-Fi counts only when enabled and holding a nonzero address; otherwise every network
        // interface is scanned.
        if (wifiManager.isWifiEnabled() && wifiManager.getConnectionInfo().getIpAddress() != 0) {
            WifiInfo wifiInfo = wifiManager.getConnectionInfo();
            ip = intToIp(wifiInfo.getIpAddress());
        } else {
            try {
                for (Enumeration<NetworkInterface> en = NetworkInterface.getNetworkInterfaces(); en.hasMoreElements(); ) {
                    NetworkInterface nif = en.nextElement();
                    for (Enumeration<InetAddress> inet = nif.getInetAddresses(); inet.hasMoreElements(); ) {
                        InetAddress address = inet.nextElement();
                        if (!address.isLoopbackAddress()) {
                            // Returns the first non-loopback address in interface enumeration
                            // order; it may be IPv6 and may belong to any interface.
                            return address.getHostAddress();
                        }
                    }
                }
            } catch (SocketException e) {
                e.printStackTrace();
            }
        }
        // Null when no address was found or enumeration threw.
        return ip;
    }

    private static String intToIp(int address) {
        // The int holds the lowest byte first, so 0x0101A8C0 yields 192.168.1.1.
        return (address & 0xFF) + "." + (0xFF & address >> 8) + "."
                + (0xFF & address >> 16) + "." + (0xFF & address >> 24);
    }

    /**
     * 根据图片的名称，获得图片的资源ID
     */
    public static int getDrawableIdByName(String imageName) {

        int imageId = 0;

        if(!TextUtils.isEmpty(imageName)){

            // Looks up the static field named imageName on the app's generated R.drawable class.
            String className = JedApp.getInstance().getPackageName() + ".R$drawable";

            try {

                Class innerClass = Class.forName(className);

                Field field = innerClass.getField(imageName);

                // The field is static, so the object argument is ignored; any lookup failure
                // leaves the result at 0, as does an empty name.
                imageId = field.getInt(field);

            } catch (Exception e) {
                e.printStackTrace();
            }


        }

        return imageId;
    }

    /**
     * dp -> px
     */
    public static float dp2px(float dpValue) {
        DisplayMetrics metrics = JedApp.getInstance().getResources().getDisplayMetrics();
        // Scales by display density: at density 2.0, 10 dp gives 20 px.
        return TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, dpValue, metrics);
    }

    /**
     * px -> dp
     */
    public static float px2dp(float pxValue) {
        final float scale = JedApp.getInstance().getResources().getDisplayMetrics().density;
        // Rounded to whole dp: with density 2.0, 301 px gives 151.
        return (int) (pxValue / scale + 0.5F);
    }

    public static boolean isFlymeOs4x() {

        String versionName = Build.VERSION.RELEASE;
        if (versionName.startsWith("4.4")) {
            String ver = Build.VERSION.INCREMENTAL;
            String disp = Build.DISPLAY;

            // This exact display build is excluded outright.
            if (!disp.equals("Flyme OS 4.2.8.2A")) {

                // If INCREMENTAL is present it alone decides; DISPLAY is consulted only when
                // INCREMENTAL is empty.
                if (!TextUtils.isEmpty(ver)) {
                    if (ver.contains("Flyme_OS_4")) {
                        return true;
                    }
                } else {

                    if (disp.contains("Flyme OS 4")) {
                        return true;
                    }

                }
            }
        }
        return false;
    }
    
    public static boolean isNarrowWidth() {
        int densityDpi = JedApp.getInstance().getResources().getDisplayMetrics().densityDpi;
        Log.d("tag", "densityDpi = " + densityDpi);
        // DENSITY_HIGH is 240 dpi, so hdpi and lower screens count as narrow.
        if(densityDpi<=DisplayMetrics.DENSITY_HIGH){
            return true;
        }else{
            return false;
        }

    }

}
