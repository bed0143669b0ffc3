/*
 * Maps card brands to integer codes and back from brand strings. getTypeName turns a constant into
 * its name, and getTypeByName turns a brand string into a constant regardless of letter case. Any
 * brand it does not know falls back to Undefined.
 */
package br.com.torvatix.babygram.Enums;

public enum CreditCardEnum {
    Visa(0),
    Mastercard(1),
    Amex(2),
    Diners(3),
    Elo(4),
    /**
     * Catch-all brand; getTypeByName returns it for null or unrecognised input.
     */
    Undefined(5);

    private final int typeValue;

    CreditCardEnum(int value) {
        this.typeValue = value;
    }

    public int getTypeValue() {
        return this.typeValue;
    }

    /**
     * Undefined has no case of its own, so it takes the default branch and still yields
     * "Undefined".
     */
    public String getTypeName() {
        String typeName;
        switch (this) {
            case Visa:
                typeName = "Visa";
                break;
            case Mastercard:
                typeName = "Mastercard";
                break;
            case Amex:
                typeName = "Amex";
                break;
            case Diners:
                typeName = "Diners";
                break;
            case Elo:
                typeName = "Elo";
                break;
            default:
                typeName = "Undefined";
                break;
        }
        return typeName;
    }

    /**
     * Matches regardless of case by upper-casing first, so "visa", "Visa" and "VISA" all give
     * Visa, while an unlisted brand gives Undefined.
     */
    public static CreditCardEnum getTypeByName(String brand) {
        // A switch on a null string throws NullPointerException, so null is replaced first and
        // ends in the default branch, which gives Undefined.
        if (brand != null)
            brand = brand.toUpperCase();
        else
            brand = "";

        CreditCardEnum cardType;
        switch (brand) {
            case "VISA":
                cardType = Visa;
                break;
            case "MASTERCARD":
                cardType = Mastercard;
                break;
            case "AMEX":
                cardType = Amex;
                break;
            case "DINERS":
                cardType = Diners;
                break;
            case "ELO":
                cardType = Elo;
                break;
            default:
                cardType = Undefined;
                break;
        }
        return cardType;
    }
}
