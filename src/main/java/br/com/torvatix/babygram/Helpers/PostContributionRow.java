/*
 * Pairs a post contribution with its post so the two can be written to and read from a Parcel
 * together. writeToParcel and the private Parcel constructor must use the same order: contribution
 * first, then post.
 */
package br.com.torvatix.babygram.Helpers;

import android.os.Parcel;
import android.os.Parcelable;

import br.com.torvatix.babygram.Model.Post;
import br.com.torvatix.babygram.Model.PostContribution;

public class PostContributionRow implements Parcelable {

    //region public static field "CREATOR"
    public static final Parcelable.Creator<PostContributionRow> CREATOR
            = new Parcelable.Creator<PostContributionRow>() {
        @Override
        public PostContributionRow createFromParcel(Parcel in) {
            return new PostContributionRow(in);
        }

        @Override
        public PostContributionRow[] newArray(int size) {
            return new PostContributionRow[size];
        }
    };
    //endregion

    private PostContribution postContribution;
    private Post post;

    public PostContributionRow() {
    }

    public PostContributionRow(PostContribution postContribution, Post post) {
        this.postContribution = postContribution;
        this.post = post;
    }

    public PostContribution getPostContribution() {
        return postContribution;
    }

    public void setPostContribution(PostContribution postContribution) {
        this.postContribution = postContribution;
    }

    public Post getPost() {
        return post;
    }

    public void setPost(Post post) {
        this.post = post;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel out, int flags) {
        // Writes an empty object in place of null, so a row read back from a Parcel holds two
        // objects even when one was never set.
        out.writeParcelable(postContribution != null ? postContribution : new PostContribution(), flags);
        out.writeParcelable(post != null ? post : new Post(), flags);
    }

    private PostContributionRow(Parcel in) {
        // Reads in the same order as writeToParcel. Each class's own loader is passed so
        // readParcelable can find that class's CREATOR.
        this.postContribution = in.readParcelable(PostContribution.class.getClassLoader());
        this.post = in.readParcelable(Post.class.getClassLoader());
    }

}
