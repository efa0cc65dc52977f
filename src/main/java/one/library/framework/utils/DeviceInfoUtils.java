/*
 * Gathers device, network and telephony identifiers as strings, mostly by reading Build fields and
 * system services on each call without keeping state. Most getters guard their source and return
 * "" when a service is absent, a permission is missing or the platform gives null; getCpuAbi, and
 * getWifiMacTryOpenWifi when every read fails, can return null instead. Several readers chain:
 * getDeviceId hashes Build data with a serial or Android ID, getLocalMacAddressFromIp walks the
 * address list built by getLocalIpAddress, and getWifiMacTryOpenWifi falls through getWifiMac and
 * getLocalMacAddress before switching Wi-Fi on.
 */
package one.library.framework.utils;

import android.Manifest;
import android.content.Context;
import android.content.res.Configuration;
import android.location.LocationManager;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;
import android.os.Build;
import android.provider.Settings;
import android.telephony.TelephonyManager;
import android.telephony.cdma.CdmaCellLocation;
import android.telephony.gsm.GsmCellLocation;
import android.text.TextUtils;
import android.util.DisplayMetrics;

import java.io.FileInputStream;
import java.net.Inet4Address;
import java.net.InetAddress;
import java.net.NetworkInterface;
import java.net.SocketException;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Enumeration;
import java.util.UUID;

import one.library.framework.ApplicationManager;

import org.json.JSONObject;

/**
 * 设备信息工具类
 */

public class DeviceInfoUtils {

    /**
     * 获取设备Id
     *
     * @param context 上下文
     */
    public static String getDeviceId(Context context) {
        // The ID is recomputed on each call and stays the same only while the Build fields and the
        // serial or Android ID it hashes stay the same.
        return getUniquePsuedoID(context);
    }

    /**
     * 获取手机的IMEI串号
     *
     * @param context 上下文
     */
    public static String getMobileIMEI(Context context) {
        // Gives "" rather than null when the telephony service is absent, READ_PHONE_STATE is not
        // granted or the platform returns no value.
        TelephonyManager telephonyManager = (TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE);
        if (telephonyManager == null) {
            return "";
        }
        // The permission is checked first so that a missing grant yields "" without reaching the
        // guarded platform call.
        if (!ApplicationManager.hasSelfPermissions(context, Manifest.permission.READ_PHONE_STATE)) {
            return "";
        }
        String szImei = telephonyManager.getDeviceId();
        if (szImei != null) {
            return szImei;
        } else {
            return "";
        }
    }

    /**
     * 获取手机的IMSI用于唯一标识手机
     *
     * @param context 上下文
     */
    public static String getMobileIMSI(Context context) {
        TelephonyManager telephonyManager = (TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE);
        if (telephonyManager == null) {
            return "";
        }
        if (!ApplicationManager.hasSelfPermissions(context, Manifest.permission.READ_PHONE_STATE)) {
            return "";
        }
        // Same guards as getMobileIMEI, but reads the SIM subscriber ID instead of the device ID.
        String szImei = telephonyManager.getSubscriberId();
        if (szImei != null) {
            return szImei;
        } else {
            return "";
        }
    }

    /**
     * byte2hex
     *
     * @param buffer buffer
     */
    private static String byte2hex(byte[] buffer) {
        // Each byte becomes exactly two lowercase hex digits with no separator, so a 6-byte
        // hardware address gives 12 characters.
        StringBuffer h = new StringBuffer(buffer.length);
        for (byte aBuffer : buffer) {
            // Masking with 0xFF maps a negative byte into 0..255, so (byte) -1 gives "ff" rather
            // than "ffffffff"; values below 16, such as 0x0A, give "a" and are padded to "0a".
            String temp = Integer.toHexString(aBuffer & 0xFF);
            if (temp.length() == 1) {
                h.append("0").append(temp);
            } else {
                h.append(temp);
            }
        }
        return String.valueOf(h);
    }

