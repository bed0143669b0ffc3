/*
 * Lists the order states with integer codes 0 to 9 and converts between constants and names both
 * ways. getTypeName gives the name, and getTypeByName parses a name regardless of letter case.
 * Both use Undefined as the fallback, so unknown text parses to Undefined and that turns back into
 * "Undefined".
 */
package br.com.torvatix.babygram.Enums;

public enum OrderStatusEnum {
    Pending(0),
    Paid(1),
    Sent(2),
    Printed(3),
    Shipping(4),
    Delivered(5),
    Cancelled(6),
    Free(7),
    Expired(8),
    /**
     * Fallback that getTypeByName returns for null or any unrecognised status text.
     */
    Undefined(9);

    private final int typeValue;

    OrderStatusEnum(int value) {
        this.typeValue = value;
    }

    public int getTypeValue() {
        return this.typeValue;
    }

    /**
     * Returns each constant's identifier; Undefined has no case of its own and takes the default
     * branch, which also yields "Undefined".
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
            case Sent:
                typeName = "Sent";
                break;
            case Printed:
                typeName = "Printed";
                break;
            case Shipping:
                typeName = "Shipping";
                break;
            case Delivered:
                typeName = "Delivered";
                break;
            case Cancelled:
                typeName = "Cancelled";
                break;
            case Free:
                typeName = "Free";
                break;
            case Expired:
                typeName = "Expired";
                break;
            default:
                typeName = "Undefined";
                break;
        }
        return typeName;
    }

    /**
     * Upper-cases the input before matching, so "paid", "Paid" and "PAID" all give Paid. Any other
     * spelling, such as "canceled" with one l, becomes "CANCELED", misses "CANCELLED" and gives
     * Undefined.
     */
    public static OrderStatusEnum getTypeByName(String orderStatusName) {
        // Null is replaced before the switch, because switching on a null string throws
        // NullPointerException.
        if (orderStatusName != null)
            orderStatusName = orderStatusName.toUpperCase();
        else
            orderStatusName = "";

        OrderStatusEnum orderStatus;

        switch (orderStatusName) {
            case "PENDING":
                orderStatus = Pending;
                break;
            case "PAID":
                orderStatus = Paid;
                break;
            case "SENT":
                orderStatus = Sent;
                break;
            case "PRINTED":
                orderStatus = Printed;
                break;
            case "SHIPPING":
                orderStatus = Shipping;
                break;
            case "DELIVERED":
                orderStatus = Delivered;
                break;
            case "CANCELLED":
                orderStatus = Cancelled;
                break;
            case "FREE":
                orderStatus = Free;
                break;
            case "EXPIRED":
                orderStatus = Expired;
                break;
            default:
                orderStatus = Undefined;
                break;
        }
        return orderStatus;
    }
}
