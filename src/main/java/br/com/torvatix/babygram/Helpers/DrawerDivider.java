/*
 * Separator row for the navigation drawer; it carries no data and only reports its row type.
 */
package br.com.torvatix.babygram.Helpers;

import br.com.torvatix.babygram.Enums.NavDrawerRowTypeEnum;

public class DrawerDivider implements DrawerRow {

    @Override
    public NavDrawerRowTypeEnum getRowType() {
        return NavDrawerRowTypeEnum.Separator;
    }

}