    /**
     * 获取 MAC 地址
     *
     * @param context context
     */
    public static String getLocalMacAddressFromIp(Context context) {
        // NetworkInterface.getHardwareAddress exists only from API 9, so older platforms get "".
        if (!DeviceInfoUtils.checkApiVersion(9)) {
            return "";
        }
        String[] ipAddress = getLocalIpAddress().split("&");
        String macAddress;
        for (int i = 0; i < ipAddress.length; i++) {
            try {
                // A failure for one address, including a null interface lookup, is caught inside
                // the loop so the next address is still tried.
                byte[] mac = NetworkInterface.getByInetAddress(InetAddress.getByName(ipAddress[i])).getHardwareAddress();
                if (mac != null && mac.length > 0) {
                    // The first interface with a non-empty hardware address wins, returned as
                    // uppercase hex without colons.
                    macAddress = byte2hex(mac).toUpperCase();
                    return macAddress;
                }

            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        return "";
    }

    /**
     * 获取设备厂商，如Xiaomi
     *
     * @return 设备厂商
     */
    public static String getDeviceBand() {
        String deviceBand = Build.BRAND;
        if (deviceBand != null) {
            return deviceBand;
        } else {
            return "";
        }
    }

    /**
     * 获取设备型号，如MI2SC
     *
     * @return 设备型号
     */
    public static String getDeviceModel() {
        String model = Build.MODEL;
        if (model != null) {
            return model;
        } else {
            return "";
        }
    }

    /**
     * 获取设备尺寸
     *
     * @param context 上下文
     * @return 设备像素块
     */
    public static String getDeviceSize(Context context) {
        // Height comes first, e.g. a display 1080 pixels wide and 1920 tall gives "1920*1080".
        DisplayMetrics dm = new DisplayMetrics();
        dm = context.getResources().getDisplayMetrics();
        int screenWidth = dm.widthPixels;
        int screenHeigh = dm.heightPixels;
        return screenHeigh + "*" + screenWidth;
    }

    /**
     * 获取设备尺寸宽
     *
     * @param context 上下文
     * @return 设备像素块
     */
    public static int getDeviceWidth(Context context) {
        DisplayMetrics dm = new DisplayMetrics();
        dm = context.getResources().getDisplayMetrics();
        int screenWidth = dm.widthPixels;
        return screenWidth;
    }

    /**
     * 获取设备尺寸高
     *
     * @param context 上下文
     * @return 设备像素块
     */
    public static int getDeviceHeight(Context context) {
        DisplayMetrics dm = new DisplayMetrics();
        dm = context.getResources().getDisplayMetrics();
        int screenHeight = dm.heightPixels;
        return screenHeight;
    }

    /**
     * 获取android唯一码
     *
     * @param context 上下文
     * @return androidId
     */

    public static String getAndroidId(Context context) {
        // A non-null Android ID is uppercased; a null one yields "".
        String androidId = Settings.Secure.getString(context
                .getContentResolver(), Settings.Secure.ANDROID_ID);
        if (androidId != null) {
            return androidId.toUpperCase();
        } else {
            return "";
        }

    }

    /**
     * 获取唯一Id
     *
     * @param context 上下文
     * @return PSuedoID
     */
    public static String getUniquePsuedoID(Context context) {

        // Builds a 9-character string of "35" followed by seven digits, each the length of a Build
        // field modulo 10; e.g. BRAND "Xiaomi" (6 letters) contributes 6 and a 12-letter MODEL
        // contributes 2.
        String m_szDevIDShort = "35" +
                (Build.BOARD.length() % 10) + (Build.BRAND.length() % 10) +
                (Build.CPU_ABI.length() % 10) + (Build.DEVICE.length() % 10) +
                (Build.MANUFACTURER.length() % 10) + (Build.MODEL.length() % 10) +
                (Build.PRODUCT.length() % 10);
        String serial = null;
        try {
            // From Android O, Build.getSerial is used only when READ_PHONE_STATE is granted;
            // otherwise, and on older releases, the SERIAL field is read by reflection.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O
                    && ApplicationManager.hasSelfPermissions(context, Manifest.permission.READ_PHONE_STATE)) {
                serial = Build.getSerial();
            } else {
                // When SERIAL reports Build.UNKNOWN, the Android ID is hashed in its place.
                serial = Build.class.getField("SERIAL").get(null).toString();
                if (Build.UNKNOWN.equals(serial)) {
                    serial = getAndroidId(context);
                }
            }
            // The two int hash codes are sign-extended to longs and become the high and low 64
            // bits of the UUID, which is then uppercased; devices with equal inputs therefore get
            // equal IDs.
            return new UUID(m_szDevIDShort.hashCode(), serial.hashCode()).toString().toUpperCase();
        } catch (Exception exception) {
            // 取不到序列号时改用androidId
            serial = getAndroidId(context);
            // Any exception in the serial lookup, such as a refused getSerial call or a null
            // SERIAL value, lands here and the Android ID replaces the serial.
            return new UUID(m_szDevIDShort.hashCode(), serial.hashCode()).toString().toUpperCase();
        }

    }

    /**
     * 获取当前时间
     */
    public static String getGmtTime() {

        // Formats the current instant in the default time zone of SimpleDateFormat as a
        // 19-character "yyyy-MM-dd HH:mm:ss" string.
        SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
        String GMTtime = sdf.format(new Date(System.currentTimeMillis()));
        return GMTtime;
    }


    /**
     * 获得设备的系统版本号
     */
    public static String getDeviceVersion() {
        String deviceVersion = Build.VERSION.RELEASE;
        if (deviceVersion != null) {
            return deviceVersion;
        } else {
            return "";
        }

    }


    /**
     * 获取手机基站信息
     *
     * @param context 上下文
     */
    public static String getGSMCellLocationInfo(Context context) {
        // Stays "" when the operator code is missing or too short, or when any later step throws,
        // so callers get either "" or a complete JSON object.
        String cidinfo = "";
        try {
            TelephonyManager telephonemanage = (TelephonyManager)
                    context.getApplicationContext().getSystemService(Context.TELEPHONY_SERVICE);
            String operator = telephonemanage == null ? null : telephonemanage.getNetworkOperator();
            // The operator string is MCC then MNC; e.g. "46000" gives mcc 460 and mnc 0, since
            // parseInt drops the zeros of "00". Strings of 3 or fewer characters have no MNC and
            // are skipped.
            if (!TextUtils.isEmpty(operator) && operator.length() > 3) {
                int mobile_code = Integer.parseInt(operator.substring(0, 3));
                int mnc = Integer.parseInt(operator.substring(3));
                int lac = 0;
                int cell = 0;
                // Without ACCESS_FINE_LOCATION, lac and cellid are still written but stay 0.
                if (ApplicationManager.hasSelfPermissions(context, Manifest.permission.ACCESS_FINE_LOCATION)) {
                    try {
                        // On a CDMA network this cast throws, and the catch retries the same
                        // location as CdmaCellLocation.
                        GsmCellLocation location = (GsmCellLocation) telephonemanage.getCellLocation();
                        if (location != null) {
                            lac = location.getLac();
                            cell = location.getCid();
                        }
                    } catch (Exception e) {
                        try {
                            CdmaCellLocation location = (CdmaCellLocation) telephonemanage.getCellLocation();
                            if (location != null) {
                                // For CDMA, the network ID fills "lac" and the base station ID
                                // fills "cellid".
                                lac = location.getNetworkId();
                                cell = location.getBaseStationId();
                            }
                        } catch (Exception e1) {
                            cell = 0;
                        }
                    }
                }
                // The object always carries the four integer keys mcc, mnc, lac and cellid.
                JSONObject jsonObject = new JSONObject();
                jsonObject.put("mcc", mobile_code);
                jsonObject.put("mnc", mnc);
                jsonObject.put("lac", lac);
                jsonObject.put("cellid", cell);
                cidinfo = jsonObject.toString();
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return cidinfo;
    }

    /**
     * 获得wifi mac
     *
     * @param context 上下文
     */
    public static String getWifiMac(Context context) {
        WifiManager wifiMgr = (WifiManager) context.getApplicationContext().getSystemService(
                Context.WIFI_SERVICE);
        // Without a Wi-Fi service, the interface address files are read instead.
        if (wifiMgr == null) {
            return getLocalMacAddress();
        }
        WifiInfo wifiInfo = wifiMgr.getConnectionInfo();
        // Colons are removed and letters uppercased, so "aa:bb:cc:dd:ee:ff" becomes
        // "AABBCCDDEEFF".
        if (wifiInfo.getMacAddress() != null) {
            return wifiInfo.getMacAddress().replaceAll(":", "").trim().toUpperCase();
        }
        return getLocalMacAddress();
    }

    /**
     * getLocalMacAddress
     */
    private static String getLocalMacAddress() {
        String info = null;
        try {
            // eth0 is tried first, and wlan0 only if opening or reading eth0 throws; a successful
            // read of eth0 never falls back, even when it yields no bytes.
            FileInputStream fis_name = new FileInputStream("sys/class/net" +
                    "/eth0/address");
            byte[] buffer_name = new byte[8 * 1024];
            int byteCount_name = fis_name.read(buffer_name);
            if (byteCount_name > 0) {
                info = new String(buffer_name, 0, byteCount_name, "utf-8");
            }
            fis_name.close();

        } catch (Exception e) {

            try {
                FileInputStream fis_name = new FileInputStream("sys/class/net" + "/wlan0/address");
                byte[] buffer_name = new byte[8 * 1024];
                int byteCount_name = fis_name.read(buffer_name);
                if (byteCount_name > 0) {
                    info = new String(buffer_name, 0, byteCount_name, "utf-8");
                }
                fis_name.close();
            } catch (Exception e_name) {
                e_name.printStackTrace();
            }


        }
        // trim drops surrounding whitespace such as a trailing line break; if both reads fail the
        // result is "".
        return info == null ? "" : info.replaceAll(":", "").trim().toUpperCase();
    }

    private static String tryGetMAC(WifiManager wifiMgr) {
        WifiInfo wifiInfo = wifiMgr.getConnectionInfo();
        // Returns null rather than "" on failure; the caller tests with TextUtils.isEmpty, which
        // treats both alike.
        if (wifiInfo != null && wifiInfo.getMacAddress() != null) {
            return wifiInfo.getMacAddress().replaceAll(":", "").trim().toUpperCase();
        } else {
            return null;
        }
    }

    /**
     * 打开wifi
     */
    private static boolean tryOpenMAC(WifiManager wifiMgr) {
        // Returns true only when this call asked to enable Wi-Fi, which tells the caller to switch
        // it back off afterwards.
        boolean openedWifi = true;
        int wifiState = wifiMgr.getWifiState();

        // 已经处于打开wifi的状态，不需要打开
        if (wifiState == WifiManager.WIFI_STATE_ENABLED
                || wifiState == WifiManager.WIFI_STATE_ENABLING) {
            // A radio already enabled or enabling is left alone, so the caller will not turn off
            // Wi-Fi it did not switch on.
            openedWifi = false;
        } else {
            wifiMgr.setWifiEnabled(true);
        }

        return openedWifi;
    }

    private static void tryCloseMAC(WifiManager wifiMgr) {
        wifiMgr.setWifiEnabled(false);
    }

    /**
     * 获取wifi MAC地址，如果wifi没有打开，那么会尝试打开
     *
     * @param context 上下文
     * @return 获取wifi MAC地址
     */
    static String getWifiMacTryOpenWifi(Context context) {
        // MAC地址
        String MAC = "";

        // 如果有可用的MAC地址，直接返回
        MAC = getWifiMac(context);
        // When the connection info or the interface files already give an address, Wi-Fi is never
        // touched.
        if (!TextUtils.isEmpty(MAC)) {
            return MAC;
        }

        WifiManager wifiMgr = (WifiManager) context.getApplicationContext().getSystemService(
                Context.WIFI_SERVICE);
        // Records whether Wi-Fi was switched on here, so the switch-off below restores the prior
        // state.
        boolean openedWifi = false;

        // 尝试打开wifi
        openedWifi = tryOpenMAC(wifiMgr);
        // 尝试访问次数
        int tryCount = 3;
        // 尝试获取wifi MAC
        for (int i = 0; i < tryCount; i++) {
            // Up to three reads are made, with 100 ms sleeps before the second and third, so at
            // most about 200 ms is spent waiting.
            if (i != 0) {
                // 向wifi模块请求mac数据之间的时间间隔
                try {
                    Thread.sleep(100);
                } catch (InterruptedException e) {
                    e.printStackTrace();
                }
            }

            // If all three reads fail, MAC keeps the null from tryGetMAC and that null is
            // returned.
            MAC = tryGetMAC(wifiMgr);
            if (!TextUtils.isEmpty(MAC)) {
                break;
            }
        }

        // Wi-Fi is turned off only after the read loop ends, whether or not an address was found.
        if (openedWifi) {
            tryCloseMAC(wifiMgr);
        }

        // 返回MAC地址数据
        return MAC;
    }

    /**
     * 获取本机IP地址
     *
     * @return 本机IP地址
     */
    public static String getLocalIpAddress() {

        // Collects every non-loopback IPv4 address of all interfaces; IPv6 addresses are left out.
        StringBuffer subStringBuffer = new StringBuffer();

        try {
            for (Enumeration<NetworkInterface> en = NetworkInterface.getNetworkInterfaces(); en
                    .hasMoreElements(); ) {
                NetworkInterface nif = en.nextElement();

                for (Enumeration<InetAddress> inet = nif.getInetAddresses(); inet
                        .hasMoreElements(); ) {
                    InetAddress ip = inet.nextElement();
                    if (!ip.isLoopbackAddress() && ip instanceof Inet4Address) {
                        // The first address is appended bare and each later one gets a leading
                        // "&", so no separator leads or trails.
                        if (TextUtils.isEmpty(subStringBuffer)) {
                            subStringBuffer.append(ip.getHostAddress());
                        } else {
                            subStringBuffer.append("&" + ip.getHostAddress());
                        }
                    }
                }
            }
        } catch (SocketException e) {
            // On a SocketException, whatever was collected so far is returned, possibly "".
            e.printStackTrace();
        }
        return subStringBuffer.toString();
    }


    /**
     * @param i i
     * @return String
     */

    private static String intToIp(int i) {

        return (i & 0xFF) + "." +
                ((i >> 8) & 0xFF) + "." +
                ((i >> 16) & 0xFF) + "." +
                (i >> 24 & 0xFF);
    }

    /**
     * 转换ip为int
     *
     * @param ipAddress IP地址
     */
    private static int ip2int(String ipAddress) {
        String[] strs = ipAddress.split("\\.");
        int result = 0;
        if (strs.length >= 4) {
            result = (int) ((Long.valueOf(strs[0]) << 0) | (Long.valueOf(strs[1]) << 8) |
                    (Long.valueOf(strs[2]) << 16) | (Long.valueOf(strs[3]) << 24));
        }
        return result;
    }

    /**
     * 获取wifi ip
     *
     * @param context 上下文
     */
    public static String getWifiIpAddress(Context context) {

        WifiManager wifiManager = (WifiManager) context.getApplicationContext().getSystemService(
                Context.WIFI_SERVICE);
        if (wifiManager == null) {
            return "";
        }
        String ipAddress = intToIp(wifiManager.getConnectionInfo().getIpAddress());
        if (ipAddress != null) {
            return ipAddress;
        } else {
            return "";
        }

    }

    /**
     * 获取手机号
     *
     * @param context 上下文
     */
    public static String getDeviceMobileNum(Context context) {
        TelephonyManager telephonyManager = (TelephonyManager) context.getSystemService(
                Context.TELEPHONY_SERVICE);

        String num = null;
        // The permission is checked before the read, and a null service or number yields "".
        if (ApplicationManager.hasSelfPermissions(context,
                Manifest.permission.READ_PHONE_STATE) && telephonyManager != null) {
            num = telephonyManager.getLine1Number();

        }
        if (num != null) {
            return num;
        } else {
            return "";
        }


    }

    /**
     * 返回abi意象
     */
    public static String getCpuAbi() {
        String abi = android.os.Build.CPU_ABI;
        String abi2 = android.os.Build.CPU_ABI2;
        // Primary and secondary ABIs are joined with "&", skipping whichever is empty, so one ABI
        // alone has no separator.
        StringBuffer cpuAbi = new StringBuffer();
        if (!TextUtils.isEmpty(abi)) {
            cpuAbi.append(abi);
        }
        if (!TextUtils.isEmpty(abi2)) {
            if (!TextUtils.isEmpty(cpuAbi)) {
                cpuAbi.append("&");
            }
            cpuAbi.append(abi2);
        }
        if (!TextUtils.isEmpty(cpuAbi)) {
            return cpuAbi.toString();
        } else {
            // Unlike most getters here, this returns null when both ABIs are empty.
            return null;
        }
    }

    /**
     * 确认api版本
     *
     * @param apiNum 对应sdk value
     */
    public static boolean checkApiVersion(int apiNum) {
        // E.g. checkApiVersion(9) is true on API 9 and above.
        return Build.VERSION.SDK_INT >= apiNum;
    }

    /**
     * 判断是否为模拟器
     */
    public static String isEmulator() {
        // Returns the strings "Y" or "N" rather than a boolean; only the models "sdk" and
        // "google_sdk" count.
        if ("sdk".equals(Build.MODEL) || "google_sdk".equals(Build.MODEL)) {

            return "Y";
        } else {
            return "N";
        }
    }

    /**
     * 判断gps是否开启
     *
     * @param context 上下文
     */
    public static boolean isGpsEnabled(Context context) {
        LocationManager locationManager = (LocationManager) context.getSystemService(Context
                .LOCATION_SERVICE);
        // A missing location service reports GPS as off.
        if (locationManager != null) {
            return locationManager.isProviderEnabled(LocationManager.GPS_PROVIDER);
        }
        return false;


    }

    /**
     * 判断是否为平板
     *
     * @return true：平板，否则不是
     */
    public static boolean isTablet(Context context) {
        // Size classes are ordered, so large and xlarge screens count as tablets while small and
        // normal ones do not.
        return (context.getResources().getConfiguration().screenLayout & Configuration
                .SCREENLAYOUT_SIZE_MASK) >= Configuration.SCREENLAYOUT_SIZE_LARGE;
    }
}
