/*
 * Collects device identifiers and screen facts. getDeviceId reads a MAC address: on Android N and
 * later from the network interface of the first non-loopback IPv4 address, and before that from
 * the sysfs address file of the wifi interface. getMacAddress and getPhoneId fall back to
 * getDeviceId, and getPhoneId further to the Android ID, when the wifi or phone values are missing
 * or placeholders. getPhoneId and getPhoneIds return values Base64-encoded through Base64Encoder
 * and need READ_PHONE_STATE. The screen helpers read the current Configuration and DisplayMetrics.
 */
package dalsanex.tingshu.wear.utils;

import android.Manifest;
import android.content.Context;
import android.content.pm.PackageManager;
import android.content.res.Configuration;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;
import android.os.Build;
import android.provider.Settings;
import android.support.v4.content.ContextCompat;
import android.telephony.TelephonyManager;
import android.util.DisplayMetrics;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.net.InetAddress;
import java.net.NetworkInterface;
import java.net.SocketException;
import java.util.Enumeration;

public class DeviceUtils {

    public static String getDeviceId() {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
            return getHardwareMac();
        } else {
            return readMacFromFile();
        }
    }

    /**
     * Returns null when there is no TelephonyManager or the permission is not granted. Otherwise
     * it tries the IMEI, then the wifi MAC, then the Android ID, and Base64-encodes whichever is
     * chosen; the result is null if that value is empty.
     */
    public static String getPhoneId(Context context) {
        TelephonyManager tm = (TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE);
        if (tm == null) return null;

        String phoneId = null;
        String imei = "";
        int hasReadPhonePermission = ContextCompat.checkSelfPermission(context, Manifest.permission.READ_PHONE_STATE);
        if (hasReadPhonePermission == PackageManager.PERMISSION_GRANTED) {
            // The IMEI branch runs only when there is a device id to encode.
            if (tm.getDeviceId() != null && !"".equals(tm.getDeviceId())) {
                imei = tm.getDeviceId();
                phoneId = Base64Encoder.encodeToString(imei);
            } else {
                imei = getWifiMac(context);
                if (imei == null || "".equals(imei)) {
                    imei = getAndroidId(context);
                }
                phoneId = Base64Encoder.encodeToString(imei);
            }
        }

        return phoneId;
    }

    public static String getWifiMac(Context context) {
        return getMacAddress(context, true, false);
    }

    /**
     * usePhoneId chooses which placeholder test applies, and connection chooses upper or lower
     * case. A null WifiManager, connection info or MAC address yields null.
     */
    public static String getMacAddress(Context context, boolean usePhoneId, boolean connection) {
        WifiManager wifiManager = (WifiManager) context.getApplicationContext().getSystemService(Context.WIFI_SERVICE);
        if (wifiManager == null) {
            return null;
        }

        String address = null;
        int state = wifiManager.getWifiState();
        // In WIFI_STATE_UNKNOWN no MAC is read, so address stays null and the method returns null.
        if (state != WifiManager.WIFI_STATE_UNKNOWN) {
            WifiInfo wifiInfo = wifiManager.getConnectionInfo();
            if (wifiInfo == null) {
                return null;
            }
            address = wifiInfo.getMacAddress();
        }

        if (address == null) {
            return null;
        }

        if (connection) {
            address = address.toUpperCase();
        } else {
            address = address.toLowerCase();
        }

        if (usePhoneId) {
            // With colons removed, the regex matches 12 copies of one hex digit, such as
            // 000000000000 or ffffffffffff. A match, or a value ending in 020000000000, sends the
            // call to getDeviceId.
            if (address.replace(":", "").matches("(\\p{XDigit})\\1{11}") || address.replace(":", "").endsWith("020000000000")) {
                address = getDeviceId();
            }
        } else {
            // A placeholder MAC, such as 02:00:00:00:00:00, is not used and falls back to
            // getDeviceId().
            if (address.matches("(\\p{XDigit})\\1{16}") || address.endsWith("02:00:00:00:00:00")) {
                address = getDeviceId();
            }
        }

        return address;
    }

    public static String getPlatformType(Context context) {
        return DeviceUtils.isHdScreen(context) ? "AndroidHD" : "Android";
    }

    /**
     * When no IPv4 interface is found, or it has no hardware address, the resulting exception is
     * caught and null is returned.
     */
    public static String getHardwareMac() {
        byte[] mac;
        String macAddress = null;
        try {
            NetworkInterface network = NetworkInterface.getByInetAddress(getLocalInetAddress());
            mac = network.getHardwareAddress();
            StringBuffer sb = new StringBuffer();
            for (int i = 0; i < mac.length; i++) {
                if (i != 0)
                    sb.append(':');
                String s = Integer.toHexString(mac[i] & 0xFF);
                // 0 + s is string concatenation that pads one-digit bytes, so 0x0a becomes "0a"
                // and each byte takes two hex digits.
                sb.append(s.length() == 1 ? 0 + s : s);
            }
            macAddress = sb.toString().toLowerCase().trim();
        } catch (Exception e) {
            macAddress = null;
        }
        return macAddress;
    }

    /**
     * IPv6 addresses are skipped because their text contains ':'. The inner loop resets ip to null
     * after each rejected address, so the outer check stops only on a real match.
     */
    private static InetAddress getLocalInetAddress() {
        InetAddress ip = null;
        try {
            //列举
            Enumeration<NetworkInterface> en_netInterface = NetworkInterface.getNetworkInterfaces();
            while (en_netInterface.hasMoreElements()) {//是否还有元素
                NetworkInterface ni = en_netInterface.nextElement();//得到下一个元素
                Enumeration<InetAddress> en_ip = ni.getInetAddresses();//得到一个ip地址的列举
                while (en_ip.hasMoreElements()) {
                    ip = en_ip.nextElement();
                    if (!ip.isLoopbackAddress()
                            && ip.getHostAddress().indexOf(":") == -1)
                        break;
                    else
                        ip = null;
                }

                if (ip != null) {
                    break;
                }
            }
        } catch (SocketException e) {
            e.printStackTrace();
        }
        return ip;
    }

    private static String readMacFromFile() {
        String wlan = SystemPropertyUtils.get("wifi.interface");
        File file = new File("/sys/class/net/" + wlan + "/address");
        String devid = null;

        // Checks for the file up to 20 times with 200 ms sleeps, about 4 seconds in all, before
        // giving up with null.
        int count = 20;
        while (!file.exists() && count > 0) {
            count--;
            try {
                Thread.sleep(200);
            } catch (InterruptedException e) {
                // kept for the caller; the sleeps left then end at once
                Thread.currentThread().interrupt();
            }
        }

        if (!file.exists()) {
            return null;
        }

        FileInputStream fis = null;
        try {
            fis = new FileInputStream(file);
            byte[] buffer = new byte[32];
            // Up to 32 bytes are read, which covers a 17-character colon-separated MAC address;
            // trim drops the trailing newline. If the read fails, the exception is swallowed and
            // null is returned.
            int size = fis.read(buffer);
            devid = new String(buffer, 0, size).trim().toLowerCase();

        } catch (Exception e) {

        } finally {
            if (fis != null) {
                try {
                    fis.close();
                } catch (IOException e) {
                }
            }
        }

        return devid;
    }

    /**
     * True for the LARGE and XLARGE size classes, whose constants are above NORMAL; any exception
     * leaves the result false.
     */
    public static boolean isHdScreen(Context context) {
        boolean isHd = false;
        try {
            int screenLayout = context.getResources().getConfiguration().screenLayout;
            screenLayout &= Configuration.SCREENLAYOUT_SIZE_MASK;
            isHd = (screenLayout >= Configuration.SCREENLAYOUT_SIZE_LARGE);
        } catch (Exception ex) {
        }

        return isHd;
    }

    public static int getScreenWidth(Context context) {
        DisplayMetrics dm = context.getResources().getDisplayMetrics();
        return dm.widthPixels;
    }

    public static String getAndroidId(Context context) {
        return Settings.Secure.getString(context.getContentResolver(), Settings.Secure.ANDROID_ID);
    }

    /**
     * Always returns two non-null entries: index 0 is the encoded device id and index 1 the
     * encoded subscriber id. Each is "" when absent or when the permission is missing.
     */
    public static String[] getPhoneIds(Context context) {
        String[] ids = new String[2];
        TelephonyManager tm = (TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE);

        int hasReadPhonePermission = ContextCompat.checkSelfPermission(context, Manifest.permission.READ_PHONE_STATE);
        if (hasReadPhonePermission == PackageManager.PERMISSION_GRANTED) {
            // If either id exists, both are encoded directly. encodeToString gives null for an
            // empty one, and the loop below turns that into "".
            if ((tm.getDeviceId() != null && !"".equals(tm.getDeviceId())) || (tm.getSubscriberId() != null && !"".equals(tm.getSubscriberId()))) {
                ids[0] = Base64Encoder.encodeToString(tm.getDeviceId());
                ids[1] = Base64Encoder.encodeToString(tm.getSubscriberId());
            } else {
                String id = getPhoneId(context);
                // getPhoneId already returns a Base64 string, the id that requests carry as imei.
                ids[0] = id;
                ids[1] = Base64Encoder.encodeToString(tm.getSubscriberId());
            }
        }

        // 遍历检测，是否为空
        for (int i = 0; i < ids.length; i++) {
            if (ids[i] == null) {
                ids[i] = "";
            }
        }

        return ids;
    }
}
