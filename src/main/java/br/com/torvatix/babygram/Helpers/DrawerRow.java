/*
 * Common type for drawer rows, each reporting which kind of row it is.
 */
package br.com.torvatix.babygram.Helpers;

import br.com.torvatix.babygram.Enums.NavDrawerRowTypeEnum;

public interface DrawerRow {
    NavDrawerRowTypeEnum getRowType();
}
