/*
 * Rows of a list that can report whether they are a section.
 */
package br.com.torvatix.babygram.Helpers;

public interface ListRow {
    boolean isSection();
}
