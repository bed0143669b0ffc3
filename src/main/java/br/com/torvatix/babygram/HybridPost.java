/*
 * Pairs a local image (id and uri) with a server Post, the ids of kids not yet saved, a month
 * label for grouping, an upload status and a selection flag, and carries them across Parcels. Each
 * constructor derives the month label from the given date or the post's created_at string, or uses
 * the default header string when that source is null. Every constructor sets status to Undefined
 * and none sets isSelected, which stays false until setSelected.
 */
package br.com.torvatix.babygram;

import android.os.Parcel;
import android.os.Parcelable;

import br.com.torvatix.babygram.Enums.PostStatusEnum;
import br.com.torvatix.babygram.Helpers.DateFormatHelper;
import br.com.torvatix.babygram.Helpers.PostHelper;
import br.com.torvatix.babygram.Model.Post;

import java.util.ArrayList;
import java.util.Date;

public class HybridPost implements Parcelable {

    private int imageId;
    private String uri;
    private Post post;
    private ArrayList<Integer> unsavedKidsIds;
    private String formattedMonth;
    private PostStatusEnum status;
    private boolean isSelected;

    /**
     * Builds a placeholder with no image id or uri, a default post and the default header label;
     * GroupedTimelineItem writes one of these in place of a null post.
     */
    public HybridPost() {

        formattedMonth = Globals.getInstance().getString(R.string.timeline_grid_default_header);
        post = PostHelper.getNewDefaultPost();
        unsavedKidsIds = new ArrayList<>();
        status = PostStatusEnum.Undefined;
    }

    public HybridPost(int imageId, String uri, Date created) {
        this.imageId = imageId;
        this.uri = uri;
        post = PostHelper.getNewDefaultPost();
        unsavedKidsIds = new ArrayList<>();

        // A null date falls back to the default header label, so such an image is grouped under
        // that header.
        if (created == null) {
            formattedMonth = Globals.getInstance().getString(R.string.timeline_grid_default_header);
        } else {
            formattedMonth = DateFormatHelper.getFormattedMonthFromDate(created);
        }

        status = PostStatusEnum.Undefined;
    }

    public HybridPost(int imageId, String uri, Post post) {

        this.imageId = imageId;
        this.uri = uri;
        this.post = post;
        unsavedKidsIds = new ArrayList<>();

        if (post == null) {
            formattedMonth = Globals.getInstance().getString(R.string.timeline_grid_default_header);
        } else {
            // Unlike the Date constructor, this one parses the post's created_at text, so that
            // string has to match DateFormatHelper.formatter_yyyyMMddTHHmmssSSSz.
            formattedMonth = DateFormatHelper.getFormattedMonthFromDateString(post.getCreated_at(),
                    DateFormatHelper.formatter_yyyyMMddTHHmmssSSSz);
        }

        status = PostStatusEnum.Undefined;
    }

    public HybridPost(int imageId, String uri, Post post, ArrayList<Integer> unsavedKidsIds) {
        this.imageId = imageId;
        this.uri = uri;
        this.post = post;
        // The list reference is stored as given, not copied, so later changes by the caller show
        // up here.
        this.unsavedKidsIds = unsavedKidsIds;

        if (post == null) {
            formattedMonth = Globals.getInstance().getString(R.string.timeline_grid_default_header);
        } else {
            formattedMonth = DateFormatHelper.getFormattedMonthFromDateString(post.getCreated_at(),
                    DateFormatHelper.formatter_yyyyMMddTHHmmssSSSz);
        }

        status = PostStatusEnum.Undefined;
    }

    public int getImageId() {
        return imageId;
    }

    public void setImageId(int imageId) {
        this.imageId = imageId;
    }

    public String getUri() {
        return uri;
    }

    public void setUri(String uri) {
        this.uri = uri;
    }

    public Post getPost() {
        return post;
    }

    public void setPost(Post post) {
        this.post = post;
    }

    public ArrayList<Integer> getUnsavedKidsIds() {
        return unsavedKidsIds;
    }

    public void setUnsavedKidsIds(ArrayList<Integer> unsavedKidsIds) {
        this.unsavedKidsIds = unsavedKidsIds;
    }

    public String getFormattedMonth() {
        return formattedMonth;
    }

    public void setFormattedMonth(String formattedMonth) {
        this.formattedMonth = formattedMonth;
    }

    public PostStatusEnum getStatus() {
        return status;
    }

    public void setStatus(PostStatusEnum status) {
        this.status = status;
    }

    public boolean isSelected() {
        return isSelected;
    }

    public void setSelected(boolean selected) {
        isSelected = selected;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // Field order here must match the private Parcel constructor exactly, since a Parcel is
        // read back positionally.
        dest.writeInt(this.imageId);
        dest.writeString(this.uri);
        dest.writeParcelable(this.post, flags);
        dest.writeArray(this.unsavedKidsIds.toArray());
        dest.writeString(this.formattedMonth);
        // A null status is written as the Undefined value.
        dest.writeInt(this.status != null ? this.status.getTypeValue() : PostStatusEnum.Undefined.getTypeValue());
        dest.writeByte((byte) (this.isSelected ? 1 : 0));
    }

    private HybridPost(Parcel in) {
        this.imageId = in.readInt();
        this.uri  = in.readString();
        this.post = in.readParcelable(Post.class.getClassLoader());
        // The list is read back as an ArrayList using the Integer class loader, matching the array
        // written by writeArray.
        this.unsavedKidsIds = in.readArrayList(Integer.class.getClassLoader());
        this.formattedMonth = in.readString();
        this.status =  PostStatusEnum.values()[in.readInt()];
        this.isSelected = in.readByte() > 0;
    }

    public static final Parcelable.Creator<HybridPost> CREATOR = new Parcelable.Creator<HybridPost>() {
        public HybridPost createFromParcel(Parcel in) {
            return new HybridPost(in);
        }

        public HybridPost[] newArray(int size) {
            return new HybridPost[size];
        }
    };
}
