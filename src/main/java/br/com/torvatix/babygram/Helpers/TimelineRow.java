/*
 * Holds the display values for one timeline entry and passes them between Android components as a
 * Parcelable. Rows come either from a server Post through fromPost, which resolves category names
 * and formats dates as text, or from a local picture through fromPictureUri, which stamps the
 * current date. writeToParcel and the private Parcel constructor must keep the same field order.
 * The post status travels as a number that is turned back into a PostStatusEnum.
 */
package br.com.torvatix.babygram.Helpers;

import android.os.Parcel;
import android.os.Parcelable;
import android.text.TextUtils;

import br.com.torvatix.babygram.Enums.PostStatusEnum;
import br.com.torvatix.babygram.Model.Category;
import br.com.torvatix.babygram.Model.Post;
import br.com.torvatix.babygram.Model.SubCategory;

import java.sql.Timestamp;
import java.util.Date;
import java.util.HashMap;

public class TimelineRow implements Parcelable
{
    private int imageId;
    private int postId;
    private int categoryId;
    private String categoryName;
    private int subCategoryId;
    private String subCategoryName;
    private String createdAt;
    private String momentDate;
    private String formattedMonth;
    private String description;
    private String photoLink;
    private String videoLink;
    /**
     * Neither factory nor the public constructor sets this, and a null status is parceled as
     * Undefined.
     */
    private PostStatusEnum postStatus;

    public int getImageId()
    {
        return imageId;
    }

    public void setImageId(int imageId)
    {
        this.imageId = imageId;
    }

    public int getPostId() {
        return postId;
    }

    public void setPostId(int postId) {
        this.postId = postId;
    }

    public int getCategoryId() {
        return categoryId;
    }

    public void setCategoryId(int categoryId) {
        this.categoryId = categoryId;
    }

    public String getCategoryName() {
        return categoryName;
    }

    public int getSubCategoryId() {
        return subCategoryId;
    }

    public void setSubCategoryId(int subCategoryId) {
        this.subCategoryId = subCategoryId;
    }

    public void setCategoryName(String categoryName) {
        this.categoryName = categoryName;
    }

    public String getSubCategoryName() {
        return subCategoryName;
    }

    public void setSubCategoryName(String subCategoryName) {
        this.subCategoryName = subCategoryName;
    }

    public String getCreatedAt() {
        return createdAt;
    }

    public void setCreatedAt(String createdAt) {
        this.createdAt = createdAt;
    }

    public String getMomentDate() {
        return momentDate;
    }

    public void setMomentDate(String momentDate) {
        this.momentDate = momentDate;
    }

    public String getFormattedMonth() {
        return formattedMonth;
    }

    public void setFormattedMonth(String formattedMonth) {
        this.formattedMonth = formattedMonth;
    }

    public String getDescription() {
        return description;
    }

    public void setDescription(String description) {
        this.description = description;
    }

    public String getPhotoLink() {
        return photoLink;
    }

    public void setPhotoLink(String photoLink) {
        this.photoLink = photoLink;
    }

    public String getVideoLink() {
        return videoLink;
    }

    public void setVideoLink(String videoLink) {
        this.videoLink = videoLink;
    }

    public PostStatusEnum getPostStatus()
    {
        return postStatus;
    }

    public void setPostStatus(PostStatusEnum postStatus)
    {
        this.postStatus = postStatus;
    }

    public TimelineRow()
    {
    }

    /**
     * Fills every field except postStatus, which stays null.
     */
    public TimelineRow(int imageId,
                       int postId,
                       int categoryId,
                       String categoryName,
                       int subCategoryId,
                       String subCategoryName,
                       String createdAt,
                       String momentDate,
                       String formattedMonth,
                       String description,
                       String photoLink,
                       String videoLink)
    {
        this.imageId = imageId;
        this.postId = postId;
        this.categoryId = categoryId;
        this.categoryName = categoryName;
        this.subCategoryId = subCategoryId;
        this.subCategoryName = subCategoryName;
        this.createdAt = createdAt;
        this.momentDate = momentDate;
        this.formattedMonth = formattedMonth;
        this.description = description;
        this.photoLink = photoLink;
        this.videoLink = videoLink;
    }

