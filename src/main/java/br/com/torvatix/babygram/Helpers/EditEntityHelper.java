/*
 * Declares an empty helper class with no fields or methods.
 */
package br.com.torvatix.babygram.Helpers;

public class EditEntityHelper {
}
