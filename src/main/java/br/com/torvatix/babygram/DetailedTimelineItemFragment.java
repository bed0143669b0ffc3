/*
 * Displays one page of the detailed timeline: a post's photo, its creation date formatted as
 * day-month-year, and its description. The page is scaled and faded according to whether it opens
 * as the centred page. Every input is read back from the argument bundle built by newInstance, so
 * the fragment manager can recreate the page from its arguments. Tapping the photo or the
 * description opens the picture preview through Globals, passing the post and the edit flag.
 */
package br.com.torvatix.babygram;

import android.content.Context;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import br.com.torvatix.babygram.Helpers.DateFormatHelper;
import br.com.torvatix.babygram.Model.Post;

import com.nineoldandroids.view.ViewHelper;

public class DetailedTimelineItemFragment extends Fragment
{
    /**
     * Bundle keys shared by newInstance, which writes them, and onCreateView and updatePost, which
     * read or replace them.
     */
    private static final String POS = "pos";
    private static final String SCALE = "scale";
    private static final String IS_BLURED = "isBlured";
    private static final String TIMELINE_ITEM = "timelineItem";
    private static final String CAN_EDIT_POST = "canEditPost";

    RelativeLayout relativeLayout;
    Context mContext;
    ImageView detailedTimelineImage;

    TextView detailedTimelineKidAge;

    TextView detailedTimelineText;

    LinearLayout groupedDetailedTimelineDescription;

    DetailedTimelineItemLinearLayout root;

    Post item;

    /**
     * The DetailedTimelineFragment is used only to supply its activity to Fragment.instantiate;
     * the remaining parameters go into the arguments unchanged.
     */
    public static Fragment newInstance(
            DetailedTimelineFragment context,
            int pos,
            float scale,
            boolean IsBlured,
            Post item,
            boolean canEditPost) {

        Bundle b = new Bundle();
        b.putInt(POS, pos);
        b.putFloat(SCALE, scale);
        b.putBoolean(IS_BLURED, IsBlured);
        b.putParcelable(TIMELINE_ITEM, item);
        b.putBoolean(CAN_EDIT_POST, canEditPost);

        return Fragment.instantiate(
                context.getActivity(),
                DetailedTimelineItemFragment.class.getName(),
                b);

    }

    @Override
    public View onCreateView(
            LayoutInflater inflater,
            ViewGroup container,
            Bundle savedInstanceState) {

        // With no container there is nothing to attach to, so no view is created.
        if (container == null) {
            return null;
        }

        //Gets the View from the XML layout file
        relativeLayout = (RelativeLayout) inflater.inflate(
                R.layout.detailed_timeline_item,
                container,
                false);

        detailedTimelineImage = (ImageView) relativeLayout.findViewById(R.id.detailedTimelineImage);
        detailedTimelineKidAge = (TextView) relativeLayout.findViewById(R.id.detailedTimelineKidAge);
        detailedTimelineText = (TextView) relativeLayout.findViewById(R.id.detailedTimelineText);
        root = (DetailedTimelineItemLinearLayout)relativeLayout.findViewById(R.id.root);
        groupedDetailedTimelineDescription = (LinearLayout)relativeLayout.findViewById(R.id.groupDetailedTimelineDescription);

        int position = this.getArguments().getInt(POS);
        final float scale = this.getArguments().getFloat(SCALE);
        final boolean isBlured = this.getArguments().getBoolean(IS_BLURED);
        final boolean canEditPost = this.getArguments().getBoolean(CAN_EDIT_POST);

        mContext = getActivity();
        int imageWidth = (int)mContext.getResources().getDimension(R.dimen.detailed_timeline_image_width);
        int imageHeight = (int)mContext.getResources().getDimension(R.dimen.detailed_timeline_image_height);

        item = this.getArguments().getParcelable(TIMELINE_ITEM);
        // When the post or its photo is missing, the URI falls back to an empty string; the
        // empty_picture placeholder is passed to ImageLoadTask alongside it.
        String photoUri = "";
        String photoDate = null;
        String photoDescription = null;
        if(item != null) {
            if(TextUtils.isEmpty(item.getPhoto())) {
                photoUri = "";
            }
            else {
                photoUri = item.getPhoto();
            }

            if(item.getCreated_at() == null) {
                photoDate = null;
            }
            else {
                // Converts created_at from the full timestamp pattern to the day-month-year
                // display pattern; a null date leaves the age text null.
                photoDate = DateFormatHelper.getFormattedDateFromDateString(
                        item.getCreated_at(),
                        DateFormatHelper.formatter_yyyyMMddTHHmmssSSSz,
                        DateFormatHelper.formatter_ddMMyyyy);
            }

            photoDescription = item.getDescription();
        }

        new ImageLoadTask(mContext, photoUri, detailedTimelineImage
            , R.drawable.empty_picture, false).execute(null, null);

        detailedTimelineKidAge.setText(photoDate);
        detailedTimelineText.setText(photoDescription);

        // The scale comes from the adapter: 1.0 for the opening page and 0.8 for the others.
        root.setScaleBoth(scale);
        // Blurred pages start at the adapter's resting alpha of 0.6 and a rotation of -10 degrees,
        // with the description hidden; the adapter's scroll and selection callbacks change these
        // later.
        if(isBlured) {
            ViewHelper.setAlpha(root, DetailedTimelinePagerAdapter.getMinAlpha());
            ViewHelper.setRotationY(root, DetailedTimelinePagerAdapter.getMinDegree());
            groupedDetailedTimelineDescription.setVisibility(View.GONE);
        }
        else {
            groupedDetailedTimelineDescription.setVisibility(View.VISIBLE);
        }

        detailedTimelineImage.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Both listeners pass the post read when this view was created.
                Globals.getInstance().openPicturePreviewActivity(item, canEditPost);
            }
        });

        groupedDetailedTimelineDescription.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Globals.getInstance().openPicturePreviewActivity(item, canEditPost);
            }
        });

        return relativeLayout;
    }

    /**
     * Only the stored arguments change; the texts already shown stay as they are until
     * onCreateView runs again and reads the new post.
     */
    public void updatePost(Post post) {

        this.getArguments().putParcelable(TIMELINE_ITEM, post);

    }

}
