/*
 * Stand-in for PermissionCallback of the HiPermission library (me.weyye.hipermission), not served by
 * any registry here. Written from how this app calls it (Setting_tixing implements it).
 * position = index of the permission in the list given to HiPermission.permissions(..).
 */
package me.weyye.hipermission;

public interface PermissionCallback {
    /** The user closed the explanation dialog, or the request was interrupted. */
    void onClose();

    /** Every permission of the list is granted. */
    void onFinish();

    void onDeny(String permission, int position);

    void onGuarantee(String permission, int position);
}
