/*
 * Names three discount kinds, each with an integer code: Units 0, Rate 1 and Free 2.
 */
package br.com.torvatix.babygram.Enums;

public enum DiscountTypeEnum {
    Units(0),
    Rate(1),
    Free(2);

    private int type;

    DiscountTypeEnum(int value) {
        this.type = value;
    }

    public int getTypeValue() {
        return this.type;
    }
}
