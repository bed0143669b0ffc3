/*
 * Holds one grid entry (type, caption, image id or URI, post id, section placement, selection flag
 * and post status) and flattens it to and from a Parcel so it can pass through Intents or saved
 * state. writeToParcel and the private Parcel constructor must keep the same field order: type,
 * imageId, postId, text, uri, sectionManager, sectionFirstPosition, selection byte, status.
 * CREATOR is the entry point Android uses to rebuild an item from a Parcel.
 */
package br.com.torvatix.babygram;

import android.net.Uri;
import android.os.Parcel;
import android.os.Parcelable;
import android.text.TextUtils;

import br.com.torvatix.babygram.Enums.GridItemTypeEnum;
import br.com.torvatix.babygram.Enums.PostStatusEnum;

public class LineItem implements Parcelable {
	public GridItemTypeEnum gridItemTypeEnum;
	public String text;
	public Uri uri;
	public int imageId;
    public int sectionManager, sectionFirstPosition, postId;
	public Boolean isSelected = false;
    public PostStatusEnum status;

    private LineItem(Parcel in) {
        // The stored int is used as an index into values(), so it must lie between 0 and
        // values().length - 1 or this line throws.
        gridItemTypeEnum = GridItemTypeEnum.values()[in.readInt()];
        imageId = in.readInt();
        postId = in.readInt();
        text = in.readString();
        // A null uri is written as "" and read back as null.
        String uriString = in.readString();
        uri = TextUtils.isEmpty(uriString) ? null : Uri.parse(uriString);
        sectionManager = in.readInt();
        sectionFirstPosition = in.readInt();
        // Selection travels as one byte, 1 for true and 0 for false, and any nonzero byte reads
        // back as true.
        isSelected = in.readByte() != 0;
        status = PostStatusEnum.values()[in.readInt()];
    }

	 public LineItem(String text, int imageId, int postId, Uri uri, GridItemTypeEnum gridItemTypeEnum,
                     int sectionManager, int sectionFirstPosition, boolean isSelected, PostStatusEnum status) {
		this.gridItemTypeEnum = gridItemTypeEnum;
		this.imageId = imageId;
        this.postId = postId;
		this.text = text;
		this.uri = uri;
		this.sectionManager = sectionManager;
		this.sectionFirstPosition = sectionFirstPosition;
        this.isSelected = isSelected;
        this.status = status;
    }

    @Override
	public int describeContents() {
		return 0;
	}

	@Override
	public void writeToParcel(Parcel out, int flags) {
        // A null type is written as the Item value, so the rebuilt item always has a non-null
        // type.
        out.writeInt(gridItemTypeEnum != null ? gridItemTypeEnum.getTypeValue() : GridItemTypeEnum.Item.getTypeValue());
        out.writeInt(imageId);
        out.writeInt(postId);
        out.writeString(text);
        out.writeString(uri != null ? uri.toString() : "");
        out.writeInt(sectionManager);
        out.writeInt(sectionFirstPosition);
        out.writeByte((byte) (isSelected ? 1 : 0));
        out.writeInt(status.getTypeValue());
	}

	public static final Parcelable.Creator<LineItem> CREATOR = new Parcelable.Creator<LineItem>() {
        @Override
        public LineItem createFromParcel(Parcel in) {
            return new LineItem(in);
		}

        @Override
        public LineItem[] newArray(int size) {
            return new LineItem[size];
		}
	};
}
