/*
 * Static helpers that read device and process facts from Android system services, reflection and
 * /proc files. Where a service is missing or a call fails, most helpers return a fallback value
 * instead of throwing: "" for identifiers and the CPU name, null for the process name, and -1 or 0
 * for memory figures. getCurrentProcessName tries the running-process list first and falls back to
 * reflection only when that finds nothing. The /proc readers close their reader through
 * closeSafely in a finally block.
 */
package com.xl.basic.coreutils.android;

import android.app.ActivityManager;
import android.app.ActivityManager.MemoryInfo;
import android.app.ActivityManager.RunningTaskInfo;
import android.content.Context;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;
import android.telephony.TelephonyManager;
import android.text.TextUtils;

import com.xl.basic.coreutils.io.FileUtil;
import com.xl.basic.deviceid.XLDeviceIdImpl;

import java.io.BufferedReader;
import java.io.Closeable;
import java.io.FileReader;
import java.io.IOException;
import java.lang.reflect.Field;
import java.lang.reflect.Method;
import java.util.List;

public class SysUtil {

    /**
     * Returns the TelephonyManager device ID. It returns "" when the context or service is null,
     * when the ID is empty, or when the call throws; any exception is swallowed.
     */
    public static String getImei(Context context) {
        if (context == null) {
            return "";
        }
        String imei = "";
        TelephonyManager tm = (TelephonyManager) context
                .getSystemService(Context.TELEPHONY_SERVICE);
        if (tm == null) {
            return "";
        }
        try {
            imei = tm.getDeviceId();
            if (!TextUtils.isEmpty(imei)) {
                return imei;
            }
        } catch (Exception e) {
        }
        return "";
    }

    /**
     * Delegates to XLDeviceIdImpl. If that throws anything, including an Error, it prints the
     * stack trace and returns "".
     */
    public static String getHubbleDeviceId(Context context) {
        try {
            return XLDeviceIdImpl.getHubbleDeviceId(context);
        } catch (Throwable e) {
            e.printStackTrace();
        }
        return "";
    }

    /**
     * Returns null for a null context. Otherwise the running-process lookup wins, and reflection
     * is tried only when that lookup gives null or an empty name.
     */
    public static String getCurrentProcessName(Context context) {
        if (context == null) {
            return null;
        }
        String processName = getProcessNameByRunningProcess(context);
        if (TextUtils.isEmpty(processName)) {
            processName = getProcessNameByReflect(context);
        }
        return processName;
    }

    /**
     * Finds this process by matching android.os.Process.myPid() against ActivityManager's
     * running-process list. It returns null if the service is missing, the list is null or empty,
     * or no entry has this pid.
     */
    private static String getProcessNameByRunningProcess(Context context) {
        int pid = android.os.Process.myPid();
        ActivityManager mActivityManager = (ActivityManager) context.getSystemService(Context.ACTIVITY_SERVICE);
        if (mActivityManager == null) {
            return null;
        }
        List<ActivityManager.RunningAppProcessInfo> runningAppProcessInfos = mActivityManager.getRunningAppProcesses();
        if (runningAppProcessInfos != null && !runningAppProcessInfos.isEmpty()) {
            for (ActivityManager.RunningAppProcessInfo appProcess : runningAppProcessInfos) {
                if (appProcess.pid == pid) {
                    return appProcess.processName;
                }
            }
        }
        return null;
    }

    /**
     * Walks the context's mLoadedApk field, then that object's mActivityThread, then calls its
     * getProcessName(). Any reflective failure along the chain ends in null, including a null
     * intermediate object, whose NullPointerException the catch also takes.
     */
    private static String getProcessNameByReflect(Context context) {
        String processName = null;

        try {
            Field mLoadedApk = context.getClass().getField("mLoadedApk");
            mLoadedApk.setAccessible(true);
            Object apk = mLoadedApk.get(context);
            Field mActivityThreadField = apk.getClass().getDeclaredField("mActivityThread");
            mActivityThreadField.setAccessible(true);
            Object activityThread = mActivityThreadField.get(apk);
            Method getProcessName = activityThread.getClass().getDeclaredMethod("getProcessName");
            processName = (String) getProcessName.invoke(activityThread);
        } catch (Exception e) {
            processName = null;
        }

        return processName;
    }

