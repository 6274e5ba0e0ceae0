/*
 * Stand-in for HiPermission (me.weyye.hipermission), which no registry here serves.
 * Written from how this app calls it (Setting_tixing): HiPermission.create(ctx).title(..)
 * .permissions(List<PermissionItem>).filterColor(colour).msg(..).style(R.style...)
 * .checkMutiPermission(PermissionCallback).
 * - All permissions already granted: onFinish() only (nothing was asked).
 * - Otherwise, with a FragmentActivity: an AlertDialog (the given style) shows title, msg and each
 *   missing item (icon tinted with filterColor, name). Cancel/back: onClose(). OK: the platform
 *   request runs through a headless androidx Fragment (so the result comes back here); then per
 *   permission onGuarantee or onDeny, and onFinish() if all were granted (onClose() if the request
 *   returned no result).
 * - Any other context cannot ask: onDeny for each missing permission.
 */
package me.weyye.hipermission;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.pm.PackageManager;
import android.graphics.PorterDuff;
import android.os.Bundle;
import android.view.Gravity;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.core.content.ContextCompat;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;

import java.util.ArrayList;
import java.util.List;

/**
 * Setters store the dialog settings, and checkMutiPermission reads them once. It splits the list
 * into granted and missing items, and only the missing ones are shown in the dialog and requested.
 * The fragment's items, missing and callback fields are set before it is added, and onCreate reads
 * them there. A fragment that the system recreates has a null callback, so it removes itself
 * without asking. The OK and Cancel labels are fixed in the code and cannot be set.
 */
public class HiPermission {
    private final Context context;
    private String title, msg;
    private List<PermissionItem> items = new ArrayList<>();
    private int filterColor;
    private int style;

    private HiPermission(Context context) {
        this.context = context;
    }

    public static HiPermission create(Context context) {
        return new HiPermission(context);
    }

    public HiPermission title(String title) { this.title = title; return this; }

    public HiPermission msg(String msg) { this.msg = msg; return this; }

    public HiPermission permissions(List<PermissionItem> items) { this.items = items; return this; }

    public HiPermission filterColor(int color) { this.filterColor = color; return this; }

    public HiPermission style(int styleRes) { this.style = styleRes; return this; }

    public void checkMutiPermission(final PermissionCallback callback) {
        final List<PermissionItem> missing = new ArrayList<>();
        for (PermissionItem item : items) {
            if (ContextCompat.checkSelfPermission(context, item.permission) != PackageManager.PERMISSION_GRANTED) missing.add(item);
        }
        if (missing.isEmpty()) {
            callback.onFinish();
            return;
        }
        if (!(context instanceof FragmentActivity)) {
            for (PermissionItem item : missing) callback.onDeny(item.permission, items.indexOf(item));
            return;
        }
        int pad = (int) (16 * context.getResources().getDisplayMetrics().density);
        LinearLayout body = new LinearLayout(context);
        body.setOrientation(LinearLayout.VERTICAL);
        body.setPadding(pad, pad, pad, 0);
        TextView text = new TextView(context);
        text.setText(msg);
        body.addView(text);
        for (PermissionItem item : missing) {
            LinearLayout row = new LinearLayout(context);
            row.setGravity(Gravity.CENTER_VERTICAL);
            row.setPadding(0, pad / 2, 0, 0);
            ImageView icon = new ImageView(context);
            icon.setImageResource(item.icon);
            if (filterColor != 0) icon.setColorFilter(filterColor, PorterDuff.Mode.SRC_IN);
            TextView name = new TextView(context);
            name.setText(item.name);
            name.setPadding(pad / 2, 0, 0, 0);
            row.addView(icon);
            row.addView(name);
            body.addView(row);
        }
        AlertDialog.Builder builder = style != 0 ? new AlertDialog.Builder(context, style) : new AlertDialog.Builder(context);
        builder.setTitle(title).setView(body)
                .setPositiveButton("确定", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface d, int which) {
                        RequestFragment f = new RequestFragment();
                        f.items = items;
                        f.missing = missing;
                        f.callback = callback;
                        ((FragmentActivity) context).getSupportFragmentManager().beginTransaction()
                                .add(f, "hipermission_request").commitAllowingStateLoss();
                    }
                })
                .setNegativeButton("取消", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface d, int which) {
                        callback.onClose();
                    }
                })
                .setOnCancelListener(new DialogInterface.OnCancelListener() {
                    @Override
                    public void onCancel(DialogInterface d) {
                        callback.onClose();
                    }
                })
                .show();
    }

    /** Headless fragment: asks once when added, reports the result, removes itself. */
    public static class RequestFragment extends Fragment {
        List<PermissionItem> items, missing;
        PermissionCallback callback;

        @Override
        public void onCreate(Bundle savedInstanceState) {
            super.onCreate(savedInstanceState);
            if (callback == null) { // recreated by the system without a pending request
                finish();
                return;
            }
            String[] perms = new String[missing.size()];
            for (int i = 0; i < perms.length; i++) perms[i] = missing.get(i).permission;
            requestPermissions(perms, 1);
        }

        @Override
        public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
            if (grantResults.length == 0) {
                callback.onClose();
            } else {
                boolean all = true;
                for (int i = 0; i < permissions.length; i++) {
                    int position = -1;
                    for (int j = 0; j < items.size(); j++) if (items.get(j).permission.equals(permissions[i])) position = j;
                    if (grantResults[i] == PackageManager.PERMISSION_GRANTED) {
                        callback.onGuarantee(permissions[i], position);
                    } else {
                        all = false;
                        callback.onDeny(permissions[i], position);
                    }
                }
                if (all) callback.onFinish();
            }
            finish();
        }

        private void finish() {
            if (getFragmentManager() != null) getFragmentManager().beginTransaction().remove(this).commitAllowingStateLoss();
        }
    }
}
