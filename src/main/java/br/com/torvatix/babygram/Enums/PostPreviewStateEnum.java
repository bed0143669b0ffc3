/*
 * Three preview states with integer codes 0 to 2 in declaration order, read through getTypeValue.
 */
package br.com.torvatix.babygram.Enums;

public enum PostPreviewStateEnum {
    ActionButtons(0),
    Picture(1),
    Description(2);

    private int type;

    PostPreviewStateEnum(int value) {
        this.type = value;
    }

    public int getTypeValue() {
        return this.type;
    }
}
