/*
 * Shows a short toast on the main thread: at once when the caller is already there, otherwise
 * posted to the main looper to run later.
 */
package com.yd.bn.utilitys;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.widget.Toast;

/** Short toasts that may be requested from any thread. */
public class ToastUtil {

    public static void show(final Context context, final String msg) {
        Runnable r = new Runnable() {
            @Override
            public void run() {
                Toast.makeText(context, msg, Toast.LENGTH_SHORT).show();
            }
        };
        // Comparing loopers tells whether the caller is on the UI thread, where the toast can be
        // shown directly.
        if (Looper.myLooper() == Looper.getMainLooper()) {
            r.run();
        } else {
            new Handler(Looper.getMainLooper()).post(r);
        }
    }
}
