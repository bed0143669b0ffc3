/*
 * Holds one print order together with the month label it is grouped under and a selection flag,
 * and can be written to and read back from a Parcel. The label comes from the order's creation
 * date string or from a given Date. When that source is null, the label falls back to the default
 * header text. New items always start unselected.
 */
package br.com.torvatix.babygram;

import android.os.Parcel;
import android.os.Parcelable;

import br.com.torvatix.babygram.Helpers.DateFormatHelper;
import br.com.torvatix.babygram.Model.Post;
import br.com.torvatix.babygram.Model.PrintOrder;

import java.util.Date;

public class PrintHistoryBaseItem implements Parcelable {

    private PrintOrder printOrder;
    private String formattedMonth;
    private boolean isSelected;

    public PrintHistoryBaseItem() {
        // Used for header entries: an empty order and the default label.
        printOrder = new PrintOrder();
        formattedMonth = Globals.getInstance().getString(R.string.timeline_grid_default_header);
        isSelected = false;
    }

    public PrintHistoryBaseItem(PrintOrder printOrder) {
        this.printOrder = printOrder;
        // The label comes from parsing created_at with DateFormatHelper's timestamp pattern; a
        // null order gets the default header text instead.
        this.formattedMonth = (printOrder == null) ?
                Globals.getInstance().getString(R.string.timeline_grid_default_header) : DateFormatHelper.getFormattedMonthFromDateString(printOrder.getCreated_at(), DateFormatHelper.formatter_yyyyMMddTHHmmssSSSz);
        isSelected = false;
    }

    public PrintHistoryBaseItem(PrintOrder printOrder, Date date) {
        this.printOrder = printOrder;
        this.formattedMonth = (date == null) ?
                Globals.getInstance().getString(R.string.timeline_grid_default_header) : DateFormatHelper.getFormattedMonthFromDate(date);
        isSelected = false;
    }

    public PrintOrder getPrintOrder() {
        return printOrder;
    }

    public void setPrintOrder(PrintOrder printOrder) {
        this.printOrder = printOrder;
    }

    public String getFormattedMonth() {
        return formattedMonth;
    }

    public void setFormattedMonth(String formattedMonth) {
        this.formattedMonth = formattedMonth;
    }

    public boolean isSelected() {
        return isSelected;
    }

    public void setSelected(boolean isSelected) {
        this.isSelected = isSelected;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel out, int flags) {
        // Field order here must match the Parcel constructor: order, label, then the flag as one
        // byte, 1 for selected and 0 otherwise.
        out.writeParcelable(printOrder, flags);
        out.writeString(formattedMonth);
        out.writeByte((byte) (isSelected ? 1 : 0));
    }

    public static final Parcelable.Creator<PrintHistoryBaseItem> CREATOR = new Parcelable.Creator<PrintHistoryBaseItem>() {
        public PrintHistoryBaseItem createFromParcel(Parcel in) {
            return new PrintHistoryBaseItem(in);
        }

        public PrintHistoryBaseItem[] newArray(int size) {
            return new PrintHistoryBaseItem[size];
        }
    };

    private PrintHistoryBaseItem(Parcel in) {
        // Reads the fields back in the order writeToParcel wrote them; any nonzero flag byte
        // counts as selected.
        this.printOrder = in.readParcelable(Post.class.getClassLoader());
        this.formattedMonth = in.readString();
        this.isSelected = in.readByte() != 0;
    }
}
