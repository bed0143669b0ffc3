/*
 * Names five post types with integer codes 0 to 4 and a readable name for each.
 */
package br.com.torvatix.babygram.Enums;

public enum PostTypeEnum {
    First(0),
    Camera(1),
    CameraRoll(2),
    Notepad(3),
    Edit(4);

    private final int typeValue;

    PostTypeEnum(int value) {
        this.typeValue = value;
    }

    public int getTypeValue() {
        return this.typeValue;
    }

    /**
     * CameraRoll becomes "Camera Roll" with a space, and the others give their identifiers
     * unchanged; none of the five constants reaches the "Undefined" default.
     */
    public String getTypeName() {
        String typeName;
        switch (this) {
            case First:
                typeName = "First";
                break;
            case Camera:
                typeName = "Camera";
                break;
            case CameraRoll:
                typeName = "Camera Roll";
                break;
            case Notepad:
                typeName = "Notepad";
                break;
            case Edit:
                typeName = "Edit";
                break;
            default:
                typeName = "Undefined";
                break;
        }
        return typeName;
    }
}
