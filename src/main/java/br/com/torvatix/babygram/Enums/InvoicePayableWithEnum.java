/*
 * Lists the invoice payment options with integer codes 0 to 2 and lower-case snake_case names
 * returned by getTypeName.
 */
package br.com.torvatix.babygram.Enums;

public enum InvoicePayableWithEnum {
    All(0),
    BankSlip(1),
    CreditCard(2);

    private final int typeValue;

    InvoicePayableWithEnum(int value) {
        this.typeValue = value;
    }

    public int getTypeValue() {
        return this.typeValue;
    }

    /**
     * All has no case of its own and reaches the default branch, which gives "all"; BankSlip gives
     * "bank_slip" and CreditCard gives "credit_card".
     */
    public String getTypeName() {
        String typeName;
        switch (this) {

            case BankSlip:
                typeName = "bank_slip";
                break;

            case CreditCard:
                typeName = "credit_card";
                break;

            default:
                typeName = "all";
                break;
        }
        return typeName;
    }
}
