/*
 * Stand-in for ConfirmDialog of the com.hb.dialog dialog library (not served by any registry here).
 * Written from how this app calls it: new ConfirmDialog(ctx).setLogoImg(drawableRes).setMsg(text),
 * setClickListener(OnBtnClickListener{ok, cancel}), show().
 * A platform AlertDialog showing the logo above the message; OK calls ok(), Cancel (or back) calls
 * cancel(); either closes the dialog.
 */
package com.hb.dialog.dialog;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.view.Gravity;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

public class ConfirmDialog {
    public interface OnBtnClickListener {
        void ok();

        void cancel();
    }

    private final Context context;
    private int logoRes;
    private String msg;
    private OnBtnClickListener listener;

    public ConfirmDialog(Context context) {
        this.context = context;
    }

    public ConfirmDialog setLogoImg(int drawableRes) {
        logoRes = drawableRes;
        return this;
    }

    public ConfirmDialog setMsg(String msg) {
        this.msg = msg;
        return this;
    }

    public void setClickListener(OnBtnClickListener listener) {
        this.listener = listener;
    }

    public void show() {
        int pad = (int) (16 * context.getResources().getDisplayMetrics().density);
        LinearLayout body = new LinearLayout(context);
        body.setOrientation(LinearLayout.VERTICAL);
        body.setGravity(Gravity.CENTER_HORIZONTAL);
        body.setPadding(pad, pad, pad, 0);
        if (logoRes != 0) {
            ImageView logo = new ImageView(context);
            logo.setImageResource(logoRes);
            body.addView(logo);
        }
        TextView text = new TextView(context);
        text.setText(msg);
        text.setPadding(0, pad / 2, 0, 0);
        body.addView(text);
        new AlertDialog.Builder(context)
                .setView(body)
                .setPositiveButton("确定", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface d, int which) {
                        if (listener != null) listener.ok();
                    }
                })
                .setNegativeButton("取消", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface d, int which) {
                        if (listener != null) listener.cancel();
                    }
                })
                .setOnCancelListener(new DialogInterface.OnCancelListener() {
                    @Override
                    public void onCancel(DialogInterface d) {
                        if (listener != null) listener.cancel();
                    }
                })
                .show();
    }
}
