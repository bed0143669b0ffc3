package br.com.torvatix.babygram.Helpers;

import br.com.torvatix.babygram.Enums.NavDrawerRowTypeEnum;

/**
 * A kid in the drawer: the name, and the avatar URL (empty when the kid has no photo).
 */
public class DrawerKid implements DrawerRow {

    private String name;
    private String avatar;

    public DrawerKid(String name, String avatar) {
        this.name = name;
        this.avatar = avatar;
    }

    public String getName() {
        return name;
    }

    public String getAvatar() {
        return avatar;
    }

    @Override
    public NavDrawerRowTypeEnum getRowType() {
        return NavDrawerRowTypeEnum.Kid;
    }
}
