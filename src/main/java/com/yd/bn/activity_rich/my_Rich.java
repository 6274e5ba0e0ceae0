package com.yd.bn.activity_rich;

import android.content.Context;
import android.util.AttributeSet;

import jp.wasabeef.richeditor.RichEditor;

/**
 * RichEditor whose exec is public, so that other classes can run JavaScript in the editor page
 * (e.g. Activity_View.Add_script).
 */
public class my_Rich extends RichEditor {

    public my_Rich(Context context) {
        super(context);
    }

    public my_Rich(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public my_Rich(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    @Override
    public void exec(String trigger) {
        super.exec(trigger);
    }
}
