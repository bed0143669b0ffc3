/*
 * Four plain constants for drawer row kinds, with no attached code or name.
 */
package br.com.torvatix.babygram.Enums;

public enum NavDrawerRowTypeEnum {
    Header,
    Item,
    Separator,
    Kid
}
