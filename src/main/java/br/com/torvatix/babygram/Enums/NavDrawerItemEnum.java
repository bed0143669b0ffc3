/*
 * Defines the navigation drawer entries in declaration order with codes 0 to 9. It also turns a
 * code back into an entry and gives each entry a localized title. getTypeName looks up string
 * resources through Globals.getInstance() on every call rather than storing them. getTypeFromValue
 * reverses getTypeValue for codes 0 to 9 and sends any other code to Timeline.
 */
package br.com.torvatix.babygram.Enums;

import br.com.torvatix.babygram.Globals;
import br.com.torvatix.babygram.R;

public enum NavDrawerItemEnum {
    AddPictures(0),
    PostManager(1),
    Timeline(2),
    /**
     * Divider has a code and a title string like the real entries, so it goes through the same
     * lookups.
     */
    Divider(3),
    MyProfile(4),
    MyKids(5),
    MyInvites(6),
    MyFriends(7),
    About(8),
    LogoutAndClose(9);

    /**
     * Must match the case numbers in getTypeFromValue; changing a code here means changing that
     * switch as well.
     */
    private final int typeValue;

    NavDrawerItemEnum(int value) {
        this.typeValue = value;
    }

    public int getTypeValue() {
        return this.typeValue;
    }

    /**
     * Resolves the title when called, so the text follows the current resources; each constant
     * maps to one string id, so MyKids reads R.string.title_section_my_kids.
     */
    public String getTypeName() {
        String typeName;
        Globals globals = Globals.getInstance();

        switch (this) {
            case AddPictures:
                typeName = globals.getString(R.string.title_section_send_pictures);
                break;
            case PostManager:
                typeName = globals.getString(R.string.title_section_view_photos);
                break;
            case Timeline:
                typeName = globals.getString(R.string.title_section_timeline);
                break;
            case Divider:
                typeName = globals.getString(R.string.title_section_divider);
                break;
            case MyProfile:
                typeName = globals.getString(R.string.title_section_my_profile);
                break;
            case MyKids:
                typeName = globals.getString(R.string.title_section_my_kids);
                break;
            case MyInvites:
                typeName = globals.getString(R.string.title_section_my_invites);
                break;
            case MyFriends:
                typeName = globals.getString(R.string.title_section_my_friends);
                break;
            case About:
                typeName = globals.getString(R.string.title_section_about);
                break;
            case LogoutAndClose:
                typeName = globals.getString(R.string.title_section_logout);
                break;
            // None of the ten constants reaches this branch; it only keeps typeName definitely
            // assigned.
            default:
                typeName = "";
                break;
        }
        return typeName;
    }

    /**
     * Reverses getTypeValue with an explicit switch, so out-of-range input does not throw; 5 gives
     * MyKids, while -1 or 12 fall back to Timeline.
     */
    public static NavDrawerItemEnum getTypeFromValue(int typeValue) {
        NavDrawerItemEnum type;
        switch (typeValue) {
            case 0:
                type = AddPictures;
                break;
            case 1:
                type = PostManager;
                break;
            case 2:
                type = Timeline;
                break;
            case 3:
                type = Divider;
                break;
            case 4:
                type = MyProfile;
                break;
            case 5:
                type = MyKids;
                break;
            case 6:
                type = MyInvites;
                break;
            case 7:
                type = MyFriends;
                break;
            case 8:
                type = About;
                break;
            case 9:
                type = LogoutAndClose;
                break;
            // Any code outside 0 to 9 quietly becomes Timeline instead of failing.
            default:
                type = Timeline;
                break;
        }

        return type;
    }
}
