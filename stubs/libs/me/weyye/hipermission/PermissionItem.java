/*
 * Stand-in for PermissionItem of the HiPermission library (me.weyye.hipermission), not served by any
 * registry here. Written from how this app calls it: new PermissionItem(permission, name, iconRes).
 */
package me.weyye.hipermission;

public class PermissionItem {
    public final String permission;
    public final String name;
    public final int icon;

    public PermissionItem(String permission, String name, int icon) {
        this.permission = permission;
        this.name = name;
        this.icon = icon;
    }
}
