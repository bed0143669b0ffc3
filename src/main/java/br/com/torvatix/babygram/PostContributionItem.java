/*
 * Holds one entry of the contribution list: its text, the contribution row, its grid item type, a
 * section manager value and the first position of its section, plus a selection flag. The fragment
 * reads and edits these public fields directly, shifting sectionFirstPosition after removals and
 * toggling isSelected on clicks. writeToParcel and the private Parcel constructor must keep the
 * same field order.
 */
package br.com.torvatix.babygram;

import android.os.Parcel;
import android.os.Parcelable;

import br.com.torvatix.babygram.Enums.GridItemTypeEnum;
import br.com.torvatix.babygram.Helpers.PostContributionRow;

public class PostContributionItem implements Parcelable {
    public String text;
    public PostContributionRow postContributionRow;
    public int sectionFirstPosition;
    public Boolean isSelected = false;
    public GridItemTypeEnum gridItemTypeEnum;
    public int sectionManager;

    private PostContributionItem(Parcel in) {
        text = in.readString();
        postContributionRow = in.readParcelable(PostContributionRow.class.getClassLoader());
        // The type is read back by ordinal, while writeToParcel writes getTypeValue(), so a round
        // trip keeps the type only when each type value equals its ordinal.
        gridItemTypeEnum = GridItemTypeEnum.values()[in.readInt()];
        sectionManager = in.readInt();
        sectionFirstPosition = in.readInt();
        // Any nonzero byte reads as selected; writeToParcel writes 1 or 0.
        isSelected = in.readByte() != 0;
    }

    public PostContributionItem(String text, PostContributionRow postContributionRow, GridItemTypeEnum gridItemTypeEnum, int sectionManager, int sectionFirstPosition, boolean isSelected) {
        this.text = text;
        this.postContributionRow = postContributionRow;
        this.gridItemTypeEnum = gridItemTypeEnum;
        this.sectionManager = sectionManager;
        this.sectionFirstPosition = sectionFirstPosition;
        this.isSelected = isSelected;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel out, int flags) {
        out.writeString(text);
        // A null row is written as an empty PostContributionRow, so a read-back item always has a
        // non-null row; a null type is written as Item.
        out.writeParcelable(postContributionRow != null ? postContributionRow : new PostContributionRow(), flags);
        out.writeInt(gridItemTypeEnum != null ? gridItemTypeEnum.getTypeValue() : GridItemTypeEnum.Item.getTypeValue());
        out.writeInt(sectionManager);
        out.writeInt(sectionFirstPosition);
        out.writeByte((byte) (isSelected ? 1 : 0));
    }

    public static final Parcelable.Creator<PostContributionItem> CREATOR
            = new Parcelable.Creator<PostContributionItem>() {
        public PostContributionItem createFromParcel(Parcel in) {
            return new PostContributionItem(in);
        }

        public PostContributionItem[] newArray(int size) {
            return new PostContributionItem[size];
        }
    };
}
