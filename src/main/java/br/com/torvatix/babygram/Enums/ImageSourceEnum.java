/*
 * Two plain constants, Internal and External, with no attached code or name.
 */
package br.com.torvatix.babygram.Enums;

public enum ImageSourceEnum {
    Internal,
    External
}
