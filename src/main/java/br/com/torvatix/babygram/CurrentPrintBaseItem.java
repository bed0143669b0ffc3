/*
 * Wraps a post with its month label and a selection flag, and can be passed through a Parcel.
 * Three constructors differ only in where the label comes from: a default post with the default
 * header, the post's creation timestamp, or an explicit date. A missing post or date falls back to
 * the default header text.
 */
package br.com.torvatix.babygram;

import android.os.Parcel;
import android.os.Parcelable;

import br.com.torvatix.babygram.Helpers.DateFormatHelper;
import br.com.torvatix.babygram.Helpers.PostHelper;
import br.com.torvatix.babygram.Model.Post;

import java.util.Date;

public class CurrentPrintBaseItem implements Parcelable{
    private Post post;
    private String formattedMonth;
    private boolean isSelected;

    /**
     * The adapter uses this form for its placeholder header and highlight entries.
     */
    public CurrentPrintBaseItem() {
        post = PostHelper.getNewDefaultPost();
        formattedMonth = Globals.getInstance().getString(R.string.timeline_grid_default_header);
        isSelected = false;
    }

    public CurrentPrintBaseItem(Post post) {
        this.post = post;
        // The month label is parsed from the post's created_at string using the helper's
        // yyyyMMddTHHmmssSSSz formatter.
        this.formattedMonth = post == null ? Globals.getInstance().getString(R.string.timeline_grid_default_header) : DateFormatHelper.getFormattedMonthFromDateString(post.getCreated_at(), DateFormatHelper.formatter_yyyyMMddTHHmmssSSSz);
        isSelected = false;
    }

    public CurrentPrintBaseItem(Post post, Date date) {
        this.post = post;
        this.formattedMonth = date == null ? Globals.getInstance().getString(R.string.timeline_grid_default_header) : DateFormatHelper.getFormattedMonthFromDate(date);
        isSelected = false;
    }

    public Post getPost() {
        return post;
    }

    public void setPost(Post post) {
        this.post = post;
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

	//PARCEL
	public static final Parcelable.Creator<CurrentPrintBaseItem> CREATOR = new Parcelable.Creator<CurrentPrintBaseItem>() {
		@Override
		public CurrentPrintBaseItem createFromParcel(Parcel source) {
			return new CurrentPrintBaseItem(source);
		}

		@Override
		public CurrentPrintBaseItem[] newArray(int size) {
			return new CurrentPrintBaseItem[size];
		}
	};

	@Override
	public int describeContents() {
		return 0;
	}

	/**
	 * Fields must be written in the same order that the private Parcel constructor reads them.
	 */
	@Override
	public void writeToParcel(Parcel dest, int flags) {
		dest.writeParcelable(this.post, flags);
		dest.writeString(this.formattedMonth);
		// The read side treats any nonzero byte as true.
		dest.writeByte(this.isSelected ? (byte) 1 : (byte) 0);
	}

	private CurrentPrintBaseItem(Parcel in) {
		this.post = in.readParcelable(Post.class.getClassLoader());
		this.formattedMonth = in.readString();
		this.isSelected = in.readByte() != 0;
	}
}
