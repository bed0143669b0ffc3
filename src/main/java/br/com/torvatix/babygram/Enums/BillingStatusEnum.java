/*
 * Lists the billing states, each paired with a fixed integer code and a readable name from
 * getTypeName. Codes follow declaration order, so Pending is 0 and Authorized is 6.
 */
package br.com.torvatix.babygram.Enums;

public enum BillingStatusEnum {
    Pending(0),
    Paid(1),
    Cancelled(2),
    PartiallyPaid(3),
    Refunded(4),
    Expired(5),
    Authorized(6);

    /**
     * Set once in the constructor; getTypeValue returns it unchanged.
     */
    private final int typeValue;

    BillingStatusEnum(int value) {
        this.typeValue = value;
    }

    public int getTypeValue() {
        return this.typeValue;
    }

    /**
     * Returns the constant's own identifier as text; for example, PartiallyPaid gives
     * "PartiallyPaid". All seven constants have a case, so the "Undefined" default is never
     * reached.
     */
    public String getTypeName() {
        String typeName;
        switch (this) {
            case Pending:
                typeName = "Pending";
                break;
            case Paid:
                typeName = "Paid";
                break;
            case Cancelled:
                typeName = "Cancelled";
                break;
            case PartiallyPaid:
                typeName = "PartiallyPaid";
                break;
            case Refunded:
                typeName = "Refunded";
                break;
            case Expired:
                typeName = "Expired";
                break;
            case Authorized:
                typeName = "Authorized";
                break;
            default:
                typeName = "Undefined";
                break;
        }
        return typeName;
    }
}
