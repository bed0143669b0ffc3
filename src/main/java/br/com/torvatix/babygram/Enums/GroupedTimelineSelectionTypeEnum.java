/*
 * Five selection types with integer codes 0 to 4 in declaration order, where None is 0;
 * getTypeValue returns the code.
 */
package br.com.torvatix.babygram.Enums;

public enum GroupedTimelineSelectionTypeEnum {
    None(0),
    TagKids(1),
    SendToFriend(2),
    ShareAndDelete(3),
    Print(4);

    private int type;

    GroupedTimelineSelectionTypeEnum(int value) {
        this.type = value;
    }

    public int getTypeValue() {
        return this.type;
    }
}
