/*
 * Gathers device diagnostics into labelled text, mainly for logging. init stores the Context and
 * immediately logs a full report through println_d, so the Context is set before the memory,
 * package and permission queries that need it. getPhoneInfo concatenates brand, model, OS version,
 * memory, the root check, package details, CPU data, storage and two bluetooth-related lines, each
 * prefixed by one of the static labels. The RAM helpers compare currently available memory with a
 * fixed threshold. The getters return text and do not throw for the handled IO or package errors;
 * a failed CPU read leaves empty fields, and a failed package lookup gives null.
 */
package com.landario.jimmy.manager;

import android.app.ActivityManager;
import android.content.Context;
import android.os.Build;
import android.os.Environment;
import android.os.StatFs;
import android.text.format.Formatter;

import com.facebook.FacebookSdk;
import com.landario.jimmy.comp.comp.PermissionChecker;
import com.library.android_common.component.common.Opt;
import com.library.android_common.util.LogUtil;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileReader;
import java.io.IOException;
import java.text.DecimalFormat;

public class PhoneManager {


    private static Context sm_ctx;

    /**
     * The threshold in GB, compared with available memory, not total memory.
     */
    private static final float DATUM_RAM = 1.8f;

    private static String BRAND = "廠牌 : ";
    private static String MODEL = "型號 : ";
    private static String VERSION = "Android Version : ";
    private static String TOTAL_RAM = "Total RAM : ";
    private static String LAST_RAM = "Last RAM : ";
    private static String AVAILABLE_SPACE = "可用空間 : ";
    private static String ALL_SPACE = "全部空間(已扣除系統預設空間) : ";
    private static String PACKAGE = "Full Package Path: ";
    private static String VERSION_CODE = "VersionCode : ";
    private static String VERSION_NAME = "VersionName : ";
    private static String CPU_MODEL = "CPU型號 : ";
    private static String CPU_FREQUENCY = "CPU頻率 : ";
    private static String ROOT = "Root : ";
    private static String BLE_PERMISSION = "Bluetooth Permission : ";
    private static String BLE_CHECKER = "Bluetooth Adapter On : ";


    public static void init(Context ctx) {
        sm_ctx = ctx;
        println_d();
    }

    /**
     * Logs each line of /proc/meminfo and returns nothing; a read error only prints the stack
     * trace.
     */
    public static void getTotalMemory() {
        try {
            FileReader fr = new FileReader("/proc/meminfo");
            BufferedReader br = new BufferedReader(fr, 8192);
            String str = null;
            while ((str = br.readLine()) != null) {
                LogUtil.d(PhoneManager.class, "---" + str);
            }
        } catch (IOException e) {
            e.printStackTrace();
        }

    }
    
    private static ActivityManager.MemoryInfo memoryInfo() {
        ActivityManager am = (ActivityManager) sm_ctx.getSystemService(Context.ACTIVITY_SERVICE);
        ActivityManager.MemoryInfo mi = new ActivityManager.MemoryInfo();
        am.getMemoryInfo(mi);
        return mi;
    }

    public static String getAvailMemory() {// 获取android当前可用内存大小
        ActivityManager.MemoryInfo mi = memoryInfo();
        // The first value has no label because getPhoneInfo puts LAST_RAM in front of it, giving
        // text such as "1.50GB\nTotal RAM : 3.70GB".
        return formatSize(mi.availMem) + "\n" + TOTAL_RAM + formatSize(mi.totalMem);
    }
    
    /**
     * Returns the available memory in GB, for example 1.52.
     */
    public static float getCurrentRam() {
        // Uses float division, so fractions survive instead of being truncated to whole GB.
        return memoryInfo().availMem / (1024f * 1024f * 1024f);
    }
    
    public static boolean isLargeRam() {
        // Exactly 1.8 GB counts as neither large nor tiny, because both checks are strict.
        return getCurrentRam() > DATUM_RAM;
    }
    
    public static boolean isTinyRam() {
        return getCurrentRam() < DATUM_RAM;
    }


    /**
     * Divides by 1024 per unit step. The first division is integer division, so 1536 bytes gives
     * "1.00KB", while 3,000,000 bytes becomes 2929 KB and then "2.86MB". Values under 1024 get no
     * suffix, so 512 gives "512.00". The GB step runs only after the MB step.
     */
    private static String formatSize(long size) {
        String suffix = null;
        float fSize = 0;

        if(size >= 1024) {
            fSize = size / 1024;
            if (fSize >= 1024) {
                fSize /= 1024;
                suffix = "MB";
            } else
                suffix = "KB";

            if (fSize >= 1024) {
                fSize /= 1024;
                suffix = "GB";
            }
        } else
            fSize = size;

        // Always prints two decimals, using the default locale's symbols.
        java.text.DecimalFormat df = new java.text.DecimalFormat("#0.00");
        StringBuilder resultBuffer = new StringBuilder(df.format(fSize));
        if(suffix != null)
            resultBuffer.append(suffix);

        return resultBuffer.toString();
    }

