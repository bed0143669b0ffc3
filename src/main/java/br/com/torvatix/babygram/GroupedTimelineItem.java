/*
 * Holds one grid entry, either a header text or a post, together with the section numbers a
 * sectioned layout uses, and can be passed through a Bundle as a Parcelable. writeToParcel and the
 * private Parcel constructor must keep the same field order: text, post, type, section manager,
 * section first position, selected flag.
 */
package br.com.torvatix.babygram;

import android.os.Parcel;
import android.os.Parcelable;

import br.com.torvatix.babygram.Enums.GridItemTypeEnum;

public class GroupedTimelineItem implements Parcelable {

    public String text;
    public HybridPost hybridPost;
    public GridItemTypeEnum gridItemTypeEnum;
    public int sectionManager;
    public int sectionFirstPosition;
    /**
     * Starts false; the public constructor overwrites it from its primitive argument.
     */
    public Boolean isSelected = false;

    public GroupedTimelineItem(String text, HybridPost hybridPost, GridItemTypeEnum gridItemTypeEnum,
                               int sectionManager, int sectionFirstPosition, boolean isSelected) {
        super();
        this.text = text;
        this.hybridPost = hybridPost;
        this.gridItemTypeEnum = gridItemTypeEnum;
        this.sectionManager = sectionManager;
        this.sectionFirstPosition = sectionFirstPosition;
        this.isSelected = isSelected;
    }

    private GroupedTimelineItem(Parcel in) {
        this.text = in.readString();
        this.hybridPost = in.readParcelable(HybridPost.class.getClassLoader());
        this.gridItemTypeEnum = GridItemTypeEnum.values()[(in.readInt())];
        this.sectionManager = in.readInt();
        this.sectionFirstPosition = in.readInt();
        // Any non-zero byte reads as selected, while writeToParcel writes only 0 or 1.
        this.isSelected = in.readByte() != 0;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(text);
        // Null fields are replaced while writing, a default HybridPost for the post and the Item
        // type for the type, so the read side gets a post and a type instead of nulls.
        dest.writeParcelable(hybridPost != null ? hybridPost : new HybridPost(), flags);
        dest.writeInt(gridItemTypeEnum != null ? gridItemTypeEnum.getTypeValue() : GridItemTypeEnum.Item.getTypeValue());
        dest.writeInt(sectionManager);
        dest.writeInt(sectionFirstPosition);
        dest.writeByte((byte) (isSelected ? 1 : 0));
    }

    public static final Parcelable.Creator<GroupedTimelineItem> CREATOR = new Parcelable.Creator<GroupedTimelineItem>() {
        public GroupedTimelineItem createFromParcel(Parcel in) {
            return new GroupedTimelineItem(in);
        }

        public GroupedTimelineItem[] newArray(int size) {
            return new GroupedTimelineItem[size];
        }
    };
}
