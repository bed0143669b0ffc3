/*
 * Distinguishes the two billing types, CreditCard 0 and Invoice 1, each with a numeric code and a
 * text name.
 */
package br.com.torvatix.babygram.Enums;

public enum BillingTypeEnum {
    CreditCard(0),
    Invoice(1);

    private final int typeValue;

    BillingTypeEnum(int value) {
        this.typeValue = value;
    }

    public int getTypeValue() {
        return this.typeValue;
    }

    /**
     * Returns the constant name as text; the "Undefined" default is reached by neither constant
     * and only satisfies definite assignment.
     */
    public String getTypeName() {
        String typeName;
        switch (this) {
            case CreditCard:
                typeName = "CreditCard";
                break;
            case Invoice:
                typeName = "Invoice";
                break;
            default:
                typeName = "Undefined";
                break;
        }
        return typeName;
    }
}