    /**
     * Looks at up to 100 tasks from getRunningTasks and returns true as soon as one task's base
     * activity belongs to packageName.
     */
    public static boolean isAppRunning(Context context, String packageName) {
        boolean isAppRunning = false;
        ActivityManager am = (ActivityManager) context.getSystemService(Context.ACTIVITY_SERVICE);
        List<RunningTaskInfo> list = am.getRunningTasks(100);
        if (list.size() <= 0)
            return false;
        for (RunningTaskInfo info : list) {
            if (info.baseActivity.getPackageName().equals(packageName)) {
                isAppRunning = true;
                break;
            }
        }
        return isAppRunning;
    }

    /**
     * Returns the current Wi-Fi connection's MAC address with surrounding whitespace trimmed. It
     * returns "" when the context, WifiManager or connection info is null or the address is empty,
     * and also when getConnectionInfo throws, since the empty default is still in place.
     */
    public static String getWifiMacAddress(Context context) {
        String macAddress = "";
        if (context == null) {
            return macAddress;
        }
        WifiManager wm = (WifiManager) context.getSystemService(Context.WIFI_SERVICE);
        if (wm == null) {
            return macAddress;
        }

        try {
            WifiInfo wifiInfo = wm.getConnectionInfo();
            if (wifiInfo == null) {
                return macAddress;
            }
            macAddress = wifiInfo.getMacAddress();
            if (!TextUtils.isEmpty(macAddress)) {
                macAddress = macAddress.trim();
            } else {
                macAddress = "";
            }
        } catch (Exception e) {
            e.printStackTrace();
        }

        return macAddress;
    }

    // available memory in Bytes
    public static long getAvailMemory(Context context) {
        ActivityManager am = (ActivityManager) context.getSystemService(Context.ACTIVITY_SERVICE);
        if (am == null) {
            // -1 marks a missing ActivityManager, which no real byte count can equal.
            return -1l;
        }
        MemoryInfo mi = new MemoryInfo();
        am.getMemoryInfo(mi);
        return mi.availMem;
    }

    // total memory in Bytes
    public static long getTotalMemory(Context context) {
        long totalRam = 0;
        BufferedReader reader = null;
        String firstLine = null;
        try {
            reader = new BufferedReader(new FileReader("/proc/meminfo"), 8192);
            // The first line of /proc/meminfo has the form "MemTotal:  3903012 kB", so after
            // splitting on whitespace, token 1 is the size in kB.
            firstLine = reader.readLine().split("\\s+")[1];
            totalRam = Long.valueOf(firstLine);
            // Converts kB to bytes, e.g. 3903012 × 1024 = 3996684288.
            totalRam = totalRam * 1024;
        } catch (IOException e) {
            // An unreadable /proc/meminfo gives 0; the finally block still runs and closes the
            // reader.
            return 0;
        } finally {
            closeSafely(reader);
        }
        return totalRam;
    }

    /**
     * Builds the CPU name from the first line of /proc/cpuinfo by joining every
     * whitespace-separated token from index 2 on, each followed by a space. For example,
     * "Processor : ARMv7 rev 1" gives "ARMv7 rev 1 ". It returns "" if the file cannot be read.
     */
    public static String getCpuName() {
        BufferedReader localBufferedReader = null;
        String[] strings = new String[]{"", ""};
        try {
            localBufferedReader = new BufferedReader(new FileReader("/proc/cpuinfo"),
                    8192);
            String[] split = localBufferedReader.readLine().split("\\s+");
            for (int i = 2; i < split.length; i++) {
                strings[0] = strings[0] + split[i] + " ";
            }
            String[] split2 = localBufferedReader.readLine().split("\\s+");
            strings[1] = strings[1] + split2[2];

        } catch (IOException localIOException1) {
        } finally {
            closeSafely(localBufferedReader);
        }

        return strings[0];
    }

    private static void closeSafely(Closeable closeable) {
        FileUtil.closeSafely(closeable);
    }
}