    public static String getSystemVersion() {
        return android.os.Build.VERSION.RELEASE;
    }

    public static String getSystemModel() {
        return android.os.Build.MODEL;
    }

    public static String getDeviceBrand() {
        return android.os.Build.BRAND;
    }

    /**
     * Any exception gives null, which getPhoneInfo then concatenates as the text "null".
     */
    public static String getPackage() {
        try {
            String pkName = sm_ctx.getPackageName();
            String versionName = sm_ctx.getPackageManager().getPackageInfo(pkName, 0).versionName;
            int versionCode = sm_ctx.getPackageManager().getPackageInfo(pkName, 0).versionCode;
            return PACKAGE + pkName + "\n" + VERSION_NAME + versionName + "\n" +VERSION_CODE +  versionCode;
        } catch (Exception e) {
            e.printStackTrace();
        }
        return null;
    }

    /**
     * Reports true when su exists in either directory; an exception during the check leaves the
     * initial "false".
     */
    public static String isRoot() {
        String status = ROOT + "false";
        try {
            if ((!new File("/system/bin/su").exists())
                    && (!new File("/system/xbin/su").exists())) {
                status = ROOT + "false";
            } else {
                status = ROOT + "true";
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return status;
    }


    /**
     * Reads the first two lines of /proc/cpuinfo. From a first line such as "Processor : AArch64
     * Processor rev 4", the tokens from the third one onward give "AArch64 Processor rev 4 " as
     * the model. The third token of the second line becomes the frequency. On an IOException, both
     * fields stay empty.
     */
    public static String getCpuInfo() {

        String[] abc = {"", ""};
        String cpuInfo[] = abc;
        String[] arrayOfString;
        try {
            FileReader fr = new FileReader("/proc/cpuinfo");
            BufferedReader localBufferedReader = new BufferedReader(fr, 8192);
            arrayOfString = localBufferedReader.readLine().split("\\s+");
            for (int i = 2; i < arrayOfString.length; i++) {
                cpuInfo[0] = cpuInfo[0] + arrayOfString[i] + " ";
            }
            arrayOfString = localBufferedReader.readLine().split("\\s+");
            cpuInfo[1] = cpuInfo[1] + arrayOfString[2];
            localBufferedReader.close();
        } catch (IOException e) {
            e.printStackTrace();
        }

        String status = CPU_MODEL + cpuInfo[0] + "\n" + CPU_FREQUENCY + cpuInfo[1];

        return status;
    }


    public static String getRomSpace() {
        File path = Environment.getDataDirectory();
        StatFs stat = new StatFs(path.getPath());
        long blockSize = stat.getBlockSize();
        // Total and available sizes are block counts multiplied by block size for the data
        // partition.
        long totalBlocks = stat.getBlockCount();
        long availableBlocks = stat.getAvailableBlocks();

        String allSpace = Formatter.formatFileSize(FacebookSdk.getApplicationContext(), totalBlocks * blockSize);
        String availableSpace = Formatter.formatFileSize(FacebookSdk.getApplicationContext(), availableBlocks * blockSize);


        return AVAILABLE_SPACE + availableSpace + "\n" + ALL_SPACE + allSpace;
    }

    /**
     * The bluetooth flag is only passed through isBLEOn, while the permission line reports the
     * location permission check.
     */
    public static String getPhoneInfo(boolean isBLEOn) {
        return BRAND + getDeviceBrand() + "\n"
                + MODEL + getSystemModel() + "\n"
                + VERSION + getSystemVersion() +"\n"
                + LAST_RAM + getAvailMemory() +"\n"
                + isRoot() + "\n"
                + getPackage() + "\n"
                + getCpuInfo() + "\n"
                + getRomSpace() + "\n"
                + BLE_PERMISSION + PermissionChecker.hasLocationPermission(sm_ctx) + "\n"
                + BLE_CHECKER + isBLEOn(isBLEOn);

    }

    public static void println_d() {
        // Logged with false, so the bluetooth line in the startup report always reads false.
        String info = getPhoneInfo(false);
        LogUtil.d(PhoneManager.class, info);
    }

    /**
     * Returns its argument unchanged.
     */
    public static boolean isBLEOn(boolean isBleOn) {
        if (isBleOn == true) {
            return true;
        }
        return false;
    }

}
