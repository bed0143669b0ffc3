/*
 * Two payment method item kinds, CreditCard 0 and BankSlip 1, read through getTypeValue.
 */
package br.com.torvatix.babygram.Enums;

public enum PaymentMethodItemTypeEnum {
    CreditCard(0),
    BankSlip(1);

    private final int typeValue;

    PaymentMethodItemTypeEnum(int value) {
        this.typeValue = value;
    }

    public int getTypeValue() {
        return this.typeValue;
    }
}
