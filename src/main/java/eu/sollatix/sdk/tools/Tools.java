/*
 * Static helpers of three kinds: process checks that scan this app's running processes and compare
 * their names with the package name (the main process's name), enabling or disabling manifest
 * components through PackageManager, and conversion between bytes and upper case hex.
 */
package eu.sollatix.sdk.tools;

import android.app.ActivityManager;
import android.content.ComponentName;
import android.content.Context;
import android.content.pm.PackageManager;
import android.os.Process;

import java.util.Collections;
import java.util.List;

public class Tools {

    /**
     * Indexed by a 4-bit nibble value from 0 to 15.
     */
    private static final char[] HEX = "0123456789ABCDEF".toCharArray();

    /**
     * @return true when called from a process other than the application's main one (e.g. the scanner's)
     */
    public static boolean isRemoteProcess(Context context) {
        // This process is found by pid; a process name other than the package name, such as one
        // with a ":" suffix, marks a separate process, and no matching entry gives false.
        for (ActivityManager.RunningAppProcessInfo process : runningProcesses(context)) {
            if (process.pid == Process.myPid()) {
                return !context.getPackageName().equals(process.processName);
            }
        }
        return false;
    }

    /**
     * @return true when the application's main process is running
     */
    public static boolean isMainProcessRunning(Context context) {
        for (ActivityManager.RunningAppProcessInfo process : runningProcesses(context)) {
            if (context.getPackageName().equals(process.processName)) {
                return true;
            }
        }
        return false;
    }

    private static List<ActivityManager.RunningAppProcessInfo> runningProcesses(Context context) {
        ActivityManager am = (ActivityManager) context.getSystemService(Context.ACTIVITY_SERVICE);
        List<ActivityManager.RunningAppProcessInfo> processes = am.getRunningAppProcesses();
        // getRunningAppProcesses returns null instead of an empty list, so it is replaced here and
        // both loops simply find nothing.
        return processes != null ? processes : Collections.<ActivityManager.RunningAppProcessInfo>emptyList();
    }

    public static void setComponentEnabled(Context context, Class<?> component, boolean enabled) {
        // DONT_KILL_APP keeps the app's process alive when the setting changes.
        context.getPackageManager().setComponentEnabledSetting(new ComponentName(context, component),
                enabled ? PackageManager.COMPONENT_ENABLED_STATE_ENABLED : PackageManager.COMPONENT_ENABLED_STATE_DISABLED,
                PackageManager.DONT_KILL_APP);
    }

    /**
     * @return false only when the component was disabled; its manifest default counts as enabled
     */
    public static boolean isComponentEnabled(Context context, Class<?> component) {
        return context.getPackageManager().getComponentEnabledSetting(new ComponentName(context, component))
                != PackageManager.COMPONENT_ENABLED_STATE_DISABLED;
    }

    public static byte[] hexStringToByteArray(String hex) {
        // An odd length drops the last character, so "ABC" gives the single byte 0xAB; a non-hex
        // pair makes parseInt throw NumberFormatException.
        byte[] data = new byte[hex.length() / 2];
        for (int i = 0; i < data.length; i++) {
            // parseInt gives 0 to 255, and the cast wraps the upper half, so "FF" gives 255,
            // stored as -1.
            data[i] = (byte) Integer.parseInt(hex.substring(2 * i, 2 * i + 2), 16);
        }
        return data;
    }

    public static String bytesToHex(byte[] bytes) {
        char[] hex = new char[bytes.length * 2];
        for (int i = 0; i < bytes.length; i++) {
            // A negative byte sign-extends under >> 4, so & 0x0F keeps only the high nibble; -1
            // (0xFF) gives index 15 twice, which makes "FF".
            hex[2 * i] = HEX[(bytes[i] >> 4) & 0x0F];
            hex[2 * i + 1] = HEX[bytes[i] & 0x0F];
        }
        return new String(hex);
    }
}
