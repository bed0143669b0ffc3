/*
 * Makes page fragments that each hold one Uri in their arguments. When the view is created,
 * Picasso loads that Uri into a TouchImageView, fit and centered inside, so the whole photo shows.
 */
package br.com.torvatix.babygram;

import android.content.Context;
import android.net.Uri;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import br.com.torvatix.babygram.Helpers.TouchImageView;

import com.squareup.picasso.Picasso;

/**
 * One page of PhotoViewerActivity: the photo at a local or remote Uri in a zoomable view.
 */
public class PhotoViewerItemFragment extends Fragment {

    /**
     * The Uri goes into the arguments Bundle so it survives the system recreating the fragment
     * through its no-argument constructor.
     */
    public static PhotoViewerItemFragment newInstance(Context context, int position, Uri uri) {
        PhotoViewerItemFragment fragment = new PhotoViewerItemFragment();
        Bundle args = new Bundle();
        args.putParcelable("ARG_URI", uri);
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_photo_viewer_item, container, false);

        TouchImageView imgPhotoViewerItem = (TouchImageView) view.findViewById(R.id.imgPhotoViewerItem);
        // Reads back the Bundle written by newInstance, so the "ARG_URI" key must match there.
        Uri uri = getArguments().getParcelable("ARG_URI");

        // A null Uri leaves the gray placeholder.
        Picasso.with(getActivity())
                .load(uri)
                .placeholder(R.drawable.grid_item_gray_bg)
                .error(R.drawable.grid_item_gray_bg)
                .fit()
                .centerInside()
                .into(imgPhotoViewerItem);

        return view;
    }
}
