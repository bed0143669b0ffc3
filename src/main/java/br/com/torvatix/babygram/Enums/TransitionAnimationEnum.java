/*
 * Four plain direction constants with no attached code or name.
 */
package br.com.torvatix.babygram.Enums;

public enum TransitionAnimationEnum {
    UpToDown,
    DownToUp,
    LeftToRight,
    RightToLeft
}
