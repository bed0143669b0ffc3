/*
 * Holds one row of the print history list (an order item, its type and section layout data) and
 * flattens it to a Parcel and back. The private Parcel constructor must read the fields in exactly
 * the order writeToParcel writes them, and CREATOR hands every parcel read to that constructor.
 */
package br.com.torvatix.babygram;

import android.os.Parcel;
import android.os.Parcelable;

import br.com.torvatix.babygram.Enums.GridItemTypeEnum;

public class PrintHistoryGridItem implements Parcelable {

    public String text;
    public PrintHistoryBaseItem printHistoryBaseItem;
    public GridItemTypeEnum gridItemTypeEnum;
    public int sectionManager;
    public int sectionFirstPosition;
    public Boolean isSelected = false;

    private PrintHistoryGridItem(Parcel in) {
        text = in.readString();
        // After a round trip this is never null, because writeToParcel substitutes an empty
        // PrintHistoryBaseItem for a null one.
        printHistoryBaseItem = in.readParcelable(PrintHistoryBaseItem.class.getClassLoader());
        gridItemTypeEnum = GridItemTypeEnum.values()[in.readInt()];
        sectionManager = in.readInt();
        sectionFirstPosition = in.readInt();
        // One byte: 1 for selected, 0 otherwise.
        isSelected = in.readByte() != 0;
    }

    public PrintHistoryGridItem(String text, PrintHistoryBaseItem printHistoryBaseItem, GridItemTypeEnum gridItemTypeEnum, int sectionManager, int sectionFirstPosition, boolean isSelected) {
        this.text = text;
        this.printHistoryBaseItem = printHistoryBaseItem;
        this.gridItemTypeEnum = gridItemTypeEnum;
        this.sectionManager = sectionManager;
        this.sectionFirstPosition = sectionFirstPosition;
        this.isSelected = isSelected;
    }

    @Override
    public int describeContents() {
        // No file descriptors are written, so the flags are 0.
        return 0;
    }

    @Override
    public void writeToParcel(Parcel out, int flags) {
        out.writeString(text);
        // A null item is written as an empty PrintHistoryBaseItem, so the reader always gets an
        // object back.
        out.writeParcelable(printHistoryBaseItem != null ? printHistoryBaseItem : new PrintHistoryBaseItem(), flags);
        // A null type falls back to the Item value.
        out.writeInt(gridItemTypeEnum != null ? gridItemTypeEnum.getTypeValue() : GridItemTypeEnum.Item.getTypeValue());
        out.writeInt(sectionManager);
        out.writeInt(sectionFirstPosition);
        out.writeByte((byte) (isSelected ? 1 : 0));
    }

    public static final Parcelable.Creator<PrintHistoryGridItem> CREATOR = new Parcelable.Creator<PrintHistoryGridItem>() {
        @Override
        public PrintHistoryGridItem createFromParcel(Parcel in) {
            return new PrintHistoryGridItem(in);
        }

        @Override
        public PrintHistoryGridItem[] newArray(int size) {
            return new PrintHistoryGridItem[size];
        }
    };
}
