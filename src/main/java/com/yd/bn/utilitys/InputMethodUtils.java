/*
 * Flips the soft keyboard between shown and hidden through the system InputMethodManager; a null
 * context or a missing service does nothing.
 */
package com.yd.bn.utilitys;

import android.content.Context;
import android.view.inputmethod.InputMethodManager;

/** Soft keyboard toggle. */
public class InputMethodUtils {

    //键盘显示则隐藏，隐藏则显示
    public static void showOrHide(Context context) {
        if (context == null) return;
        InputMethodManager imm = (InputMethodManager) context.getSystemService(Context.INPUT_METHOD_SERVICE);
        if (imm != null) {
            imm.toggleSoftInput(0, InputMethodManager.HIDE_NOT_ALWAYS);
        }
    }
}
