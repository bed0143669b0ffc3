/*
 * One entry of the print grid: a header or a photo cell wrapping a CurrentPrintBaseItem, with the
 * section fields the layout manager needs and a selection flag. It is Parcelable; the private
 * constructor reads fields back in exactly the order writeToParcel writes them, so the two must
 * change together.
 */
package br.com.torvatix.babygram;

import android.os.Parcel;
import android.os.Parcelable;

import br.com.torvatix.babygram.Enums.GridItemTypeEnum;

public class CurrentPrintGridItem implements Parcelable {
    public String text = "";
    public CurrentPrintBaseItem currentPrintBaseItem;
    public GridItemTypeEnum gridItemTypeEnum;
    public int sectionManager;
    public int sectionFirstPosition;
    /**
     * Boxed, but writeToParcel unboxes it, so it must not be set to null.
     */
    public Boolean isSelected = false;

    public CurrentPrintGridItem(String text,
                                CurrentPrintBaseItem currentPrintBaseItem,
                                GridItemTypeEnum gridItemTypeEnum,
                                int sectionManager,
                                int sectionFirstPosition,
                                boolean isSelected) {
        this.text = text;
        this.currentPrintBaseItem = currentPrintBaseItem;
        this.gridItemTypeEnum = gridItemTypeEnum;
        this.sectionManager = sectionManager;
        this.sectionFirstPosition = sectionFirstPosition;
        this.isSelected = isSelected;
    }

    private CurrentPrintGridItem(Parcel in) {
        this.text = in.readString();
        this.currentPrintBaseItem = in.readParcelable(CurrentPrintBaseItem.class.getClassLoader());
        this.gridItemTypeEnum =
                GridItemTypeEnum.values()[in.readInt()];
        this.sectionManager = in.readInt();
        this.sectionFirstPosition = in.readInt();
        this.isSelected = in.readByte() != 0;
    }

    public static final Creator<CurrentPrintGridItem> CREATOR = new Creator<CurrentPrintGridItem>() {
        public CurrentPrintGridItem createFromParcel(Parcel in) {
            return new CurrentPrintGridItem(in);
        }

        @Override
        public CurrentPrintGridItem[] newArray(int size) {
            return new CurrentPrintGridItem[size];
        }
    };

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel out, int flags) {
        out.writeString(text);
        // A null base item is written as a new empty CurrentPrintBaseItem and a null type as Item,
        // so an item read back from a parcel never has either field null.
        out.writeParcelable(currentPrintBaseItem!=null?
                        currentPrintBaseItem:new CurrentPrintBaseItem() ,
                        flags);
        out.writeInt(gridItemTypeEnum != null ?
                gridItemTypeEnum.getTypeValue() :
                GridItemTypeEnum.Item.getTypeValue());
        out.writeInt(sectionManager);
        out.writeInt(sectionFirstPosition);
        // Stored as one byte, 1 or 0, and read back as true for any non-zero value.
        out.writeByte((byte)(isSelected?1:0));
    }
}
