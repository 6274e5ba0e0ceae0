/*
 * Stand-in for MyAlertInputDialog of the com.hb.dialog dialog library (not served by any registry here).
 * Written from how this app calls it: new MyAlertInputDialog(ctx).builder().setTitle().setEditText(initial),
 * setEditType(inputType), setPositiveButton/setNegativeButton(text, View.OnClickListener), getResult()
 * (the typed text), show(), dismiss(). A platform AlertDialog with an EditText; the buttons only call
 * their listeners (the app's listeners dismiss the dialog themselves).
 */
package com.hb.dialog.myDialog;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.view.View;
import android.widget.EditText;

public class MyAlertInputDialog {
    private final AlertDialog dialog;
    private final EditText edit;
    private View.OnClickListener positive, negative;

    public MyAlertInputDialog(Context context) {
        edit = new EditText(context);
        edit.setSingleLine(true);
        dialog = new AlertDialog.Builder(context).setView(edit).create();
    }

    public MyAlertInputDialog builder() {
        return this;
    }

    public MyAlertInputDialog setTitle(String title) {
        dialog.setTitle(title);
        return this;
    }

    public MyAlertInputDialog setEditText(String text) {
        edit.setText(text);
        edit.setSelection(edit.getText().length());
        return this;
    }

    /** The value is an android.text.InputType (the app passes 3, TYPE_CLASS_PHONE: digits). */
    public void setEditType(int inputType) {
        edit.setInputType(inputType);
    }

    public String getResult() {
        return edit.getText().toString();
    }

    public MyAlertInputDialog setPositiveButton(String text, View.OnClickListener listener) {
        positive = listener;
        dialog.setButton(DialogInterface.BUTTON_POSITIVE, text, (DialogInterface.OnClickListener) null);
        return this;
    }

    public MyAlertInputDialog setNegativeButton(String text, View.OnClickListener listener) {
        negative = listener;
        dialog.setButton(DialogInterface.BUTTON_NEGATIVE, text, (DialogInterface.OnClickListener) null);
        return this;
    }

    public void show() {
        dialog.show();
        wire(DialogInterface.BUTTON_POSITIVE, positive);
        wire(DialogInterface.BUTTON_NEGATIVE, negative);
    }

    public void dismiss() {
        dialog.dismiss();
    }

    // Replaces the AlertDialog's own handler, so a tap does not close the dialog by itself.
    private void wire(int which, View.OnClickListener listener) {
        View button = dialog.getButton(which);
        if (button != null && listener != null) button.setOnClickListener(listener);
    }
}
