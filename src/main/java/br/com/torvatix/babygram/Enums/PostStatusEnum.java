/*
 * Tracks a post's progress state with integer codes 0 to 5 and a display name for each.
 */
package br.com.torvatix.babygram.Enums;

public enum PostStatusEnum {
    InProgress(0),
    Paused(1),
    Canceled(2),
    Completed(3),
    Failed(4),
    Undefined(5);

    private final int typeValue;

    PostStatusEnum(int value) {
        this.typeValue = value;
    }

    public int getTypeValue() {
        return this.typeValue;
    }

    /**
     * Most names match the identifiers, but InProgress gives "In Progress" with a space; Undefined
     * takes the default branch and still yields "Undefined".
     */
    public String getTypeName() {
        String typeName;
        switch (this) {
            case InProgress:
                typeName = "In Progress";
                break;
            case Paused:
                typeName = "Paused";
                break;
            case Canceled:
                typeName = "Canceled";
                break;
            case Completed:
                typeName = "Completed";
                break;
            case Failed:
                typeName = "Failed";
                break;
            default:
                typeName = "Undefined";
                break;
        }
        return typeName;
    }
}
