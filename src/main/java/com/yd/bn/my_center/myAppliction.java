/*
 * Holds app-wide state for the rest of the program: onCreate stores the application context in the
 * static _context and starts MobSDK, and the static preference helpers reach that context through
 * context() to read and write one private preferences file. The set overloads pass each write
 * through apply(), which picks Editor.apply or commit from a flag computed once in the static
 * block. packageCode and packageName ask the PackageManager for this app's own version. The
 * preference helpers need onCreate to have run first; before that _context is null and
 * getPreferences throws a NullPointerException.
 */
package com.yd.bn.my_center;

import android.app.Application;
import android.content.Context;
import android.content.SharedPreferences;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.os.Build;

import com.mob.MobSDK;

public class myAppliction extends Application {

    public static Context _context;

    /**
     * Returns 0 when the package lookup fails.
     */
    public static int packageCode(Context context) {
        PackageManager manager = context.getPackageManager();
        int code = 0;
        try {
            PackageInfo info = manager.getPackageInfo(context.getPackageName(), 0);
            code = info.versionCode;
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
        }
        return code;
    }

    /**
     * Returns null when the package lookup fails.
     */
    public static String packageName(Context context) {
        PackageManager manager = context.getPackageManager();
        String name = null;
        try {
// context.getPackageName()注意,第二个参数代表返回信息的级别
            PackageInfo info = manager.getPackageInfo(context.getPackageName(), 0);
            name = info.versionName;
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
        }
        return name;
    }

    @Override
    public void onCreate() {
        super.onCreate();//调用下父类，别无他意
        //创建context上下文
        _context = getApplicationContext();
        //初始化sharesdk
        MobSDK.init(this);
    }


    /**
     * 获取context对象
     */
    public static synchronized myAppliction context()
    {
        // The cast relies on _context being this Application, as stored in onCreate.
        return (myAppliction)_context;
    }


    // ######
    // Common
    // ######

    private static boolean sIsAtLeastGB;

    private static String PREF_NAME = "yixing_app.pref";

    static {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.GINGERBREAD) {
            // Gingerbread (API 9) is where Editor.apply appeared; below it the flag stays false.
            sIsAtLeastGB = true;
        }
    }

    public static SharedPreferences getPreferences() {
        return context().getSharedPreferences(
                PREF_NAME, Context.MODE_PRIVATE |Context.MODE_MULTI_PROCESS  );
    }

    public static void apply(SharedPreferences.Editor editor) {
        // apply writes to disk asynchronously and returns at once, while commit blocks until the
        // write finishes.
        if (sIsAtLeastGB) {
            editor.apply();
        } else {
            editor.commit();
        }
    }

    public static void set(String key, int value) {
        SharedPreferences.Editor editor = getPreferences().edit();
        editor.putInt(key, value);
        apply(editor);
    }

    public static void set(String key, boolean value) {
        SharedPreferences.Editor editor = getPreferences().edit();
        editor.putBoolean(key, value);
        apply(editor);
    }

    public static void set(String key, String value) {
        SharedPreferences.Editor editor = getPreferences().edit();
        editor.putString(key, value);

        // value must not be null, because equals is called on it.
        if (value.equals("")) {
            editor.remove(key);
        }
        apply(editor);

    }

    // #############
    // get from prefs
    // #############

    public static boolean get(String key, boolean defValue) {
        return getPreferences().getBoolean(key, defValue);
    }

    public static String get(String key, String defValue) {
        return getPreferences().getString(key, defValue);
    }

    public static int get(String key, int defValue) {
        return getPreferences().getInt(key, defValue);
    }
}
