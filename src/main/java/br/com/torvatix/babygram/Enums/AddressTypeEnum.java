/*
 * Names the two address kinds, each with a fixed numeric code (Billing 0, Delivery 1) and a text
 * name.
 */
package br.com.torvatix.babygram.Enums;

public enum AddressTypeEnum {
    Billing(0),
    Delivery(1);

    private final int typeValue;

    AddressTypeEnum(int value) {
        this.typeValue = value;
    }

    public int getTypeValue() {
        return this.typeValue;
    }

    /**
     * Maps each constant to its spelled name; neither constant reaches the default branch, which
     * only keeps typeName definitely assigned.
     */
    public String getTypeName() {
        String typeName;
        switch (this) {
            case Billing:
                typeName = "Billing";
                break;
            case Delivery:
                typeName = "Delivery";
                break;
            default:
                typeName = "Undefined";
                break;
        }
        return typeName;
    }
}
