/*
 * Tags grid rows with four kinds, each carrying an integer code from 0 to 3 in declaration order,
 * read through getTypeValue.
 */
package br.com.torvatix.babygram.Enums;

public enum GridItemTypeEnum {
    InvisibleSectionHeader(0),
    Highlight(1),
    SectionHeader(2),
    Item(3);

    private final int typeValue;

    GridItemTypeEnum(int value) {
        this.typeValue = value;
    }

    public int getTypeValue() {
        return this.typeValue;
    }
}