    /**
     * Builds a row from a Post, using the two maps to turn the category and sub-category ids into
     * names; both maps must be non-null. imageId and postStatus keep their defaults, and
     * momentDate and videoLink are set to empty strings.
     */
    public static TimelineRow fromPost(Post post,
                                       HashMap<Integer, Category> categoriesHash,
                                       HashMap<Integer, SubCategory> subCategoriesHash)
    {
        String photoURL = "";
        String videoURL = "";

        Date date = new Date();
        Timestamp timestamp = new Timestamp(date.getTime());

        // A non-empty photo link gets "?" plus the current time in milliseconds appended, so
        // "a.jpg" becomes "a.jpg?<millis>" and differs on each call. A null or empty photo gives
        // an empty string.
        if (!TextUtils.isEmpty(post.getPhoto())) {
            photoURL = post.getPhoto() + "?" + timestamp.getTime();
        }

        String categoryName = "";
        int categoryId = post.getCategory_id();

        // An id missing from the map, or mapped to null, leaves the name as an empty string.
        if (categoriesHash.containsKey(categoryId))
        {
            Category category = categoriesHash.get(categoryId);

            if (category != null)
            {
                categoryName = category.getName();
            }
        }

        String subCategoryName = "";
        int subCategoryId = post.getSub_category_id();

        if (subCategoriesHash.containsKey(subCategoryId))
        {
            SubCategory subCategory = subCategoriesHash.get(subCategoryId);

            if (subCategory != null)
            {
                subCategoryName = subCategory.getName();
            }
        }

        // createdAt is converted from the server timestamp pattern to the day-month-year pattern.
        // The month label below is taken from the same created_at value, not from moment_date.
        String formattedPostDate = DateFormatHelper.
                                    getFormattedDateFromDateString(post.getCreated_at(),
                                    DateFormatHelper.formatter_yyyyMMddTHHmmssSSSz, DateFormatHelper.formatter_ddMMyyyy);

        String formattedMomentDate = "";

        String formattedMonth = DateFormatHelper.
                                    getFormattedMonthFromDateString(post.getCreated_at(), DateFormatHelper.formatter_yyyyMMddTHHmmssSSSz);

        int postId = post.getId();

        TimelineRow timelineRow = new TimelineRow();
        timelineRow.setCategoryId(categoryId);
        timelineRow.setCategoryName(categoryName);
        timelineRow.setSubCategoryId(subCategoryId);
        timelineRow.setSubCategoryName(subCategoryName);
        timelineRow.setPostId(postId);
        timelineRow.setCreatedAt(formattedPostDate);
        timelineRow.setMomentDate(formattedMomentDate);
        timelineRow.setFormattedMonth(formattedMonth);
        timelineRow.setPhotoLink(photoURL);
        timelineRow.setVideoLink(videoURL);
        timelineRow.setDescription(post.getDescription());

        return timelineRow;
    }

    /**
     * Builds a row for a local picture with only imageId, photo link, moment date and month set,
     * and the two date fields come from the current date. A null or empty pictureUri leaves
     * photoLink null, whereas fromPost uses an empty string.
     */
    public static TimelineRow fromPictureUri(int imageId, String pictureUri)
    {
        TimelineRow row = new TimelineRow();
        row.imageId = imageId;

        if (!TextUtils.isEmpty(pictureUri))
        {
            row.setPhotoLink(pictureUri);
        }

        Date date = new Date();
        String formattedActualDate = DateFormatHelper.getFormattedDateFromDate(date, DateFormatHelper.formatter_ddMMyyyy);
        String actualFormattedMonth = DateFormatHelper.getFormattedMonthFromDate(date);

        row.setMomentDate(formattedActualDate);
        row.setFormattedMonth(actualFormattedMonth);

        return row;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel out, int flags)
    {
        // Writes the fields in the exact order the Parcel constructor reads them, so a new field
        // must go at the same position in both.
        out.writeInt(imageId);
        out.writeInt(postId);
        out.writeInt(categoryId);
        out.writeString(categoryName);
        out.writeInt(subCategoryId);
        out.writeString(subCategoryName);
        out.writeString(createdAt);
        out.writeString(momentDate);
        out.writeString(formattedMonth);
        out.writeString(description);
        out.writeString(photoLink);
        out.writeString(videoLink);
        // The status goes out as its type value, with Undefined used in place of null.
        out.writeInt(postStatus != null ? postStatus.getTypeValue() : PostStatusEnum.Undefined.getTypeValue());
    }

    public static final Parcelable.Creator<TimelineRow> CREATOR = new Parcelable.Creator<TimelineRow>()
    {
        public TimelineRow createFromParcel(Parcel in)
        {
            return new TimelineRow(in);
        }

        public TimelineRow[] newArray(int size)
        {
            return new TimelineRow[size];
        }
    };

    private TimelineRow(Parcel in)
    {
        imageId = in.readInt();
        postId = in.readInt();
        categoryId = in.readInt();
        categoryName = in.readString();
        subCategoryId = in.readInt();
        subCategoryName = in.readString();
        createdAt = in.readString();
        momentDate = in.readString();
        formattedMonth = in.readString();
        description = in.readString();
        photoLink = in.readString();
        videoLink = in.readString();
        // The number read back is used as an index into values(), so each status's type value must
        // equal its position in the enum for the same constant to come back.
        postStatus = PostStatusEnum.values()[in.readInt()];
    }
}
