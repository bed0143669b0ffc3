/*
 * Header row for the navigation drawer, holding a kid's name and photo URL. The constructor sets
 * both and the setters may replace them.
 */
package br.com.torvatix.babygram.Helpers;

import br.com.torvatix.babygram.Enums.NavDrawerRowTypeEnum;

public class DrawerHeader implements DrawerRow {

    String kidName, kidPhotoUrl;

    public DrawerHeader(String kidName, String kidPhotoUrl) {
        this.kidName = kidName;
        this.kidPhotoUrl = kidPhotoUrl;
    }

    public String getKidName() {
        return kidName;
    }

    public void setKidName(String kidName) {
        this.kidName = kidName;
    }

    public String getKidPhotoUrl() {
        return kidPhotoUrl;
    }

    public void setKidPhotoUrl(String kidPhotoUrl) {
        this.kidPhotoUrl = kidPhotoUrl;
    }

    @Override
    public NavDrawerRowTypeEnum getRowType() {
        return NavDrawerRowTypeEnum.Header;
    }

}
