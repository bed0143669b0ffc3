/*
 * Names the two login kinds, Facebook 0 and Email 1, each with an integer code and a text name.
 */
package br.com.torvatix.babygram.Enums;

public enum LoginTypeEnum {
    Facebook(0),
    Email(1);

    private final int typeValue;

    LoginTypeEnum(int value) {
        this.typeValue = value;
    }

    public int getTypeValue() {
        return this.typeValue;
    }

    /**
     * Returns the constant's name as text; neither constant reaches the "Undefined" default.
     */
    public String getTypeName() {
        String typeName;
        switch (this) {
            case Facebook:
                typeName = "Facebook";
                break;
            case Email:
                typeName = "Email";
                break;
            default:
                typeName = "Undefined";
                break;
        }
        return typeName;
    }
}
