/*
 * Three permission levels with integer codes, None 0, View 1 and Contribute 2, read through
 * getTypeValue.
 */
package br.com.torvatix.babygram.Enums;

public enum RelationshipPermissionStatusEnum {
    None(0),
    View(1),
    Contribute(2);

    private int type;

    RelationshipPermissionStatusEnum(int value) {
        this.type = value;
    }

    public int getTypeValue() {
        return this.type;
    }
}
