package br.com.torvatix.babygram;

import android.net.Uri;

import java.util.Date;

/**
 * A device picture listed by PicturesFragment: its MediaStore id and content Uri, the date it was
 * taken (the file's last modified date), the month label of its grid section and its selection.
 */
public class Picture {

    private int imageId;
    private Uri uri;
    private Date dateTaken;
    private String formattedMonthTaken;
    private boolean selected;

    public int getImageId() {
        return imageId;
    }

    public void setImageId(int imageId) {
        this.imageId = imageId;
    }

    public Uri getUri() {
        return uri;
    }

    public void setUri(Uri uri) {
        this.uri = uri;
    }

    public void setDateTaken(Date dateTaken) {
        this.dateTaken = dateTaken;
    }

    public String getFormattedMonthTaken() {
        return formattedMonthTaken;
    }

    public void setFormattedMonthTaken(String formattedMonthTaken) {
        this.formattedMonthTaken = formattedMonthTaken;
    }

    public boolean isSelected() {
        return selected;
    }

    public void setSelected(boolean selected) {
        this.selected = selected;
    }
}
