/*
 * Three relationship states with codes Inactive 0, Accepted 1 and Rejected 2, read through
 * getTypeValue.
 */
package br.com.torvatix.babygram.Enums;

public enum RelationshipStatusEnum {
    Inactive(0),
    Accepted(1),
    Rejected(2);

    private int type;

    RelationshipStatusEnum(int value) {
        this.type = value;
    }

    public int getTypeValue() {
        return this.type;
    }
}
