/*
 * Mutable holder for one permission entry: an icon id, a permission string, a display name and a
 * checked flag, all set together in the constructor and each replaceable through its own setter.
 */
package co.norvirel.mywallet.model;

public class CheckPermissionModel {
    /**
     * A boxed Integer, so it may be null, and unboxing a null result into an int throws.
     */
    private Integer permissionIcon;
    private String permission;
    private String permissionName;
    /**
     * Changes only through the constructor or setPermissionCheck.
     */
    private boolean permissionCheck;

    public CheckPermissionModel(Integer permissionIcon, String permission, String permissionName, boolean
            permissionCheck) {
        this.permissionIcon = permissionIcon;
        this.permission = permission;
        this.permissionName = permissionName;
        this.permissionCheck = permissionCheck;
    }

    public void setPermissionIcon(Integer permissionIcon) {
        this.permissionIcon = permissionIcon;
    }

    public void setPermission(String permission) {
        this.permission = permission;
    }

    public void setPermissionName(String permissionName) {
        this.permissionName = permissionName;
    }

    public void setPermissionCheck(boolean permissionCheck) {
        this.permissionCheck = permissionCheck;
    }

    public Integer getPermissionIcon() {
        return permissionIcon;
    }

    public String getPermission() {
        return permission;
    }

    public String getPermissionName() {
        return permissionName;
    }

    public boolean isPermissionCheck() {
        return permissionCheck;
    }

}
