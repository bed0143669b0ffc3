/*
 * Two modes, View and Print, with integer codes 0 and 1 returned by getTypeValue.
 */
package br.com.torvatix.babygram.Enums;

public enum GroupedTimelineModeEnum {
    View(0),
    Print(1);

    private int type;

    GroupedTimelineModeEnum(int value) {
        this.type = value;
    }

    public int getTypeValue() {
        return this.type;
    }
}
