/*
 * Holds one int permission for a request body; left unset it stays 0, the none value.
 */
package br.com.torvatix.babygram.ApiParameters;

/**
 * permission follows RelationshipPermissionStatusEnum: 0 none, 1 view, 2 contribute.
 */
public class PermissionParam {

    private int permission;

    public int getPermission() {
        return permission;
    }

    public void setPermission(int permission) {
        this.permission = permission;
    }
}
