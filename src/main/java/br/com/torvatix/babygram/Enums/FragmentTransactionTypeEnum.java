/*
 * Two plain constants, Add and Replace, with no attached code or name.
 */
package br.com.torvatix.babygram.Enums;

public enum FragmentTransactionTypeEnum {
    Add,
    Replace
}
