/*
 * Stand-in for MyAlertDialog of the com.hb.dialog dialog library (not served by any registry here).
 * Written from how this app calls it: new MyAlertDialog(ctx).builder().setTitle().setMsg()
 * .setPositiveButton(text, View.OnClickListener).setNegativeButton(...).show().
 * A platform AlertDialog underneath; a button calls its listener, then the dialog closes.
 */
package com.hb.dialog.myDialog;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.view.View;

public class MyAlertDialog {
    private final AlertDialog dialog;
    private View.OnClickListener positive, negative;

    public MyAlertDialog(Context context) {
        dialog = new AlertDialog.Builder(context).create();
    }

    public MyAlertDialog builder() {
        return this;
    }

    public MyAlertDialog setTitle(String title) {
        dialog.setTitle(title);
        return this;
    }

    public MyAlertDialog setMsg(String msg) {
        dialog.setMessage(msg);
        return this;
    }

    public MyAlertDialog setPositiveButton(String text, View.OnClickListener listener) {
        positive = listener;
        dialog.setButton(DialogInterface.BUTTON_POSITIVE, text, (DialogInterface.OnClickListener) null);
        return this;
    }

    public MyAlertDialog setNegativeButton(String text, View.OnClickListener listener) {
        negative = listener;
        dialog.setButton(DialogInterface.BUTTON_NEGATIVE, text, (DialogInterface.OnClickListener) null);
        return this;
    }

    public void show() {
        dialog.show();
        wire(DialogInterface.BUTTON_POSITIVE, positive);
        wire(DialogInterface.BUTTON_NEGATIVE, negative);
    }

    // The listener gets the button view (as the app's View.OnClickListener expects), then the dialog closes.
    private void wire(int which, final View.OnClickListener listener) {
        View button = dialog.getButton(which);
        if (button == null) return;
        button.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (listener != null) listener.onClick(v);
                dialog.dismiss();
            }
        });
    }
}
